/*
 * Connects a HotelActivity's view fields and click handlers to the views of an inflated layout,
 * and later undoes that connection. The constructor looks each view up by id in source, casts it
 * when target has a field for it, and stores it on target. Clickable views get a
 * DebouncingOnClickListener that calls target.onClickListener or target.followLocation, and each
 * such view is also kept in a private field of this class. unbind nulls target's fields, removes
 * the listeners through the kept views and drops target, so a second unbind throws
 * IllegalStateException.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

public class HotelActivity_ViewBinding<T extends HotelActivity> implements Unbinder {
  /**
   * Holds the bound object until unbind; a null here is what marks the bindings as already
   * cleared.
   */
  protected T target;

  /**
   * Each of these fields keeps one clickable view so that unbind can remove its listener; the
   * follow-location view and both date layouts are reachable only through these fields, because
   * target has no field for them.
   */
  private View view2131755528;

  private View view2131755535;

  private View view2131755534;

  private View view2131755538;

  private View view2131755537;

  private View view2131755539;

  private View view2131755527;

  private View view2131755530;

  private View view2131755532;

  @UiThread
  public HotelActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    // A single lookup serves both the tvLocation field and the click handler, so both refer to the
    // same view.
    view = Utils.findRequiredView(source, R.id.tv_location_address, "field 'tvLocation' and method 'onClickListener'");
    target.tvLocation = Utils.castView(view, R.id.tv_location_address, "field 'tvLocation'", TextView.class);
    view2131755528 = view;
    // The debouncing wrapper drops a second click that arrives before the first has been handled,
    // so a double tap does not call onClickListener twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Several views share onClickListener, so target has to tell them apart by the view passed
        // in.
        target.onClickListener(p0);
      }
    });
    target.tvInHotelDate = Utils.findRequiredViewAsType(source, R.id.tv_in_hotel_date, "field 'tvInHotelDate'", TextView.class);
    target.tvOutHotelDate = Utils.findRequiredViewAsType(source, R.id.tv_out_hotel_date, "field 'tvOutHotelDate'", TextView.class);
    target.tvTotalDays = Utils.findRequiredViewAsType(source, R.id.tv_total_days, "field 'tvTotalDays'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_hotel_keywords, "field 'tvKeywords' and method 'onClickListener'");
    target.tvKeywords = Utils.castView(view, R.id.tv_hotel_keywords, "field 'tvKeywords'", TextView.class);
    view2131755535 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_hotel_address_delete, "field 'btnDeleteHotelAddress' and method 'onClickListener'");
    target.btnDeleteHotelAddress = Utils.castView(view, R.id.iv_btn_hotel_address_delete, "field 'btnDeleteHotelAddress'", ImageButton.class);
    view2131755534 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.layoutHotelStar = Utils.findRequiredViewAsType(source, R.id.layout_hotel_star, "field 'layoutHotelStar'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_hotel_star, "field 'tvHotelStar' and method 'onClickListener'");
    target.tvHotelStar = Utils.castView(view, R.id.tv_hotel_star, "field 'tvHotelStar'", TextView.class);
    view2131755538 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_hotel_star_delete, "field 'btnDeleteHotelStarPrice' and method 'onClickListener'");
    target.btnDeleteHotelStarPrice = Utils.castView(view, R.id.iv_btn_hotel_star_delete, "field 'btnDeleteHotelStarPrice'", ImageButton.class);
    view2131755537 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_find_hotel, "field 'btnFind' and method 'onClickListener'");
    target.btnFind = Utils.castView(view, R.id.btn_find_hotel, "field 'btnFind'", AppCompatButton.class);
    view2131755539 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    // This view sets no field and calls followLocation without passing the clicked view.
    view = Utils.findRequiredView(source, R.id.tv_follow_location, "method 'followLocation'");
    view2131755527 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.followLocation();
      }
    });
    // The check-in and check-out layouts only route clicks to onClickListener and set no field.
    view = Utils.findRequiredView(source, R.id.layout_in_hotel, "method 'onClickListener'");
    view2131755530 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_out_hotel, "method 'onClickListener'");
    view2131755532 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reading target into a local and checking it first makes a repeated unbind fail here, before
    // any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this point every bound field on target is null, so target must not use them once
    // unbind has run.
    target.suppliersHorizontalLayout = null;
    target.tvLocation = null;
    target.tvInHotelDate = null;
    target.tvOutHotelDate = null;
    target.tvTotalDays = null;
    target.tvKeywords = null;
    target.btnDeleteHotelAddress = null;
    target.layoutHotelStar = null;
    target.tvHotelStar = null;
    target.btnDeleteHotelStarPrice = null;
    target.btnFind = null;

    // The anonymous listeners hold target, so they are removed before each kept view is released
    // to break that link.
    view2131755528.setOnClickListener(null);
    view2131755528 = null;
    view2131755535.setOnClickListener(null);
    view2131755535 = null;
    view2131755534.setOnClickListener(null);
    view2131755534 = null;
    view2131755538.setOnClickListener(null);
    view2131755538 = null;
    view2131755537.setOnClickListener(null);
    view2131755537 = null;
    view2131755539.setOnClickListener(null);
    view2131755539 = null;
    view2131755527.setOnClickListener(null);
    view2131755527 = null;
    view2131755530.setOnClickListener(null);
    view2131755530 = null;
    view2131755532.setOnClickListener(null);
    view2131755532 = null;

    // Cleared last, so a later unbind hits the check above.
    this.target = null;
  }
}
