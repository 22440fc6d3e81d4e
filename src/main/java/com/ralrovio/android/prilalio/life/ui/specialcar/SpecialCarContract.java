/*
 * Declares the two halves of the special car screen. The Presenter is what the screen calls for
 * city cars, car choice, leave time, prices, promotions and orders. The View, typed through
 * LoadDataView, is what the presenter calls back with loading states, results and errors. Only
 * signatures appear here.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import com.baidu.mapapi.search.core.PoiInfo;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.special.CityCar;
import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.User;

import java.util.List;

import rx.Subscription;

interface SpecialCarContract {
    /**
     * Implementations must provide stop() in addition to whatever Startable requires.
     */
    interface Presenter extends Startable {

        void queryCityCars(String city);

        List<CityCar> getCityCarList();

        CityCar.Type getChoicedCar();

        void setChoicedCar(CityCar.Type carType);

        void setLeaveTime(String leaveTime);

        void placeOrder(User user);

        void queryPromotions();

        void queryCityCarsPrice();

        int getCars();

        void resetCars();

        void countCars();

        void stop();
    }

    interface View extends LoadDataView<Presenter> {
        /**
         * Takes any number of subscriptions, so a presenter can hand several over in one call for
         * the view to manage.
         */
        void setSubscriptions(Subscription... subscriptions);

        void showCityCarLoading();

        void getCityCarError(String message);

        void showCityCars(List<CityCar> carTypeList);

        PoiInfo getFromPoiInfo();

        PoiInfo getToPoiInfo();

        void startCountPrice();

        void showPrice(float count, float reduce);

        void countPriceError(String error);

        void placeOrderStart();

        void placeOrderError(String message);

        void placeOrderSuccess(OrderResult orderResult);

        void goToPay(String orderId);

        void startQueryCoupon();

        void showPromotions(Promotions promotions);

        void showCars(int carsCount);

        void reLogin(String message);

        void dontSupportCity();
    }
}
