/*
 * Connects SelectSeatActivity's view fields to the views in its layout through ButterKnife, and
 * later disconnects them. The constructor looks up each required view by id, casting it to the
 * field's type. It also wires the confirm button to target.submitSeats through a debouncing click
 * listener. unbind clears every field, removes that click listener and drops the target, and it
 * may run only once.
 */
package com.prilalio.movie;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.widget.MultiSwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.movie.view.SeatView;

public class SelectSeatActivity_ViewBinding implements Unbinder {
  private SelectSeatActivity target;

  /**
   * Kept so that unbind can still reach the confirm button and remove its click listener after the
   * activity's btnSeat field is cleared.
   */
  private View confirmButtonView;

  public SelectSeatActivity_ViewBinding(SelectSeatActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so a layout mismatch fails here at bind time rather than later as a null field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh_movie_seat, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
    target.tvCinemaName = Utils.findRequiredViewAsType(source, R.id.tv_cinema_name, "field 'tvCinemaName'", TextView.class);
    target.tvMovieInfo = Utils.findRequiredViewAsType(source, R.id.tv_movie_info, "field 'tvMovieInfo'", TextView.class);
    target.tvHall = Utils.findRequiredViewAsType(source, R.id.tv_hall, "field 'tvHall'", TextView.class);
    target.mSeatView = Utils.findRequiredViewAsType(source, R.id.seat_view, "field 'mSeatView'", SeatView.class);
    target.tvSupplier = Utils.findRequiredViewAsType(source, R.id.tv_movie_supplier, "field 'tvSupplier'", TextView.class);
    target.tv_seat_tips = Utils.findRequiredViewAsType(source, R.id.tv_seat_tips, "field 'tv_seat_tips'", TextView.class);
    target.tv_seat_single_price = Utils.findRequiredViewAsType(source, R.id.tv_seat_single_price, "field 'tv_seat_single_price'", TextView.class);
    // Looked up without a type cast, so any View subclass fits this field's id.
    target.layout_selected_seats = Utils.findRequiredView(source, R.id.layout_selected_seats, "field 'layout_selected_seats'");
    target.layout_chose_seats = Utils.findRequiredViewAsType(source, R.id.layout_chose_seats, "field 'layout_chose_seats'", LinearLayout.class);
    target.tvOrderPrice = Utils.findRequiredViewAsType(source, R.id.tv_order_price, "field 'tvOrderPrice'", TextView.class);
    View view;
    // One lookup serves both the btnSeat field and the click handler. The description names both,
    // so the error message is clear when the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnSeat' and method 'submitSeats'");
    target.btnSeat = Utils.castView(view, R.id.btn_confirm_order, "field 'btnSeat'", Button.class);
    confirmButtonView = view;
    // DebouncingOnClickListener suppresses a click that arrives right after another one, so a
    // quick double tap does not call submitSeats twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitSeats();
      }
    });
  }

  @Override
  public void unbind() {
    SelectSeatActivity target = this.target;
    // Because target is nulled below, a second unbind finds it null and throws instead of silently
    // doing nothing.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mSwipeRefresh = null;
    target.tvCinemaName = null;
    target.tvMovieInfo = null;
    target.tvHall = null;
    target.mSeatView = null;
    target.tvSupplier = null;
    target.tv_seat_tips = null;
    target.tv_seat_single_price = null;
    target.layout_selected_seats = null;
    target.layout_chose_seats = null;
    target.tvOrderPrice = null;
    target.btnSeat = null;

    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
  }
}
