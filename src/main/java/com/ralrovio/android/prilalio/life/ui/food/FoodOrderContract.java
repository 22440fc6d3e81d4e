/*
 * Defines the two sides of the food order screen. The View shows the address, cart, promotion and
 * order outcomes and supplies the restaurant, remark and delivery time. The Presenter holds the
 * cart, address and invoice and runs the requests.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.food.Cart;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.model.food.ShopCar;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;
import com.ralrovio.android.prilalio.life.ui.base.IOrderPresenter;

interface FoodOrderContract {

    interface View extends BaseView<Presenter> {

        void showAddress(Address address);

        void noAddress();

        void reLogin(String message);

        void doShopCarSuccess();

        void doShopCarFail(String message);

        void queryCouponStart();

        void showPromotions(Promotions promotions);

        void queryCouponError(String message);

        void placeOrderStart();

        void placeOrderSuccess(OrderResult orderResult);

        /**
         * code is the server's result code, or -1 when the request itself failed in
         * FoodOrderPresenter.
         */
        void placeOrderError(int code, String message);

        Restaurant getRestaurant();

        String getRemark();

        String getDeliverTime();
    }

    interface Presenter extends IOrderPresenter {

        void doShopCar();

        ShopCar getShopCar();

        Address getReceiveAddress();

        String getInvoice();

        void setReceiveAddress(Address address);

        void setInvoice(String invoice);

        /**
         * Has to come before start, doShopCar or placeOrder, because those read the cart.
         */
        void setCart(Cart cart);

        void loginSuccess();
    }

}
