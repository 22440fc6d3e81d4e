/*
 * Assigns the activity's tab host, looked up under the platform id android.R.id.tabhost, and nulls
 * it again on unbind.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.support.v4.app.FragmentTabHost;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mFragmentTabHost = Utils.findRequiredViewAsType(source, android.R.id.tabhost, "field 'mFragmentTabHost'", FragmentTabHost.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Unbinding twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFragmentTabHost = null;
  }
}
