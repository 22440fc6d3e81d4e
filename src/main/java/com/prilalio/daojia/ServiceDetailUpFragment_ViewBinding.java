/*
 * Connects ServiceDetailUpFragment's annotated fields to the views of its inflated layout, and
 * routes clicks on four of those views to the fragment's single onClickListener through debouncing
 * listeners. The constructor fills the fields and keeps each clickable view. unbind nulls the
 * fields and detaches those listeners, and it may be called only once.
 */
package com.prilalio.daojia;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.daojia.widget.BookServiceTimeView;
import com.prilalio.daojia.widget.CustUpScrollView;

/**
 * Lives for as long as the bindings do; unbind ends that life.
 */
public class ServiceDetailUpFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind, which uses null to detect a second call.
     */
    private ServiceDetailUpFragment target;

    /**
     * The four clickable views are kept only so unbind can remove their listeners.
     */
    private View specView;
    private View allEvaluationView;

    private View businessView;

    private View allTimeView;

    public ServiceDetailUpFragment_ViewBinding(final ServiceDetailUpFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with a message naming the field when the id is missing or the
        // view has another type.
        target.mCustUpView = Utils.findRequiredViewAsType(source, R.id.custup_scrollview, "field 'mCustUpView'", CustUpScrollView.class);
        target.ivServiceDetail = Utils.findRequiredViewAsType(source, R.id.iv_service_detail, "field 'ivServiceDetail'", ImageView.class);
        target.tvServiceName = Utils.findRequiredViewAsType(source, R.id.tv_service_name, "field 'tvServiceName'", TextView.class);
        target.tvServicePrice = Utils.findRequiredViewAsType(source, R.id.tv_service_price_range, "field 'tvServicePrice'", TextView.class);
        target.tvServiceUnit = Utils.findRequiredViewAsType(source, R.id.tv_service_unit, "field 'tvServiceUnit'", TextView.class);
        target.tvOriginalPrice = Utils.findRequiredViewAsType(source, R.id.tv_original_price, "field 'tvOriginalPrice'", TextView.class);
        // The view is found once and then used for the field, the retained reference and the click
        // listener, so the three always refer to the same view.
        view = Utils.findRequiredView(source, R.id.tv_btn_business, "field 'tvBusiness' and method 'onClickListener'");
        target.tvBusiness = Utils.castView(view, R.id.tv_btn_business, "field 'tvBusiness'", TextView.class);
        businessView = view;
        // A debouncing listener drops rapid repeat taps before they reach the fragment's handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_btn_spec, "field 'tvSpec' and method 'onClickListener'");
        target.tvSpec = Utils.castView(view, R.id.tv_btn_spec, "field 'tvSpec'", TextView.class);
        specView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        // Bound as a plain View because the fragment only changes its visibility.
        target.layoutEvaluate = Utils.findRequiredView(source, R.id.layout_evaluate, "field 'layoutEvaluate'");
        // The time row is both a field and a click source, the same as the business and spec
        // buttons.
        view = Utils.findRequiredView(source, R.id.ll_daojia_alltime, "field 'llDaoJiaAllTime' and method 'onClickListener'");
        target.llDaoJiaAllTime = Utils.castView(view, R.id.ll_daojia_alltime, "field 'llDaoJiaAllTime'", LinearLayout.class);
        allTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
        target.bookTimeView = Utils.findRequiredViewAsType(source, R.id.display_time_view, "field 'bookTimeView'", BookServiceTimeView.class);
        // This id has no field, only a click binding, so only the retained reference lets unbind
        // clear its listener.
        view = Utils.findRequiredView(source, R.id.layout_all_evaluation, "method 'onClickListener'");
        allEvaluationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickListener(p0);
            }
        });
    }

    /**
     * Clears every bound field and listener; the fragment must not touch those fields afterwards.
     */
    @Override
    public void unbind() {
        ServiceDetailUpFragment target = this.target;
        // A second call throws because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCustUpView = null;
        target.ivServiceDetail = null;
        target.tvServiceName = null;
        target.tvServicePrice = null;
        target.tvServiceUnit = null;
        target.tvOriginalPrice = null;
        target.tvBusiness = null;
        target.tvSpec = null;
        target.layoutEvaluate = null;
        target.llDaoJiaAllTime = null;
        target.bookTimeView = null;

        // Detaching the listeners stops the views from holding references to the fragment through
        // their handlers.
        businessView.setOnClickListener(null);
        businessView = null;
        specView.setOnClickListener(null);
        specView = null;
        allTimeView.setOnClickListener(null);
        allTimeView = null;
        allEvaluationView.setOnClickListener(null);
        allEvaluationView = null;
    }
}
