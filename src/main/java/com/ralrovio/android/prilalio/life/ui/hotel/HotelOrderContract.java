package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.ralrovio.android.prilalio.life.model.hotel.OrderRoom;
import com.ralrovio.android.prilalio.life.model.hotel.RoomEvent;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;

import java.util.ArrayList;

import rx.Subscription;

/**
 * Contract between the hotel order presenter and its views: the activity (HomeView), the
 * order-form fragment (OrderView) and the card fragment (CreditView).
 */
interface HotelOrderContract {

    interface OrderView {

        void queryCouponError(String msg);

        String getPhone();

        void queryCouponStart();

        String getEmail();

        void showPromotions(Promotions mPromotions);

        void setSubscriptions(Subscription... mSubscription);

        void setPresenter(@NonNull Presenter presenter);
    }

    /**
     * Implemented by HotelOrderActivity; every result callback must dismiss the progress dialog
     * itself.
     */
    interface HomeView {
        void showProgress();

        void hideProgress();

        void validateNamesSuccess();

        void validateNamesError(String errorMsg);

        void placeOrderSuccess(OrderResult orderResult, int payType);

        /**
         * payType is handed back so a retry can resend the same value.
         */
        void placeOrderError(int errCode, String msg, int payType);

        void reLogin(String msg);

        void setSubscriptions(Subscription... subscription);
    }

    interface Presenter extends BasePresenter {

        void setRoomEvent(RoomEvent roomEvent);

        RoomEvent getRoomEvent();

        void validateNames(String[] names);

        /**
         * Only 0, 1 and -1 are used here. 1, or a "Prepay" rate plan, leads to the payment screen
         * after success.
         */
        void placeOrder(int payType); // 0 信用卡  1 已担保  -1 无信用卡

        void setGuaranteePrice(float guaranteePrice);

        void setCustomerNames(String[] customerNames);

        float getGuaranteePrice();

        /**
         * Returns a map the activity fills and clears in place, so its changes reach the
         * presenter.
         */
        ArrayMap<String, Object> getCreditCard();

        void setCreditCard(ArrayMap<String, Object> creditCard);

        void setNeedGuaranteePrice(float needGuaranteePrice);

        /**
         * A value above 0 means a card guarantee must be given before the order can be placed.
         */
        float getNeedGuaranteePrice();

        void queryPromotions();

        Promotions getPromotions();

        Promotions.Params getPromotionParams();

        void setCheckGuarantee(boolean isCheck);

        boolean isCheckGuarantee();

        void setOrderRoomAdultAndChildCount(ArrayList<OrderRoom> orderRooms);
    }

    interface CreditView {
        void setPresenter(@NonNull Presenter presenter);
    }
}
