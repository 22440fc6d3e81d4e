/*
 * Connects HospitalActivity to its layout. The supplier row and the title go into fields. Taps on
 * the title call changeSupportCity() and taps on the back view call goBack(), both through
 * debounced listeners. The two clickable views are kept so unbind() can detach their listeners
 * before dropping the activity.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

public class HospitalActivity_ViewBinding<T extends HospitalActivity> implements Unbinder {
  protected T target;

  private View viewBack;

  private View viewTitle;

  @UiThread
  public HospitalActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    // The title is both a field and a click target. It is found once as a plain view and cast to
    // TextView for the field, and that same view gets the listener.
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'changeSupportCity'");
    target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeSupportCity();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'goBack'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.suppliersHorizontalLayout = null;
    target.tvTitle = null;

    // Listeners are removed before the references go, since these fields are the binding's only
    // path to the views.
    viewTitle.setOnClickListener(null);
    viewTitle = null;
    viewBack.setOnClickListener(null);
    viewBack = null;

    this.target = null;
  }
}
