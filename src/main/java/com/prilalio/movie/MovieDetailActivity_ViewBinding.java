/*
 * Binds MovieDetailActivity's toolbar, progress wheel and buy button to the activity's fields, and
 * routes buy-button clicks through a debouncing listener to selectCinema. unbind clears those
 * fields and detaches the listener.
 */
package com.prilalio.movie;

import android.view.View;
import android.widget.Button;

import prilalio.common.widget.AlphaToolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pnikosis.materialishprogress.ProgressWheel;

public class MovieDetailActivity_ViewBinding implements Unbinder {
  private MovieDetailActivity target;

  private View buyView;

  public MovieDetailActivity_ViewBinding(final MovieDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mAlphaToolbar = Utils.findRequiredViewAsType(source, R.id.mAlphaToolbar, "field 'mAlphaToolbar'", AlphaToolbar.class);
    target.mProgressWheel = Utils.findRequiredViewAsType(source, R.id.mProgressWheel, "field 'mProgressWheel'", ProgressWheel.class);
    view = Utils.findRequiredView(source, R.id.btn_select_seat_and_pay, "field 'btnBuy' and method 'selectCinema'");
    // The view already found is checked against Button before it is stored in btnBuy.
    target.btnBuy = Utils.castView(view, R.id.btn_select_seat_and_pay, "field 'btnBuy'", Button.class);
    buyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectCinema();
      }
    });
  }

  @Override
  public void unbind() {
    MovieDetailActivity target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlphaToolbar = null;
    target.mProgressWheel = null;
    target.btnBuy = null;

    // Removing the listener drops its reference to the activity.
    buyView.setOnClickListener(null);
    buyView = null;
  }
}
