/*
 * Declares the view and presenter for choosing promotions and paying for an order. The view
 * supplies its Bundle and receives the promotions together with pay start, error, success and
 * re-login callbacks. The presenter builds promotion parameters, queries and returns promotions,
 * and places the order.
 */
package prilalio.common.promotion;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;

import rx.Subscription;

/**
 * 查询优惠券
 */

interface ChosePromotionsContract {
    interface View extends LoadDataView<Presenter> {
        void setSubscriptions(Subscription... subscriptions);

        void showPromotions(Promotions promotion);

        Bundle getBundle();

        void payStart();

        void payError(String message);

        void paySuccess(OrderResult result);

        void reLogin(String message);
    }

    /**
     * Order placement and promotion queries (the older IOrderPresenter's, in no file).
     */
    interface Presenter extends Startable {
        Promotions.Params getPromotionParams();

        void queryPromotions();

        Promotions getPromotions();

        void placeOrder();
    }
}
