/*
 * Binds a CommodityInfoActivity's views and click handlers from an inflated view tree, and
 * releases them again. The constructor looks up each required view by id and stores four of them
 * in the target's fields. It wraps the clickable views in DebouncingOnClickListener instances that
 * forward to the target's handler methods, and keeps its own reference to every view that got a
 * listener. unbind reverses all of this exactly once: it nulls the target's fields, removes every
 * listener and drops the target, and a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;

import org.calbenor.convenientbanner.ConvenientBanner;

public class CommodityInfoActivity_ViewBinding<T extends CommodityInfoActivity> implements Unbinder {
    /**
     * The activity whose fields and methods are bound. unbind sets it to null, and that null is
     * how a repeated unbind is detected.
     */
    protected T target;

    /**
     * Each of these holds a view that received a click listener, so unbind can clear the listener
     * without searching the view tree again.
     */
    private View addShopCarView;
    private View backView;
    private View detailView;
    private View homeView;
    private View shareView;
    private View shopCarLayoutView;

    @UiThread
    public CommodityInfoActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an error naming the quoted field when the id is absent
        // or the view has another type, so a layout change shows up at bind time rather than as a
        // later null.
        target.mConvenientBanner = Utils.findRequiredViewAsType(source, R.id.mConvenientBanner, "field 'mConvenientBanner'", ConvenientBanner.class);
        target.mIncAndDecButton = Utils.findRequiredViewAsType(source, R.id.mIncAndDecButton, "field 'mIncAndDecButton'", IncAndDecButton.class);
        target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.mBadgeView, "field 'mBadgeView'", BadgeView.class);
        // The add-to-cart button is both stored in btnAdd and wired to addToShopCar, so it is
        // looked up once and the same view is then cast for the field.
        View view = Utils.findRequiredView(source, R.id.btn_add_shop_car, "field 'btnAdd' and method 'addToShopCar'");
        target.btnAdd = Utils.castView(view, R.id.btn_add_shop_car, "field 'btnAdd'", Button.class);
        addShopCarView = view;
        // DebouncingOnClickListener drops a repeat click that arrives before it has re-enabled
        // itself on the main thread, so a quick double tap does not call addToShopCar twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.addToShopCar();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_show_detail, "method 'showDetail'");
        detailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDetail();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_shouye, "method 'backToMainActivity'");
        homeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backToMainActivity();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_share, "method 'share'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.share();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_shop_car, "method 'gotoShopCar'");
        shopCarLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoShopCar();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Reads the field once into a local; a null target means unbind already ran.
        T target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.mConvenientBanner = null;
        target.mIncAndDecButton = null;
        target.mBadgeView = null;
        target.btnAdd = null;

        // Each anonymous listener captures the target, so a listener left on a view that outlives
        // the activity would keep the activity reachable.
        addShopCarView.setOnClickListener(null);
        addShopCarView = null;
        backView.setOnClickListener(null);
        backView = null;
        detailView.setOnClickListener(null);
        detailView = null;
        homeView.setOnClickListener(null);
        homeView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        shopCarLayoutView.setOnClickListener(null);
        shopCarLayoutView = null;

        this.target = null;
    }
}
