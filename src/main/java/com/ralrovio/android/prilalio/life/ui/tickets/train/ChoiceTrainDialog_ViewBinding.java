/*
 * Binds fourteen views from a dialog layout into the fields of a ChoiceTrainDialog and later
 * releases them. The constructor looks up each id under the given source view and stores the
 * result on the target. unbind sets those same fields back to null and drops the target. The two
 * methods mirror each other, so a field added to one needs a matching line in the other.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class ChoiceTrainDialog_ViewBinding<T extends ChoiceTrainDialog> implements Unbinder {
  /**
   * Holds the target only between construction and unbind. It is null afterwards, which is how
   * unbind detects a second call.
   */
  protected T target;

  /**
   * Each lookup throws if the id is absent under source or the view is not of the requested class.
   * The quoted field name goes into that error, so a layout missing any of these views fails here
   * at bind time rather than on first use.
   */
  @UiThread
  public ChoiceTrainDialog_ViewBinding(T target, View source) {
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
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // Clearing target last lets the check above reject any later call. Subclasses that override
    // unbind must still call this one, as @CallSuper requires.
    this.target = null;
  }
}
