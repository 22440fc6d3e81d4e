/*
 * Finds the activity's toolbar, supplier strip and tab layout by id and stores them in its fields.
 * Each view must exist in the layout with the expected type, or binding fails. unbind clears those
 * fields. A second call to unbind throws IllegalStateException, because the target has already
 * been set to null.
 */
package com.prilalio.usecar.jiesongji;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilalio.usecar.R;

public class JiesongJiActivity_ViewBinding implements Unbinder {
    private JiesongJiActivity target;

    public JiesongJiActivity_ViewBinding(JiesongJiActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_jiesongji, "field 'mTabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        JiesongJiActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.suppliersHorizontalLayout = null;
        target.mTabLayout = null;
    }
}
