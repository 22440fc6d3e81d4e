/*
 * Binds CallsFragment's views and resources. The constructor looks up each required view by id,
 * casts it and assigns it to the fragment's field. It also wires three click handlers and loads
 * two colors and three strings. unbind undoes the view part. The three clickable views are kept in
 * private fields so their listeners can be removed later.
 */
package com.ralrovio.android.prilalio.life.ui.recharge;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import org.calbenor.widget.ContentLoadingProgressBar;

public class CallsFragment_ViewBinding<T extends CallsFragment> implements Unbinder {
  protected T target;

  /**
   * Clickable views held only so unbind can detach their listeners.
   */
  private View view2131690372;

  private View view2131690599;

  private View view2131690330;

  public CallsFragment_ViewBinding(final T target, Finder finder, Object source, Resources res, Resources.Theme theme) {
    this.target = target;

    target.mMobileLayout = finder.findRequiredViewAsType(source, R.id.mMobileLayout, "field 'mMobileLayout'", MobileLayout.class);
    target.mContentLoadingProgressBar = finder.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
    // The view is fetched first and cast afterwards because it serves both a field and a click
    // handler.
    View view = finder.findRequiredView(source, R.id.tv_recharge_tips, "field 'tvTips' and method 'onReload'");
    target.tvTips = finder.castView(view, R.id.tv_recharge_tips, "field 'tvTips'", TextView.class);
    view2131690372 = view;
    // DebouncingOnClickListener drops clicks that follow too quickly, then calls the fragment's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReload();
      }
    });
    target.mGridView = finder.findRequiredViewAsType(source, R.id.recharge_gridView, "field 'mGridView'", GridView.class);
    target.tvNeedPay = finder.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
    view = finder.findRequiredView(source, R.id.layout_pay_tips, "field 'viewPayTips' and method 'onChoiceCoupon'");
    target.viewPayTips = view;
    view2131690599 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChoiceCoupon();
      }
    });
    target.tvPayTips = finder.findRequiredViewAsType(source, R.id.tv_pay_tips, "field 'tvPayTips'", TextView.class);
    view = finder.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'onPlaceOrder'");
    target.btnPlaceOrder = finder.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
    view2131690330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlaceOrder();
      }
    });

    // Colors are resolved against the theme, while strings need only the resources.
    target.gray = Utils.getColor(res, theme, R.color.a1_gray);
    target.red = Utils.getColor(res, theme, R.color.a1_red);
    target.bingMobileTips = res.getString(R.string.bind_mobile_tips);
    target.strangeNum = res.getString(R.string.strange_number);
    target.couponReduceStr = res.getString(R.string.coupon_reduce);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the view fields are nulled. The colors and strings stay on the fragment.
    target.mMobileLayout = null;
    target.mContentLoadingProgressBar = null;
    target.tvTips = null;
    target.mGridView = null;
    target.tvNeedPay = null;
    target.viewPayTips = null;
    target.tvPayTips = null;
    target.btnPlaceOrder = null;

    view2131690372.setOnClickListener(null);
    view2131690372 = null;
    view2131690599.setOnClickListener(null);
    view2131690599 = null;
    view2131690330.setOnClickListener(null);
    view2131690330 = null;

    this.target = null;
  }
}
