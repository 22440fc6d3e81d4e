/*
 * Binds MyPlateNumberActivity's toolbar, list view and add button by looking them up by id in the
 * source view, and fails if a required view is missing or has another type. unbind sets those
 * fields and the stored target to null. Because the target is cleared first, a second unbind
 * throws IllegalStateException.
 */
package com.prilalio.violatepay;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyPlateNumberActivity_ViewBinding implements Unbinder {
  private MyPlateNumberActivity target;

  public MyPlateNumberActivity_ViewBinding(MyPlateNumberActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", ListView.class);
    target.btnAddPlateNumber = Utils.findRequiredViewAsType(source, R.id.btn_add_plate_number, "field 'btnAddPlateNumber'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    MyPlateNumberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.mListView = null;
    target.btnAddPlateNumber = null;
  }
}
