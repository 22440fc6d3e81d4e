package com.prilalio.food;

import prilalio.common.app.Startable;

import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.Food;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Contract between the restaurant's menu (FoodMenuFragment) and its presenter (MenuCartHelper).
 */
interface FoodMenuContract {

    interface View {

        void setPresenter(Presenter presenter);

        void onUpdate(Subscription... subscriptions);

        void onError(String errorMsg);

        void showCategories(List<Food.Category> categories);

        /**
         * A message that closes the screen once read.
         */
        void showAlert(String content);

        void showFoods(List<Food> foods);

        /**
         * foods null: one more or one less of foodId; otherwise every food in foods is taken out.
         */
        void updateFoodCounts(int foodId, boolean isAdd, ArrayList<ChoiceFood> foods);
    }

    /**
     * setChoiceFoods must come before start and loadFoods, so the loaded menu counts them in.
     */
    interface Presenter extends Startable {

        void setChoiceFoods(ArrayList<ChoiceFood> choiceFoods);

        void loadFoods(int restaurantId);

        void stop();
    }
}
