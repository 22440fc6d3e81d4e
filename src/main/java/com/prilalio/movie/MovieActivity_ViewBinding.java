/*
 * Binds MovieActivity's views and clicks. The constructor finds the required views inside source,
 * stores them in the activity's fields, and routes the search, condition and back buttons through
 * debouncing listeners to onClickListener. The listened views are also kept here so unbind can
 * detach them. unbind then releases the activity's fields.
 */
package com.prilalio.movie;

import android.view.View;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MovieActivity_ViewBinding implements Unbinder {
  private MovieActivity target;

  /**
   * The listened views are held here so unbind can remove their listeners. The back button has no
   * field on the activity, so this is its only reference.
   */
  private View searchView;

  private View conditionView;

  private View backView;

  public MovieActivity_ViewBinding(final MovieActivity target, View source) {
    this.target = target;

    View view;
    target.tvCity = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvCity'", TextView.class);
    target.suppliersHorizontalLayout = Utils.findRequiredViewAsType(source, R.id.suppliersHorizontalLayout, "field 'suppliersHorizontalLayout'", HorizontalLayout.class);
    // findRequiredView throws if the layout lacks this id, so each bound view must exist in
    // act_movie.
    view = Utils.findRequiredView(source, R.id.iv_btn_search, "field 'iv_btn_search' and method 'onClickListener'");
    target.iv_btn_search = view;
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_condition, "field 'iv_btn_condition' and method 'onClickListener'");
    target.iv_btn_condition = view;
    conditionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    // The back button only gets a click listener; the activity never stores it in a field.
    view = Utils.findRequiredView(source, R.id.iv_btn_back, "method 'onClickListener'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MovieActivity target = this.target;
    // Binding can be released only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCity = null;
    target.suppliersHorizontalLayout = null;
    target.iv_btn_search = null;
    target.iv_btn_condition = null;

    // Removing the listeners drops their references to the activity.
    searchView.setOnClickListener(null);
    searchView = null;
    conditionView.setOnClickListener(null);
    conditionView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
