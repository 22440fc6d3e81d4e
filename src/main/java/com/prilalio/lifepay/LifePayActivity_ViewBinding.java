/*
 * Binds the views of a LifePayActivity layout into the activity's fields and clears them again.
 * The constructor looks up each view by id under the given source view and assigns it to the
 * matching field. unbind nulls those same fields and drops the target reference. Create one
 * binding per activity and call unbind once, after which the activity's view fields are null.
 */
package com.prilalio.lifepay;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LifePayActivity_ViewBinding implements Unbinder {
    private LifePayActivity target;

    public LifePayActivity_ViewBinding(LifePayActivity target, View source) {
        this.target = target;

        // Butterknife's findRequiredViewAsType throws if the id is absent under source or the view
        // is not of the given class, so a layout missing any of these ids fails here rather than
        // later with a null field.
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        target.tvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'tvCity'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        // The two account layouts are looked up without a type and are kept as plain View fields.
        target.layout_account_tabs = Utils.findRequiredView(source, R.id.layout_account_tabs, "field 'layout_account_tabs'");
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
        target.ivBtnAddAccount = Utils.findRequiredViewAsType(source, R.id.iv_btn_add_account, "field 'ivBtnAddAccount'", AppCompatImageButton.class);
        target.layout_account_manage = Utils.findRequiredView(source, R.id.layout_account_manage, "field 'layout_account_manage'");
        target.tvAddressCity = Utils.findRequiredViewAsType(source, R.id.tv_address_city, "field 'tvAddressCity'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
        target.tvEdited = Utils.findRequiredViewAsType(source, R.id.tv_edited, "field 'tvEdited'", TextView.class);
    }

    @Override
    public void unbind() {
        LifePayActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a second unbind hits the check above and
        // throws instead of running twice.
        this.target = null;

        target.mSuperRecyclerView = null;
        target.tvCity = null;
        target.tvTitle = null;
        target.layout_account_tabs = null;
        target.mTabLayout = null;
        target.ivBtnAddAccount = null;
        target.layout_account_manage = null;
        target.tvAddressCity = null;
        target.tvAddress = null;
        target.tvEdited = null;
    }
}
