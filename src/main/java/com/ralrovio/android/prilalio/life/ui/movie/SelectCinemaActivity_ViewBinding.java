/*
 * Connects SelectCinemaActivity's view fields and clicks to a source view. The constructor finds
 * each required view by id and stores it in the target's fields. It gives the search, condition
 * and back buttons debouncing click listeners, and all three forward to target.onClickListener.
 * The three clickable views are also kept in private fields so that unbind can detach their
 * listeners. unbind nulls every bound field and clears target, so a second call throws
 * IllegalStateException.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class SelectCinemaActivity_ViewBinding<T extends SelectCinemaActivity> implements Unbinder {
	protected T target;

	/**
	 * The clickable views are held here as well as on the target because the back button has no
	 * target field, and unbind still has to remove its listener.
	 */
	private View view2131755795;

	private View view2131756305;

	private View view2131755316;

	@UiThread
	public SelectCinemaActivity_ViewBinding(final T target, View source) {
		this.target = target;

		View view;
		// The description string names the field for the error raised when the id is missing or
		// the view has the wrong type, so a layout mismatch fails at bind time.
		target.tvCity = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvCity'", TextView.class);
		view = Utils.findRequiredView(source, R.id.iv_btn_search, "field 'iv_btn_search' and method 'onClickListener'");
		target.iv_btn_search = view;
		view2131755795 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickListener(p0);
			}
		});
		view = Utils.findRequiredView(source, R.id.iv_btn_condition, "field 'iv_btn_condition' and method 'onClickListener'");
		target.iv_btn_condition = view;
		view2131756305 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickListener(p0);
			}
		});
		target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
		target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.mainTabs, "field 'mTabLayout'", TabLayout.class);
		target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
		target.mViewStub = Utils.findRequiredViewAsType(source, R.id.mViewStub, "field 'mViewStub'", ViewStub.class);
		// The back button gets only a click listener and no target field, so view2131755316 is its
		// only reference.
		view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'onClickListener'");
		view2131755316 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onClickListener(p0);
			}
		});
	}

	@CallSuper
	@Override
	public void unbind() {
		// The local copy lets the null check guard against a repeated unbind before any field is
		// touched.
		T target = this.target;
		if(target == null)
			throw new IllegalStateException("Bindings already cleared.");

		target.tvCity = null;
		target.iv_btn_search = null;
		target.iv_btn_condition = null;
		target.mSwipeRefresh = null;
		target.mTabLayout = null;
		target.mViewPager = null;
		target.mViewStub = null;

		// Each listener is removed before its reference is dropped, so the detached views no
		// longer call back into the target.
		view2131755795.setOnClickListener(null);
		view2131755795 = null;
		view2131756305.setOnClickListener(null);
		view2131756305 = null;
		view2131755316.setOnClickListener(null);
		view2131755316 = null;

		this.target = null;
	}
}
