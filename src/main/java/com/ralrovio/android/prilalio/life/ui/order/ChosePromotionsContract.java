package com.ralrovio.android.prilalio.life.ui.order;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

/**
 * 查询优惠券
 */

interface ChosePromotionsContract {
    /**
     * Screen side of the promotions flow: shows query results and reports order placement steps.
     */
    interface View extends BaseView<Presenter> {
        void showPromotions(Promotions promotion);

        Bundle getBundle();

        void payStart();

        void payError(String message);

        void paySuccess(OrderResult result);

        void reLogin(String message);
    }

    /**
     * Order placement and promotion queries come from IOrderPresenter; nothing is added here.
     */
    interface Presenter extends IOrderPresenter {

    }
}
