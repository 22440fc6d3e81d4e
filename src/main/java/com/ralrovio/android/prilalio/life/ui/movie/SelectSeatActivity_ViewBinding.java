/*
 * Connects SelectSeatActivity's toolbar, refresh layout, text views, seat map and confirm button
 * to a source view. A click on the confirm button goes through a debouncing listener to
 * target.submitSeats. The button is looked up once, cast to Button for btnSeat, and kept in
 * view2131755337 so unbind can drop its listener. unbind clears every bound field, detaches that
 * listener and nulls target, so a second call throws IllegalStateException.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.seat.SeatView;

import org.calbenor.widget.MultiSwipeRefreshLayout;

public class SelectSeatActivity_ViewBinding<T extends SelectSeatActivity> implements Unbinder {
	protected T target;

	private View view2131755337;

	@UiThread
	public SelectSeatActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
		target.tvCinemaName = Utils.findRequiredViewAsType(source, R.id.tv_cinema_name, "field 'tvCinemaName'", TextView.class);
		target.tvMovieInfo = Utils.findRequiredViewAsType(source, R.id.tv_movie_info, "field 'tvMovieInfo'", TextView.class);
		target.tvHall = Utils.findRequiredViewAsType(source, R.id.tv_hall, "field 'tvHall'", TextView.class);
		target.mSeatView = Utils.findRequiredViewAsType(source, R.id.seat_view, "field 'mSeatView'", SeatView.class);
		target.tvSupplier = Utils.findRequiredViewAsType(source, R.id.tv_movie_supplier, "field 'tvSupplier'", TextView.class);
		target.tvSelectedSeats = Utils.findRequiredViewAsType(source, R.id.tv_selected_seats, "field 'tvSelectedSeats'", TextView.class);
		target.tvNeedPay = Utils.findRequiredViewAsType(source, R.id.tv_need_pay, "field 'tvNeedPay'", TextView.class);
		view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'btnSeat' and method 'submitSeats'");
		// castView type-checks the view already found, so one lookup serves both the field and the
		// click listener.
		target.btnSeat = Utils.castView(view, R.id.btn_confirm_order, "field 'btnSeat'", Button.class);
		view2131755337 = view;
		// Debouncing guards against rapid repeated clicks, and submitSeats adds its own
		// isFastDoubleClick check.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.submitSeats();
			}
		});
	}

	@CallSuper
	@Override
	public void unbind() {
		// The local copy lets the null check catch a repeated unbind before any field is cleared.
		T target = this.target;
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.toolbar = null;
		target.mSwipeRefresh = null;
		target.tvCinemaName = null;
		target.tvMovieInfo = null;
		target.tvHall = null;
		target.mSeatView = null;
		target.tvSupplier = null;
		target.tvSelectedSeats = null;
		target.tvNeedPay = null;
		target.btnSeat = null;

		// The listener is removed before the reference is dropped, so the button cannot call
		// submitSeats on an unbound target.
		view2131755337.setOnClickListener(null);
		view2131755337 = null;

		this.target = null;
	}
}
