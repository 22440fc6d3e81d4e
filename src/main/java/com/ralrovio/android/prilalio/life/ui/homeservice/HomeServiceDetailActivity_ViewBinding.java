/*
 * Binds each view field of HomeServiceDetailActivity to the view with the matching id in a source
 * hierarchy, and sets those fields back to null on unbind. The constructor must run before the
 * activity touches its views, and after unbind every bound field is null.
 */
package com.ralrovio.android.prilalio.life.ui.homeservice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.convenientbanner.ConvenientBanner;

/**
 * Keeps the bound activity so unbind can clear its fields; once target is null the bindings count
 * as cleared.
 */
public class HomeServiceDetailActivity_ViewBinding<T extends HomeServiceDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Runs on the UI thread and assigns every field from source in one pass.
   */
  @UiThread
  public HomeServiceDetailActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup needs a view with that id and type; otherwise ButterKnife fails and names the
    // field in its message.
    target.mNestedScrollView = Utils.findRequiredViewAsType(source, R.id.mNestedScrollView, "field 'mNestedScrollView'", NestedScrollView.class);
    target.layoutToolbar = Utils.findRequiredViewAsType(source, R.id.layout_toolbar, "field 'layoutToolbar'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mConvenientBanner = Utils.findRequiredViewAsType(source, R.id.mConvenientBanner, "field 'mConvenientBanner'", ConvenientBanner.class);
    target.tvServiceName = Utils.findRequiredViewAsType(source, R.id.tv_service_name, "field 'tvServiceName'", TextView.class);
    target.tvServicePrice = Utils.findRequiredViewAsType(source, R.id.tv_service_price, "field 'tvServicePrice'", TextView.class);
    target.tvServicePriceUnit = Utils.findRequiredViewAsType(source, R.id.tv_service_price_unit, "field 'tvServicePriceUnit'", TextView.class);
    target.tvChoseSpec = Utils.findRequiredViewAsType(source, R.id.tv_chose_service_spec, "field 'tvChoseSpec'", TextView.class);
    target.tvIntroduction = Utils.findRequiredViewAsType(source, R.id.tv_introduction, "field 'tvIntroduction'", TextView.class);
    target.tvServiceDetailLabel = Utils.findRequiredViewAsType(source, R.id.tv_service_detail_label, "field 'tvServiceDetailLabel'", TextView.class);
    target.ivFlow = Utils.findRequiredViewAsType(source, R.id.iv_flow, "field 'ivFlow'", ImageView.class);
    target.ivGuarantee = Utils.findRequiredViewAsType(source, R.id.iv_guarantee, "field 'ivGuarantee'", ImageView.class);
    target.tvAppointLabel = Utils.findRequiredViewAsType(source, R.id.tv_appoint_label, "field 'tvAppointLabel'", TextView.class);
    target.tvAppointRule = Utils.findRequiredViewAsType(source, R.id.tv_appoint_rule, "field 'tvAppointRule'", TextView.class);
    target.btnPlaceOrder = Utils.findRequiredViewAsType(source, R.id.btn_place_order, "field 'btnPlaceOrder'", AppCompatButton.class);
  }

  /**
   * Subclasses that override unbind must call this version.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNestedScrollView = null;
    target.layoutToolbar = null;
    target.toolbar = null;
    target.mConvenientBanner = null;
    target.tvServiceName = null;
    target.tvServicePrice = null;
    target.tvServicePriceUnit = null;
    target.tvChoseSpec = null;
    target.tvIntroduction = null;
    target.tvServiceDetailLabel = null;
    target.ivFlow = null;
    target.ivGuarantee = null;
    target.tvAppointLabel = null;
    target.tvAppointRule = null;
    target.btnPlaceOrder = null;

    // Clearing target marks the binding as finished and drops the reference to the activity.
    this.target = null;
  }
}
