/*
 * Declares the presenter and view pair for the recharge screen. The presenter owns the
 * RechargeOrder and runs lookups, and the view shows cards, mobile tips, promotions and order
 * results that the presenter reports back.
 */
package com.ralrovio.android.prilalio.life.ui.recharge;

import android.content.ContentResolver;

import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.recharge.Recharge;
import com.ralrovio.android.prilalio.life.model.recharge.RechargeOrder;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

import java.util.List;

interface RechargeContract {

    interface Presenter extends IOrderPresenter {

        void queryRecharge(String currentPhoneNo);

        /**
         * Resolves a contact name for the number, which the view receives through showContactName.
         */
        void queryContactName(ContentResolver contentResolver, String currentPhoneNo);

        RechargeOrder getRechargeOrder();

        void onLogin();

        void stop();
    }

    interface View extends BaseView<Presenter> {

        String getOrderType();

        void showMobileTips(Recharge recharge);

        void showCards(List<Recharge.Card> cardList);

        void showPromotions(Promotions promotions);

        void placeOrderStart();

        void queryCouponStart();

        void queryCouponError(String error);

        void showContactName(String contactName);

        /**
         * Reports whether no cards are loaded, so that placeholders are showing.
         */
        boolean isEmpty();

        void showEmpty();

        void placeOrderSuccess(OrderResult orderResult);

        void placeOrderError(String error);

        void reLogin(String errorMsg);
    }
}
