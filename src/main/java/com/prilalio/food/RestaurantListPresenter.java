/*
 * Loads restaurant lists page by page for the restaurant screens. start chains a category request,
 * which feeds the top list, into a restaurant request, while refreshRestaurants asks for
 * restaurants directly. Both build the same query from the current location, category, sort and
 * filter fields. Both advance offset only when a non-empty page arrives. Setters that change the
 * query reset offset, clear the view and reload, and stop cancels the two subscriptions this
 * presenter holds. Before a page reaches the view, its shopCount values are filled from the shared
 * RestaurantActivity.choiceFoods map.
 */
package com.prilalio.food;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.food.api.FoodApi;
import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.Restaurant;
import com.google.gson.JsonArray;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class RestaurantListPresenter implements RestaurantContract.RestaurantPresenter {

    private final RestaurantContract.HomeView homeView;
    private final RestaurantContract.RestaurantView restaurantView;
    /**
     * Read by getChannel and by loadTopList's request.
     */
    private String channel = "ele";
    private FoodApi foodApi;
    private int categoryId;
    /**
     * Page index, not an item offset: requests send offset * 20 with limit 20, so after two
     * non-empty pages the next request starts at item 40.
     */
    private int offset = 0;
    private int orderBy;
    /**
     * Latest refreshRestaurants request and latest start chain; a new load cancels a running one,
     * and stop cancels both.
     */
    private Subscription refreshSubscription;
    private Subscription listSubscription;


    /**
     * Filter flags; 0 means not applied and the key is omitted from the query.
     */
    private int isOnlinePaid;
    private int invoice;
    private int isVipDelivery;
    /**
     * Query coordinates set by setLocation or selectPoi. They start at 0, and setChannel reloads
     * only once lng is non-zero.
     */
    private double lat;
    private double lng;

    private PoiInfo selectedPoi;

    RestaurantListPresenter(RestaurantContract.HomeView homeView, RestaurantContract.RestaurantView restaurantView) {
        // Both views must be non-null, but only the list view is handed this presenter.
        this.homeView = Preconditions.requireNonNull(homeView, "RestaurantView can not be null");
        this.restaurantView = Preconditions.requireNonNull(restaurantView, "RestaurantView can not be null");
        this.restaurantView.setPresenter(this);
        foodApi = ApiClient.of().createService(FoodApi.class);
    }

    @Override
    public void start() {
        // Cancels a running start chain, so a repeated start does not deliver two pages and
        // advance offset twice.
        if (listSubscription != null && !listSubscription.isUnsubscribed())
            listSubscription.unsubscribe();
        restaurantView.showProgress();

        // The category result feeds only showTopList. The flatMap ignores it and builds the
        // restaurant query from the current fields.
        listSubscription = foodApi.getCategories("ele", lng, lat)
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> result) {
                        // The top list is shown only for code 0 with a non-empty array; a failed
                        // category result still goes on to the restaurant request.
                        if (result.code == 0 && result.data != null && result.data.size() > 0) {
                            restaurantView.showTopList(result.data);
                        }
                    }
                }).flatMap(new Func1<Result<JsonArray>, Observable<Result<List<Restaurant>>>>() {
                    @Override
                    public Observable<Result<List<Restaurant>>> call(Result<JsonArray> jsonArrayResult) {
                        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();
                        params.put("channel", "ele");
                        params.put("longitude", lng);
                        params.put("latitude", lat);
                        if (categoryId != 0) {
                            params.put("categoryId", categoryId);
                        }
                        if (orderBy != 0)
                            params.put("orderBy", orderBy);

                        if (isOnlinePaid != 0)
                            params.put("isOnlinePaid", isOnlinePaid);
                        if (invoice != 0)
                            params.put("invoice", invoice);
                        if (isVipDelivery != 0)
                            params.put("isVipDelivery", isVipDelivery);

                        // The fields are read when the flatMap runs, not when start is called, so
                        // values changed in between are used.
                        params.put("limit", 20);
                        params.put("offset", offset * 20);
                        return foodApi.getRestaurants(params);
                    }
                }).doOnNext(new Action1<Result<List<Restaurant>>>() {
                    @Override
                    public void call(Result<List<Restaurant>> result) {
                        // restore the cart counts of restaurants that already have chosen food
                        if (!ListUtils.isEmpty(result.data) && !RestaurantActivity.choiceFoods.isEmpty()) {
                            // Restaurant ids are keys of type String in choiceFoods, so each
                            // restaurant's id is compared through String.valueOf.
                            for (String restaurantId : RestaurantActivity.choiceFoods.keySet()) {
                                for (Restaurant shop : result.data) {
                                    if (TextUtils.equals(restaurantId, String.valueOf(shop.restaurantId))) {
                                        // Only the first matching restaurant gets the summed
                                        // quantities; e.g. chosen foods with quantities 2 and 1
                                        // give shopCount 3.
                                        int count = 0;
                                        for (ChoiceFood choiceFood : RestaurantActivity.choiceFoods.get(restaurantId)) {
                                            count += choiceFood.quantity;
                                        }
                                        shop.shopCount = count;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<Restaurant>>>() {
                    @Override
                    public void onNext(Result<List<Restaurant>> result) {
                        onRestaurantsLoaded(result);
                    }

                    @Override
                    public void onCompleted() {
                        restaurantView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        restaurantView.hideProgress();
                        restaurantView.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }

                    // The page is shown even when empty or null. offset grows only for a non-empty
                    // page, so an empty result keeps the next request on the same page.
                    private void onRestaurantsLoaded(Result<List<Restaurant>> result) {
                        restaurantView.showRestaurants(result.data);

                        if (!ListUtils.isEmpty(result.data)) {
                            offset++;
                        }
                    }
                });
    }

    @Override
    public void stop() {
        // Cancelled subscriptions are dropped, so later null checks treat them as absent.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
        if (listSubscription != null && !listSubscription.isUnsubscribed()) {
            listSubscription.unsubscribe();
            listSubscription = null;
        }
    }

    @Override
    public void loadCategories() {
        restaurantView.showProgress();
        // The category request is held by the home view, not by this presenter, so stop does not
        // cancel it. The failure paths hide progress; the success path only hands over the
        // non-empty list.
        homeView.addSubscriptions(ErrorHelper.fetchLifeModels("waimai")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            homeView.showCategories(result.data);
                        } else {
                            restaurantView.hideProgress();
                            homeView.showError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        restaurantView.hideProgress();

                        homeView.showError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;

        // Paging restarts and the list is cleared. The reload runs only when a longitude is
        // already known, with 0 counting as unset.
        offset = 0;
        restaurantView.clear();

        if (lng != 0) {
            start();
        }
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public void loadTopList() {
        // Uses the stored channel and coordinates. Banners are shown for any non-empty data
        // whatever the code, and failures are only logged.
        homeView.addSubscriptions(foodApi.loadCategories(channel, lng, lat)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> result) {
                        if (result.data != null && result.data.size() > 0) {
                            homeView.showBanners(result.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void refreshRestaurants() {
        // Cancels an earlier refresh and any running start chain, so only one request adds a page.
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        if (listSubscription != null && !listSubscription.isUnsubscribed()) {
            listSubscription.unsubscribe();
        }
        restaurantView.showProgress();

        // Same query as start's flatMap at the current offset; e.g. offset 1 requests items 20
        // onward.
        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>();
        params.put("channel", "ele");
        params.put("longitude", lng);
        params.put("latitude", lat);
        if (categoryId != 0) {
            params.put("categoryId", categoryId);
        }
        if (orderBy != 0)
            params.put("orderBy", orderBy);

        if (isOnlinePaid != 0)
            params.put("isOnlinePaid", isOnlinePaid);
        if (invoice != 0)
            params.put("invoice", invoice);
        if (isVipDelivery != 0)
            params.put("isVipDelivery", isVipDelivery);

        params.put("limit", 20);
        params.put("offset", offset * 20);
        // There is no category step here; the page comes straight from getRestaurants.
        refreshSubscription = foodApi.getRestaurants(params)
                .doOnNext(new Action1<Result<List<Restaurant>>>() {
                    @Override
                    public void call(Result<List<Restaurant>> result) {
                        // restore the cart counts of restaurants that already have chosen food
                        if (!ListUtils.isEmpty(result.data) && !RestaurantActivity.choiceFoods.isEmpty()) {
                            for (String restaurantId : RestaurantActivity.choiceFoods.keySet()) {
                                for (Restaurant shop : result.data) {
                                    if (TextUtils.equals(restaurantId, String.valueOf(shop.restaurantId))) {
                                        int count = 0;
                                        for (ChoiceFood choiceFood : RestaurantActivity.choiceFoods.get(restaurantId)) {
                                            count += choiceFood.quantity;
                                        }
                                        shop.shopCount = count;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<Restaurant>>>() {
                    @Override
                    public void onNext(Result<List<Restaurant>> result) {
                        onRestaurantsLoaded(result);
                    }

                    @Override
                    public void onCompleted() {
                        restaurantView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        restaurantView.hideProgress();
                        restaurantView.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }

                    private void onRestaurantsLoaded(Result<List<Restaurant>> result) {

                        // Same paging rule as in start: offset advances only for a non-empty page.
                        restaurantView.showRestaurants(result.data);

                        if (!ListUtils.isEmpty(result.data)) {
                            offset++;
                        }
                    }
                });
    }

    @Override
    public void setLocation(double lat, double lng) {
        // Stores the coordinates only; nothing is reloaded and offset is unchanged, so the caller
        // must trigger the load.
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void setChannelAndCategory(String channel, int categoryId) {
        // Sets both values without resetting offset or reloading, unlike setChannel and
        // setCategory.
        this.channel = channel;
        this.categoryId = categoryId;
    }

    @Override
    public PoiInfo getPoi() {
        return selectedPoi;
    }

    @Override
    public void setPoi(PoiInfo selectedPoi) {
        // Stores the point of interest without moving the query coordinates; selectPoi is the
        // variant that relocates and reloads.
        this.selectedPoi = selectedPoi;
    }

    @Override
    public void selectPoi(PoiInfo selectedPoi) {
        this.selectedPoi = selectedPoi;
        // The POI's location must be non-null. Paging restarts, and the full start chain runs, so
        // the top list is reloaded too.
        lng = selectedPoi.location.longitude;
        lat = selectedPoi.location.latitude;

        offset = 0;
        restaurantView.clear();

        start();
    }

    @Override
    public void setCategory(int categoryId) {
        // Reloads only when the category actually changes; passing the same id does nothing, so no
        // duplicate page is added.
        if (this.categoryId != categoryId) {
            this.categoryId = categoryId;
            offset = 0;
            restaurantView.clear();
            refreshRestaurants();
        }
    }

    @Override
    public void setOrderBy(int orderBy) {
        // As with category, an unchanged sort order triggers no reload.
        if (this.orderBy != orderBy) {
            this.orderBy = orderBy;
            offset = 0;

            restaurantView.clear();
            refreshRestaurants();
        }
    }

    @Override
    public void setFilters(int isOnlinePaid, int invoice, int isVipDelivery) {
        // A change in any of the three flags restarts paging from the first page; identical values
        // do nothing.
        if (this.isOnlinePaid != isOnlinePaid || this.invoice != invoice || this.isVipDelivery != isVipDelivery) {
            this.isOnlinePaid = isOnlinePaid;
            this.invoice = invoice;
            this.isVipDelivery = isVipDelivery;
            offset = 0;
            restaurantView.clear();
            refreshRestaurants();
        }

    }
}
