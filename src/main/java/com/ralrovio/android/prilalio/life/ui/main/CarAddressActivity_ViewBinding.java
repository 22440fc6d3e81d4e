/*
 * Binds CarAddressActivity's toolbar and its two address TextViews from the given view tree. It
 * also wires both address rows so a tap reaches onClickListener through a debouncing listener, and
 * a long press returns onLongClickListener's result. Each lookup is required, so a layout missing
 * one of these ids fails while binding. unbind nulls the target's fields, removes both listeners
 * from each row and drops the stored rows; a second call throws IllegalStateException.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class CarAddressActivity_ViewBinding implements Unbinder {
    private CarAddressActivity target;

    /**
     * The rows are kept so unbind can remove the listeners set on them.
     */
    private View viewHomeAddress;
    private View viewCompanyAddress;

    public CarAddressActivity_ViewBinding(final CarAddressActivity target, View view) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvHomeAddress = Utils.findRequiredViewAsType(view, R.id.tv_home_address, "field 'tvHomeAddress'", TextView.class);
        target.tvCompanyAddress = Utils.findRequiredViewAsType(view, R.id.tv_company_address, "field 'tvCompanyAddress'", TextView.class);
        // The description names the bound methods and appears in the error raised when the id is
        // absent.
        View homeView = Utils.findRequiredView(view, R.id.layout_home_address, "method 'onClickListener' and method 'onLongClickListener'");
        viewHomeAddress = homeView;
        homeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        homeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                // Passing the boolean through lets the activity decide whether the long press is
                // consumed.
                return target.onLongClickListener(p0);
            }
        });
        View companyView = Utils.findRequiredView(view, R.id.layout_company_address, "method 'onClickListener' and method 'onLongClickListener'");
        viewCompanyAddress = companyView;
        companyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        companyView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClickListener(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CarAddressActivity target = this.target;
        // target also serves as the "still bound" flag; it is cleared before anything else so a
        // repeated call fails at this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tvHomeAddress = null;
        target.tvCompanyAddress = null;

        viewHomeAddress.setOnClickListener(null);
        viewHomeAddress.setOnLongClickListener(null);
        viewHomeAddress = null;
        viewCompanyAddress.setOnClickListener(null);
        viewCompanyAddress.setOnLongClickListener(null);
        viewCompanyAddress = null;
    }
}
