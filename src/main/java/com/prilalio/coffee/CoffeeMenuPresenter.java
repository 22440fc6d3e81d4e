/*
 * Loads the coffee menu of the nearest merchant and hands it to the detail view as a CoffeeModel.
 * start first asks the user service for a saved contact address, then queries merchants and goods
 * near that address or near the last device location. loadData skips the contact lookup and uses
 * CoffeeActivity.selectedAddress or the device location. Both paths flatten the per-tag product
 * lists into one list, add counts already in the shared CoffeeActivity.cartItems, and empty that
 * cart when the merchant changes. The merchant JSON of the last parsed response stays available
 * through getParams.
 */
package com.prilalio.coffee;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.baidu.location.BDLocation;
import com.prilalio.coffee.api.CoffeeApi;
import com.prilalio.coffee.model.Coffee;
import com.prilalio.coffee.model.CoffeeCar;
import com.prilalio.coffee.model.CoffeeModel;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Only one request chain is live at a time: each entry point cancels the previous subscription
 * before starting its own.
 */
class CoffeeMenuPresenter implements CoffeeDetailContract.CoffeeDetailPresenter {
    private final CoffeeDetailContract.CoffeeDetailView view;
    private final CoffeeApi api;
    /**
     * The running request chain, kept so a new start or loadData can cancel it before the merchant
     * field and the shared cart are written again.
     */
    private Subscription subscription;
    /**
     * Merchant object from the last response that carried products and tags; null until then.
     */
    private JsonObject merchant;

    /**
     * The view goes through Preconditions.checkNotNull and is linked back to this presenter before
     * the menu service is created.
     */
    CoffeeMenuPresenter(CoffeeDetailContract.CoffeeDetailView v) {
        view = Preconditions.checkNotNull(v);
        view.setPresenter(this);
        api = ApiClient.of().createService(CoffeeApi.class);
    }

    @Override public void start() {
        // Cancelling here keeps a slower earlier response from overwriting the merchant and cart
        // after a newer request started.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        view.showProgress();
        // With no last location, both coordinates fall back to 0.0.
        final BDLocation location = LocationHelper.getInstance().getLastLocation();
        // Three steps: fetch the contact address, query nearby merchants with it or with the
        // device location, then turn the response into a CoffeeModel.
        subscription = ApiClient.of()
                .createService(UserApi.class)
                .getContact(
                        BaseApplication.getCurrentUser().getId(),
                        location ==null ? 0.0 : location.getLongitude(),
                        location != null ? location.getLatitude() : 0.0
                )
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Result<Address>, Address>() {
                    // This map runs on the main thread because of the observeOn above, so
                    // showAddress can update the view. A contact counts only with code 0, data
                    // present and a non-empty id; anything else yields null.
                    @Override public Address call(Result<Address> response) {
                        if (response.code == 0
                                && response.data != null
                                && !TextUtils.isEmpty(response.data.id)) {
                            view.showAddress(response.data);
                            return response.data;
                        } else {
                            return null;
                        }
                    }
                }).flatMap(new Func1<Address, Observable<Result<JsonObject>>>() {
                    @Override public Observable<Result<JsonObject>> call(Address address) {
                        // A null address from the step before selects the device location (or 0.0
                        // when there is none); otherwise the contact's own latitude and longitude
                        // are used.
                        return address == null
                                ? api.getNearbyMerchantAndGoods(
                                3,
                                location == null ? 0.0 : location.getLatitude(),
                                location != null ? location.getLongitude() : 0.0)
                                : api.getNearbyMerchantAndGoods(3, address.latitude, address.longitude);
                    }
                })
                .map(new Func1<Result<JsonObject>, CoffeeModel>() {
                    @Override public CoffeeModel call(Result<JsonObject> result) {
                        // A menu is built only for code 0 with data holding a non-null
                        // productItem; any other response becomes null, which onNext turns into
                        // hideLoading.
                        if (result.code == 0 && result.data != null && result.data.has("productItem") && !result.data.get("productItem").isJsonNull()) {
                            ArrayList<String> tags = GsonUtils.fromJsonElementWithType(result.data.get("tags"),
                                    new TypeToken<ArrayList<String>>() {
                                    }.getType());
                            // A null or empty tag list also yields no menu.
                            if (ListUtils.isNullOrEmpty(tags)) return null;
                            merchant = result.data.getAsJsonObject("merchant");
                            // A merchant without an id is treated as id 0, which still takes part
                            // in the comparison below.
                            long merchantId = 0;
                            if (merchant.has("id")) {
                                merchantId = merchant.get("id").getAsLong();
                            }
                            // Another merchant: the cart is emptied
                            if (CoffeeActivity.lastAddressTime != merchantId) {
                                if (CoffeeActivity.cartItems.size() > 0) {
                                    CoffeeActivity.cartItems.clear();
                                }
                                CoffeeActivity.lastAddressTime = merchantId;
                            }
                            ArrayList<Coffee> allItems = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<Coffee>>() {
                            }.getType();
                            JsonObject productItem = result.data.getAsJsonObject("productItem");
                            // Each tag's position becomes the category id: for tags ["hot",
                            // "iced"], every product under productItem.hot gets categoryId 0 and
                            // tag "hot", and those under iced get 1.
                            for (int i = 0, size = tags.size(); i < size; ++i) {
                                String tag = tags.get(i);
                                List<Coffee> items = GsonUtils.fromJsonElementWithType(productItem.get(tag), type);
                                for (Coffee coffee : items) {
                                    coffee.tag = tag;
                                    coffee.categoryId = i;
                                    // Every cart entry with the same productId adds its count, so
                                    // entries of counts 1 and 2 for product 7 raise that coffee's
                                    // count by 3.
                                    if (!CoffeeActivity.cartItems.isEmpty()) {
                                        for (CoffeeCar car : CoffeeActivity.cartItems) {
                                            if (coffee.productId == car.productId) {
                                                coffee.count += car.count;
                                            }
                                        }
                                    }
                                    allItems.add(coffee);
                                }
                            }
                            return new CoffeeModel(tags, allItems);
                        } else {
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoffeeModel>() {
                    // A null model means the response had no usable menu, so only the loading
                    // indicator is hidden.
                    @Override public void onNext(CoffeeModel coffeeModel) {
                        if (coffeeModel == null) {
                            view.hideLoading();
                        } else {
                            view.showCoffee(coffeeModel);
                        }
                    }

                    // After the menu is delivered, the progress indicator is replaced by the
                    // loading indicator; loadData's onCompleted only hides progress.
                    @Override public void onCompleted() {
                        view.hideProgress();
                        view.showLoading();
                    }

                    // Errors from any step, including the contact lookup, end here with a readable
                    // message and a log entry.
                    @Override public void onError(Throwable throwable) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
        // The subscription is also registered with the view besides being kept here.
        view.addSubscription(subscription);
    }

    /**
     * Reloads the menu without asking for the contact address; a selected address wins over the
     * device location.
     */
    @Override public void loadData() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        view.showProgress();
        Observable<Result<JsonObject>> observable;
        if (CoffeeActivity.selectedAddress == null) {
            BDLocation location = LocationHelper.getInstance().getLastLocation();
            observable = api.getNearbyMerchantAndGoods(
                    3,
                    location == null ? 0.0 : location.getLatitude(),
                    location != null ? location.getLongitude() : 0.0);
        } else {
            // Same constant 3 as in start, with the selected address's coordinates.
            observable = api.getNearbyMerchantAndGoods(3, CoffeeActivity.selectedAddress.latitude, CoffeeActivity.selectedAddress.longitude);
        }
        subscription = observable
                .map(new Func1<Result<JsonObject>, CoffeeModel>() {
                    @Override public CoffeeModel call(Result<JsonObject> result) {
                        // The parsing below matches start step for step: the same tag, merchant
                        // and cart handling.
                        if (result.code == 0 && result.data != null && result.data.has("productItem") && !result.data.get("productItem").isJsonNull()) {
                            ArrayList<String> tags = GsonUtils.fromJsonElementWithType(result.data.get("tags"),
                                    new TypeToken<List<String>>() {
                                    }.getType());
                            if (ListUtils.isNullOrEmpty(tags)) return null;
                            merchant = result.data.getAsJsonObject("merchant");
                            long merchantId = 0;
                            if (merchant.has("id")) {
                                merchantId = merchant.get("id").getAsLong();
                            }
                            // Another merchant: the cart is emptied
                            if (CoffeeActivity.lastAddressTime != merchantId) {
                                if (CoffeeActivity.cartItems.size() > 0) {
                                    CoffeeActivity.cartItems.clear();
                                }
                                CoffeeActivity.lastAddressTime = merchantId;
                            }
                            ArrayList<Coffee> allItems = new ArrayList<>();
                            Type type = new TypeToken<ArrayList<Coffee>>() {
                            }.getType();
                            JsonObject productItem = result.data.getAsJsonObject("productItem");
                            for (int i = 0, size = tags.size(); i < size; ++i) {
                                String tag = tags.get(i);
                                List<Coffee> items = GsonUtils.fromJsonElementWithType(productItem.get(tag), type);
                                for (Coffee coffee : items) {
                                    coffee.tag = tag;
                                    coffee.categoryId = i;
                                    if (!CoffeeActivity.cartItems.isEmpty()) {
                                        for (CoffeeCar car : CoffeeActivity.cartItems) {
                                            if (coffee.productId == car.productId) {
                                                coffee.count += car.count;
                                            }
                                        }
                                    }
                                    allItems.add(coffee);
                                }
                            }
                            return new CoffeeModel(tags, allItems);
                        } else {
                            return null;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoffeeModel>() {
                    @Override public void onNext(CoffeeModel coffeeModel) {
                        if (coffeeModel == null) {
                            view.hideLoading();
                        } else {
                            view.showCoffee(coffeeModel);
                        }
                    }

                    @Override public void onCompleted() {
                        // Unlike start, completion does not show the loading indicator.
                        view.hideProgress();
                    }

                    @Override public void onError(Throwable throwable) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
        view.addSubscription(subscription);
    }

    /**
     * Returns the merchant of the last successfully parsed menu, or null if none has arrived yet.
     */
    @Override public JsonObject getParams() {
        return merchant;
    }
}
