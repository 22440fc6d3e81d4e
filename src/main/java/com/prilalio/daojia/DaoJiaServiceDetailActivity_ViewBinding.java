/*
 * Connects the detail activity's layout to its fields and click handler. The constructor looks up
 * each required view by id, casts it to the field's type, and sends clicks on the two back-arrow
 * views, the buy button, the share area and the customer-service text to onClickListener. unbind
 * undoes this once, clearing the fields and listeners so the views no longer reach the activity.
 */
package com.prilalio.daojia;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DaoJiaServiceDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and uses that to refuse a second call.
   */
  private DaoJiaServiceDetailActivity target;

  /**
   * These view references exist only so unbind can remove their click listeners. The share and
   * customer-service views have no field in the activity at all.
   */
  private View arrowLeftLayoutView;

  private View arrowLeftView;

  private View buyButtonView;

  private View rightShareView;

  private View kefuView;

  public DaoJiaServiceDetailActivity_ViewBinding(final DaoJiaServiceDetailActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the
    // description string names the field in that error.
    target.mRlAlphaLayout = Utils.findRequiredViewAsType(source, R.id.rl_alpha_top_layout, "field 'mRlAlphaLayout'", RelativeLayout.class);
    target.tvAlphaTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvAlphaTitle'", TextView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share_icon, "field 'ivShare'", ImageView.class);
    target.ivShareShadow = Utils.findRequiredViewAsType(source, R.id.iv_share_icon_shadow, "field 'ivShareShadow'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_arrow_left, "field 'ivArrowLeftShadowLayout' and method 'onClickListener'");
    target.ivArrowLeftShadowLayout = Utils.castView(view, R.id.rl_arrow_left, "field 'ivArrowLeftShadowLayout'", RelativeLayout.class);
    arrowLeftLayoutView = view;
    // DebouncingOnClickListener ignores a click that comes too soon after another, until a reset
    // posted to the main thread has run.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_arrow_left, "field 'ivArrowLeft' and method 'onClickListener'");
    target.ivArrowLeft = Utils.castView(view, R.id.iv_arrow_left, "field 'ivArrowLeft'", AppCompatImageButton.class);
    arrowLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'buyButton' and method 'onClickListener'");
    target.buyButton = Utils.castView(view, R.id.btn_buy, "field 'buyButton'", AppCompatButton.class);
    buyButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_right_share, "method 'onClickListener'");
    rightShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_daojia_kefu, "method 'onClickListener'");
    kefuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
  }

  @Override
  public void unbind() {
    DaoJiaServiceDetailActivity target = this.target;
    // A second unbind throws IllegalStateException instead of failing on nulls.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRlAlphaLayout = null;
    target.tvAlphaTitle = null;
    target.ivShare = null;
    target.ivShareShadow = null;
    target.ivArrowLeftShadowLayout = null;
    target.ivArrowLeft = null;
    target.buyButton = null;

    // Clearing each listener drops the anonymous class that holds the activity as target.
    arrowLeftLayoutView.setOnClickListener(null);
    arrowLeftLayoutView = null;
    arrowLeftView.setOnClickListener(null);
    arrowLeftView = null;
    buyButtonView.setOnClickListener(null);
    buyButtonView = null;
    rightShareView.setOnClickListener(null);
    rightShareView = null;
    kefuView.setOnClickListener(null);
    kefuView = null;
  }
}
