package com.ralrovio.android.prilalio.life.ui.food;

import com.ralrovio.android.prilalio.life.model.food.Cart;
import com.ralrovio.android.prilalio.life.model.food.Food;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.ArrayList;
import java.util.List;

public interface ChoiceFoodContract {
    interface View extends BaseView<ChoiceFoodContract.Presenter> {

        Restaurant getRestaurant();

        void showMenu(List<Food.Category> categoryList);

        /**
         * The boolean says whether any food was restored from a previous order into the cart.
         */
        void showFoods(List<Food> foodList, boolean isTrue);

        void noFoods(String noFoods);
    }

    interface Presenter extends BasePresenter {

        void queryFoods();

        Cart getCart();

        void setCart(Cart cart);

        void setAgainFoodList(ArrayList<Food> foodList);

        /**
         * Must be called so the presenter unregisters from EventBus after start.
         */
        void stop();
    }
}
