/*
 * Wires FreshShopCarActivity's three view fields by id from a source view and routes clicks on the
 * confirm-order button to placeOrder through a debouncing listener; unbind clears those fields and
 * that listener. Each required lookup fails if the view is missing or of the wrong type, naming
 * the field in its message.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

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

public class FreshShopCarActivity_ViewBinding<T extends FreshShopCarActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the same view.
   */
  private View confirmOrderView;

  @UiThread
  public FreshShopCarActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
    // Looked up once as a plain View because it serves both the button field and the click
    // binding.
    view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnPlaceOrder' and method 'placeOrder'");
    target.btnPlaceOrder = Utils.castView(view, R.id.btn_confirm_order, "field 'btnPlaceOrder'", Button.class);
    confirmOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.placeOrder();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, since target is set to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSuperRecyclerView = null;
    target.tvNeedPay = null;
    target.btnPlaceOrder = null;

    confirmOrderView.setOnClickListener(null);
    confirmOrderView = null;

    this.target = null;
  }
}
