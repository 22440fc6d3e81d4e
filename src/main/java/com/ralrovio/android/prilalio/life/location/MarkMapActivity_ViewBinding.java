/*
 * Wires the iv_btn_back view to the activity's back method through a debouncing click listener, on
 * top of the base map bindings. unbind first releases the base bindings, then clears this listener
 * and the view reference.
 */
package com.ralrovio.android.prilalio.life.location;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.ui.base.BaseMapActivity_ViewBinding;

public class MarkMapActivity_ViewBinding<T extends MarkMapActivity> extends BaseMapActivity_ViewBinding<T> {
    private View backView;

    @UiThread
    public MarkMapActivity_ViewBinding(final T target, View source) {
        super(target, source);

        View view;
        view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'back'");
        backView = view;
        // The debouncing listener suppresses rapid repeated taps on the back view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        super.unbind();

        backView.setOnClickListener(null);
        backView = null;
    }
}
