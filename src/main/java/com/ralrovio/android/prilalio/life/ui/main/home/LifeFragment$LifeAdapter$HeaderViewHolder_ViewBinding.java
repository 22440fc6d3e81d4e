/*
 * Binds the header holder's views by looking up each id inside the source view and assigning it to
 * the matching field, and clears them again on unbind. The constructor fills all fifteen fields at
 * once. unbind nulls every field and drops the target, so calling it a second time throws instead
 * of clearing twice.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.widget.convenientbanner.ConvenientBanner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

public class LifeFragment$LifeAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder that receives the views; null once unbind has run, which is how a repeated unbind is
   * detected.
   */
  private LifeFragment.LifeAdapter.HeaderViewHolder target;

  public LifeFragment$LifeAdapter$HeaderViewHolder_ViewBinding(
      LifeFragment.LifeAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // Each lookup is required: ButterKnife throws if the id is missing from the source view, and
    // the quoted field description names the failing field in that error.
    target.mConvenientBanner = Utils.findRequiredViewAsType(source, R.id.mConvenientBanner, "field 'mConvenientBanner'",
        ConvenientBanner.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.mViewPager, "field 'mViewPager'",
        ViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.mPageIndicator, "field 'mPageIndicator'",
        LinearLayout.class);
    // The three activity containers are typed as plain View, so they are fetched without a type
    // check.
    target.viewOne = Utils.findRequiredView(source, R.id.layout_activity_one, "field 'viewOne'");
    target.viewTwo = Utils.findRequiredView(source, R.id.layout_activity_two, "field 'viewTwo'");
    target.viewThree = Utils.findRequiredView(source, R.id.layout_activity_three, "field 'viewThree'");
    target.tvOneTitle = Utils.findRequiredViewAsType(source, R.id.tv_activity_one_title, "field 'tvOneTitle'",
        TextView.class);
    target.tvOneSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_activity_one_subtitle, "field 'tvOneSubtitle'",
        TextView.class);
    target.ivOne = Utils.findRequiredViewAsType(source, R.id.iv_activity_one, "field 'ivOne'", ImageView.class);
    target.tvTwoTitle = Utils.findRequiredViewAsType(source, R.id.tv_activity_two_title, "field 'tvTwoTitle'",
        TextView.class);
    target.tvTwoSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_activity_two_subtitle, "field 'tvTwoSubtitle'",
        TextView.class);
    target.ivTwo = Utils.findRequiredViewAsType(source, R.id.iv_activity_two, "field 'ivTwo'", ImageView.class);
    target.tvThreeTitle = Utils.findRequiredViewAsType(source, R.id.tv_activity_three_title, "field 'tvThreeTitle'",
        TextView.class);
    target.tvThreeSubtitle = Utils.findRequiredViewAsType(source, R.id.tv_activity_three_subtitle,
        "field 'tvThreeSubtitle'", TextView.class);
    target.ivThree = Utils.findRequiredViewAsType(source, R.id.iv_activity_three, "field 'ivThree'", ImageView.class);
  }

  @Override public void unbind() {
    LifeFragment.LifeAdapter.HeaderViewHolder target = this.target;
    // A second unbind finds the target already null and fails here rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so the binding holds no reference to
    // the holder afterwards.
    this.target = null;

    target.mConvenientBanner = null;
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.viewOne = null;
    target.viewTwo = null;
    target.viewThree = null;
    target.tvOneTitle = null;
    target.tvOneSubtitle = null;
    target.ivOne = null;
    target.tvTwoTitle = null;
    target.tvTwoSubtitle = null;
    target.ivTwo = null;
    target.tvThreeTitle = null;
    target.tvThreeSubtitle = null;
    target.ivThree = null;
  }
}
