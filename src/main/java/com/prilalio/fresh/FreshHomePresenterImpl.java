/*
 * Drives the fresh home screen: it resolves an area id, loads categories for it, pages commodities
 * for the chosen categories and refreshes the purchasable state of items in the static
 * FreshActivity.shopCarList cart. start needs an area id, which comes from LocationHelper or from
 * setCity reading the city's supplier JSON; without one the view gets showCategories(null).
 * Commodity paging keeps its Subscription in a field, so a new load, setCity or stop cancels the
 * one in flight, while category and status requests are handed to the view through
 * addSubscription. Cart counts are copied into each loaded commodity page.
 */
package com.prilalio.fresh;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.fresh.api.FreshApi;
import com.prilalio.fresh.model.Commodity;
import com.prilalio.fresh.model.CommodityStatus;
import com.prilalio.fresh.model.FreshCategory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

class FreshHomePresenterImpl implements FreshHomeContract.FreshHomePresenter {
    private Subscription subscription;
    private final FreshHomeContract.FreshHomeView view;
    private final FreshApi service;
    /**
     * Supplier channel key; it is sent with every list request and is the key looked up in a
     * city's supplier JSON.
     */
    private String channel = "yiguo";
    /**
     * Shared query map for listCommodities: channel and a page size of 10 are set once here, and
     * each loadCommodities call overwrites areaId, offset and, when given, categoryIdList.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>(5);

    /**
     * Null or empty means no area is known; start then asks LocationHelper, and setCity replaces
     * the value.
     */
    private String areaId;

    FreshHomePresenterImpl(FreshHomeContract.FreshHomeView view) {
        this.view = Preconditions.requireNonNull(view, "Shengxian View must not be Null");
        this.view.setPresenter(this);
        service = ApiClient.of().createService(FreshApi.class);
        params.put("channel", channel);
        params.put("limit", 10);
    }

    @Override
    public void start() {
        // An area id already set by setCity is kept; only a missing one is looked up through the
        // location helper.
        if (TextUtils.isEmpty(areaId)) {
            areaId = LocationHelper.getSupplierAreaId("shengxian", channel);
            if (TextUtils.isEmpty(areaId)) {
                // showCategories(null) is how the view learns that no area could be resolved.
                view.showCategories(null);
                return;
            }
        }

        view.showProgress();
        Subscription s = service.getCategories(channel, areaId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result<List<FreshCategory>>>() {
            @Override
            public void call(Result<List<FreshCategory>> result) {
                view.showCategories(result.data);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.hideProgress();
                view.onError(ErrorHelper.getErrorMessage(throwable));
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        });
        view.addSubscription(s);
        // Cart status is requested right away with offset 0, alongside the category request rather
        // than after it.
        loadCommodityStatus(0);
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void loadCommodityStatus(final int offset) {
        // An empty cart sends no request and so never reaches onCommodityStatusLoaded.
        if (FreshActivity.shopCarList.isEmpty()) {
            return;
        }
        ArrayMap<String, Object> statusParams = new ArrayMap<>(2);
        statusParams.put("channel", "yiguo");
        // One status entry per cart item, carrying its id, code, area and count; a cart of three
        // items sends three entries.
        List<CommodityStatus> commodityStatuses = new ArrayList<>(FreshActivity.shopCarList.size());
        for (Commodity commodity : FreshActivity.shopCarList) {
            CommodityStatus status = new CommodityStatus();
            status.commodityId = commodity.commodityId;
            status.commodityCode = commodity.commodityCode;
            status.areaId = commodity.areaId;
            status.number = commodity.count;
            commodityStatuses.add(status);
        }
        statusParams.put("commodityList", commodityStatuses);
        Subscription s = service.getCommodityStatus(statusParams)
                // Copy the purchasable flag of each returned status onto the matching cart item
                .doOnNext(new Action1<Result<List<CommodityStatus>>>() {
                    @Override
                    public void call(Result<List<CommodityStatus>> result) {
                        // This runs before observeOn, so cart items are updated on the thread that
                        // delivers the response, before the view is told.
                        if (!ListUtils.isEmpty(result.data)) {
                            for (Commodity commodity : FreshActivity.shopCarList) {
                                for (CommodityStatus status : result.data) {
                                    // A cart item matches only when both commodityCode and
                                    // commodityId are equal; the first matching status wins and
                                    // the rest are skipped.
                                    if (TextUtils.equals(commodity.commodityCode, status.commodityCode) && (TextUtils.equals(commodity.commodityId, status.commodityId))) {
                                        commodity.isBuy = status.isBuy;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<CommodityStatus>>>() {
                    @Override
                    public void call(Result<List<CommodityStatus>> result) {
                        view.hideProgress();
                        // Success and failure both report the same offset back, so the view
                        // carries on whether or not the status check worked.
                        view.onCommodityStatusLoaded(offset);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideProgress();
                        view.onCommodityStatusLoaded(offset);
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
        view.addSubscription(s);
    }

    @Override
    public String getAreaId() {
        return areaId;
    }

    @Override
    public void setCity(City city) {
        // Any in-flight commodity page for the old area is cancelled before the area changes.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        areaId = null;
        // supplierJson is read as a JSON object keyed by channel; for example {"yiguo":"310"}
        // gives areaId "310", while a missing key leaves areaId null.
        if (!TextUtils.isEmpty(city.supplierJson)) {
            JsonObject jsonObject = new JsonParser().parse(city.supplierJson).getAsJsonObject();
            if (jsonObject.has(channel)) {
                areaId = jsonObject.get(channel).getAsString();
            }
        }
        if (TextUtils.isEmpty(areaId)) {
            view.showCategories(null);
        } else {
            start();
        }
    }

    @Override
    public void loadCommodities(final String[] categoryIds) {
        // Only one commodity page request runs at a time; starting a new one drops the previous
        // result.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        view.showProgress();
        params.put("areaId", areaId);
        // params outlives each call, so a null categoryIds keeps the category list set by an
        // earlier call.
        if (categoryIds != null) {
            params.put("categoryIdList", categoryIds);
        }
        // The offset is read from the view at call time, so paging moves forward only as the view
        // advances it.
        params.put("offset", view.getOffset());
        subscription = service.listCommodities(params)
                .map(new Func1<Result<JsonArray>, List<Commodity>>() {
                    @Override
                    public List<Commodity> call(Result<JsonArray> result) {
                        List<Commodity> commodityList = null;
                        // A non-zero code, missing data or JSON null all yield null, as does a
                        // parsed list with no items.
                        if (result.code == 0
                                && result.data != null
                                && !result.data.isJsonNull()) {
                            commodityList = GsonUtils.fromJson(result.data, new TypeToken<ArrayList<Commodity>>() {
                            }.getType());
                            if (ListUtils.isEmpty(commodityList)) {
                                commodityList = null;
                            } else {
                                // Carry over the counts already in the cart
                                if (!ListUtils.isEmpty(FreshActivity.shopCarList)) {
                                    for (Commodity commodity : FreshActivity.shopCarList) {
                                        for (Commodity commodityTwo : commodityList) {
                                            // Again both commodityCode and commodityId must match;
                                            // a cart item with count 2 sets count 2 on the first
                                            // listed commodity with the same pair.
                                            if (TextUtils.equals(commodityTwo.commodityCode, commodity.commodityCode) && (TextUtils.equals(commodityTwo.commodityId, commodity.commodityId))) {
                                                commodityTwo.count = commodity.count;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return commodityList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Commodity>>() {
                    @Override
                    public void onCompleted() {
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(throwable));
                    }

                    @Override
                    public void onNext(List<Commodity> commodities) {
                        showCommodityList(commodities);
                    }

                    private void showCommodityList(List<Commodity> commodities) {
                        // Null from the map step means there is nothing to show, so the view gets
                        // its empty state rather than an empty list.
                        if (commodities == null) {
                            view.showEmptyCommodities();
                        } else {
                            view.showCommodities(commodities);
                        }
                    }
                });
    }
}
