/*
 * Binds AddAccountActivity's views and click handlers. The constructor looks up each view by id in
 * source, casts it and assigns it to the activity's field, and routes clicks on five views to
 * onClickListener through DebouncingOnClickListener. It keeps its own references to those
 * clickable views so unbind can detach their listeners. unbind clears the activity's fields and
 * may run only once; a second call throws IllegalStateException. The text arguments name the field
 * or method for the failure message when a required id is missing from source.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddAccountActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and used as the marker that bindings were already cleared.
     */
    private AddAccountActivity target;

    /**
     * Kept only so unbind can remove listeners; the three layout_chose_* views have no activity
     * field, so these are their only references.
     */
    private View ivBtnScanView;

    private View btnDoNextView;

    private View layoutChoseFamilyView;

    private View layoutChosePayOrgView;

    private View layoutChosePayTypeView;

    public AddAccountActivity_ViewBinding(final AddAccountActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tvFamily = Utils.findRequiredViewAsType(source, R.id.tv_family, "field 'tvFamily'", TextView.class);
        target.tvOrgName = Utils.findRequiredViewAsType(source, R.id.tv_org_name, "field 'tvOrgName'", TextView.class);
        target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'tvPayType'", TextView.class);
        target.etAccountNum = Utils.findRequiredViewAsType(source, R.id.et_account_num, "field 'etAccountNum'", MaterialEditText.class);
        target.tvCategoryLabel = Utils.findRequiredViewAsType(source, R.id.tv_category_label, "field 'tvCategoryLabel'", TextView.class);
        target.tvAccountLabel = Utils.findRequiredViewAsType(source, R.id.tv_account_label, "field 'tvAccountLabel'", TextView.class);
        // iv_btn_scan is both a field and a click target, so it is looked up once as a plain View,
        // then cast for the field while the raw view gets the listener.
        view = Utils.findRequiredView(source, R.id.iv_btn_scan, "field 'ivBtnScan' and method 'onClickListener'");
        target.ivBtnScan = Utils.castView(view, R.id.iv_btn_scan, "field 'ivBtnScan'", AppCompatImageButton.class);
        ivBtnScanView = view;
        // The debouncing listener drops a rapid repeat click, so a double tap on the scan button
        // opens the scanner only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickListener(clicked);
            }
        });
        target.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tvRemark'", TextView.class);
        // layout_other_tag is declared as a plain View, so it needs no cast.
        target.layout_other_tag = Utils.findRequiredView(source, R.id.layout_other_tag, "field 'layout_other_tag'");
        target.etSelfName = Utils.findRequiredViewAsType(source, R.id.et_self_name, "field 'etSelfName'", MaterialEditText.class);
        // The next button is handled like the scan button: one lookup serves both the field and
        // the click handler.
        view = Utils.findRequiredView(source, R.id.btn_do_next, "field 'btnDoNext' and method 'onClickListener'");
        target.btnDoNext = Utils.castView(view, R.id.btn_do_next, "field 'btnDoNext'", AppCompatButton.class);
        btnDoNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickListener(clicked);
            }
        });
        // The three layout_chose_* views only forward clicks; the activity never holds them.
        view = Utils.findRequiredView(source, R.id.layout_chose_family, "method 'onClickListener'");
        layoutChoseFamilyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickListener(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_chose_pay_org, "method 'onClickListener'");
        layoutChosePayOrgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickListener(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_chose_pay_type, "method 'onClickListener'");
        layoutChosePayTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickListener(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        AddAccountActivity target = this.target;
        // Reading target into a local before nulling the field lets the rest of unbind run while a
        // second call still throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tvFamily = null;
        target.tvOrgName = null;
        target.tvPayType = null;
        target.etAccountNum = null;
        target.tvCategoryLabel = null;
        target.tvAccountLabel = null;
        target.ivBtnScan = null;
        target.tvRemark = null;
        target.layout_other_tag = null;
        target.etSelfName = null;
        target.btnDoNext = null;

        // Removing listeners stops the views from calling back into a cleared activity.
        ivBtnScanView.setOnClickListener(null);
        ivBtnScanView = null;
        btnDoNextView.setOnClickListener(null);
        btnDoNextView = null;
        layoutChoseFamilyView.setOnClickListener(null);
        layoutChoseFamilyView = null;
        layoutChosePayOrgView.setOnClickListener(null);
        layoutChosePayOrgView = null;
        layoutChosePayTypeView.setOnClickListener(null);
        layoutChosePayTypeView = null;
    }
}
