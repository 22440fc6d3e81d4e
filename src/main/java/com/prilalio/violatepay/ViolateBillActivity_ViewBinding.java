/*
 * Looks up each view field of ViolateBillActivity by resource id in the given source view and
 * stores it on the activity, then clears those fields in unbind. The lookups must run after the
 * layout is inflated.
 */
package com.prilalio.violatepay;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ViolateBillActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null marks bindings that are already cleared.
     */
    private ViolateBillActivity target;

    public ViolateBillActivity_ViewBinding(ViolateBillActivity target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mSuperRecyclerView = Utils.findRequiredViewAsType(source,
                R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
        target.btnCheckAll = Utils.findRequiredViewAsType(source,
                R.id.btn_check_all, "field 'btnCheckAll'", TextView.class);
        target.btnSubmit = Utils.findRequiredViewAsType(source,
                R.id.btn_submit, "field 'btnSubmit'", AppCompatButton.class);
        target.tvPlateNumber = Utils.findRequiredViewAsType(source,
                R.id.tv_plate_number, "field 'tvPlateNumber'", TextView.class);
        target.tvViolateNum = Utils.findRequiredViewAsType(source,
                R.id.tv_violate_number, "field 'tvViolateNum'", TextView.class);
        target.tvMarksNumber = Utils.findRequiredViewAsType(source,
                R.id.tv_marks_number, "field 'tvMarksNumber'", TextView.class);
        target.tvFine = Utils.findRequiredViewAsType(source,
                R.id.tv_fine, "field 'tvFine'", TextView.class);
        target.tvAgencyFee = Utils.findRequiredViewAsType(source,
                R.id.tv_agency_fee, "field 'tvAgencyFee'", TextView.class);
        target.tvTotalPrice = Utils.findRequiredViewAsType(source,
                R.id.tv_total_price, "field 'tvTotalPrice'", TextView.class);
    }

    @Override
    public void unbind() {
        ViolateBillActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.toolbar = null;
        target.mSuperRecyclerView = null;
        target.btnCheckAll = null;
        target.btnSubmit = null;
        target.tvPlateNumber = null;
        target.tvViolateNum = null;
        target.tvMarksNumber = null;
        target.tvFine = null;
        target.tvAgencyFee = null;
        target.tvTotalPrice = null;
    }
}
