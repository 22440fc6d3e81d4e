/*
 * Connects AttachActivity's fields and click handler to the inflated layout and clears them on
 * unbind. The constructor finds the swipe layout, the list and the confirm button by id and gives
 * the button a debouncing click listener that calls confirmBuy. unbind nulls those fields and
 * removes the listener; a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.homeservice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import prilalio.common.widget.recycler.SuperRecyclerView;

public class AttachActivity_ViewBinding<T extends AttachActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View btnConfirmBuyView;

  @UiThread public AttachActivity_ViewBinding(final T target, View source) {
    this.target = target;
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'",
        SwipeRefreshLayout.class);
    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'",
        SuperRecyclerView.class);
    // Fails with the given description when the layout has no view with this id.
    View view = Utils.findRequiredView(source, R.id.btn_confirm_buy, "field 'btnConfirmBuy' and method 'confirmBuy'");
    target.btnConfirmBuy = Utils.castView(view, R.id.btn_confirm_buy, "field 'btnConfirmBuy'", AppCompatButton.class);
    btnConfirmBuyView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks before it calls confirmBuy.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmBuy();
      }
    });
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.mSwipeRefresh = null;
    target.mSuperRecyclerView = null;
    target.btnConfirmBuy = null;

    btnConfirmBuyView.setOnClickListener(null);
    btnConfirmBuyView = null;

    this.target = null;
  }
}
