/*
 * Pairs the ticket order screen with its presenter: the view supplies the ticket id, ticket info
 * and typed receiver details and receives start, success and error callbacks for the shipping fee,
 * promotions and order placement, while the presenter holds the receive address.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuInfo;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

interface PiaowuOrderContract {

    interface View extends BaseView<Presenter> {

        int getTicketId();

        /*选座，演出的活动详情信息*/
        PiaowuInfo getPiaowuInfo();

        String getReceiverName();

        String getReceiverPhone();

        void queryFeeStart();

        void showShippingFee(float shippingFee);

        void queryFeeError(String error);

        void placeOrderStart();

        void placeOrderSuccess(OrderResult text);

        /**
         * In PiaowuOrderPresenter, code is the server's result code, or -1 when the request itself
         * failed.
         */
        void placeOrderError(int code, String msg);

        void noAddress();

        void showAddress(Address address);

        void queryCouponStart();

        void showPromotions(Promotions mPromotions);

        void queryCouponError(String error);

        void reLogin(String message);

    }

    interface Presenter extends IOrderPresenter {
        Address getReceiveAddress();

        void setReceiveAddress(Address receiveAddress);

        void queryShippingFee();

        /**
         * In PiaowuOrderPresenter, stop cancels only the shipping-fee query; the other requests
         * are handed to the view through setSubscriptions.
         */
        void stop();
    }

}
