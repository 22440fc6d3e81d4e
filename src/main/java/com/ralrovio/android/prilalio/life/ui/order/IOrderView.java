/*
 * Callbacks for an order screen: order loading and contents, the coupon count, and a charge
 * request ending in payOrder.
 */
package com.ralrovio.android.prilalio.life.ui.order;

import com.ralrovio.android.prilalio.life.model.Order;

public interface IOrderView {

    void onLoadStrat();

    void onSuccess();

    void onError();

    void setCoupon(String couponCount);

    void setOrder(Order orderInfo);

    void requestStart();

    void requestSuccess();

    void requestFail();

    void payOrder(String result);

}
