/*
 * Wires four views of a PiaowuDetailActivity to its click handlers and undoes that wiring on
 * unbind. The constructor finds each required view in source, keeps it in a field and attaches a
 * debouncing listener that calls the matching package-private method on target. unbind clears each
 * listener and field, then target, and throws if called a second time.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class PiaowuDetailActivity_ViewBinding<T extends PiaowuDetailActivity> implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  private View view2131755649;

  private View view2131755653;

  private View view2131755598;

  private View view2131755658;

  @UiThread
  public PiaowuDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the layout lacks this id, and the string names the bound method
    // in that error.
    view = Utils.findRequiredView(source, R.id.iv_activity_pic, "method 'showActivityPic'");
    view2131755649 = view;
    // DebouncingOnClickListener ignores clicks that arrive too close together, so each tap reaches
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showActivityPic();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_activity_veneus_pic, "method 'showVeneusPic'");
    view2131755653 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showVeneusPic();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_seat_and_pay, "method 'selectSeatAndPay'");
    view2131755598 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectSeatAndPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_play_address, "method 'goMap'");
    view2131755658 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goMap();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Removing the listeners drops the views' references to the activity held by the anonymous
    // classes.
    view2131755649.setOnClickListener(null);
    view2131755649 = null;
    view2131755653.setOnClickListener(null);
    view2131755653 = null;
    view2131755598.setOnClickListener(null);
    view2131755598 = null;
    view2131755658.setOnClickListener(null);
    view2131755658 = null;

    this.target = null;
  }
}
