/*
 * Connects ModifyAddressActivity to its inflated layout. The constructor looks up the toolbar,
 * city label, detail-address editor and save button in `source` and writes each into the
 * activity's fields. Clicks on the save button and on the city-chooser row both go to the
 * activity's single `onClickListener(View)`, which receives the tapped view and so must branch on
 * it. `unbind` undoes all of this, and a second call throws.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ModifyAddressActivity_ViewBinding implements Unbinder {
  /**
   * Set back to null by unbind, so a null value marks bindings that are already cleared.
   */
  private ModifyAddressActivity target;

  /**
   * Kept only so unbind can detach the click listener from the save button.
   */
  private View viewBtnSave;

  private View viewChoseCity;

  public ModifyAddressActivity_ViewBinding(final ModifyAddressActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvAddressCity = Utils.findRequiredViewAsType(source, R.id.tv_address_city, "field 'tvAddressCity'", TextView.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_detail_address, "field 'etAddress'", MaterialEditText.class);
    // findRequiredView throws if the id is missing from the layout; the description string names
    // the field and method in that error message.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClickListener'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", AppCompatButton.class);
    viewBtnSave = view;
    // DebouncingOnClickListener drops rapid repeat taps, so one burst of taps reaches
    // onClickListener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
    // The city row has no field on the target; it is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.layout_chose_city, "method 'onClickListener'");
    viewChoseCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickListener(v);
      }
    });
  }

  @Override
  public void unbind() {
    ModifyAddressActivity target = this.target;
    // Guards against unbinding twice, since the view fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvAddressCity = null;
    target.etAddress = null;
    target.btnSave = null;

    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;
    viewChoseCity.setOnClickListener(null);
    viewChoseCity = null;
  }
}
