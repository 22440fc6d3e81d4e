/*
 * Binds RemarkActivity's toolbar and remark input to its fields, and makes the ok view call
 * setRemark() through a debounced click listener. unbind() drops the activity reference first and
 * then clears the fields and the listener.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class RemarkActivity_ViewBinding implements Unbinder {
  private RemarkActivity target;

  private View okView;

  public RemarkActivity_ViewBinding(final RemarkActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.etRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", MaterialEditText.class);
    okView = Utils.findRequiredView(source, R.id.action_ok, "method 'setRemark'");
    okView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.setRemark();
      }
    });
  }

  @Override
  public void unbind() {
    RemarkActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The fields below are cleared through the local copy, so nulling the reference this early
    // still leaves them reachable, and a repeat call is caught by the check above.
    this.target = null;

    target.toolbar = null;
    target.etRemark = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
