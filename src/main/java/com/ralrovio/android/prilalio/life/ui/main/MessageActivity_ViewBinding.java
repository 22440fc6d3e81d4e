/*
 * Binds MessageActivity's single SuperRecyclerView to its field and clears it in unbind(). The
 * lookup fails in the constructor if the layout lacks the view, and a second unbind() throws.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.view.View;

import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class MessageActivity_ViewBinding implements Unbinder {
  private MessageActivity target;

  public MessageActivity_ViewBinding(MessageActivity target, View source) {
    this.target = target;

    target.mSuperRecyclerView = Utils.findRequiredViewAsType(source, R.id.mSuperRecyclerView, "field 'mSuperRecyclerView'", SuperRecyclerView.class);
  }

  @Override
  public void unbind() {
    MessageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is nulled before the field, so a repeat call is caught by the check above.
    this.target = null;

    target.mSuperRecyclerView = null;
  }
}
