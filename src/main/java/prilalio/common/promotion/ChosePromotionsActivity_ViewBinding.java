/*
 * Binds ChosePromotionsActivity's views from a source view. Clicks on the coupon row, the pay
 * button and the close icon go through debouncing listeners to the target's choseCoupon, goToPay
 * and close. The constructor assigns the fields and listeners, and unbind undoes both. unbind may
 * run only once, since it clears the target.
 */
package prilalio.common.promotion;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import prilalio.common.widget.ContentLoadingProgressBar;

public class ChosePromotionsActivity_ViewBinding<T extends ChosePromotionsActivity> implements Unbinder {
  /**
   * Stays non-null from construction until unbind; null means the bindings have been cleared.
   */
  protected T target;

  /**
   * view2131755938, view2131755294 and view2131755284 keep the coupon row, pay button and close
   * icon, so unbind can remove their click listeners.
   */
  private View view2131755938;

  private View view2131755294;

  private View view2131755284;

  @UiThread
  public ChosePromotionsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the source or the view has the wrong
    // type; the quoted text names the field in that error.
    target.tvOrderPrice = Utils.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderPrice'", TextView.class);
    target.tvCouponReduce = Utils.findRequiredViewAsType(source, R.id.tv_coupon_reduce, "field 'tvCouponReduce'", TextView.class);
    target.tvActivityPrice = Utils.findRequiredViewAsType(source, R.id.tv_activity_price, "field 'tvActivityPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_my_coupon, "field 'layoutCoupon' and method 'choseCoupon'");
    target.layoutCoupon = view;
    view2131755938 = view;
    // DebouncingOnClickListener ignores further clicks until the next main-loop pass, so a double
    // tap calls choseCoupon only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choseCoupon();
      }
    });
    target.layout_promotions = Utils.findRequiredView(source, R.id.layout_promotions, "field 'layout_promotions'");
    target.tv_promotions_title = Utils.findRequiredViewAsType(source, R.id.tv_promotions_title, "field 'tv_promotions_title'", TextView.class);
    target.tv_promotions_tips = Utils.findRequiredViewAsType(source, R.id.tv_promotions_tips, "field 'tv_promotions_tips'", TextView.class);
    target.radioCheckState = Utils.findRequiredViewAsType(source, R.id.radio_check_state, "field 'radioCheckState'", AppCompatRadioButton.class);
    target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
    target.tvCoupon = Utils.findRequiredViewAsType(source, R.id.tv_coupon, "field 'tvCoupon'", TextView.class);
    target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_pay_order, "field 'btnPayOrder' and method 'goToPay'");
    // The pay button is looked up once as a plain View for the listener, then checked and cast to
    // Button for the field.
    target.btnPayOrder = Utils.castView(view, R.id.btn_pay_order, "field 'btnPayOrder'", Button.class);
    view2131755294 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToPay();
      }
    });
    // The close icon has no field in the activity; it is only looked up to attach the close
    // handler.
    view = Utils.findRequiredView(source, R.id.iv_btn_close_dialog, "method 'close'");
    view2131755284 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the last step of the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvOrderPrice = null;
    target.tvCouponReduce = null;
    target.tvActivityPrice = null;
    target.layoutCoupon = null;
    target.layout_promotions = null;
    target.tv_promotions_title = null;
    target.tv_promotions_tips = null;
    target.radioCheckState = null;
    target.mContentLoadingProgressBar = null;
    target.tvCoupon = null;
    target.tvNeedPay = null;
    target.btnPayOrder = null;

    // Listeners are detached before the references are dropped, so the views no longer call back
    // into the activity.
    view2131755938.setOnClickListener(null);
    view2131755938 = null;
    view2131755294.setOnClickListener(null);
    view2131755294 = null;
    view2131755284.setOnClickListener(null);
    view2131755284 = null;

    this.target = null;
  }
}
