package com.ralrovio.android.prilalio.life.ui.hospital;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import rx.Subscription;

/**
 * Contract between the booking screen and its presenter. The view owns the Bundle that holds slot
 * and patient data.
 */
interface HospitalOrderContract {
    interface View extends BaseView<Presenter> {

        @Override
        void setSubscriptions(Subscription... subscriptions);

        /**
         * The presenter reads all order fields from this Bundle when placing an order.
         */
        Bundle getBundle();

        void placeOrderError(int code, String message);

        void placeOrderSuccess(OrderResult OrderResult);

        void reLogin(String msg);

        void placeOrderStart();
    }

    interface Presenter extends BasePresenter {
        void placeOrder();
    }
}
