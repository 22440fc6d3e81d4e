/*
 * Fills the view fields of a ViolateEditActivity from a layout and routes clicks on its close
 * icons, save button, image buttons and image views to the activity's handler methods, then undoes
 * all of it in unbind. The constructor finds each view in the given source by its resource id.
 * Utils throws an exception naming the quoted field or method if a view is missing or has the
 * wrong type, so a layout that drops an id fails here rather than later. Every clickable view is
 * also kept in a private field of this class so that unbind can detach its listener. Construct the
 * binding once, then call unbind at most once, because a second call throws.
 */
package com.prilalio.violatepay;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.violatepay.widget.ViolateEditTextLayout;

public class ViolateEditActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity, kept until unbind sets it to null; that null value is how a repeated
   * unbind is detected.
   */
  private ViolateEditActivity target;

  /**
   * These references exist so unbind can clear listeners. The five close views are also stored in
   * the activity, while the thirteen others are held only here.
   */
  private View driverCloseView;
  private View qbCloseView;
  private View driverBackCloseView;
  private View drivingCloseView;
  private View drivingBackCloseView;
  private View saveButton;
  private View vinButton;
  private View engineButton;
  private View driverButton;
  private View qbCodeButton;
  private View driverBackButton;
  private View drivingButton;
  private View drivingBackButton;
  private View driverImageView;
  private View qbCodeImageView;
  private View driverBackImageView;
  private View drivingImageView;
  private View drivingBackImageView;

  /**
   * Plain fields are bound first, then the views that need listeners. A failed lookup throws at
   * that point, leaving any earlier activity fields already assigned.
   */
  public ViolateEditActivity_ViewBinding(ViolateEditActivity target, View source) {
    this.target = target;

    // Scratch holder reused for each clickable view, so the same instance is cast into the field,
    // saved for unbind and given a listener.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvBasicMsg = Utils.findRequiredViewAsType(source, R.id.tv_basic_msg, "field 'tvBasicMsg'", TextView.class);
    target.editLayout = Utils.findRequiredViewAsType(source, R.id.myEdit_layout, "field 'editLayout'", ViolateEditTextLayout.class);
    target.edCarVin = Utils.findRequiredViewAsType(source, R.id.ed_car_vin, "field 'edCarVin'", EditText.class);
    target.edEnginNo = Utils.findRequiredViewAsType(source, R.id.ed_car_engine_no, "field 'edEnginNo'", EditText.class);
    target.tvWarmNotice = Utils.findRequiredViewAsType(source, R.id.tv_warm_notice, "field 'tvWarmNotice'", TextView.class);
    target.edCarName = Utils.findRequiredViewAsType(source, R.id.edit_car_name, "field 'edCarName'", EditText.class);
    target.edCarPhone = Utils.findRequiredViewAsType(source, R.id.edit_car_phone, "field 'edCarPhone'", EditText.class);
    target.edFilePhone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'edFilePhone'", EditText.class);
    target.edCardNo = Utils.findRequiredViewAsType(source, R.id.edit_card_no, "field 'edCardNo'", EditText.class);
    target.edFileNumber = Utils.findRequiredViewAsType(source, R.id.edit_file_number, "field 'edFileNumber'", EditText.class);
    target.edDrivingNumber = Utils.findRequiredViewAsType(source, R.id.edit_driving_number, "field 'edDrivingNumber'", EditText.class);
    target.edCarLogin = Utils.findRequiredViewAsType(source, R.id.edit_car_login_number, "field 'edCarLogin'", EditText.class);
    // Close icons are looked up untyped and cast in a second step because the one view serves both
    // a field and a click handler; the description names both for the error message.
    view = Utils.findRequiredView(source, R.id.iv_btn_driver_close, "field 'ivBtnDriverClose' and method 'onClickImageClose'");
    target.ivBtnDriverClose = Utils.castView(view, R.id.iv_btn_driver_close, "field 'ivBtnDriverClose'", ImageView.class);
    driverCloseView = view;
    // The handler receives the clicked view, and since all five close icons share
    // onClickImageClose, that view is what tells them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageClose(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_qbcode_close, "field 'ivBtnQbClose' and method 'onClickImageClose'");
    target.ivBtnQbClose = Utils.castView(view, R.id.iv_btn_qbcode_close, "field 'ivBtnQbClose'", ImageView.class);
    qbCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageClose(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_driver_back_close, "field 'ivBtnDriverBackClose' and method 'onClickImageClose'");
    target.ivBtnDriverBackClose = Utils.castView(view, R.id.iv_btn_driver_back_close, "field 'ivBtnDriverBackClose'", ImageView.class);
    driverBackCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageClose(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_driving_close, "field 'ivBtnDrivingClose' and method 'onClickImageClose'");
    target.ivBtnDrivingClose = Utils.castView(view, R.id.iv_btn_driving_close, "field 'ivBtnDrivingClose'", ImageView.class);
    drivingCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageClose(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_driving_back_close, "field 'ivBtnDrivingBackClose' and method 'onClickImageClose'");
    target.ivBtnDrivingBackClose = Utils.castView(view, R.id.iv_btn_driving_back_close, "field 'ivBtnDrivingBackClose'", ImageView.class);
    drivingBackCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageClose(view);
      }
    });
    // The save button gets no field in the activity, and its handler takes no argument, so only
    // this listener and the reference kept here tie it to the code.
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onClickSave'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickSave();
      }
    });
    // Seven views (the vin and engine icons and five text buttons) all call onClickImageBtn with
    // themselves as the argument; the view's id is the only thing that distinguishes the callers.
    view = Utils.findRequiredView(source, R.id.iv_btn_vin, "method 'onClickImageBtn'");
    vinButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageBtn(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_engine, "method 'onClickImageBtn'");
    engineButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageBtn(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_driver, "method 'onClickImageBtn'");
    driverButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageBtn(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_qbcode, "method 'onClickImageBtn'");
    qbCodeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageBtn(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_driver_back, "method 'onClickImageBtn'");
    driverBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageBtn(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_driving, "method 'onClickImageBtn'");
    drivingButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageBtn(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_driving_back, "method 'onClickImageBtn'");
    drivingBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageBtn(view);
      }
    });
    // Five image views share onClickImageView in the same way, each passing itself.
    view = Utils.findRequiredView(source, R.id.iv_driver, "method 'onClickImageView'");
    driverImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageView(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_qb_code, "method 'onClickImageView'");
    qbCodeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageView(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_driver_back, "method 'onClickImageView'");
    driverBackImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageView(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_driving, "method 'onClickImageView'");
    drivingImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageView(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_driving_back, "method 'onClickImageView'");
    drivingBackImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickImageView(view);
      }
    });
  }

  /**
   * Reverses the constructor. It clears the activity's view fields and removes every listener this
   * class attached, so the views no longer call back into the activity.
   */
  @Override public void unbind() {
    ViolateEditActivity target = this.target;
    // A second call finds target already null and throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the remaining steps, so the binding counts as released even if a later step
    // throws.
    this.target = null;

    // Only fields the constructor set are cleared; the save button and the other field-less views
    // were never assigned into the activity.
    target.toolbar = null;
    target.tvBasicMsg = null;
    target.editLayout = null;
    target.edCarVin = null;
    target.edEnginNo = null;
    target.tvWarmNotice = null;
    target.edCarName = null;
    target.edCarPhone = null;
    target.edFilePhone = null;
    target.edCardNo = null;
    target.edFileNumber = null;
    target.edDrivingNumber = null;
    target.edCarLogin = null;
    target.ivBtnDriverClose = null;
    target.ivBtnQbClose = null;
    target.ivBtnDriverBackClose = null;
    target.ivBtnDrivingClose = null;
    target.ivBtnDrivingBackClose = null;

    // Each listener is removed before its reference is dropped. All eighteen fields are non-null
    // here because the constructor either assigns every one or throws.
    driverCloseView.setOnClickListener(null);
    driverCloseView = null;
    qbCloseView.setOnClickListener(null);
    qbCloseView = null;
    driverBackCloseView.setOnClickListener(null);
    driverBackCloseView = null;
    drivingCloseView.setOnClickListener(null);
    drivingCloseView = null;
    drivingBackCloseView.setOnClickListener(null);
    drivingBackCloseView = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
    vinButton.setOnClickListener(null);
    vinButton = null;
    engineButton.setOnClickListener(null);
    engineButton = null;
    driverButton.setOnClickListener(null);
    driverButton = null;
    qbCodeButton.setOnClickListener(null);
    qbCodeButton = null;
    driverBackButton.setOnClickListener(null);
    driverBackButton = null;
    drivingButton.setOnClickListener(null);
    drivingButton = null;
    drivingBackButton.setOnClickListener(null);
    drivingBackButton = null;
    driverImageView.setOnClickListener(null);
    driverImageView = null;
    qbCodeImageView.setOnClickListener(null);
    qbCodeImageView = null;
    driverBackImageView.setOnClickListener(null);
    driverBackImageView = null;
    drivingImageView.setOnClickListener(null);
    drivingImageView = null;
    drivingBackImageView.setOnClickListener(null);
    drivingBackImageView = null;
  }
}
