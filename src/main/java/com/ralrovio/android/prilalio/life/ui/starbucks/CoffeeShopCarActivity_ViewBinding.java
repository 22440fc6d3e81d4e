/*
 * Connects the four view fields of `CoffeeShopCarActivity` to layout views by id, failing if a
 * view is missing or has the wrong type, and routes taps on the confirm-order button to
 * `placeOrder`. The constructor must run before the activity touches those fields. `unbind` undoes
 * everything and may run only once.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.recycler.SuperRecyclerView;

public class CoffeeShopCarActivity_ViewBinding<T extends CoffeeShopCarActivity> implements Unbinder {
  protected T target;

  private View viewPlaceOrder;

  @UiThread
  public CoffeeShopCarActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
    // The button is looked up once as a plain view, so the same reference fills the field,
    // receives the listener, and is kept for `unbind`.
    view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'placeOrder'");
    target.btnPlaceOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
    viewPlaceOrder = view;
    // Taps pass through the debouncing wrapper, which calls `doClick` and in turn `placeOrder`.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.placeOrder();
      }
    });
    target.tvCoffeeShopName = Utils.findRequiredViewAsType(source, R.id.tv_coffee_shop_name, "field 'tvCoffeeShopName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // `target` is nulled at the end, so a second `unbind` throws instead of acting on cleared
    // state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSuperRecyclerView = null;
    target.tvNeedPay = null;
    target.btnPlaceOrder = null;
    target.tvCoffeeShopName = null;

    // Removing the listener drops the button's reference to the activity through the anonymous
    // class.
    viewPlaceOrder.setOnClickListener(null);
    viewPlaceOrder = null;

    this.target = null;
  }
}
