/*
 * Loads a restaurant's details and then its photos through FoodApi, observing results on the main
 * thread. Each subscription is handed to the view through showMessages, and the constructor binds
 * the presenter to its view. Details drive the view's loading and error callbacks, while photos
 * are shown only when they arrive.
 */
package com.prilalio.food;

import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.ralrovio.android.prilalio.life.model.Result;
import com.prilalio.food.api.FoodApi;
import com.google.gson.JsonObject;

import android.support.v4.util.ArrayMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Loads a restaurant's details and its photos for the business page.
 */
class FoodBusinessPresenter implements FoodBusinessContract.Presenter {

    private final FoodBusinessContract.BusinessView view;
    private final FoodApi foodApi;
    private String channel;
    private int restaurantId;

    FoodBusinessPresenter(FoodBusinessContract.BusinessView view) {
        this.view = Preconditions.checkNotNull(view);
        this.view.bindPresenter(this);
        // The API service is created once per presenter and shared by both requests.
        foodApi = ApiClient.of().createService(FoodApi.class);
    }

    @Override
    public void loadBusinessInfo(String channel, int restaurantId) {
        // Kept for start(); until this runs, channel is null and restaurantId is 0.
        this.channel = channel;
        this.restaurantId = restaurantId;
        view.onLoadStart();
        ArrayMap<String, Object> params = new ArrayMap<>(2);
        params.put("channel", channel);
        params.put("restaurantId", restaurantId);
        view.showMessages(foodApi.getRestaurant(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>() {
                    @Override
                    public void onNext(Result<JsonObject> result) {
                        // Only code 0 with data counts as success; any other result shows its own
                        // message.
                        if (result.code == 0 && result.data != null) {
                            view.showBusinessInfo(result.data);
                        } else {
                            view.onError(result.message);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        view.onLoadFinish();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Loading is ended before the error so the view's progress closes in
                        // failed requests too.
                        view.onLoadFinish();
                        view.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * The photos are optional: a failure is only logged.
     */
    @Override
    public void start() {
        view.showMessages(foodApi.getRestaurantPhotos(channel, restaurantId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        // A non-zero code or missing data shows nothing and reports no error.
                        if (result.code == 0 && result.data != null) {
                            view.showBusinessImages(result.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }
}
