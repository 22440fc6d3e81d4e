/*
 * Drives the plate and violation-bill screens. start fetches the current user's plates,
 * loadPlateDetail checks them with a fixed channel, loadCityPrefixes looks up cities for a plate
 * prefix, and queryBill sends the selected plate's details to get its bill. Each request observes
 * on the Android main thread, is registered with the view through addSubscription, and reports
 * back through the view's show, message or error methods. The only state shared between calls is
 * hasCityPrefixes.
 */
package com.prilalio.violatepay.presenter;

import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.violatepay.api.ViolatePayApi;
import com.prilalio.violatepay.model.BillModel;
import com.prilalio.violatepay.model.PlateNumberInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.support.v4.util.ArrayMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.List;

public class ViolatePayPresenterImpl implements ViolatePayContract.ViolatePayPresenter {

    private ViolatePayContract.ViolatePayView view;
    private ViolatePayApi api;

    /**
     * onSuccess runs before api is assigned, so no request may be started from inside that
     * callback.
     */
    public ViolatePayPresenterImpl(ViolatePayContract.ViolatePayView view) {
        this.view = Preconditions.checkNotNull(view, "View must not be Null");
        this.view.onSuccess(this);
        api = ApiClient.of().createService(ViolatePayApi.class);
    }

    /**
     * Shows progress and requests the current user's plates. BaseApplication.getCurrentUser() must
     * return a user here because getId() is called on it directly.
     */
    @Override
    public void start() {
        view.showProgress();
        view.addSubscription(api.getUserPlates(BaseApplication.getCurrentUser().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Result<List<PlateNumberInfo>>>() {
                            @Override
                            public void call(Result<List<PlateNumberInfo>> listResult) {
                                handlePlates(listResult);
                            }

                            private void handlePlates(Result<List<PlateNumberInfo>> result) {
                                // With code 0, a non-empty list is shown and the progress
                                // indicator stays up, while a list ListUtils treats as empty hides
                                // it and calls showNoPlates. Any other code hides it and reports
                                // the server message.
                                if (result.code == 0) {
                                    if (!ListUtils.isEmpty(result.data)) {
                                        view.showPlateList(result.data);
                                    } else {
                                        view.hideProgress();
                                        view.showNoPlates();
                                    }
                                } else {
                                    view.hideProgress();
                                    view.onError(result.message);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                view.hideProgress();
                                view.onError(ErrorHelper.getErrorMessage(throwable));
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        })
        );
    }

    /**
     * Shows no progress itself but hides it when the response comes, so it can close an indicator
     * that start left showing after a non-empty plate list.
     */
    @Override
    public void loadPlateDetail() {
        view.addSubscription(api.checkUserPlates("chexingyi", BaseApplication.getCurrentUser().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Result<JsonObject>>() {
                            @Override
                            public void call(Result<JsonObject> jsonArrayResult) {
                                handlePlateDetail(jsonArrayResult);
                            }

                            private void handlePlateDetail(Result<JsonObject> result) {
                                view.hideProgress();
                                // A nonzero code shows a fixed message instead of the server's.
                                if (result.code == 0) {
                                    view.showPlateDetail(result.data);
                                } else {
                                    view.showMessage("获取车牌详情失败~");
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                view.hideProgress();
                                view.onError(ErrorHelper.getErrorMessage(throwable));
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        })
        );
    }

    /**
     * Starts false and changes only inside the prefix callbacks below.
     */
    private boolean hasCityPrefixes = false;

    // The request completes asynchronously, so the returned flag may still hold the previous lookup's result.
    @Override
    public boolean loadCityPrefixes(String platePrefix) {
        view.addSubscription(api.getPlateCities("chexingyi", platePrefix)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Result<JsonArray>>() {
                            @Override
                            public void call(Result<JsonArray> result) {
                                handlePrefixes(result);
                            }

                            private void handlePrefixes(Result<JsonArray> result) {
                                // Success needs code 0 and a non-null array that is not JsonNull.
                                // An empty array still passes, so it sets the flag and reaches
                                // showPlatePrefixes.
                                if (result.code == 0 && result.data != null && !result.data.isJsonNull()) {
                                    hasCityPrefixes = true;
                                    view.showPlatePrefixes(result.data);
                                } else {
                                    hasCityPrefixes = false;
                                    view.showMessage(result.message);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A thrown error also clears the flag, so later calls return false
                                // until a successful response sets it again.
                                hasCityPrefixes = false;
                                view.showMessage(ErrorHelper.getErrorMessage(throwable));
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        })
        );
        return hasCityPrefixes;
    }

    /**
     * Builds the query from the view's current PlateNumberInfo. Because Retrofit rejects null
     * values in a query map, all six of these fields must be set.
     */
    @Override
    public void queryBill() {
        view.showProgress();
        PlateNumberInfo info = view.getPlateInfo();
        ArrayMap<String, Object> map = new ArrayMap<String, Object>();
        map.put("vin", info.vin);
        map.put("cityId", info.cityId);
        map.put("engineNo", info.engineNo);
        map.put("phone", info.phone);
        map.put("channel", info.channel);
        map.put("plateNumber", info.plateNumber);
        view.addSubscription(api.queryBill(map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<Result<BillModel>>() {
                            @Override
                            public void call(Result<BillModel> result) {
                                handleBill(result);
                            }

                            private void handleBill(Result<BillModel> result) {
                                view.hideProgress();
                                // Code 0 with data shows the bill, and anything else shows the
                                // server message. A thrown error goes to onError instead of
                                // showMessage.
                                if (result.code == 0 && result.data != null) {
                                    view.showBill(result.data);
                                } else {
                                    view.showMessage(result.message);
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                view.hideProgress();
                                view.onError(ErrorHelper.getErrorMessage(throwable));
                                ErrorLogger.log(throwable, throwable.getMessage());
                            }
                        })
        );
    }
}
