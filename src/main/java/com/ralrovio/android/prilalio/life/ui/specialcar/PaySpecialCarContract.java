/*
 * Declares the view and presenter pair for the fare payment panel. The presenter reads the order
 * from the view and reports coupon and payment outcomes back to it, while coupon queries, lists,
 * counts and placeOrder come through IOrderPresenter.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import com.ralrovio.android.prilalio.life.model.order.Coupon;
import com.ralrovio.android.prilalio.life.model.order.OrderDetail;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

interface PaySpecialCarContract {
    interface View extends BaseView<Presenter> {

        void payStart();

        void payError(String error);

        void paySuccess();

        void reLogin(String errorMsg);

        OrderDetail getOrderDetail();

        void noCoupon();

        void showCoupon(Coupon coupon);
    }

    interface Presenter extends IOrderPresenter {

        void setCouponId(String id);

        String getCouponId();
    }
}
