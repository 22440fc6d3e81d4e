package com.prilalio.food;

import com.prilalio.food.model.Food;

import java.util.List;

/**
 * What the menu presenter (MenuCartHelper) tells the screen that holds the cart.
 */
interface CartContract {

    /**
     * Listener of MenuCartHelper; the start and end callbacks bracket one menu request.
     */
    interface CartListener {

        /**
         * The menu request has started; the screen shows its loading dialog.
         */
        void onFoodAdded();

        /**
         * The menu request has ended, with or without foods.
         */
        void onFoodRemoved();

        /**
         * The menu is shown with the saved cart's foods counted in; they are in
         * MenuCartHelper.getChoiceFoods().
         */
        void onCartUpdated(List<Food> foods);
    }
}
