/*
 * Binds the detail fragment's view fields from an inflated root view and routes clicks on four
 * views to target.ClickMenthod, then undoes both on unbind. The constructor looks up each view by
 * ID through Butter Knife's Utils, which throws an exception naming the quoted field or method if
 * a required view is missing or has the wrong type. The four click views are kept in fields of
 * this binding so that unbind can detach their listeners later. Construct once per inflated view
 * before the fragment uses its fields, and call unbind exactly once afterwards.
 */
package com.prilalio.daojia;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prilalio.daojia.widget.BookServiceTimeView;
import com.prilalio.daojia.widget.CustUpScrollView;

public class DaoJiaServiceDetailUpFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which makes this field the guard that rejects a second unbind call.
   */
  private DaoJiaServiceDetailUpFragment target;

  /**
   * These four fields hold only the views that got click listeners, so unbind can remove them; the
   * all-evaluations row has no fragment field and is reachable only here.
   */
  private View viewBusiness;

  private View viewAllTime;

  private View viewShowAllEvaluation;

  private View viewSpec;

  public DaoJiaServiceDetailUpFragment_ViewBinding(final DaoJiaServiceDetailUpFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails fast with an exception carrying the quoted description, so a layout
    // without one of these IDs breaks at bind time rather than later with a null field.
    target.mCustUpView = Utils.findRequiredViewAsType(source, R.id.custup_scrollview, "field 'mCustUpView'", CustUpScrollView.class);
    target.ivServiceDetail = Utils.findRequiredViewAsType(source, R.id.iv_service_detail, "field 'ivServiceDetail'", ImageView.class);
    target.tvServiceName = Utils.findRequiredViewAsType(source, R.id.tv_service_name, "field 'tvServiceName'", TextView.class);
    target.tvServicePrice = Utils.findRequiredViewAsType(source, R.id.tv_service_price_range, "field 'tvServicePrice'", TextView.class);
    target.tvServiceUnit = Utils.findRequiredViewAsType(source, R.id.tv_service_unit, "field 'tvServiceUnit'", TextView.class);
    target.tvOrginalPrice = Utils.findRequiredViewAsType(source, R.id.tv_orginal_price, "field 'tvOrginalPrice'", TextView.class);
    // Views that are both a field and a click target are found untyped first, so the same View can
    // be cast for the fragment field and also stored for unbinding.
    view = Utils.findRequiredView(source, R.id.tv_btn_business, "field 'tvBusiness' and method 'ClickMenthod'");
    target.tvBusiness = Utils.castView(view, R.id.tv_btn_business, "field 'tvBusiness'", TextView.class);
    viewBusiness = view;
    // DebouncingOnClickListener ignores clicks until its posted reset runs, so a fast double tap
    // calls ClickMenthod only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The clicked view is passed through so the single shared handler can tell which of the
        // four views fired.
        target.ClickMenthod(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_spec, "field 'tvSpec' and method 'ClickMenthod'");
    target.tvSpec = Utils.castView(view, R.id.tv_btn_spec, "field 'tvSpec'", TextView.class);
    viewSpec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ClickMenthod(clicked);
      }
    });
    // Bound as a plain View with no cast, so any view type at this ID is accepted.
    target.layoutEvalute = Utils.findRequiredView(source, R.id.layout_evaluate, "field 'layoutEvalute'");
    target.tvEvaluateCount = Utils.findRequiredViewAsType(source, R.id.tv_evaluate_count, "field 'tvEvaluateCount'", TextView.class);
    target.tvGoodEvaluateCount = Utils.findRequiredViewAsType(source, R.id.tv_good_evaluate_count, "field 'tvGoodEvaluateCount'", TextView.class);
    target.tvEvaluateUserId = Utils.findRequiredViewAsType(source, R.id.tv_evaluate_person_phone, "field 'tvEvaluateUserId'", TextView.class);
    target.tvBusinessTalk = Utils.findRequiredViewAsType(source, R.id.tv_business_back_talk, "field 'tvBusinessTalk'", TextView.class);
    target.mRlBusinessTalkLayout = Utils.findRequiredViewAsType(source, R.id.rl_business_talk_layout, "field 'mRlBusinessTalkLayout'", RelativeLayout.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingbar_score, "field 'ratingBar'", RatingBar.class);
    target.tvEvaluateTime = Utils.findRequiredViewAsType(source, R.id.tv_evaluate_time, "field 'tvEvaluateTime'", TextView.class);
    target.tvEvaluateService = Utils.findRequiredViewAsType(source, R.id.tv_evaluate_service, "field 'tvEvaluateService'", TextView.class);
    target.tvEvaluateDetail = Utils.findRequiredViewAsType(source, R.id.tv_evaluate_details, "field 'tvEvaluateDetail'", TextView.class);
    target.gvEvaluate = Utils.findRequiredViewAsType(source, R.id.gv_evaluate, "field 'gvEvaluate'", GridView.class);
    view = Utils.findRequiredView(source, R.id.ll_daojia_alltime, "field 'llDaoJiaAllTime' and method 'ClickMenthod'");
    target.llDaoJiaAllTime = Utils.castView(view, R.id.ll_daojia_alltime, "field 'llDaoJiaAllTime'", LinearLayout.class);
    viewAllTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ClickMenthod(clicked);
      }
    });
    target.tvEvaluateAddress = Utils.findRequiredViewAsType(source, R.id.tv_evaluate_address, "field 'tvEvaluateAddress'", TextView.class);
    target.bookTimeView = Utils.findRequiredViewAsType(source, R.id.display_time_view, "field 'bookTimeView'", BookServiceTimeView.class);
    // This row is only a click target: it is found and stored here but assigned to no fragment
    // field.
    view = Utils.findRequiredView(source, R.id.rl_show_all_evaluation, "method 'ClickMenthod'");
    viewShowAllEvaluation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.ClickMenthod(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is nulled so the clearing below can still reach the
    // fragment.
    DaoJiaServiceDetailUpFragment target = this.target;
    // A second unbind throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment fields drops its references to the view hierarchy; fragment code must
    // not use them after this point.
    target.mCustUpView = null;
    target.ivServiceDetail = null;
    target.tvServiceName = null;
    target.tvServicePrice = null;
    target.tvServiceUnit = null;
    target.tvOrginalPrice = null;
    target.tvBusiness = null;
    target.tvSpec = null;
    target.layoutEvalute = null;
    target.tvEvaluateCount = null;
    target.tvGoodEvaluateCount = null;
    target.tvEvaluateUserId = null;
    target.tvBusinessTalk = null;
    target.mRlBusinessTalkLayout = null;
    target.ratingBar = null;
    target.tvEvaluateTime = null;
    target.tvEvaluateService = null;
    target.tvEvaluateDetail = null;
    target.gvEvaluate = null;
    target.llDaoJiaAllTime = null;
    target.tvEvaluateAddress = null;
    target.bookTimeView = null;

    // Each listener is removed before its reference is dropped, so a view that outlives the
    // binding can no longer call back into the fragment.
    viewBusiness.setOnClickListener(null);
    viewBusiness = null;
    viewSpec.setOnClickListener(null);
    viewSpec = null;
    viewAllTime.setOnClickListener(null);
    viewAllTime = null;
    viewShowAllEvaluation.setOnClickListener(null);
    viewShowAllEvaluation = null;
  }
}
