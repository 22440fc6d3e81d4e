/*
 * Binds six header views into PiaoWuActivity by id when constructed, and unbind clears those
 * fields again. Each lookup requires the view to exist in the given source view with the expected
 * type. unbind keeps the target only until it is first called, so a second call throws
 * IllegalStateException instead of silently doing nothing.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

public class PiaoWuActivity_ViewBinding<T extends PiaoWuActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PiaoWuActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each field is filled from source, so source must be the inflated layout that contains all
    // six ids.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.headerContainer = Utils.findRequiredView(source, R.id.header_container, "field 'headerContainer'");
    target.tvAllCategory = Utils.findRequiredViewAsType(source, R.id.tv_all_category, "field 'tvAllCategory'", AppCompatTextView.class);
    target.tvSequence = Utils.findRequiredViewAsType(source, R.id.tv_sequence, "field 'tvSequence'", AppCompatTextView.class);
    target.tvChoice = Utils.findRequiredViewAsType(source, R.id.tv_choice, "field 'tvChoice'", AppCompatTextView.class);
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
  }

  @Override @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.headerContainer = null;
    target.tvAllCategory = null;
    target.tvSequence = null;
    target.tvChoice = null;
    target.suppliersHorizontalLayout = null;

    // Dropping the target lets the activity be collected and makes a repeated unbind fail fast.
    this.target = null;
  }
}
