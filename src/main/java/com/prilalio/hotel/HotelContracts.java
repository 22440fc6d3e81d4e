package com.prilalio.hotel;

import android.support.v4.util.ArrayMap;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;

import com.prilalio.hotel.model.RoomEvent;
import com.google.gson.JsonObject;

import rx.Subscription;

/**
 * Contract between the hotel order presenter and its views: the order activity (HomeView), the
 * guest form fragment (OrderView) and the guarantee card fragment (CreditView), which all share one
 * presenter.
 */
interface HotelContracts {

    interface HomeView {

        void addSubscription(Subscription... subscriptions);

        void showLoading();

        void hideLoading();

        /**
         * The user has to sign in again before going on.
         */
        void showError(String message);

        void onOrderSuccess(OrderResult result, int payType);

        /**
         * payType is handed back so a retry can send the same value.
         */
        void onOrderFailed(int code, String message, int payType);
    }

    interface OrderView {

        void setPresenter(OrderPresenter presenter);

        void subscribe(Subscription... subscriptions);

        void resetPromotions();

        void applyPromoCode(String message);

        void showPromotions(Promotions promotions);

        String getPhone();

        String getEmail();

        /**
         * The availability answer for the chosen room, count and arrival time, with its cancel
         * policy.
         */
        void onCancelPolicyLoaded(Result<JsonObject> result);
    }

    interface CreditView {

        void setPresenter(OrderPresenter presenter);
    }

    interface OrderPresenter {

        void start();

        /**
         * Checks the room again for the current count and arrival time.
         */
        void refreshOrderInfo();

        RoomEvent getRoomEvent();

        boolean isGuaranteeSelected();

        void setGuaranteeSelected(boolean guaranteeSelected);

        /**
         * A value above 0 means a card guarantee is needed before the order is placed.
         */
        float getGuaranteePrice();

        void setGuaranteePrice(float guaranteePrice);

        /**
         * The card fields of the guarantee; the activity fills and clears this map in place.
         */
        ArrayMap<String, Object> getCreditParams();

        Promotions.Params getPromotionParams();

        void loadPromotions();

        Promotions getPromotions();
    }
}
