/*
 * Connects an AttractionsTicketActivity to the views of its layout. The constructor finds each
 * required view in `source`, stores it in the matching field on `target`, and routes clicks on
 * four views to `target.onClickListener`. `unbind` undoes all of this: it clears the fields,
 * removes the listeners and drops `target`. It must therefore follow the constructor and run only
 * once.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.widget.MultiSwipeRefreshLayout;

public class AttractionsTicketActivity_ViewBinding<T extends AttractionsTicketActivity> implements Unbinder {
  protected T target;

  /**
   * These four fields hold the views that received click listeners, so `unbind` can detach those
   * listeners later. The fields are named as they stand.
   */
  private View view2131755242;

  private View view2131755237;

  private View view2131755228;

  private View view2131755232;

  @UiThread
  public AttractionsTicketActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The required lookups fail with an error that quotes the description string if the id is
    // missing or the view has the wrong type, rather than leaving the field null.
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", MultiSwipeRefreshLayout.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    // The toolbar is both a field and a click target, so it is looked up once, then cast for the
    // field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar' and method 'onClickListener'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view2131755242 = view;
    // The debouncing listener collapses rapid repeated taps into a single `doClick`, so the
    // activity does not react twice to one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    target.tvCollapsingTitle = Utils.findRequiredViewAsType(source, R.id.tv_collapsing_toolbar_title, "field 'tvCollapsingTitle'", TextView.class);
    target.tvLeave = Utils.findRequiredViewAsType(source, R.id.tv_attractions_level, "field 'tvLeave'", TextView.class);
    target.layoutServiceGuarantee = Utils.findRequiredViewAsType(source, R.id.layout_service_guarantee, "field 'layoutServiceGuarantee'", LinearLayout.class);
    target.tvPhotos = Utils.findRequiredViewAsType(source, R.id.tv_attractions_photo_count, "field 'tvPhotos'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_attractions_address, "field 'tvAddress'", TextView.class);
    target.tvOpenTime = Utils.findRequiredViewAsType(source, R.id.tv_attractions_open_time, "field 'tvOpenTime'", TextView.class);
    // The backdrop, address and open-time views get listeners but no fields. All four clickable
    // views call the same `onClickListener`, so the activity has to tell them apart by the view it
    // is passed.
    view = Utils.findRequiredView(source, R.id.layout_backdrop_frame, "method 'onClickListener'");
    view2131755237 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_address, "method 'onClickListener'");
    view2131755228 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_open_time, "method 'onClickListener'");
    view2131755232 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickListener(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A `target` that is already null means `unbind` ran before, so a second call fails here
    // instead of dereferencing the cleared view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSwipeRefresh = null;
    target.mAppBarLayout = null;
    target.toolbar = null;
    target.tvCollapsingTitle = null;
    target.tvLeave = null;
    target.layoutServiceGuarantee = null;
    target.tvPhotos = null;
    target.tvAddress = null;
    target.tvOpenTime = null;

    // Detaching each listener stops the view from holding an anonymous listener that still
    // references `target` after unbinding.
    view2131755242.setOnClickListener(null);
    view2131755242 = null;
    view2131755237.setOnClickListener(null);
    view2131755237 = null;
    view2131755228.setOnClickListener(null);
    view2131755228 = null;
    view2131755232.setOnClickListener(null);
    view2131755232 = null;

    this.target = null;
  }
}
