/*
 * Declares the two sides of the mobile recharge screen. The presenter looks up contact names and
 * phone price info, fills one order object and places it. The view supplies the order type and
 * displays each result.
 */
package com.prilalio.recharge;

import android.content.ContentResolver;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.order.OrderResult;

import com.prilalio.recharge.model.MobileRecharge;
import com.prilalio.recharge.model.MobileRechargeOrder;

interface MobileRechargeContract {

    interface Presenter extends Startable {

        void onLogin();

        void stop();

        void queryContactName(ContentResolver resolver, String contactUri);

        void queryPhoneInfo(String phone);

        /**
         * The view reads and edits the presenter's single order object through this method before
         * placeOrder sends it.
         */
        MobileRechargeOrder getOrder();

        void placeOrder();
    }

    interface View2 extends LoadDataView<Presenter> {

        void showMessage(String msg);

        void showPhoneInfo(MobileRecharge data);

        void showContactName(String name);

        String getOrderType();

        void showOrderSuccess(OrderResult result);

        void showOrderError(int code, String message);

        void showSubmitProgress();
    }
}
