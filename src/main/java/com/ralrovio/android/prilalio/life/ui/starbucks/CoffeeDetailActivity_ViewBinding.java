/*
 * Binds CoffeeDetailActivity's badge field and routes clicks on the add-to-cart button, back
 * button and cart layout to choseSpec, goBack and showShopCar through debouncing listeners. The
 * clicked views are kept so that unbind can detach their listeners and clear the field and
 * references.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;

public class CoffeeDetailActivity_ViewBinding<T extends CoffeeDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Each clicked view is held here so unbind can remove its listener.
   */
  private View view2131755300;

  private View view2131755316;

  private View view2131755315;

  @UiThread
  public CoffeeDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the view is missing from the layout, naming the field or method in
    // the message.
    target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
    view = Utils.findRequiredView(source, R.id.btn_add_shop_car, "method 'choseSpec'");
    view2131755300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choseSpec();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'goBack'");
    view2131755316 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_shop_car, "method 'showShopCar'");
    view2131755315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showShopCar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding works only once: target is cleared at the end, so a second call fails this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBadgeView = null;

    view2131755300.setOnClickListener(null);
    view2131755300 = null;
    view2131755316.setOnClickListener(null);
    view2131755316 = null;
    view2131755315.setOnClickListener(null);
    view2131755315 = null;

    this.target = null;
  }
}
