/*
 * Binds FreshActivity's views and routes four clickable views to its single onClickListener, which
 * switches on the clicked view's id. The constructor fills five fields on the target and keeps a
 * local reference to each view that gets a listener. unbind reverses this once, clearing the
 * fields and listeners, and throws if it is called again.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;

public class FreshActivity_ViewBinding<T extends FreshActivity> implements Unbinder {
    protected T target;
    private View tvTitleView;
    private View backView;
    private View searchView;
    private View shopCarView;

    @UiThread
    public FreshActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // tv_title is both a field and a click source, so it is looked up once and then cast to
        // TextView.
        View view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onClickListener'");
        target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
        tvTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passes the clicked view through so that the activity's switch on getId can tell
                // the four sources apart.
                target.onClickListener(p0);
            }
        });
        // These lookups fail at once with the quoted field name if the id is missing or the view
        // has another type.
        target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
        target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
        target.ivShopCarTips = Utils.findRequiredViewAsType(source, R.id.iv_shop_car_tips, "field 'ivShopCarTips'", ImageView.class);
        target.tvShopCarTips = Utils.findRequiredViewAsType(source, R.id.tv_shop_car_tips, "field 'tvShopCarTips'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'onClickListener'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        // The back, search and cart views each get their own debounced listener, even though all
        // of them call the same method.
        view = Utils.findRequiredView(source, R.id.iv_btn_search, "method 'onClickListener'");
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.view_shengxian_shop_car, "method 'onClickListener'");
        shopCarView = view;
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
        T target = this.target;
        // A null target means unbind already ran.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.suppliersHorizontalLayout = null;
        target.mBadgeView = null;
        target.ivShopCarTips = null;
        target.tvShopCarTips = null;

        // Clearing each listener releases the anonymous listener, which holds the target.
        tvTitleView.setOnClickListener(null);
        tvTitleView = null;
        backView.setOnClickListener(null);
        backView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        shopCarView.setOnClickListener(null);
        shopCarView = null;

        // Nulling the target last marks the binding as cleared for the check at the top.
        this.target = null;
    }
}
