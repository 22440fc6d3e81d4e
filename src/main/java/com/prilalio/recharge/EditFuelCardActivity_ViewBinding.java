/*
 * Binds EditFuelCardActivity's annotated fields to views in the inflated layout and routes
 * confirm-button clicks to saveFuelCard. The constructor fills every field once, and unbind clears
 * them all and may run only once.
 */
package com.prilalio.recharge;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditFuelCardActivity_ViewBinding implements Unbinder {
  private EditFuelCardActivity target;

  private View confirmButton;

  public EditFuelCardActivity_ViewBinding(final EditFuelCardActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or of another type. The quoted text names
    // the binding in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etCardId = Utils.findRequiredViewAsType(source, R.id.et_fuel_card_id, "field 'etCardId'", MaterialEditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_fuel_card_name, "field 'etName'", MaterialEditText.class);
    target.etIdCardNo = Utils.findRequiredViewAsType(source, R.id.et_idCard_no, "field 'etIdCardNo'", MaterialEditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", MaterialEditText.class);
    confirmButton = Utils.findRequiredView(source, R.id.btn_confirm, "method 'saveFuelCard'");
    // The debouncing listener ignores clicks that arrive too soon after one it handled, and
    // saveFuelCard adds its own fast-click guard.
    confirmButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveFuelCard();
      }
    });
  }

  @Override public void unbind() {
    EditFuelCardActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.etCardId = null;
    target.etName = null;
    target.etIdCardNo = null;
    target.etPhone = null;

    // Detaching the listener drops the anonymous class's reference to the activity.
    confirmButton.setOnClickListener(null);
    confirmButton = null;
  }
}
