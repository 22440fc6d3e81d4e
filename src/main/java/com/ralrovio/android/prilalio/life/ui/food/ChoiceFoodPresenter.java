package com.ralrovio.android.prilalio.life.ui.food;

import android.support.annotation.NonNull;

import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.food.Cart;
import com.ralrovio.android.prilalio.life.model.food.Food;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads a restaurant's menu, flattens it into one food list, and restores the counts from a repeat
 * order.
 */
class ChoiceFoodPresenter implements ChoiceFoodContract.Presenter {
    private final ChoiceFoodContract.View mChoiceFoodView;
    private Cart cart = null;
    /**
     * Set to true on the computation thread, then read on the main thread in onNext after the list
     * arrives.
     */
    private boolean hasSelectedFoods = false;//添加已经在购物车中的食品，用于展示

    private ArrayList<Food> againFoodList;

    ChoiceFoodPresenter(@NonNull ChoiceFoodContract.View choiceFoodView) {
        mChoiceFoodView = AndroidUtils.checkNotNull(choiceFoodView, "Foods Menu can not be null");
        mChoiceFoodView.setPresenter(this);
    }

    @Override
    public void start() {
        // Registration must be paired with stop(); registering twice without stop makes EventBus
        // throw.
        EventBus.getDefault().register(this);
        queryFoods();
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void queryFoods() {
        mChoiceFoodView.showProgress();
        Subscription subscription = BlmRetrofit.get().getFoodApi()
                .queryFoods("ele", mChoiceFoodView.getRestaurant().id)
                .map(new Func1<Result<List<Food.Category>>, List<Food.Category>>() {
                    @Override
                    public List<Food.Category> call(Result<List<Food.Category>> listResult) {
                        // The result code is not checked; a failed result arrives as a null list
                        // and ends up in noFoods.
                        return listResult.data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<List<Food.Category>>() {
                    @Override
                    public void call(List<Food.Category> categoryList) {
                        if (!ListUtils.isEmpty(categoryList)) {
                            mChoiceFoodView.showMenu(categoryList);
                        }
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<List<Food.Category>, List<Food>>() {
                    @Override
                    public List<Food> call(List<Food.Category> categories) {
                        List<Food> foodList = null;
                        if (!ListUtils.isEmpty(categories)) {
                            foodList = new ArrayList<>();
                            for (Food.Category category : categories) {
                                for (Food food : category.foods) {
                                    // Each food is tagged with its category so the flat list can
                                    // still be grouped.
                                    food.categoryId = category.id;
                                    food.categoryName = category.name;
                                    if (againFoodList != null) {
                                        for (Food foodA : againFoodList) {
                                            if (food.id == foodA.id) {
                                                // A previous count is restored only for food with
                                                // stock, and is capped at the stock. For example, a
                                                // stock of 3 with a previous count of 5 gives 3; a
                                                // stock of 0 is skipped.
                                                if (food.stock > 0) {
                                                    hasSelectedFoods = true;
                                                    if (food.stock > foodA.count) {
                                                        food.count = foodA.count;
                                                    } else {
                                                        food.count = food.stock;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    foodList.add(food);
                                }
                            }
                        }
                        return foodList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Food>>() {
                    @Override
                    public void onCompleted() {
                        mChoiceFoodView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mChoiceFoodView.hideProgress();
                        mChoiceFoodView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(List<Food> foodList) {
                        if (ListUtils.isEmpty(foodList)) {
                            mChoiceFoodView.noFoods("该餐馆暂无菜品，请稍后再来");
                        } else {
                            mChoiceFoodView.showFoods(foodList, hasSelectedFoods);
                        }
                    }
                });
        mChoiceFoodView.setSubscriptions(subscription);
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
    public void setAgainFoodList(ArrayList<Food> foodList) {
        this.againFoodList = foodList;
    }

    @Subscribe(sticky = true)
    public void onEvent(Cart.CartEvent event) {
        if (event != null) {
            // The sticky event updates the id of the cart already set. The event is removed so it
            // is not delivered again on the next registration.
            cart.id = event.id;
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

}
