/*
 * Connects ModifyFamilyActivity to its inflated layout. The constructor writes the toolbar,
 * account-name editor and save button into the activity's fields and sends debounced save clicks
 * to `onSaveAccount`. `unbind` nulls those fields, detaches the click listener, and throws if it
 * is called a second time.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ModifyFamilyActivity_ViewBinding implements Unbinder {
  private ModifyFamilyActivity target;

  /**
   * Kept so unbind can remove the listener after the target's btnSave field has been cleared.
   */
  private View viewBtnSave;

  public ModifyFamilyActivity_ViewBinding(final ModifyFamilyActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etAccountName = Utils.findRequiredViewAsType(source, R.id.et_account_name, "field 'etAccountName'", MaterialEditText.class);
    // One lookup serves both the btnSave field and the click handler; castView then checks that
    // the view is an AppCompatButton.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onSaveAccount'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", AppCompatButton.class);
    viewBtnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSaveAccount();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyFamilyActivity target = this.target;
    // The target is cleared first, so any second unbind fails here instead of dereferencing null
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.etAccountName = null;
    target.btnSave = null;

    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
  }
}
