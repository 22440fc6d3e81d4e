/*
 * Binds the views of CityAttractionsActivity and its two filter click handlers, and undoes this in
 * unbind. The constructor fills the activity's annotated fields through the finder. It fails with
 * the quoted field name if a required view is missing or has the wrong type. Taps on the two
 * filter labels are routed to allTheme and choiceLevel. unbind nulls those fields and detaches the
 * listeners, and it may run only once.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.recycler.SuperRecyclerView;

public class CityAttractionsActivity_ViewBinding<T extends CityAttractionsActivity> implements Unbinder {
  protected T target;

  /**
   * The views that received click listeners, kept so that unbind can detach them.
   */
  private View view2131690571;

  private View view2131690572;

  public CityAttractionsActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mSwipeRefresh = finder.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recycler_city_attractions, "field 'mRecyclerView'", SuperRecyclerView.class);
    target.layoutFilter = finder.findRequiredView(source, R.id.layout_filter, "field 'layoutFilter'");
    view = finder.findRequiredView(source, R.id.tv_filter_one, "field 'tv_filter_one' and method 'allTheme'");
    target.tv_filter_one = finder.castView(view, R.id.tv_filter_one, "field 'tv_filter_one'", TextView.class);
    view2131690571 = view;
    // The debouncing listener ignores a click that follows another too closely, so a double tap
    // opens the filter popup once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.allTheme();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_filter_two, "field 'tv_filter_two' and method 'choiceLevel'");
    target.tv_filter_two = finder.castView(view, R.id.tv_filter_two, "field 'tv_filter_two'", TextView.class);
    view2131690572 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choiceLevel();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mSwipeRefresh = null;
    target.mRecyclerView = null;
    target.layoutFilter = null;
    target.tv_filter_one = null;
    target.tv_filter_two = null;

    view2131690571.setOnClickListener(null);
    view2131690571 = null;
    view2131690572.setOnClickListener(null);
    view2131690572 = null;

    this.target = null;
  }
}
