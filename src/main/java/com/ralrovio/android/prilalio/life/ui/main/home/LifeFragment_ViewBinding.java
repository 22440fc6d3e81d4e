/*
 * Binds LifeFragment's views and handlers. The constructor looks up each required view in source
 * through finder and stores it in the target's fields. It attaches an item-click listener to the
 * nearby-food list and debounced click listeners to three other views, each calling a target
 * method. The four views that carry listeners are also kept in private fields so unbind can detach
 * them. unbind nulls every bound field, removes the listeners and clears target, and a second call
 * throws. The quoted strings name the field or method in the error Butter Knife raises when a view
 * is absent.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ralrovio.android.prilalio.life.R;

import org.calbenor.convenientbanner.ConvenientBanner;
import org.calbenor.pulltorefresh.PtrClassicFrameLayout;
import org.calbenor.widget.NoScrollListView;

public class LifeFragment_ViewBinding<T extends LifeFragment> implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null and relies on that null to detect a repeated
   * call.
   */
  protected T target;

  /**
   * Held only so unbind can remove the listener set on this view; bound fields that carry no
   * listener need no such copy.
   */
  private View lvNearByFoodView;

  private View tvFooterTitleView;

  private View tvBtnMoreMovieView;

  private View tvBtnMoreFoodView;

  public LifeFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each typed lookup checks the found view against the given class before it is assigned to the
    // target field.
    target.mPulltorefresh = finder.findRequiredViewAsType(source, R.id.mPulltorefresh, "field 'mPulltorefresh'", PtrClassicFrameLayout.class);
    target.mScrollView = finder.findRequiredViewAsType(source, R.id.mScrollView, "field 'mScrollView'", ScrollView.class);
    target.mConvenientBanner = finder.findRequiredViewAsType(source, R.id.mConvenientBanner, "field 'mConvenientBanner'", ConvenientBanner.class);
    target.mViewPager = finder.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'", ViewPager.class);
    target.mPageIndicator = finder.findRequiredViewAsType(source, R.id.mPageIndicator, "field 'mPageIndicator'", LinearLayout.class);
    target.mGridLayoutLike = finder.findRequiredViewAsType(source, R.id.guess_like_grid_layout, "field 'mGridLayoutLike'", GridLayout.class);
    target.viewLeft = finder.findRequiredView(source, R.id.layout_activity_left, "field 'viewLeft'");
    target.viewTop = finder.findRequiredView(source, R.id.layout_activity_top, "field 'viewTop'");
    target.viewBottom = finder.findRequiredView(source, R.id.layout_activity_bottom, "field 'viewBottom'");
    target.tvLeftTitle = finder.findRequiredViewAsType(source, R.id.tv_activity_left_title, "field 'tvLeftTitle'", TextView.class);
    target.tvLeftSubtitle = finder.findRequiredViewAsType(source, R.id.tv_activity_left_subtitle, "field 'tvLeftSubtitle'", TextView.class);
    target.ivLeft = finder.findRequiredViewAsType(source, R.id.iv_activity_left, "field 'ivLeft'", ImageView.class);
    target.ivTop = finder.findRequiredViewAsType(source, R.id.iv_activity_top, "field 'ivTop'", ImageView.class);
    target.ivBottom = finder.findRequiredViewAsType(source, R.id.iv_activity_bottom, "field 'ivBottom'", ImageView.class);
    target.tvTopTitle = finder.findRequiredViewAsType(source, R.id.tv_activity_top_title, "field 'tvTopTitle'", TextView.class);
    target.tvTopSubtitle = finder.findRequiredViewAsType(source, R.id.tv_activity_top_subtitle, "field 'tvTopSubtitle'", TextView.class);
    target.tvBottomTitle = finder.findRequiredViewAsType(source, R.id.tv_activity_bottom_title, "field 'tvBottomTitle'", TextView.class);
    target.tvBottomSubtitle = finder.findRequiredViewAsType(source, R.id.tv_activity_bottom_subtitle, "field 'tvBottomSubtitle'", TextView.class);
    target.mRecyclerMovie = finder.findRequiredViewAsType(source, R.id.recycler_hot_movie, "field 'mRecyclerMovie'", RecyclerView.class);
    // One lookup serves both the field and the item handler, so the message names both; castView
    // then applies the type check for the field.
    view = finder.findRequiredView(source, R.id.lv_nearBy_food, "field 'lvNearByFood' and method 'onNearByFoodItemClick'");
    target.lvNearByFood = finder.castView(view, R.id.lv_nearBy_food, "field 'lvNearByFood'", NoScrollListView.class);
    lvNearByFoodView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the clicked position is forwarded; the parent, the row view and the row id are
        // dropped.
        target.onNearByFoodItemClick(p2);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_footer_title, "method 'changeGuessLike'");
    tvFooterTitleView = view;
    // Butter Knife's debouncing listener ignores further clicks until the previous click has been
    // processed, then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changeGuessLike();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_btn_more_movie, "method 'moreMovie'");
    tvBtnMoreMovieView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreMovie();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_btn_more_food, "method 'moreFood'");
    tvBtnMoreFoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreFood();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time fails fast here instead of dereferencing views that were
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPulltorefresh = null;
    target.mScrollView = null;
    target.mConvenientBanner = null;
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mGridLayoutLike = null;
    target.viewLeft = null;
    target.viewTop = null;
    target.viewBottom = null;
    target.tvLeftTitle = null;
    target.tvLeftSubtitle = null;
    target.ivLeft = null;
    target.ivTop = null;
    target.ivBottom = null;
    target.tvTopTitle = null;
    target.tvTopSubtitle = null;
    target.tvBottomTitle = null;
    target.tvBottomSubtitle = null;
    target.mRecyclerMovie = null;
    target.lvNearByFood = null;

    ((AdapterView<?>) lvNearByFoodView).setOnItemClickListener(null);
    lvNearByFoodView = null;
    // As with the list above, each handler is removed before its view reference is dropped,
    // because the handler captures target and would otherwise keep the fragment reachable and
    // callable from the view.
    tvFooterTitleView.setOnClickListener(null);
    tvFooterTitleView = null;
    tvBtnMoreMovieView.setOnClickListener(null);
    tvBtnMoreMovieView = null;
    tvBtnMoreFoodView.setOnClickListener(null);
    tvBtnMoreFoodView = null;

    // Clearing target last marks the binding as released for the check at the top.
    this.target = null;
  }
}
