/*
 * Drives the bill screen by turning view requests into LifePayApi calls and handing the results
 * back on the main thread. start loads the signed-in user's saved accounts, and setCity picks the
 * chinaums supplier that loadCategories needs before it can ask for categories. queryBill and
 * deleteAccount each send one request. The category request is kept in its own field so a new call
 * or stop can cancel it, while the other requests are registered with the view through
 * addSubscription. Errors go either to view.onError or to a toast, and are logged.
 */
package com.prilalio.lifepay.mvp;

import android.text.TextUtils;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.location.LocationHelper;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.lifepay.api.LifePayApi;
import com.prilalio.lifepay.model.BillModel;
import com.prilalio.lifepay.model.LifePayAccount;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.prilalio.lifepay.model.LifePayTypeInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillPresenterImpl implements BillContract.BillPresenter {

    private final BillContract.BillView view;
    private final LifePayApi api;
    /**
     * Supplier value for the chinaums channel: null until setCity finds one in the city's supplier
     * JSON or loadCategories falls back to LocationHelper.
     */
    private String chinaumsSupplier;
    /**
     * Holds only the pending category request, which stop and loadCategories cancel; the other
     * requests are not tracked here.
     */
    private Subscription subscription;

    public BillPresenterImpl(BillContract.BillView view) {
        this.view = Preconditions.checkNotNull(view, "View is not Null");
        this.view.onSuccess(this);
        api = ApiClient.of().createService(LifePayApi.class);

    }

    @Override
    public void start() {
        final String userId = BaseApplication.getCurrentUser().getId();
        // A user without an id gets a null account list at once, and no request is made.
        if (TextUtils.isEmpty(userId)) {
            view.showAccounts(null);
        } else {
            loadAccounts(userId);
        }
    }

    private void loadAccounts(String userId) {
        view.showProgress();
        view.addSubscription(api.getUserInfoById(userId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return parseAccounts((Result<JsonObject>) o);
                    }

                    public List<LifePayAccount> parseAccounts(Result<JsonObject> result) {
                        // Returns the parsed list only when the code is 0, data is a non-null JSON
                        // object holding userCategory, and the list has entries. Every other case
                        // yields null, so the view cannot tell an empty account list from a failed
                        // response.
                        if (result.code == 0 && result.data != null && !result.data.isJsonNull()) {
                            if (result.data.has("userCategory")) {
                                List<LifePayAccount> list = GsonUtils.fromJson(result.data.get("userCategory"),
                                        new TypeToken<ArrayList<LifePayAccount>>() {
                                        }.getType());
                                if (!ListUtils.isEmpty(list)) {
                                    return list;
                                }
                            }
                        }
                        return null;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleAccounts((List<LifePayAccount>) o);
                    }

                    public void handleAccounts(List<LifePayAccount> data) {
                        view.showAccounts(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }
                }));


    }

    /**
     * Cancels only the category request and clears the field so the next loadCategories starts
     * fresh; requests added through view.addSubscription are left to the view.
     */
    @Override
    public void stop() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void loadCategories(String cityId) {
        // Drops a category request that is still in flight, so only the latest city's result
        // reaches the view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Without a supplier from setCity, the location-based supplier is tried; if that is also
        // empty, the view gets null categories and no request is sent.
        if (TextUtils.isEmpty(chinaumsSupplier)) {
            chinaumsSupplier = LocationHelper.getSupplier("shenghuojiaofei", "chinaums");
            if (TextUtils.isEmpty(chinaumsSupplier)) {
                view.showCategories(null);
                return;
            }
        }

        view.showProgress();
        // When cityId is empty, the supplier value is sent as the cityId query. For example,
        // cityId "" with supplier "s1" queries cityId=s1&channel=chinaums.
        subscription = api.getCategories(TextUtils.isEmpty(cityId) ? chinaumsSupplier : cityId, "chinaums")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        handleCategories((Result<List<LifePayTypeInfo>>) o);
                    }

                    @Override
                    public void onCompleted() {
                        // Runs after onNext on success and is the only place where the success
                        // path hides the progress.
                        view.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    public void handleCategories(Result<List<LifePayTypeInfo>> result) {
                        // A code of 0 with an empty list is treated like a failure, and
                        // result.message goes to view.onError.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            /*
                             * 过滤掉未上线的分类
                             * */
                            Iterator<LifePayTypeInfo> iterator = result.data.iterator();
                            while (iterator.hasNext()) {
                                LifePayTypeInfo info = iterator.next();
                                // Only entries whose isLive equals "1" survive, so null, "0" or
                                // any other value is removed. Three entries with isLive "1", "0"
                                // and null leave one. The removal happens in place on result.data
                                // before it is shown.
                                if (!TextUtils.equals(info.isLive, "1")) {
                                    iterator.remove();
                                }
                            }

                            view.showCategories(result.data);
                        } else {
                            view.onError(result.message);
                        }
                    }
                });
    }

    @Override
    public void setCity(City city) {
        // Cleared first so that a city without a chinaums entry does not keep the previous city's
        // supplier.
        chinaumsSupplier = null;
        if (!TextUtils.isEmpty(city.supplierJson)) {
            JsonParser parser = new JsonParser();
            // supplierJson must be a JSON object, because Gson's getAsJsonObject throws for any
            // other JSON value.
            JsonObject ob = parser.parse(city.supplierJson).getAsJsonObject();
            if (ob.has("chinaums")) {
                // For {"chinaums":"x1"} the supplier becomes "x1", and other keys are ignored.
                chinaumsSupplier = ob.get("chinaums").getAsString();
            }
        }
    }

    @Override
    public String getChinaumsSupplier() {
        return chinaumsSupplier;
    }

    @Override
    public void queryBill(final LifePayOrgModel orgModel) {
        view.showProgress();
        // Capacity 8 matches the eight keys below; model fields that are null are still put in as
        // null values.
        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>(8);

        params.put("categoryId", orgModel.categoryId);
        params.put("channel", orgModel.channel);
        params.put("billNo", orgModel.billNo);
        params.put("billPwd", orgModel.billPwd);
        params.put("barcode", orgModel.barcode);
        params.put("type", orgModel.type);
        params.put("orgId", orgModel.orgId);
        params.put("backResv1", orgModel.backResv1);

        view.addSubscription(api.queryBills(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleBill((Result<BillModel>) o);
                    }

                    public void handleBill(Result<BillModel> result) {
                        view.hideProgress();
                        // Progress is hidden and result.data is passed on whatever the code, so
                        // showBill must cope with a null bill; only a thrown error gives the retry
                        // toast.
                        view.showBill(orgModel, result.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        view.hideProgress();
                        UiHelper.showToast("查询失败,请重试~");
                        ErrorLogger.log(e, e.getMessage());
                    }
                }));
    }

    @Override
    public void deleteAccount(String tid, String bid) {
        view.showProgress();
        android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>(3);
        params.put("userId", BaseApplication.getCurrentUser().getId());
        params.put("tid", tid);
        params.put("bid", bid);
        view.addSubscription(api.deleteCategories(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleDeleteResult((Result) o);
                    }

                    public void handleDeleteResult(Result result) {
                        view.hideProgress();
                        // A non-zero code and a thrown error both end in the same retry toast, and
                        // only code 0 calls onDeleteSuccess.
                        if (result.code == 0) {
                            view.onDeleteSuccess();
                        } else {
                            UiHelper.showToast("删除失败,请重试~");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        view.hideProgress();
                        UiHelper.showToast("删除失败,请重试~");
                        ErrorLogger.log(e, e.getMessage());
                    }
                }));
    }
}
