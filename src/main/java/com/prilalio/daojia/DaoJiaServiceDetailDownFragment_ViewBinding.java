/*
 * Wires a DaoJiaServiceDetailDownFragment to the views inside a given root view. The constructor
 * looks up five required views, stores them in the fragment's fields and attaches a debounced
 * click handler that calls ClickLookArea. unbind later undoes all of this.
 */
package com.prilalio.daojia;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DaoJiaServiceDetailDownFragment_ViewBinding implements Unbinder {
    private DaoJiaServiceDetailDownFragment target;

    /**
     * The one view that received a click listener, kept so unbind can detach it again.
     */
    private View clickView;

    public DaoJiaServiceDetailDownFragment_ViewBinding(final DaoJiaServiceDetailDownFragment fragment, View source) {
        this.target = fragment;

        View view;
        // One lookup serves as both the tvLookArea field and the click target, so the view is
        // found once, cast and stored, then reused for the listener.
        view = Utils.findRequiredView(source, R.id.tv_btn_look_area, "field 'tvLookArea' and method 'ClickLookArea'");
        fragment.tvLookArea = Utils.castView(view, R.id.tv_btn_look_area, "field 'tvLookArea'", TextView.class);
        this.clickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                fragment.ClickLookArea();
            }
        });
        fragment.tvServiceTimeLabel = Utils.findRequiredViewAsType(source, R.id.tv_service_time_label, "field 'tvServiceTimeLabel'", TextView.class);
        fragment.tvServiceTime = Utils.findRequiredViewAsType(source, R.id.tv_service_time, "field 'tvServiceTime'", TextView.class);
        fragment.tvSupportAddress = Utils.findRequiredViewAsType(source, R.id.tv_support_address, "field 'tvSupportAddress'", TextView.class);
        fragment.llAddContentView = Utils.findRequiredViewAsType(source, R.id.ll_add_contentView, "field 'llAddContentView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        DaoJiaServiceDetailDownFragment target = this.target;
        // A second call fails here, because the first call has already cleared the target
        // reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLookArea = null;
        target.tvServiceTimeLabel = null;
        target.tvServiceTime = null;
        target.tvSupportAddress = null;
        target.llAddContentView = null;

        this.clickView.setOnClickListener(null);
        this.clickView = null;
    }
}
