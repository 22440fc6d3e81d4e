/*
 * Connects AddFamilyActivity's annotated fields and click handler to views in its layout. The
 * constructor looks up each required view by id and assigns it to the activity. It gives the save
 * button, the family row and the city row a debouncing listener that forwards to onClickListener.
 * unbind reverses this by clearing the fields and detaching the listeners, and it may run only
 * once per binding.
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

public class AddFamilyActivity_ViewBinding implements Unbinder {
  /**
   * Nulled in unbind, so a second unbind finds null and throws.
   */
  private AddFamilyActivity target;

  /**
   * The three clickable views are kept so that unbind can detach their listeners.
   */
  private View view2131755167;
  private View view2131755328;
  private View view2131755332;

  public AddFamilyActivity_ViewBinding(AddFamilyActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvFamilyType = Utils.findRequiredViewAsType(source, R.id.tv_family_type, "field 'tvFamilyType'", TextView.class);
    target.layout_other_tag = Utils.findRequiredView(source, R.id.layout_other_tag, "field 'layout_other_tag'");
    target.etSelfName = Utils.findRequiredViewAsType(source, R.id.et_self_name, "field 'etSelfName'", MaterialEditText.class);
    target.tvAddressCity = Utils.findRequiredViewAsType(source, R.id.tv_address_city, "field 'tvAddressCity'", TextView.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_detail_address, "field 'etAddress'", MaterialEditText.class);
    // btn_save is looked up once and serves both as the btnSave field and as a click source.
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClickListener'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", AppCompatButton.class);
    view2131755332 = view;
    // All three listeners call the same onClickListener, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_chose_family, "method 'onClickListener'");
    view2131755167 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_chose_city, "method 'onClickListener'");
    view2131755328 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddFamilyActivity target = this.target;
    // Calling unbind twice is an error rather than a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvFamilyType = null;
    target.layout_other_tag = null;
    target.etSelfName = null;
    target.tvAddressCity = null;
    target.etAddress = null;
    target.btnSave = null;

    view2131755332.setOnClickListener(null);
    view2131755332 = null;
    view2131755167.setOnClickListener(null);
    view2131755167 = null;
    view2131755328.setOnClickListener(null);
    view2131755328 = null;
  }
}
