/*
 * Loads restaurant pages and the category list for the restaurant screen and pushes the results to
 * two views: the list view and a main view for suppliers and categories. It keeps the current
 * filters (category, sort order, payment, invoice), the location and the supplier. Each change
 * method updates one filter, clears the list and requeries. start() first fetches food categories
 * and then chains the first restaurant page, while queryRestaurant fetches a page directly. Both
 * request paths build the same parameters, use the view's row count as offset, and fill each
 * restaurant's cart count from RestaurantActivity.restaurantMap before display. stop() cancels
 * both held subscriptions; the supplier and category subscriptions are handed to the main view
 * instead.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.food.Food;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 餐馆列表的管理者
 */

class RestaurantPresenter implements RestaurantContract.Presenter {

    /**
     * Page size sent as limit; the fragment also compares result sizes against it to decide
     * whether more pages remain.
     */
    static final int LIMIT_COUNT = 20;

    /**
     * A value of 0 means "no filter": only non-zero values are added to the request parameters.
     */
    private int categoryId, orderBy, payment, invoice;
    private String mSupplier = "ele";
    /**
     * A longitude of 0 is read as "no location yet" by changeSupplier.
     */
    private double lng, lat;
    private PoiInfo poiInfo;

    private final RestaurantContract.View mView;
    private final RestaurantContract.MainView mainView;
    /**
     * subscription belongs to queryRestaurant and mainSubscription to the start() chain; stop()
     * cancels both and nulls them.
     */
    private Subscription subscription;
    private Subscription mainSubscription;

    /**
     * The constructor attaches itself to the list view, so the view can call the presenter only
     * after this object has been created.
     */
    RestaurantPresenter(@NonNull RestaurantContract.MainView mainView, @NonNull RestaurantContract.View mView) {
        this.mainView = AndroidUtils.checkNotNull(mainView, "RestaurantView can not be null");
        this.mView = AndroidUtils.checkNotNull(mView, "RestaurantView can not be null");
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Any earlier start chain is cancelled first, so repeated location changes do not append
        // two sets of results.
        if (mainSubscription != null && !mainSubscription.isUnsubscribed()) {
            mainSubscription.unsubscribe();
        }
        mView.showProgress();

        mainSubscription = BlmRetrofit.get().getFoodApi().queryFoodCategory("ele", lat, lng)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> result) {
                        if (result.code == 0 && result.data != null && result.data.size() > 0) {
                            mView.showFoodCategory(result.data);
                        }
                    }
                })
                .flatMap(new Func1<Result<JsonArray>, Observable<Result<List<Restaurant>>>>() {
                    @Override
                    public Observable<Result<List<Restaurant>>> call(Result<JsonArray> jsonArrayResult) {
                        ArrayMap<String, Object> params = new ArrayMap<>();
                        params.put("supplier", "ele");
                        params.put("lng", lng);
                        params.put("lat", lat);
                        if (categoryId != 0) {
                            params.put("category_id", categoryId);
                        }
                        if (orderBy != 0) {
                            params.put("order_by", orderBy);
                        }
                        if (payment != 0) {
                            params.put("is_online_paid", payment);
                        }
                        if (invoice != 0) {
                            params.put("invoice", invoice);
                        }
                        params.put("limit", LIMIT_COUNT);
                        // For example, with 40 rows already shown, limit 20 and offset 40 request
                        // rows 40 to 59.
                        params.put("offset", mView.getCount());
                        return BlmRetrofit.get().getFoodApi().queryRestaurant(params);
                    }
                }).doOnNext(new Action1<Result<List<Restaurant>>>() {
                    @Override
                    public void call(Result<List<Restaurant>> listResult) {
                        //读取已选的餐品列表，并计算出当前餐馆已有餐品数量
                        if (!ListUtils.isEmpty(listResult.data) && !RestaurantActivity.restaurantMap.isEmpty()) {
                            Set<String> mKeys = RestaurantActivity.restaurantMap.keySet();
                            for (String key : mKeys) {
                                for (Restaurant restaurant : listResult.data) {
                                    if (TextUtils.equals(key, String.valueOf(restaurant.id))) {
                                        int count = 0;
                                        ArrayList<Food> foods = RestaurantActivity.restaurantMap.get(key);
                                        for (Food food : foods) {
                                            count += food.count;
                                        }
                                        restaurant.shopCount = count;
                                        // Only the first matching restaurant per key is updated
                                        // before moving to the next key.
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
                    public void onCompleted() {
                        // The spinner is hidden on completion or on error; onNext only hands over
                        // the page, which may be null or empty.
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgress();
                        mView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<Restaurant>> listResult) {
                        mView.showRestaurants(listResult.data);
                    }
                });
    }

    @Override
    public void stop() {
        // Nulling after unsubscribing leaves both fields in the "no request running" state that
        // later checks expect.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }

        if (mainSubscription != null && !mainSubscription.isUnsubscribed()) {
            mainSubscription.unsubscribe();
            mainSubscription = null;
        }
    }

    @Override
    public void querySuppliers() {
        // On success the spinner is left running; it is hidden here only when no suppliers come
        // back or the request fails.
        mView.showProgress();
        // The subscription's lifetime is managed by the main view, not by stop().
        mainView.setSubscriptions(NetworkFactory.querySuppliers("waimai").observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> result) {
                        //显示加载出的供应商信息
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            mainView.showSuppliers(result.data);
                        } else {
                            mView.hideProgress();
                            mainView.noSupplier(result.message);
                        }
                    }
                }
                , new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.hideProgress();
                        mainView.noSupplier(NetworkFactory.parseErrorMessage(throwable));
                        L.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void changeSupplier(String supplier) {
        // The list is cleared at once, but reloading happens only once a location is set (lng
        // non-zero); otherwise the list stays empty until changeLocation.
        mSupplier = supplier;
        mView.clear();
        if (lng != 0) {
            start();
        }
    }

    @Override
    public String getSupplier() {
        return mSupplier;
    }

    @Override
    public void queryRestaurantCategory() {
        // Errors are only logged, and an empty result leaves the main view's category display
        // unchanged.
        mainView.setSubscriptions(BlmRetrofit.get().getFoodApi().queryRestaurantCategory(mSupplier, lng, lat)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result<List<Restaurant.Category>>>() {
            @Override
            public void call(Result<List<Restaurant.Category>> result) {
                if (!ListUtils.isEmpty(result.data)) {
                    mainView.showRestaurantCategory(result.data);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                L.e(throwable, throwable.getMessage());
            }
        }));
    }

    @Override
    public void queryRestaurant() {
        // An in-flight page request or start chain is cancelled first, so results from an older
        // filter cannot be appended after clear().
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        if (mainSubscription != null && !mainSubscription.isUnsubscribed()) {
            mainSubscription.unsubscribe();
        }
        // showProgress shows the spinner only for an empty list, so paging further keeps the list
        // in place.
        mView.showProgress();

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("supplier", "ele");
        params.put("lng", lng);
        params.put("lat", lat);
        if (categoryId != 0) {
            params.put("category_id", categoryId);
        }
        if (orderBy != 0) {
            params.put("order_by", orderBy);
        }
        if (payment != 0) {
            params.put("is_online_paid", payment);
        }
        if (invoice != 0) {
            params.put("invoice", invoice);
        }

        params.put("limit", LIMIT_COUNT);
        // The change methods call clear() first, which makes this 0; load-more calls with the full
        // row count.
        params.put("offset", mView.getCount());

        subscription = BlmRetrofit.get().getFoodApi().queryRestaurant(params)
                .doOnNext(new Action1<Result<List<Restaurant>>>() {
                    @Override
                    public void call(Result<List<Restaurant>> listResult) {
                        //读取已选的餐品列表，并计算出当前餐馆已有餐品数量
                        if (!ListUtils.isEmpty(listResult.data) && !RestaurantActivity.restaurantMap.isEmpty()) {
                            Set<String> mKeys = RestaurantActivity.restaurantMap.keySet();
                            for (String key : mKeys) {
                                for (Restaurant restaurant : listResult.data) {
                                    if (TextUtils.equals(key, String.valueOf(restaurant.id))) {
                                        int count = 0;
                                        ArrayList<Food> foods = RestaurantActivity.restaurantMap.get(key);
                                        for (Food food : foods) {
                                            count += food.count;
                                        }
                                        restaurant.shopCount = count;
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
                    public void onCompleted() {
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgress();
                        mView.onError(NetworkFactory.parseErrorMessage(e));
                    }

                    @Override
                    public void onNext(Result<List<Restaurant>> listResult) {
                        mView.showRestaurants(listResult.data);
                    }
                });
    }

    @Override
    public void setLatLng(double lat, double lng) {
        // Arguments arrive as lat, then lng, the reverse of the field declaration order.
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * 设置供应商和分类
     *
     * @param supplier   供应商
     * @param categoryId 分类
     */
    @Override
    public void setParams(String supplier, int categoryId) {
        // Only stores the values; they take effect on the next start() or queryRestaurant.
        mSupplier = supplier;
        this.categoryId = categoryId;
    }


    @Override
    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    @Override
    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    @Override
    public void changeLocation(PoiInfo poiInfo) {
        // poiInfo and its location are read without a null check. The reload goes through start(),
        // so categories are refetched for the new place as well.
        this.poiInfo = poiInfo;
        this.lng = poiInfo.location.longitude;
        this.lat = poiInfo.location.latitude;
        mView.clear();
        start();
    }

    @Override
    public void changeCategory(int categoryId) {
        // Each change method reloads only when a value actually differs; passing the current value
        // leaves the list and its paging untouched.
        if (this.categoryId != categoryId) {
            this.categoryId = categoryId;
            mView.clear();
            queryRestaurant();
        }
    }

    @Override
    public void changeOrderBy(int orderStatus) {
        if (this.orderBy != orderStatus) {
            this.orderBy = orderStatus;
            mView.clear();
            queryRestaurant();
        }
    }

    @Override
    public void changeChoiceItem(int payment, int invoice) {
        // A change in either payment or invoice is enough to store both and reload from offset 0.
        if (this.payment != payment || this.invoice != invoice) {
            this.payment = payment;
            this.invoice = invoice;
            mView.clear();
            queryRestaurant();
        }
    }
}
