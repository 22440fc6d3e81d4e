/*
 * Connects a GuaranteeActivity to the views under a layout root, and later undoes that connection.
 * The constructor finds each required view by id and stores it in the target's fields. It also
 * keeps the two button views privately and sends their clicks to the target's onNext and onSubmit.
 * unbind clears every target field, removes both click listeners and nulls the target. It works
 * only once: a second call throws.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.materialedittext.MaterialEditText;

public class GuaranteeActivity_ViewBinding<T extends GuaranteeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept here because the target has no field for this button, yet unbind must reach it to remove
   * the click listener.
   */
  private View btnCreditNextView;

  private View btnCreditSubmitView;

  @UiThread
  public GuaranteeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType lookup fails with an error naming the quoted field when the id
    // is missing or the view has another type. A layout change that breaks a field therefore shows
    // up at bind time.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mViewFlipper = Utils.findRequiredViewAsType(source, R.id.mViewFlipper, "field 'mViewFlipper'", ViewFlipper.class);
    target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
    target.et_credit_card_no = Utils.findRequiredViewAsType(source, R.id.et_credit_card_no, "field 'et_credit_card_no'", MaterialEditText.class);
    target.etExpirationYear = Utils.findRequiredViewAsType(source, R.id.etExpirationYear, "field 'etExpirationYear'", MaterialEditText.class);
    target.etExpirationMonth = Utils.findRequiredViewAsType(source, R.id.etExpirationMonth, "field 'etExpirationMonth'", MaterialEditText.class);
    target.etHolderName = Utils.findRequiredViewAsType(source, R.id.etHolderName, "field 'etHolderName'", MaterialEditText.class);
    target.etIdNo = Utils.findRequiredViewAsType(source, R.id.etIdNo, "field 'etIdNo'", MaterialEditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_credit_phone, "field 'etPhone'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNext'");
    btnCreditNextView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it has just handled, so a
    // quick double tap calls onNext once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onSubmit'");
    btnCreditSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run. A repeat call throws here instead of failing
    // later on the button views, which are null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mViewFlipper = null;
    target.tvLabel = null;
    target.et_credit_card_no = null;
    target.etExpirationYear = null;
    target.etExpirationMonth = null;
    target.etHolderName = null;
    target.etIdNo = null;
    target.etPhone = null;

    // Removing the listeners lets the buttons stop holding the anonymous classes, which refer to
    // the target.
    btnCreditNextView.setOnClickListener(null);
    btnCreditNextView = null;
    btnCreditSubmitView.setOnClickListener(null);
    btnCreditSubmitView = null;

    this.target = null;
  }
}
