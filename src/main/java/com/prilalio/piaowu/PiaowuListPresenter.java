/*
 * Drives a paged, filterable ticket list together with the category tabs and banners above it.
 * start() fetches the categories. loadTickets() builds a request from the current city, channel
 * and any set filters, and uses the list view's item count as the offset, fetching 20 items per
 * call. The three filter setters, setChannel and onCitySelected all cancel the running list
 * request and clear the view before reloading. The last two also reset every filter, re-resolve
 * the city id and load banners. Category and banner requests are owned by the category view, while
 * the list request is held here so it can be cancelled.
 */
package com.prilalio.piaowu;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.piaowu.api.PiaowuApi;
import com.prilalio.piaowu.model.PiaowuModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.List;

/**
 * 票务分类内的 Presenter
 */

class PiaowuListPresenter implements PiaowuContract.PiaowuPresenter {

    private final PiaowuContract.PiaowuCategoryView categoryView;
    private final PiaowuContract.PiaowuView view;
    /**
     * Supplier city code for the current channel; null or empty means no city is known for this
     * channel, and the list is then shown as empty instead of requested.
     */
    private String cityId;
    /**
     * Default channel until setChannel is called; the channel also serves as the key looked up in
     * a city's supplier JSON.
     */
    private String channel = "xishiqu";
    /**
     * Optional filters, together with sort and timeRange below; null or empty values are left out
     * of the request body.
     */
    private String categoryId;
    private String sort;
    private String timeRange;
    private PiaowuApi service;
    /**
     * Only the list request; category and banner requests are handed to the category view instead.
     */
    private Subscription subscription;

    PiaowuListPresenter(PiaowuContract.PiaowuCategoryView categoryView,
                        PiaowuContract.PiaowuView view) {
        this.categoryView = Preconditions.checkNotNull(categoryView, "PiaoWuView can not be null");
        this.view = Preconditions.checkNotNull(view, "PiaowuView can not be null");
        this.view.onSuccess(this);
        this.service = ApiClient.of().createService(PiaowuApi.class);
    }

    @Override
    public void start() {
        view.showProgress();
        // Categories are fetched under the fixed key "piaowu", the same key setChannel uses to
        // look up the city id.
        categoryView.addSubscription(ErrorHelper.fetchLifeModels("piaowu")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> listResult) {
                        handleCategories(listResult);
                    }

                    void handleCategories(Result<List<LifeModel>> result) {
                        // A success code with an empty list is treated as a failure, so the view
                        // shows result.message and progress is hidden.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data))
                            categoryView.showCategories(result.data);
                        else {
                            categoryView.showError(result.message);
                            view.hideProgress();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        categoryView.showError(ErrorHelper.getErrorMessage(throwable));
                        view.hideProgress();
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void loadTickets() {
        // Cancels a previous page request, so only the latest request's response reaches the view.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        view.showProgress();
        // Capacity 7 matches the most keys the body can hold: cityCode, channel, three optional
        // filters, offset and limit.
        ArrayMap<String, Object> body = new ArrayMap<>(7);
        body.put("cityCode", cityId);
        body.put("channel", channel);
        if (!TextUtils.isEmpty(categoryId)) body.put("categoryCode", categoryId);
        if (!TextUtils.isEmpty(sort)) body.put("sort", sort);
        if (!TextUtils.isEmpty(timeRange)) body.put("timeRange", timeRange);
        // The current item count is the offset; with 40 items already in the view, the next call
        // sends offset 40 and limit 20.
        body.put("offset", view.getCount());
        body.put("limit", 20);

        subscription = service.queryActivityList(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<PiaowuModel>>>() {
                    @Override
                    public void onCompleted() {
                        // Hiding progress on completion covers both the showTickets path and the
                        // error-code path in onNext.
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<PiaowuModel>> listResult) {
                        handleTickets(listResult);
                    }

                    void handleTickets(Result<List<PiaowuModel>> result) {
                        // Data is passed on only for a successful result; any other code goes to
                        // the view's error state.
                        if (result.code == 0) view.showTickets(result.data);
                        else view.onError(result.message);
                    }
                });
    }

    @Override
    public void loadBanners() {
        // Banners are requested by channel alone, without the city.
        categoryView.addSubscription(service.queryActivityCategory(channel).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> jsonArrayResult) {
                        handleBanners(jsonArrayResult);
                    }

                    void handleBanners(Result<JsonArray> result) {
                        // A failed or empty banner response leaves the banners as they are and
                        // shows nothing to the user.
                        if (result.code == 0 && result.data != null && result.data.size() > 0)
                            categoryView.showBanners(result.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Banner failures are only logged.
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void setCategory(String categoryId) {
        // Cancel, store, clear, reload: clearing before loadTickets makes the new request read the
        // cleared item count as its offset.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        this.categoryId = categoryId;
        view.clear();
        loadTickets();
    }

    @Override
    public void setSort(String sort) {
        // Same cancel, store, clear and reload sequence as setCategory.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        this.sort = sort;
        view.clear();
        loadTickets();
    }

    @Override
    public void setTimeRange(String timeRange) {
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        this.timeRange = timeRange;
        view.clear();
        loadTickets();
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public void setChannel(String channel) {
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        view.clear();
        this.channel = channel;
        // The city id is re-resolved for the new channel, and all filters are reset along with it.
        this.cityId = LocationHelper.getSupplierCityId("piaowu", this.channel);
        this.categoryId = null;
        this.sort = null;
        this.timeRange = null;
        // With no city id for this channel the view gets null instead of a request, and no banners
        // are loaded.
        if (TextUtils.isEmpty(cityId)) view.showTickets(null);
        else {
            loadTickets();
            loadBanners();
        }
    }

    @Override
    public void onCitySelected(City city) {
        // The city's supplierJson maps channel names to city ids; with channel "x", {"x":"12"}
        // gives cityId "12", while a city without that channel leaves cityId null.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        this.cityId = null;
        if (!TextUtils.isEmpty(city.supplierJson)) {
            // supplierJson must parse to a JSON object, or Gson throws here.
            JsonObject supplier = new JsonParser().parse(city.supplierJson).getAsJsonObject();
            if (supplier.has(channel)) this.cityId = supplier.get(channel).getAsString();
        }
        view.clear();
        // Filters are reset on a city change, just as on a channel change.
        this.categoryId = null;
        this.sort = null;
        this.timeRange = null;
        view.clear();
        if (!TextUtils.isEmpty(city.supplierJson)) {
            JsonObject supplier = new JsonParser().parse(city.supplierJson).getAsJsonObject();
            if (supplier.has(channel)) this.cityId = supplier.get(channel).getAsString();
        }
        // As in setChannel, a missing city id yields an empty list and no network calls.
        if (TextUtils.isEmpty(this.cityId)) view.showTickets(null);
        else {
            loadTickets();
            loadBanners();
        }
    }

    @Override
    public String getCityName() {
        // The name is read from the category view each time, not stored here.
        return categoryView.getCityName();
    }

    @Override
    public String getCityId() {
        // Null until a channel or city has been chosen.
        return cityId;
    }
}
