/*
 * Serves as the food menu presenter and feeds the screen's cart listener. loadFoods fetches the
 * spec menu, shows its categories, then flattens them into one food list. While flattening, it
 * adds the quantities of foods already chosen in againFoodList to each food's count and fills
 * details those choices lack. EventBus registration runs from start to stop, during which a sticky
 * CartEvent sets the id of the cart given by setCart.
 */
package com.prilalio.food;

import android.support.annotation.NonNull;

import com.prilalio.food.api.FoodApi;
import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.SpecFood;
import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import com.prilalio.food.model.Cart;
import com.prilalio.food.model.Food;
import prilalio.common.util.Preconditions;
import prilalio.common.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import prilalio.common.util.log.ErrorLogger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class MenuCartHelper implements FoodMenuContract.Presenter {
    /**
     * Told when the menu request starts, ends, and when saved choices were counted in.
     */
    private final CartContract.CartListener listener;
    private final FoodMenuContract.View mChoiceFoodView;
    /**
     * Null until setCart; onEvent writes its id, so setCart must run before a CartEvent can
     * arrive.
     */
    private Cart cart = null;
    /**
     * Set to true while the list is flattened, then read in onNext.
     */
    private boolean hasSelectedFoods = false;//添加已经在购物车中的食品，用于展示

    /**
     * Foods already chosen, matched by spec food id against the loaded menu.
     */
    private ArrayList<ChoiceFood> againFoodList = new ArrayList<>();

    MenuCartHelper(@NonNull CartContract.CartListener listener, @NonNull FoodMenuContract.View choiceFoodView) {
        this.listener = Preconditions.checkNotNull(listener);
        mChoiceFoodView = Preconditions.checkNotNull(choiceFoodView, "Foods Menu can not be null");
        mChoiceFoodView.setPresenter(this);
    }

    @Override
    public void start() {
        // Registering delivers a CartEvent posted earlier as sticky right away.
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void loadFoods(int restaurantId) {
        listener.onFoodAdded();
        Subscription subscription = ApiClient.of().createService(FoodApi.class)
                .getRestaurantSpecMenus("ele", restaurantId)
                .map(new Func1<Result<List<Food.Category>>, List<Food.Category>>() {
                    @Override
                    public List<Food.Category> call(Result<List<Food.Category>> listResult) {
                        // The result code is not checked; a failed result arrives as a null list
                        // and ends up in showAlert.
                        return listResult.data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<Food.Category>>() {
                    @Override
                    public void call(List<Food.Category> categoryList) {
                        // Categories are shown only when there are some.
                        if (!ListUtils.isEmpty(categoryList)) {
                            mChoiceFoodView.showCategories(categoryList);
                        }
                    }
                })
                .map(new Func1<List<Food.Category>, List<Food>>() {
                    @Override
                    public List<Food> call(List<Food.Category> categories) {
                        // Stays null for a null or empty menu, which onNext turns into the
                        // no-foods alert.
                        List<Food> foodList = null;
                        if (!ListUtils.isEmpty(categories)) {
                            foodList = new ArrayList<>();
                            for (Food.Category category : categories) {
                                for (Food food : category.foods) {
                                    // Each food is tagged with its category so the flat list can
                                    // still be grouped.
                                    // The menu finds the category by its position in the list.
                                    food.categoryId = categories.indexOf(category);
                                    food.categoryName = category.name;
                                    food.itemIds = new ArrayList<>();
                                    // itemIds gathers every spec food id of this food, so a chosen
                                    // spec food can be traced back to it.
                                    for (SpecFood specFood : food.specfoods) {
                                        food.itemIds.add(specFood.foodId);
                                        // Every saved choice is compared with every spec food;
                                        // e.g. choices id 11 qty 2 and id 12 qty 1 against spec
                                        // foods 11 and 12 give count 3.
                                        for (ChoiceFood foodA : againFoodList) {
                                            if (specFood.foodId == foodA.id) {
                                                hasSelectedFoods = true;
                                                food.count += foodA.quantity;
                                                // Only choices without a name take the menu's name,
                                                // original price and stock; complete choices keep
                                                // their own.
                                                if (foodA.foodName == null) {
                                                    foodA.foodName = specFood.foodName;
                                                    foodA.originalPrice = specFood.originalPrice;
                                                    foodA.stock = specFood.stock;
                                                }
                                            }
                                        }
                                    }
                                    // Foods in a category whose id is 0 are not added to that
                                    // category's food count.
                                    if (category.id != 0) {
                                        category.foodCount += food.count;
                                    }
                                    foodList.add(food);
                                }
                            }
                        }
                        return foodList;
                    }
                })
                .subscribe(new Observer<List<Food>>() {
                    @Override
                    public void onCompleted() {
                        // Both completion and error end the listener's loading.
                        listener.onFoodRemoved();
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFoodRemoved();
                        mChoiceFoodView.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(List<Food> foodList) {
                        if (ListUtils.isEmpty(foodList)) {
                            mChoiceFoodView.showAlert("该餐馆暂无菜品，请稍后再来");
                        } else {
                            mChoiceFoodView.showFoods(foodList);
                            // The cart is only updated when at least one saved choice matched the
                            // menu.
                            if (hasSelectedFoods) {
                                listener.onCartUpdated(foodList);
                            }
                        }
                    }
                });
        // The view holds the subscription.
        mChoiceFoodView.onUpdate(subscription);
    }

    @Override
    public Cart getCart() {
        return cart;
    }

    @Override
    public void setCart(Cart cart) {
        this.cart = cart;
    }

    @Override
    public void setChoiceFoods(ArrayList<ChoiceFood> foodList) {
        // The list is kept as given rather than copied; it must be set before loadFoods for its
        // foods to be counted.
        this.againFoodList = foodList;
    }

    ArrayList<ChoiceFood> getChoiceFoods() {
        return againFoodList;
    }

    /**
     * Changes made in the cart dialog are passed on to the menu's counters.
     */
    void updateFoodCounts(int foodId, boolean isAdd, ArrayList<ChoiceFood> foods) {
        mChoiceFoodView.updateFoodCounts(foodId, isAdd, foods);
    }

    @Subscribe(sticky = true)
    public void onEvent(Cart.CartEvent event) {
        if (event != null) {
            cart.id = event.id;
            // Removing the sticky event keeps it from being delivered again on a later
            // registration.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

}
