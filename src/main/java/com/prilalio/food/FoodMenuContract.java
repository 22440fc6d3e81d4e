/*
 * Declares the food menu contract, implemented by MenuCartHelper. The presenter loads a
 * restaurant's categories and foods and keeps the cart and the already chosen foods, while the
 * view shows them along with count changes.
 */
package com.prilalio.food;

import com.prilalio.food.model.Cart;
import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.Food;
import prilalio.common.app.Startable;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public interface FoodMenuContract {
    interface View {

        void setPresenter(Presenter presenter);

        void onUpdate(Subscription... subscriptions);

        void onError(String errorMsg);

        void showCategories(List<Food.Category> categoryList);

        void showFoods(List<Food> foodList);

        void showAlert(String noFoods);

        /**
         * Carries the changed food id, whether it was added or removed, and the current chosen
         * foods.
         */
        void updateFoodCounts(int foodId, boolean isAdd, ArrayList<ChoiceFood> foods);
    }

    interface Presenter extends Startable {

        void loadFoods(int restaurantId);

        Cart getCart();

        void setCart(Cart cart);

        /**
         * The chosen foods are matched against the menu when loadFoods runs.
         */
        void setChoiceFoods(ArrayList<ChoiceFood> foodList);

        void stop();
    }
}
