/*
 * Connects PiaowuDetailActivity to its layout: it assigns mAlphaToolbar and gives four views a
 * debouncing click listener that forwards to onClickListener. Those views are the event image,
 * seat-map text, venue-address text and buy button. It keeps each of these views so unbind can
 * detach its listener and drop the reference. unbind works once: it nulls target, and any later
 * call throws.
 */
package com.prilalio.piaowu;

import android.view.View;

import prilalio.common.widget.AlphaToolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PiaowuDetailActivity_ViewBinding implements Unbinder {
  private PiaowuDetailActivity target;

  private View viewActivityPic;

  private View viewShowVenues;

  private View viewShowVenuesAddress;

  private View viewBuyNow;

  public PiaowuDetailActivity_ViewBinding(final PiaowuDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming the field or method when the id is missing
    // from the layout.
    target.mAlphaToolbar = Utils.findRequiredViewAsType(source, R.id.mAlphaToolbar, "field 'mAlphaToolbar'", AlphaToolbar.class);
    view = Utils.findRequiredView(source, R.id.iv_activity_pic, "method 'onClickListener'");
    viewActivityPic = view;
    // Debouncing drops a click that arrives right after another, so a double tap does not dispatch
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_show_venues, "method 'onClickListener'");
    viewShowVenues = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_show_venues_address, "method 'onClickListener'");
    viewShowVenuesAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_buy_now, "method 'onClickListener'");
    viewBuyNow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PiaowuDetailActivity target = this.target;
    // Because target is nulled right after this check, a second unbind throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the toolbar field means the activity holds no reference to it after unbinding.
    target.mAlphaToolbar = null;

    viewActivityPic.setOnClickListener(null);
    viewActivityPic = null;
    viewShowVenues.setOnClickListener(null);
    viewShowVenues = null;
    viewShowVenuesAddress.setOnClickListener(null);
    viewShowVenuesAddress = null;
    viewBuyNow.setOnClickListener(null);
    viewBuyNow = null;
  }
}
