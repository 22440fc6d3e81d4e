/*
 * Wires up PayCouponActivity's views. The constructor looks up the required coupon list and
 * don't-use view, stores the list in mListView, routes item taps to onItemClick and routes clicks
 * to dontUse. unbind reverses all of these steps and drops the target.
 */
package com.ralrovio.android.prilalio.life.ui.coupon;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ralrovio.android.prilalio.life.R;

public class PayCouponActivity_ViewBinding<T extends PayCouponActivity> implements Unbinder {
  protected T target;

  /**
   * Held so that unbind can detach the listeners that the constructor attached.
   */
  private View view2131689750;

  private View view2131689749;

  public PayCouponActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.lv_coupon, "field 'mListView' and method 'onItemClick'");
    target.mListView = finder.castView(view, R.id.lv_coupon, "field 'mListView'", ListView.class);
    view2131689750 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the clicked position is forwarded; the row view and row id are dropped.
        target.onItemClick(p2);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_dont_use_coupon, "method 'dontUse'");
    view2131689749 = view;
    // DebouncingOnClickListener filters out rapid repeated taps, so a double tap does not run
    // dontUse twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dontUse();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mListView = null;

    ((AdapterView<?>) view2131689750).setOnItemClickListener(null);
    view2131689750 = null;
    view2131689749.setOnClickListener(null);
    view2131689749 = null;

    this.target = null;
  }
}
