/*
 * Pairs the movie order screen with its presenter. The view supplies the MovieOrder to submit and
 * shows promotions, submission state, success or coded errors; the presenter adds nothing beyond
 * OrderPromotion.
 */
package com.prilalio.movie;

import prilalio.common.app.LoadDataView;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.order.OrderPromotion;

import com.prilalio.movie.model.MovieOrder;

interface MovieOrderContract {
    interface MovieOrderView extends LoadDataView<OrderPresenter> {
        MovieOrder getOrder();

        void showMessage(String message);

        void showOrderError(int code, String message);

        void showOrderSuccess(OrderResult orderResult);

        void showPromotions(Promotions promotions);

        void showSubmitting();
    }

    interface OrderPresenter extends OrderPromotion {
    }
}
