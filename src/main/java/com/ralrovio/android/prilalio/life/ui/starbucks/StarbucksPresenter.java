/*
 * Loads the coffee items near the view's coordinates and turns the tagged response into a
 * CoffeeModel of tags plus a flat item list. While mapping a usable response, it records the
 * merchant that getMerchant returns. It also adds the counts already held in
 * StarBucksActivity.selectCoffee to the matching items. The model is null when the code is
 * nonzero, when data or productItem is missing, or when tags is empty, and the view then shows its
 * empty state.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.StarbucksApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.starbucks.Coffee;
import com.ralrovio.android.prilalio.life.model.starbucks.CoffeeCar;
import com.ralrovio.android.prilalio.life.model.starbucks.CoffeeModel;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

class StarbucksPresenter implements StarbucksContract.Presenter {
    private final StarbucksContract.View mView;
    private final StarbucksApi starbucksApi;
    /**
     * Kept so that a repeated start cancels the previous request.
     */
    private Subscription subscription;
    /**
     * Null until a response with both items and tags has been mapped.
     */
    private JsonObject merchant;

    StarbucksPresenter(@NonNull StarbucksContract.View view) {
        mView = AndroidUtils.checkNotNull(view);
        mView.setPresenter(this);
        starbucksApi = BlmRetrofit.get().create(StarbucksApi.class);
    }

    @Override
    public void start() {
        // Cancels a request that is still running, so only the latest response reaches the view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mView.showProgress();
        subscription = starbucksApi.queryNearbyCoffee(3, mView.getLat(), mView.getLng())
                .map(new Func1<Result<JsonObject>, CoffeeModel>() {
                    @Override
                    public CoffeeModel call(Result<JsonObject> result) {
                        // Stays null unless the code, data, productItem and tags checks all pass.
                        CoffeeModel coffeeModel = null;
                        if (result.code == 0 && result.data != null) {
                            if (result.data.has("productItem") && !result.data.get("productItem").isJsonNull()) {
                                // The tags give both the category order and the keys used to look
                                // up items in productItem.
                                ArrayList<String> tags = GsonUtils.fromArray(result.data.get("tags"), new TypeToken<List<String>>() {
                                }.getType());
                                if (ListUtils.isEmpty(tags)) {
                                    return null;
                                }
                                merchant = result.data.getAsJsonObject("merchant");
                                ArrayList<Coffee> coffees = new ArrayList<>();
                                Type coffeeListType = new TypeToken<ArrayList<Coffee>>() {
                                }.getType();
                                JsonObject productItems = result.data.getAsJsonObject("productItem");
                                int c = tags.size();
                                for (int i = 0; i < c; i++) {
                                    String tag = tags.get(i);
                                    // Each tag's array becomes that category's items, and the
                                    // tag's index becomes categoryId. For example, items under
                                    // tags[0] get 0 and items under tags[1] get 1.
                                    List<Coffee> tagItems = GsonUtils.fromArray(productItems.get(tag), coffeeListType);
                                    for (Coffee coffee : tagItems) {
                                        coffee.tag = tag;
                                        coffee.categoryId = i;
                                        // Counts already chosen are added to the count parsed from
                                        // the response. Every selected entry with the same
                                        // productId is added, so two entries of 1 and 2 raise the
                                        // count by 3.
                                        if (!StarBucksActivity.selectCoffee.isEmpty()) {
                                            for (CoffeeCar coffeeCar : StarBucksActivity.selectCoffee) {
                                                if (coffee.productId == coffeeCar.productId) {
                                                    coffee.count += coffeeCar.count;
                                                }
                                            }
                                        }
                                        coffees.add(coffee);
                                    }
                                }
                                coffeeModel = new CoffeeModel(tags, coffees);
                            }
                        }
                        return coffeeModel;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoffeeModel>() {
                    @Override
                    public void onCompleted() {
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        mView.hideProgress();
                        mView.onError(NetworkFactory.parseErrorMessage(throwable));
                        L.e(throwable, throwable.getMessage());
                    }

                    @Override
                    public void onNext(CoffeeModel coffees) {
                        // A null model goes to noCoffees instead of showCoffee.
                        if (coffees == null) {
                            mView.noCoffees();
                        } else {
                            mView.showCoffee(coffees);
                        }
                    }
                });
        // The view also receives this subscription, while the field keeps it so the next start can
        // cancel it.
        mView.setSubscriptions(subscription);
    }

    @Override
    public JsonObject getMerchant() {
        return merchant;
    }

}
