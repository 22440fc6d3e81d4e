/*
 * Binds DaiJiaActivity's views from a layout root onto the activity's fields and connects two
 * views to its handler methods. Taps on the from-address text call choiceFrom, edits to that text
 * call onTextChange, and taps on the call button call placeOrder. The constructor does every
 * lookup and all wiring at once. unbind must then run exactly once to null those fields and detach
 * the listeners, using the view references and watcher kept here.
 */
package com.prilalio.daijia;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import prilalio.common.widget.mobile.MobileLayout;

import prilalio.common.widget.ContentLoadingProgressBar;

public class DaiJiaActivity_ViewBinding<T extends DaiJiaActivity> implements Unbinder {
  protected T target;
  /**
   * Kept with the watcher so unbind can detach both listeners from the same view after the
   * target's tvFrom field has been nulled.
   */
  private View tvFromView;
  private TextWatcher tvFromTextWatcher;
  private View btnCallView;

  @UiThread
  public DaiJiaActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing under source, so a layout without one of
    // these views fails here rather than later through a null field.
    target.layoutService = Utils.findRequiredView(source, R.id.layout_nearly_service, "field 'layoutService'");
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_diajia_service_tips, "field 'tvTips'", TextView.class);
    target.mContentLoadingProgressBar = Utils.findRequiredViewAsType(source, R.id.mContentLoadingProgressBar, "field 'mContentLoadingProgressBar'", ContentLoadingProgressBar.class);
    View view;
    // One lookup serves the field and both handlers, and the description string names all three
    // for the error raised when the view is absent.
    view = Utils.findRequiredView(source, R.id.tv_daijia_from, "field 'tvFrom', method 'choiceFrom', and method 'onTextChange'");
    target.tvFrom = Utils.castView(view, R.id.tv_daijia_from, "field 'tvFrom'", TextView.class);
    tvFromView = view;
    // The debouncing listener ignores taps that arrive before the main thread has handled the
    // previous one, so a double tap does not run choiceFrom twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choiceFrom();
      }
    });
    tvFromTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // Only afterTextChanged is forwarded. castParam passes the Editable to onTextChange as
        // that method's declared parameter type.
        target.onTextChange(Utils.castParam(p0, "afterTextChanged", 0, "onTextChange", 0));
      }
    };
    ((TextView) view).addTextChangedListener(tvFromTextWatcher);
    target.mobileLayout = Utils.findRequiredViewAsType(source, R.id.layout_user_mobile, "field 'mobileLayout'", MobileLayout.class);
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.mHorizontalLayout_suppliers, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    target.layoutDaijia = Utils.findRequiredViewAsType(source, R.id.layout_dai_jia, "field 'layoutDaijia'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_call_daijia, "field 'btnCall' and method 'placeOrder'");
    target.btnCall = Utils.castView(view, R.id.btn_call_daijia, "field 'btnCall'", AppCompatButton.class);
    btnCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.placeOrder();
      }
    });
  }

  @Override
  public void unbind() {
    // Read before this.target is cleared.
    T target = this.target;

    // A second unbind call fails here, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutService = null;
    target.tvTips = null;
    target.mContentLoadingProgressBar = null;
    target.tvFrom = null;
    target.mobileLayout = null;
    target.suppliersHorizontalLayout = null;
    target.layoutDaijia = null;
    target.btnCall = null;

    // Listeners are removed through the kept views because the target fields were nulled just
    // above. The watcher removed must be the same instance that was added.
    tvFromView.setOnClickListener(null);
    ((TextView) tvFromView).removeTextChangedListener(tvFromTextWatcher);
    tvFromTextWatcher = null;
    tvFromView = null;
    btnCallView.setOnClickListener(null);
    btnCallView = null;
  }
}
