/*
 * Defines the two-way interface between the pay-order screen and its presenter. The presenter
 * loads the balance, order details and payment charges, drives a countdown, and pushes each
 * outcome back through the View callbacks.
 */
package com.ralrovio.android.prilalio.life.ui.order;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

/**
 * A contract between PayOrderActivity and PayOrderPresenter
 */

interface PayOrderContract {

	interface View extends BaseView<Presenter> {

		void showBalance(int balance);

		/**
		 * Supplies the order whose fields the presenter uses to build a charge request.
		 */
		OrderResult getPayOrder();

		void showCountTime(String time);

		void showPayOrder(OrderResult data);

		void balanceError(String message);

		void payError(String message);

		void payStart();

		void payOrder(JsonObject data);

		/**
		 * Called when the payment countdown reaches zero.
		 */
		void payTimeout();

        void reLogin(String message);
    }

	interface Presenter extends BasePresenter {

		void stop();
		
		void queryPayOrder(String id, String orderType);

		void getCharge(String payChannel, int amount);

		void startCountPayTime(long time);
	}
}
