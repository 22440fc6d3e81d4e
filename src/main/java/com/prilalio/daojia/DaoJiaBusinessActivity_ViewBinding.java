/*
 * Binds and releases the two views of DaoJiaBusinessActivity: the constructor looks each one up by
 * id in the source view and assigns it to the activity's field, and unbind clears those fields
 * again.
 */
package com.prilalio.daojia;

import android.view.View;

import prilalio.common.widget.AlphaToolbar;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DaoJiaBusinessActivity_ViewBinding implements Unbinder {
    private DaoJiaBusinessActivity target;

    public DaoJiaBusinessActivity_ViewBinding(DaoJiaBusinessActivity target, View source) {
        this.target = target;

        target.mAlphaToolbar = Utils.findRequiredViewAsType(source, R.id.mAlphaToolbar, "field 'mAlphaToolbar'", AlphaToolbar.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    }

    @Override
    public void unbind() {
        DaoJiaBusinessActivity target = this.target;
        // A second unbind fails, since the target reference is dropped on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAlphaToolbar = null;
        target.mSuperRecyclerView = null;
    }
}
