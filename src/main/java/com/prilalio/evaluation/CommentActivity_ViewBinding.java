/*
 * Binds CommentActivity's three annotated fields. The constructor looks up each id under the
 * source view and casts it to the field's type, and unbind sets the fields back to null. Each
 * binder serves one target once, and the target reference also records whether unbinding has
 * already happened.
 */
package com.prilalio.evaluation;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CommentActivity_ViewBinding implements Unbinder {
    private CommentActivity target;

    public CommentActivity_ViewBinding(CommentActivity target, View source) {
        this.target = target;

        target.mHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.mHorizontalLayout, "field 'mHorizontalLayout'", HorizontalLayout.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
    }

    @Override
    public void unbind() {
        CommentActivity target = this.target;
        // A second unbind call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHorizontalLayout = null;
        target.mSwipeRefresh = null;
        target.mSuperRecyclerView = null;
    }
}
