/*
 * Assigns ScenicActivity's five bound view fields from views found by id in the source view,
 * failing if one is missing or has the wrong type, and nulls them again on unbind.
 */
package com.prilalio.scenic;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ScenicActivity_ViewBinding implements Unbinder {
    private ScenicActivity target;

    public ScenicActivity_ViewBinding(ScenicActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.tvThemes = Utils.findRequiredViewAsType(source, R.id.tv_selector_one, "field 'tvThemes'", AppCompatTextView.class);
        target.tvLevel = Utils.findRequiredViewAsType(source, R.id.tv_selector_two, "field 'tvLevel'", AppCompatTextView.class);
        target.tvSequence = Utils.findRequiredViewAsType(source, R.id.tv_selector_three, "field 'tvSequence'", AppCompatTextView.class);
        target.mHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.mHorizontalLayout, "field 'mHorizontalLayout'", HorizontalLayout.class);
    }

    @Override
    public void unbind() {
        ScenicActivity target = this.target;
        // unbind works once: it nulls target, so a second call throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvThemes = null;
        target.tvLevel = null;
        target.tvSequence = null;
        target.mHorizontalLayout = null;
    }
}
