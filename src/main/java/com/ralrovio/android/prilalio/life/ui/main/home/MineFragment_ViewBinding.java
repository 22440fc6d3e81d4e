/*
 * Binds MineFragment's views and click handlers. The constructor assigns six required views to
 * target fields and sets debounced click listeners on four layout views that call target methods,
 * keeping those four in private fields. unbind nulls the fields, detaches the listeners and clears
 * target; calling it again throws IllegalStateException.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.R;

public class MineFragment_ViewBinding<T extends MineFragment> implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    protected T target;

    /**
     * Kept only so unbind can detach the click listener set on it. The header, balance, coupon and
     * message layouts are bound for clicks only, not as target fields.
     */
    private View layoutMineHeaderView;

    private View layoutMyBalanceView;

    private View layoutMyCouponView;

    private View layoutMessageView;

    public MineFragment_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.ivAvatar = finder.findRequiredViewAsType(source, R.id.iv_mine_avatar, "field 'ivAvatar'", SelectableRoundedImageView.class);
        target.tvNick = finder.findRequiredViewAsType(source, R.id.tv_mine_name, "field 'tvNick'", TextView.class);
        target.tvBalance = finder.findRequiredViewAsType(source, R.id.tv_my_balance, "field 'tvBalance'", TextView.class);
        target.tvCouponCount = finder.findRequiredViewAsType(source, R.id.tv_my_coupon_count, "field 'tvCouponCount'", TextView.class);
        // The badge is bound as a plain View, so no type check is applied to it.
        target.mBadge = finder.findRequiredView(source, R.id.view_message_badge, "field 'mBadge'");
        view = finder.findRequiredView(source, R.id.layout_mine_header, "method 'headerClick'");
        layoutMineHeaderView = view;
        // The listener captures target, so it keeps the fragment reachable from this view until
        // unbind removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.headerClick();
            }
        });
        view = finder.findRequiredView(source, R.id.layout_my_balance, "method 'onBalanceClick'");
        layoutMyBalanceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBalanceClick();
            }
        });
        view = finder.findRequiredView(source, R.id.layout_my_coupon, "method 'onCouponClick'");
        layoutMyCouponView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCouponClick();
            }
        });
        view = finder.findRequiredView(source, R.id.layout_message, "method 'onMessageClick'");
        layoutMessageView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMessageClick();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails here rather than working on fields that were already set to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.toolbar = null;
        target.ivAvatar = null;
        target.tvNick = null;
        target.tvBalance = null;
        target.tvCouponCount = null;
        target.mBadge = null;

        // Each handler is removed before its view reference is dropped, so the views stop calling
        // into a fragment that is being released.
        layoutMineHeaderView.setOnClickListener(null);
        layoutMineHeaderView = null;
        layoutMyBalanceView.setOnClickListener(null);
        layoutMyBalanceView = null;
        layoutMyCouponView.setOnClickListener(null);
        layoutMyCouponView = null;
        layoutMessageView.setOnClickListener(null);
        layoutMessageView = null;

        this.target = null;
    }
}
