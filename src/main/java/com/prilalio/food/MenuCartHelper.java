package com.prilalio.food;

import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.ralrovio.android.prilalio.life.model.Result;
import com.prilalio.food.api.FoodApi;
import com.prilalio.food.model.Cart;
import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.Food;
import com.prilalio.food.model.SpecFood;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Presenter of a restaurant's menu: loads the categories with their foods and specs, counts the
 * saved cart (or the foods of a repeat order) into them, and keeps the cart handed to the order
 * screen, whose id it takes from the sticky Cart.CartEvent once the server has created the cart.
 * Public, as EventBus calls its subscriber method.
 */
public class MenuCartHelper implements FoodMenuContract.Presenter {

    private final CartContract.CartListener listener;
    private final FoodMenuContract.View view;
    private final FoodApi foodApi;
    private Cart cart;
    private ArrayList<ChoiceFood> choiceFoods = new ArrayList<>();

    MenuCartHelper(CartContract.CartListener listener, FoodMenuContract.View view) {
        this.listener = Preconditions.checkNotNull(listener);
        this.view = Preconditions.checkNotNull(view);
        this.view.setPresenter(this);
        foodApi = ApiClient.of().createService(FoodApi.class);
    }

    @Override
    public void start() {
        // Paired with stop(), which the menu calls when its view goes.
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setChoiceFoods(ArrayList<ChoiceFood> choiceFoods) {
        this.choiceFoods = choiceFoods;
    }

    ArrayList<ChoiceFood> getChoiceFoods() {
        return choiceFoods;
    }

    Cart getCart() {
        return cart;
    }

    void setCart(Cart cart) {
        this.cart = cart;
    }

    /**
     * Changes made in the cart dialog are passed on to the menu's counters.
     */
    void updateFoodCounts(int foodId, boolean isAdd, ArrayList<ChoiceFood> foods) {
        view.updateFoodCounts(foodId, isAdd, foods);
    }

    @Override
    public void loadFoods(int restaurantId) {
        listener.onFoodAdded();
        view.onUpdate(foodApi.getRestaurantSpecMenus("ele", restaurantId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<Food.Category>>>() {
                    @Override
                    public void onNext(Result<List<Food.Category>> result) {
                        if (result.code != 0) {
                            view.onError(result.message);
                        } else {
                            showMenu(result.data);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        listener.onFoodRemoved();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.onFoodRemoved();
                        view.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * Flattens the categories into one food list. Each food keeps its category's position in the
     * menu (the menu finds the category by it) and the ids of its specs, and counts the cart
     * foods whose id is one of them.
     */
    private void showMenu(List<Food.Category> data) {
        List<Food.Category> categories = new ArrayList<>();
        List<Food> foods = new ArrayList<>();
        if (data != null) {
            for (Food.Category category : data) {
                if (ListUtils.isEmpty(category.foods)) continue;
                int position = categories.size();
                categories.add(category);
                for (Food food : category.foods) {
                    food.categoryId = position;
                    food.categoryName = category.name;
                    food.itemIds = new ArrayList<>();
                    for (SpecFood specFood : food.specfoods) {
                        food.itemIds.add(specFood.foodId);
                        for (ChoiceFood choiceFood : choiceFoods) {
                            if (choiceFood.id == specFood.foodId) {
                                food.count += choiceFood.quantity;
                                if (choiceFood.foodName == null) {
                                    choiceFood.foodName = specFood.foodName;
                                    choiceFood.originalPrice = specFood.originalPrice;
                                    choiceFood.stock = specFood.stock;
                                }
                            }
                        }
                    }
                    if (category.id != 0) {
                        category.foodCount += food.count;
                    }
                    foods.add(food);
                }
            }
        }
        if (foods.isEmpty()) {
            view.showAlert("该餐馆暂无菜品，请稍后再来");
            return;
        }
        view.showCategories(categories);
        view.showFoods(foods);
        if (!ListUtils.isEmpty(choiceFoods)) {
            listener.onCartUpdated(foods);
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(Cart.CartEvent event) {
        // The cart created on the order screen keeps its id for the next order from this menu.
        if (cart != null) {
            cart.id = event.id;
        }
        EventBus.getDefault().removeStickyEvent(event);
    }
}
