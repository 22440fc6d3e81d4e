/*
 * Binds LifePaymentFragment's seven view fields and three click handlers: a tap on the agency text
 * opens the picker, a tap on the camera icon starts a scan, and a tap on the confirm button
 * submits. tv_agency and iv_camera are both fields and click targets, so each is found once as a
 * View and then cast. unbind runs once; it nulls the fields, removes the three listeners, and
 * throws if it is called again.
 */
package com.ralrovio.android.prilalio.life.ui.lifepay;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class LifePaymentFragment_ViewBinding implements Unbinder {
  private LifePaymentFragment target;

  /**
   * The three clicked views are kept so that unbind can remove their listeners.
   */
  private View viewAgency;
  private View viewCamera;
  private View viewConfirm;

  public LifePaymentFragment_ViewBinding(final LifePaymentFragment target, View source) {
    this.target = target;

    View view;
    target.tvRule = Utils.findRequiredViewAsType(source, R.id.tv_rule, "field 'tvRule'", TextView.class);
    // Found once with a description that names both the field and the method, then castView checks
    // that it is a TextView.
    view = Utils.findRequiredView(source, R.id.tv_agency, "field 'tvAgency' and method 'showAgency'");
    target.tvAgency = Utils.castView(view, R.id.tv_agency, "field 'tvAgency'", TextView.class);
    viewAgency = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAgency();
      }
    });
    target.tvNumberLabel = Utils.findRequiredViewAsType(source, R.id.tv_number_label, "field 'tvNumberLabel'", TextView.class);
    target.tvPasswordLabel = Utils.findRequiredViewAsType(source, R.id.tv_password_label, "field 'tvPasswordLabel'", TextView.class);
    target.etPassWord = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassWord'", MaterialEditText.class);
    target.etNumber = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'etNumber'", MaterialEditText.class);
    view = Utils.findRequiredView(source, R.id.iv_camera, "field 'ivCamera' and method 'getCode'");
    target.ivCamera = Utils.castView(view, R.id.iv_camera, "field 'ivCamera'", ImageView.class);
    viewCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getCode();
      }
    });
    // The confirm button has no field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'btnConfirm'");
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnConfirm();
      }
    });
  }

  @Override
  public void unbind() {
    LifePaymentFragment target = this.target;
    // Nulling the target right after this check makes a second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRule = null;
    target.tvAgency = null;
    target.tvNumberLabel = null;
    target.tvPasswordLabel = null;
    target.etPassWord = null;
    target.etNumber = null;
    target.ivCamera = null;

    // Removing each listener drops its captured reference to the fragment.
    viewAgency.setOnClickListener(null);
    viewAgency = null;
    viewCamera.setOnClickListener(null);
    viewCamera = null;
    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
  }
}
