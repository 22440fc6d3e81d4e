/*
 * Declares the two sides of the hospital order screen: the view shows progress and order outcomes
 * and exposes the Bundle of order data, and the presenter's placeOrder submits that data.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import prilalio.common.app.Startable;
import prilalio.common.app.LoadDataView;

import rx.Subscription;

interface HospitalOrderContract {
    interface View extends LoadDataView<Presenter> {

        void setSubscriptions(Subscription... subscriptions);

        Bundle getBundle();

        void placeOrderError(int code, String message);

        void placeOrderSuccess(OrderResult OrderResult);

        void reLogin(String msg);

        void placeOrderStart();
    }

    interface Presenter extends Startable {
        void placeOrder();
    }
}
