/*
 * Binds the address-editing activity's fields to views that the Finder looks up in source, and
 * sends clicks on two of those views to the activity's confirmAddress and choiceAddress methods.
 * The constructor does every lookup and registers both listeners. unbind undoes this: it nulls
 * each injected field, detaches both listeners and clears target, so a second unbind throws
 * IllegalStateException. The two View fields exist only so unbind can remove the listeners it
 * added.
 */
package com.ralrovio.android.prilalio.life.ui.address;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;
import com.rengwuxian.materialedittext.MaterialEditText;

public class AddOrChangeAddressActivity_ViewBinding<T extends AddOrChangeAddressActivity> implements Unbinder {
  /**
   * Stays set from construction until unbind; null means the bindings were already released.
   */
  protected T target;

  /**
   * Kept only so unbind can detach the click listener on the confirm button.
   */
  private View btnAddressView;

  private View layoutAddressView;

  public AddOrChangeAddressActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etName = finder.findRequiredViewAsType(source, R.id.et_receiver_name, "field 'etName'", MaterialEditText.class);
    target.groupGender = finder.findRequiredViewAsType(source, R.id.radio_receiver_gender, "field 'groupGender'", RadioGroup.class);
    target.radioButtonMan = finder.findRequiredViewAsType(source, R.id.radio_btn_man, "field 'radioButtonMan'", RadioButton.class);
    target.radioButtonWoman = finder.findRequiredViewAsType(source, R.id.radio_btn_woman, "field 'radioButtonWoman'", RadioButton.class);
    target.mMobileLayout = finder.findRequiredViewAsType(source, R.id.mMobileLayout, "field 'mMobileLayout'", MobileLayout.class);
    target.tvAddress = finder.findRequiredViewAsType(source, R.id.tv_add_receiver_address, "field 'tvAddress'", TextView.class);
    target.etDetailAddress = finder.findRequiredViewAsType(source, R.id.et_receiver_detail_address, "field 'etDetailAddress'", MaterialEditText.class);
    // The description names both the field and the method, so a missing btn_address view produces
    // an error that mentions both.
    View view = finder.findRequiredView(source, R.id.btn_address, "field 'btnAddress' and method 'confirmAddress'");
    // The view already found is cast to AppCompatButton rather than looked up a second time.
    target.btnAddress = finder.castView(view, R.id.btn_address, "field 'btnAddress'", AppCompatButton.class);
    btnAddressView = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps does not call
    // confirmAddress several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmAddress();
      }
    });
    // layout_address has no field on the activity, only a click handler.
    view = finder.findRequiredView(source, R.id.layout_address, "method 'choiceAddress'");
    layoutAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choiceAddress();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind, because target is nulled at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.etName = null;
    target.groupGender = null;
    target.radioButtonMan = null;
    target.radioButtonWoman = null;
    target.mMobileLayout = null;
    target.tvAddress = null;
    target.etDetailAddress = null;
    target.btnAddress = null;

    // Removing the listeners drops the views' references to target, whose handlers they call.
    btnAddressView.setOnClickListener(null);
    btnAddressView = null;
    layoutAddressView.setOnClickListener(null);
    layoutAddressView = null;

    this.target = null;
  }
}
