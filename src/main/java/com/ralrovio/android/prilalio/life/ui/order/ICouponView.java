/*
 * View callbacks for loading coupons: start, success, error, and delivery of the coupon list.
 */
package com.ralrovio.android.prilalio.life.ui.order;

import com.ralrovio.android.prilalio.life.model.Coupon;

import java.util.List;

public interface ICouponView {

    void onLoadStrat();

    void onSuccess();

    void onError();

    void setCoupons(List<Coupon> moives);

}
