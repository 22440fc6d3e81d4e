/*
 * Assigns the three views that PriceDetailActivity uses from the given root and routes the close
 * button's clicks to close; unbind clears those fields and the listener. Any id missing from the
 * layout throws during construction.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class PriceDetailActivity_ViewBinding<T extends PriceDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the close listener, since the activity has no field for that
   * button.
   */
  private View closeClickView;

  public PriceDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.layout_special_cars_price_detail, "field 'mLayout'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_car_price_detail, "field 'tvTitle'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_special_car_price, "field 'tvPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_btn_close, "method 'close'");
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since target is null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLayout = null;
    target.tvTitle = null;
    target.tvPrice = null;

    closeClickView.setOnClickListener(null);
    closeClickView = null;


    this.target = null;
  }
}
