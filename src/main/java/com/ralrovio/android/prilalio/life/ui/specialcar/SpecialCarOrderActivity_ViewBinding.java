/*
 * Binds SpecialCarOrderActivity's views and two click handlers from a source view, and clears them
 * again on unbind. The constructor looks up each required view by id, stores it in a field on the
 * target, and keeps the two clickable views so unbind can remove their listeners. unbind may run
 * only once.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class SpecialCarOrderActivity_ViewBinding<T extends SpecialCarOrderActivity> implements Unbinder {
	protected T target;
	private View btnDoView;
	private View callDriverView;

	@UiThread
	public SpecialCarOrderActivity_ViewBinding(final T target, View source) {
		this.target = target;

		// A required lookup throws if the id is missing or the view has another type, and the
		// quoted text names the field in that error message.
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.headerView = Utils.findRequiredView(source, R.id.layout_special_cars_order_header, "field 'headerView'");
		target.viewStatus = Utils.findRequiredView(source, R.id.view_status, "field 'viewStatus'");
		target.tvCarStatus = Utils.findRequiredViewAsType(source, R.id.tv_special_cars_status, "field 'tvCarStatus'", TextView.class);
		target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_wait_special_cars_tips, "field 'tvTips'", TextView.class);
		View view = Utils.findRequiredView(source, R.id.btn_do_special_cars, "field 'btnDo' and method 'doSpecialCars'");
		target.btnDo = Utils.castView(view, R.id.btn_do_special_cars, "field 'btnDo'", Button.class);
		btnDoView = view;
		// The listener forwards taps to doSpecialCars; the view is kept in btnDoView so unbind can
		// remove the listener.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.doSpecialCars();
			}
		});
		target.tv_yidao_pay_tips = Utils.findRequiredViewAsType(source, R.id.tv_yidao_pay_tips, "field 'tv_yidao_pay_tips'", TextView.class);
		// This view gets no field, only its click handler, callDriver.
		view = Utils.findRequiredView(source, R.id.iv_btn_call_driver, "method 'callDriver'");
		callDriverView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.callDriver();
			}
		});
	}

	@Override
	public void unbind() {
		T target = this.target;
		// Clearing target first makes a second unbind throw instead of clearing the fields again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
		target.headerView = null;
		target.viewStatus = null;
		target.tvCarStatus = null;
		target.tvTips = null;
		target.btnDo = null;
		target.tv_yidao_pay_tips = null;

		// The listeners are removed so these views no longer refer to the target.
		btnDoView.setOnClickListener(null);
		btnDoView = null;
		callDriverView.setOnClickListener(null);
		callDriverView = null;
	}
}
