/*
 * Looks up the dialog's filter controls (a clear text, the train-type checkboxes, the departure
 * and arrival time-slot checkboxes and the two station layouts) under a source view and stores
 * them in the ChoiceTrainDialog's fields. unbind later nulls those same fields. The constructor
 * runs once per dialog view, and unbind may run at most once after it.
 */
package com.prilalio.ticket.train;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilalio.ticket.R;

public class ChoiceTrainDialog_ViewBinding implements Unbinder {
    /**
     * Dialog whose fields were filled; it stays set until unbind, and null here means the bindings
     * were already cleared.
     */
    private ChoiceTrainDialog target;

    /**
     * Each lookup fails with an exception naming the field if the id is missing from source or the
     * view is not of the requested type, so a layout change shows up here rather than as a later
     * null field.
     */
    public ChoiceTrainDialog_ViewBinding(ChoiceTrainDialog target, View source) {
        this.target = target;

        target.tvClearEmpty = Utils.findRequiredViewAsType(source, R.id.tv_clear_empty, "field 'tvClearEmpty'", TextView.class);
        target.checkboxGaotie = Utils.findRequiredViewAsType(source, R.id.checkbox_gaotie, "field 'checkboxGaotie'", AppCompatCheckBox.class);
        target.checkboxDongche = Utils.findRequiredViewAsType(source, R.id.checkbox_dongche, "field 'checkboxDongche'", AppCompatCheckBox.class);
        target.checkboxQita = Utils.findRequiredViewAsType(source, R.id.checkbox_qita, "field 'checkboxQita'", AppCompatCheckBox.class);
        target.checkboxLeave6 = Utils.findRequiredViewAsType(source, R.id.checkbox_leave_6, "field 'checkboxLeave6'", AppCompatCheckBox.class);
        target.checkboxLeave12 = Utils.findRequiredViewAsType(source, R.id.checkbox_leave_12, "field 'checkboxLeave12'", AppCompatCheckBox.class);
        target.checkboxLeave18 = Utils.findRequiredViewAsType(source, R.id.checkbox_leave_18, "field 'checkboxLeave18'", AppCompatCheckBox.class);
        target.checkboxLeave24 = Utils.findRequiredViewAsType(source, R.id.checkbox_leave_24, "field 'checkboxLeave24'", AppCompatCheckBox.class);
        target.checkboxTo6 = Utils.findRequiredViewAsType(source, R.id.checkbox_to_6, "field 'checkboxTo6'", AppCompatCheckBox.class);
        target.checkboxTo12 = Utils.findRequiredViewAsType(source, R.id.checkbox_to_12, "field 'checkboxTo12'", AppCompatCheckBox.class);
        target.checkboxTo18 = Utils.findRequiredViewAsType(source, R.id.checkbox_to_18, "field 'checkboxTo18'", AppCompatCheckBox.class);
        target.checkboxTo24 = Utils.findRequiredViewAsType(source, R.id.checkbox_to_24, "field 'checkboxTo24'", AppCompatCheckBox.class);
        target.layoutFromStation = Utils.findRequiredViewAsType(source, R.id.layout_from_station, "field 'layoutFromStation'", LinearLayout.class);
        target.layoutToStation = Utils.findRequiredViewAsType(source, R.id.layout_to_station, "field 'layoutToStation'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled before the views are cleared, so
        // a second unbind call hits the null check and throws instead of silently doing nothing.
        ChoiceTrainDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field drops the dialog's references to the views, so the view tree
        // is not kept alive through the dialog after unbinding.
        target.tvClearEmpty = null;
        target.checkboxGaotie = null;
        target.checkboxDongche = null;
        target.checkboxQita = null;
        target.checkboxLeave6 = null;
        target.checkboxLeave12 = null;
        target.checkboxLeave18 = null;
        target.checkboxLeave24 = null;
        target.checkboxTo6 = null;
        target.checkboxTo12 = null;
        target.checkboxTo18 = null;
        target.checkboxTo24 = null;
        target.layoutFromStation = null;
        target.layoutToStation = null;
    }
}
