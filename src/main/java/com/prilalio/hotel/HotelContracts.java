/*
 * Declares the contracts of the hotel order flow: the order form's view, the screen that shows an
 * order's outcome, the credit card view, and the presenter these views share. The views take Rx
 * subscriptions through subscribe and addSubscription. The presenter exposes setters and getters
 * for the room event, the guarantee price and its selection, the guest names and the promotions.
 */
package com.prilalio.hotel;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.prilalio.hotel.model.RoomEvent;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import com.google.gson.JsonObject;

import rx.Subscription;

interface HotelContracts {

    interface OrderView {

        void applyPromoCode(String msg);

        String getPhone();

        void resetPromotions();

        String getEmail();

        void showPromotions(Promotions mPromotions);

        void subscribe(Subscription... mSubscription);

        void setPresenter(@NonNull OrderPresenter presenter);

        void onCancelPolicyLoaded(Result<JsonObject> result);
    }

    interface HomeView {
        void showLoading();

        void hideLoading();

        void onOrderSuccess(OrderResult orderResult, int payType);

        /**
         * A failure comes with its error code and the pay type the order was placed with, just as
         * a success comes with its result.
         */
        void onOrderFailed(int errCode, String msg, int payType);

        void showError(String msg);

        void addSubscription(Subscription... subscription);
    }

    interface OrderPresenter {

        void start();

        void refreshOrderInfo();

        void setRoomEvent(RoomEvent roomEvent);

        RoomEvent getRoomEvent();

        void selectPayType(int payType); // 0 信用卡  1 已担保  -1 无信用卡

        void setGuaranteePrice(float guaranteePrice);

        void setGuestNames(String[] customerNames);

        float getGuaranteePrice();

        ArrayMap<String, Object> getCreditParams();

        void loadPromotions();

        Promotions getPromotions();

        Promotions.Params getPromotionParams();

        void setGuaranteeSelected(boolean isCheck);

        boolean isGuaranteeSelected();
    }

    /**
     * It only receives the presenter, the same OrderPresenter type the order view gets.
     */
    interface CreditView {
        void setPresenter(@NonNull OrderPresenter presenter);
    }
}
