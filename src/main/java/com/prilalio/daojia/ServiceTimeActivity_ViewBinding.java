/*
 * Connects ServiceTimeActivity's toolbar, tab layout and view pager fields to views of its
 * inflated layout, and fails with a message naming the field when a view is missing or has another
 * type. unbind nulls those fields and the stored target.
 */
package com.prilalio.daojia;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ServiceTimeActivity_ViewBinding implements Unbinder {
    private ServiceTimeActivity target;

    public ServiceTimeActivity_ViewBinding(ServiceTimeActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.mTabLayout, "field 'tabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        ServiceTimeActivity target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tabLayout = null;
        target.mViewPager = null;
    }
}
