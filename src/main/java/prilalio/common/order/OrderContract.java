package prilalio.common.order;

import android.os.Bundle;

import com.google.gson.JsonObject;

import prilalio.common.app.Startable;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.PayMethodModel;

import rx.Subscription;

/**
 * A contract between PayOrderActivity and OrderPresenter: the order to pay, its pay methods and
 * balance, the payment countdown and the charge for the chosen channel.
 */
interface OrderContract {

    interface View2 {

        /**
         * OrderPresenter's constructor calls this with itself.
         */
        void setPresenter(Object presenter);

        void showLoading();

        void hideLoading();

        void onError(String message);

        /**
         * Every request's subscription is handed here, so the view decides when they are
         * unsubscribed.
         */
        void manageSubscriptions(Subscription... subscriptions);

        void showOrder(OrderResult order);

        /**
         * start() and pay() read the order from here, so showOrder must have run first.
         */
        OrderResult getOrder();

        void showNetworkError(String message);

        void showPayMethods(PayMethodModel model);

        void onPaying();

        void onPayFailed(String errorMsg);

        void launchPayment(JsonObject charge);

        void showOrderTimeout();

        void showPayTime(String payTime);

        void showPayTimeout(String errorMsg);
    }

    interface Presenter extends Startable {

        void loadOrder(Bundle extras);

        void startCountdown(long time);

        void pay(String channelCode);

        /**
         * Does nothing when no countdown is running.
         */
        void stop();
    }
}
