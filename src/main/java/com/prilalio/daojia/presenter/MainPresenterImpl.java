/*
 * Drives the main screen by keeping one mutable params map that is sent with the brand,
 * service-time and service requests, and by pushing results to the view on the main thread. start
 * runs two chains at once: industry categories followed by the service list, and brands followed
 * by service times. Each subscription is handed to view.addSubscription. Service responses are
 * unwrapped from a JSON object's "serviceData" field into ServiceModel lists, and null reaches the
 * view when a response is unusable. Failures are always logged, but only the service-loading
 * chains also hide progress and report the error to the view.
 */
package com.prilalio.daojia.presenter;

import android.support.v4.util.ArrayMap;

import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.StringUtils;
import prilalio.common.util.log.ErrorLogger;
import com.ralrovio.android.prilalio.life.model.Result;

import com.prilalio.daojia.api.DaoJiaApi;
import com.prilalio.daojia.model.BusinessModel;
import com.prilalio.daojia.model.IndustryCategory;
import com.prilalio.daojia.model.ServiceModel;
import com.prilalio.daojia.model.ServiceTime;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

public class MainPresenterImpl implements DaojiaMainContract.DaojiaPresenter {

    /**
     * Shared by every request and handed out by getParams, so filter changes made by the view
     * alter what later loads send.
     */
    private final ArrayMap<String, Object> params;
    private DaoJiaApi api;
    private final DaojiaMainContract.DaojiaView view;

    public MainPresenterImpl(DaojiaMainContract.DaojiaView view) {
        this.params = new ArrayMap<>();
        // The presenter registers itself with the view before the API client exists, so the view
        // must not trigger loads from inside onSuccess.
        this.view = Preconditions.checkNotNullWithMessage(view, "Main View can not be null");
        this.view.onSuccess(this);

        this.api = ApiClient.of().createService(DaoJiaApi.class);

        // industryCategoryId 0 matches the synthetic "全部服务" entry that loadIndustryCategories puts
        // first. industryCode is not among these defaults; the category request reads whatever the
        // caller has stored under that key.
        params.put("industryCategoryId", 0);
        params.put("limit", 1);
        params.put("offset", 20);
    }

    @Override
    public void start() {
        // 加载行业分类及服务清单
        loadIndustryCategories();

        // 加载品牌列表,再加载服务时间段
        view.addSubscription(api.getBrands(params)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<BusinessModel>>>() {
                    // observeOn comes before this step, so brands are shown on the main thread
                    // before the service-time request is made.
                    @Override
                    public void call(Result<List<BusinessModel>> result) {
                        view.showBrands(result.data);
                    }
                })
                .flatMap(new Func1<Result<List<BusinessModel>>, Observable<Result<List<ServiceTime>>>>() {
                    @Override
                    public Observable<Result<List<ServiceTime>>> call(Result<List<BusinessModel>> listResult) {
                        // The brand result is ignored; service times use the same params, so the
                        // chain only orders the two requests.
                        return api.getServiceTimes(params);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<ServiceTime>>>() {
                    @Override
                    public void call(Result<List<ServiceTime>> result) {
                        view.showServiceTimes(result.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error in either request ends the chain and is only logged. If brands
                        // fail, service times are never requested and the view gets no signal.
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public ArrayMap<String, Object> getParams() {
        return params;
    }

    @Override
    public void loadServices() {
        view.addSubscription(api.getServices(params)
                .map(new Func1<Result<JsonObject>, List<ServiceModel>>() {
                    @Override
                    public List<ServiceModel> call(Result<JsonObject> result) {
                        // Returns null unless the code is 0, data is present and it has a
                        // serviceData key, so showServices must accept null.
                        if (result.code == 0 && result.data != null && result.data.has("serviceData")) {
                            return GsonUtils.fromJsonElementWithType(result.data.get("serviceData"),
                                    new TypeToken<ArrayList<ServiceModel>>() {
                                    }.getType());
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ServiceModel>>() {
                    @Override
                    public void call(List<ServiceModel> serviceModels) {
                        // This method never calls showProgress itself, so the caller shows the
                        // progress that is hidden here.
                        view.hideProgress();
                        view.showServices(serviceModels);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void loadBrands() {
        // Unlike the service loads, brand loading shows no progress and reports failures only to
        // the log.
        view.addSubscription(api.getBrands(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<BusinessModel>>>() {
                    @Override
                    public void call(Result<List<BusinessModel>> result) {
                        view.showBrands(result.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void loadServiceTimes() {
        // Sends the whole params map, so service times follow the same filters as brands and
        // services.
        view.addSubscription(api.getServiceTimes(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<ServiceTime>>>() {
                    @Override
                    public void call(Result<List<ServiceTime>> result) {
                        view.showServiceTimes(result.data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void loadIndustryCategories() {
        // Progress stays up for the whole chain, including the service request, and is hidden only
        // in onCompleted or onError.
        view.showProgress();
        view.addSubscription(api.getIndustryCategories(StringUtils.toString(params.get("industryCode")))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Result<List<IndustryCategory>>>() {
                    @Override
                    public void call(Result<List<IndustryCategory>> categoryResult) {
                        // An empty category list shows nothing, but the chain still goes on to
                        // load services.
                        if (!ListUtils.isNullOrEmpty(categoryResult.data)) {
                            // A synthetic first entry with id 0 stands for all services. It is
                            // inserted into the response list in place before the view receives
                            // it.
                            final IndustryCategory defaultCategory = new IndustryCategory();
                            defaultCategory.industryCategoryId = 0;
                            defaultCategory.industryCategoryName = "全部服务";
                            categoryResult.data.add(0, defaultCategory);
                            view.showIndustryCategories(categoryResult.data);
                        }
                    }
                })
                .flatMap(new Func1<Result<List<IndustryCategory>>, Observable<Result<JsonObject>>>() {
                    @Override
                    public Observable<Result<JsonObject>> call(Result<List<IndustryCategory>> listResult) {
                        // The category result is not used; services are requested with the current
                        // params.
                        return api.getServices(params);
                    }
                })
                .map(new Func1<Result<JsonObject>, List<ServiceModel>>() {
                    @Override
                    public List<ServiceModel> call(Result<JsonObject> result) {
                        if (result.code == 0 && result.data != null && result.data.has("serviceData")) {
                            return GsonUtils.fromJsonElementWithType(result.data.get("serviceData"),
                                    new TypeToken<ArrayList<ServiceModel>>() {
                                    }.getType());
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ServiceModel>>() {
                    @Override
                    public void onCompleted() {
                        // Runs after the single service emission, so progress is hidden once the
                        // list has been shown.
                        view.hideProgress();
                    }

                    @Override
                    public void onNext(List<ServiceModel> serviceModels) {
                        view.showServices(serviceModels);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Any failure from categories, services or parsing lands here, with
                        // progress hidden before the message is shown.
                        view.hideProgress();
                        view.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.e(throwable, throwable.getMessage());
                    }
                }));
    }

}
