/*
 * Wires FamilySettingActivity's layout to its fields and its click handler. The constructor looks
 * up the toolbar and both labels, and sends clicks on the address row, the family row and the
 * delete button to onClickListener. unbind reverses both steps.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FamilySettingActivity_ViewBinding implements Unbinder {
    private FamilySettingActivity target;
    /**
     * The three clickable views are kept so that unbind can remove their listeners, which hold the
     * activity.
     */
    private View addressLayout;
    private View familyLayout;
    private View deleteButton;

    public FamilySettingActivity_ViewBinding(final FamilySettingActivity target, View source) {
        this.target = target;
        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
        target.tvFamilyType = Utils.findRequiredViewAsType(source, R.id.tv_family_type, "field 'tvFamilyType'", TextView.class);
        view = Utils.findRequiredView(source, R.id.layout_chose_address, "method 'onClickListener'");
        this.addressLayout = view;
        // Butterknife's debouncing listener drops further clicks until the current one has been
        // posted through, so a fast double tap opens only one screen or dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_chose_family, "method 'onClickListener'");
        this.familyLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onClickListener'");
        this.deleteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    @Override
    public void unbind() {
        FamilySettingActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbar = null;
        target.tvAddress = null;
        target.tvFamilyType = null;
        // Each listener is cleared before its reference is dropped, so the view can no longer call
        // into the unbound activity.
        this.addressLayout.setOnClickListener(null);
        this.addressLayout = null;
        this.familyLayout.setOnClickListener(null);
        this.familyLayout = null;
        this.deleteButton.setOnClickListener(null);
        this.deleteButton = null;
    }
}
