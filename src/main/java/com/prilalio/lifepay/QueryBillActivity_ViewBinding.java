/*
 * Connects QueryBillActivity to its inflated layout. The constructor writes the toolbar and seven
 * bill text views into the activity's fields, along with the early-date row and its month label.
 * The early-date row is also wired to `choseEarlyDate` through a debounced click listener.
 * `unbind` nulls all ten fields, detaches that listener, and throws if it runs again after
 * bindings are cleared.
 */
package com.prilalio.lifepay;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class QueryBillActivity_ViewBinding implements Unbinder {
  private QueryBillActivity target;

  /**
   * The only view with a listener; it is kept so unbind can detach it.
   */
  private View viewChoseEarlyDate;

  public QueryBillActivity_ViewBinding(final QueryBillActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvBillDate = Utils.findRequiredViewAsType(source, R.id.tv_bill_date, "field 'tvBillDate'", TextView.class);
    target.tvBillPrice = Utils.findRequiredViewAsType(source, R.id.tv_bill_price, "field 'tvBillPrice'", TextView.class);
    target.tvBillStatus = Utils.findRequiredViewAsType(source, R.id.tv_bill_status, "field 'tvBillStatus'", TextView.class);
    target.tvNoBill = Utils.findRequiredViewAsType(source, R.id.tv_no_bill, "field 'tvNoBill'", TextView.class);
    target.tvBillOrg = Utils.findRequiredViewAsType(source, R.id.tv_bill_org, "field 'tvBillOrg'", TextView.class);
    target.tvPayTypeLabel = Utils.findRequiredViewAsType(source, R.id.tv_pay_type_label, "field 'tvPayTypeLabel'", TextView.class);
    target.tvPayTypeNum = Utils.findRequiredViewAsType(source, R.id.tv_pay_type_num, "field 'tvPayTypeNum'", TextView.class);
    // The early-date row is stored as a plain View field and also serves as the click target, so a
    // single lookup covers both uses.
    view = Utils.findRequiredView(source, R.id.layout_chose_early_date, "field 'layout_chose_early_date' and method 'choseEarlyDate'");
    target.layout_chose_early_date = view;
    viewChoseEarlyDate = view;
    // Debouncing drops rapid repeat taps, so one burst opens the picker or barcode dialog only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.choseEarlyDate();
      }
    });
    // Bound after the listener; the lookups do not depend on each other, so their order does not
    // matter.
    target.tvChoseBillDate = Utils.findRequiredViewAsType(source, R.id.tv_chose_bill_date, "field 'tvChoseBillDate'", TextView.class);
  }

  @Override
  public void unbind() {
    QueryBillActivity target = this.target;
    // Throws on a second unbind because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tvBillDate = null;
    target.tvBillPrice = null;
    target.tvBillStatus = null;
    target.tvNoBill = null;
    target.tvBillOrg = null;
    target.tvPayTypeLabel = null;
    target.tvPayTypeNum = null;
    target.layout_chose_early_date = null;
    target.tvChoseBillDate = null;

    // Detaching the listener stops its closure, which holds the activity, from calling
    // choseEarlyDate after unbind.
    viewChoseEarlyDate.setOnClickListener(null);
    viewChoseEarlyDate = null;
  }
}
