/*
 * Connects the activity's annotated view fields to the views in its layout, using Butter Knife
 * helpers. The constructor looks up each view by id, checks its type and assigns it to the
 * target's field. unbind clears those fields and the stored target, and can run only once.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

public class AttractionsActivity_ViewBinding<T extends AttractionsActivity> implements Unbinder {
    protected T target;

    @UiThread
    public AttractionsActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required, so a layout missing one of these ids fails here instead of
        // leaving a null field.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.header = Utils.findRequiredView(source, R.id.header_container, "field 'header'");
        target.tvThemes = Utils.findRequiredViewAsType(source, R.id.tv_all_themes, "field 'tvThemes'", AppCompatTextView.class);
        target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_level, "field 'tvLevel'", AppCompatTextView.class);
        target.tvSequence = Utils.findRequiredViewAsType(source, R.id.tv_sequence, "field 'tvSequence'", AppCompatTextView.class);
        target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The target is cleared at the end of unbind, so a second call throws instead of clearing
        // the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.header = null;
        target.tvThemes = null;
        target.tvLevel = null;
        target.tvSequence = null;
        target.suppliersHorizontalLayout = null;

        this.target = null;
    }
}
