/*
 * Fills the activity's five @BindView fields from the root view; each lookup fails if its view is
 * missing or has the wrong type. unbind sets all five fields back to null.
 */
package com.prilalio.piaowu;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.Unbinder;

public class PiaoWuActivity_ViewBinding implements Unbinder {
  private PiaoWuActivity target;

  public PiaoWuActivity_ViewBinding(PiaoWuActivity target, View source) {
    this.target = target;

    target.tvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvCategory = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_selector_one, "field 'tvCategory'", AppCompatTextView.class);
    target.tvSequence = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_selector_two, "field 'tvSequence'", AppCompatTextView.class);
    target.tvTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_selector_three, "field 'tvTime'", AppCompatTextView.class);
    target.mHorizontalLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.mHorizontalLayout, "field 'mHorizontalLayout'", HorizontalLayout.class);
  }

  @Override
  public void unbind() {
    PiaoWuActivity target = this.target;
    // A second unbind throws because target was cleared on the first call, so the fields are
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvCategory = null;
    target.tvSequence = null;
    target.tvTime = null;
    target.mHorizontalLayout = null;
  }
}
