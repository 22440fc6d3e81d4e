/*
 * Implements ButterKnife's ViewBinder for PayCouponActivity: bind builds a
 * PayCouponActivity_ViewBinding and passes it the target, finder and source unchanged.
 */
package com.ralrovio.android.prilalio.life.ui.coupon;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PayCouponActivity_ViewBinder implements ViewBinder<PayCouponActivity> {
  @Override public Unbinder bind(Finder finder, PayCouponActivity target, Object source) {
    return new PayCouponActivity_ViewBinding<>(target, finder, source);
  }
}
