/*
 * Declares the food order contract for both sides. View2 shows each step's outcome and also
 * supplies inputs the presenter needs: the address, restaurant, remark and delivery time. Failures
 * of cart creation and ordering carry a code as well as a message, so the view can tell cases
 * apart.
 */
package com.prilalio.food;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.Address;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;

import com.prilalio.food.model.Cart;
import com.prilalio.food.model.Restaurant;
import com.prilalio.food.model.ShopCar;

/**
 * Contract between the food order screen (/waimai/order) and CartPresenter: the contact address,
 * the cart priced by the server, promotions and placing the order.
 */
interface FoodOrderContract {

    interface Presenter extends Startable {

        void createCart();

        Promotions.Params getPromotionParams();

        void loadPromotions();

        Promotions getPromotions();

        void placeOrder();

        /**
         * Sets the cart to price and order; createCart and placeOrder work on it.
         */
        void setCart(Cart cart);

        ShopCar getShopCar();

        String getInvoice();

        void setInvoice(String invoice);

        void initUser();
    }

    interface View2 extends LoadDataView<Presenter> {

        void showAddress(Address address);

        void showNoAddress();

        /**
         * Reports a missing required input with a message.
         */
        void showNullError(String message);

        Address getAddress();

        void onCartCreated();

        void onCartCreateFailed(int code, String message);

        void showPromotionsLoading();

        void showPromotions(Promotions promotions);

        void showOrderProgress();

        Restaurant getRestaurant();

        void onOrderSuccess(OrderResult result);

        void onOrderFailed(int code, String message);

        String getRemark();

        String getDeliveryTime();
    }
}
