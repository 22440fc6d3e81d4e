/*
 * Loads the scenic list screen. start fills a shared parameter map from the last known location,
 * using a fixed default city when none is known, and loads the banners. setChannel and
 * changeLocation update that map, clear the list and reload both the first page and the topic
 * names, while refreshScenicList reloads only the list. Each page request uses the same map, with
 * the page number computed from how many items are already shown. Banner and topic subscriptions
 * go to the main view; only the list request is held here and cancelled by stop.
 */
package com.prilalio.scenic;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import prilalio.common.support.ErrorHelper;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.api.ApiClient;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.StringUtils;
import prilalio.common.util.log.ErrorLogger;

import com.baidu.location.BDLocation;
import com.prilalio.scenic.ScenicContract.ScenicListPresenter;
import com.prilalio.scenic.ScenicContract.ScenicListView;
import com.prilalio.scenic.ScenicContract.ScenicMainView;
import com.prilalio.scenic.api.ScenicApi;
import com.prilalio.scenic.model.Scenic;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;

class ScenicListPresenterImpl implements ScenicListPresenter {
    private final ScenicMainView mainView;
    private final ScenicListView listView;
    private ScenicApi scenicApi;
    private Subscription subscription;
    /**
     * Default channel passed to getThemes until setChannel is called. It is not put into params
     * before then.
     */
    private String channel = "lvmama";

    /**
     * Query parameters shared by list and topic requests: prov, city, optional lng/lat, pageSize,
     * channel and currentPage.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();

    ScenicListPresenterImpl(ScenicMainView mainView, ScenicListView view) {
        this.mainView = Preconditions.requireNonNull(mainView, "MainView can not be null");
        this.listView = Preconditions.requireNonNull(view, "View can not be null");
        this.listView.onSuccess(this);
        scenicApi = ApiClient.of().createService(ScenicApi.class);
    }

    @Override
    public void start() {
        String city, prov;
        BDLocation currentLocation = LocationHelper.getInstance().getLastLocation();
        // With no location, or one without a city, prov and city both fall back to the same fixed
        // city and no coordinates are sent.
        if (currentLocation == null) {
            city = "上海";
            prov = "上海";
        } else {
            if (TextUtils.isEmpty(currentLocation.getCity())) {
                city = "上海";
                prov = "上海";
            } else {
                // Trailing suffixes are stripped, so a city of 杭州市 becomes 杭州. The province also
                // loses a trailing 省 or 市, and stays null if the location has none.
                city = currentLocation.getCity().endsWith("市") ?
                        currentLocation.getCity().substring(0, currentLocation.getCity().length() - 1) :
                        currentLocation.getCity();
                prov = currentLocation.getProvince() != null && (currentLocation.getProvince().endsWith("省") || currentLocation.getProvince().endsWith("市")) ?
                        currentLocation.getProvince().substring(0, currentLocation.getProvince().length() - 1) :
                        currentLocation.getProvince();
            }
            // Coordinates are sent whenever a location exists, even if its city was empty.
            params.put("lng", currentLocation.getLongitude());
            params.put("lat", currentLocation.getLatitude());
        }
        params.put("prov", prov);
        params.put("city", city);
        // Matches the divisor of 20 used to compute currentPage in loadScenicList.
        params.put("pageSize", 20);
        // Only banners are requested here. The list and topics are requested by setChannel,
        // changeLocation or refreshScenicList.
        loadBanners();
    }

    @Override
    public void stop() {
        // Cancels only the list request; banner and topic requests belong to the main view's
        // subscriptions.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void loadBanners() {
        listView.showProgress();
        mainView.addSubscriptions(ErrorHelper.fetchLifeModels("menpiao")
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onBanners((Result<List<LifeModel>>) o);
                    }

                    public void onBanners(Result<List<LifeModel>> result) {
                        // Code 0 with a non-empty list shows the banners. Otherwise the progress
                        // is hidden and the server message is shown as an error.
                        if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                            mainView.showBanners(result.data);
                        } else {
                            listView.hideProgress();
                            mainView.showError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        listView.hideProgress();
                        mainView.showError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    @Override
    public void setChannel(String channel) {
        // The list is cleared before loading so that currentPage works out to 1 for the new
        // channel.
        this.channel = channel;
        params.put("channel", this.channel);
        listView.clear();
        loadScenicList();
        loadTopics();
    }

    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public void loadTopics() {
        // Results are observed on the main thread so onTopics can touch the views.
        mainView.addSubscriptions(scenicApi.getThemes(StringUtils.toString(params.get("city")), StringUtils.toString(params.get("prov")), channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onTopics((Result<List<String>>) o);
                    }

                    // An empty or missing topic list shows nothing. Otherwise an extra first entry
                    // for all topics is inserted at index 0, so the list must be mutable. Topic
                    // failures are only logged.
                    public void onTopics(Result<List<String>> result) {
                        if (!ListUtils.isEmpty(result.data)) {
                            result.data.add(0, "全部主题");
                            mainView.showTopics(result.data);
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
    public void loadScenicList() {
        // Cancels an unfinished page request so a late reply cannot be shown after a newer one.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        listView.showProgress();
        // Next page from the items already shown, at 20 per page: 0 items gives page 1, and 40
        // gives page 3.
        params.put("currentPage", (listView.getItemCount() / 20) + 1);
        subscription = scenicApi.listScenics(params)
                .map(new Func1<Result<JsonObject>, List<Scenic>>() {
                    @Override
                    public List<Scenic> call(Result<JsonObject> result) {
                        return toScenics(result);
                    }

                    public List<Scenic> toScenics(Result<JsonObject> result) {
                        // Code 0 with data parses its scenicList member into a list of Scenic. Any
                        // other result maps to null, which is still passed to showScenics.
                        return result.code == 0 && result.data != null ? GsonUtils.fromJson(result.data.get("scenicList"), new TypeToken<ArrayList<Scenic>>() {
                        }.getType()) : null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onScenics((List<Scenic>) o);
                    }

                    public void onScenics(List<Scenic> scenics) {
                        listView.showScenics(scenics);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        listView.onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void changeLocation(String prov, String city) {
        params.put("prov", prov);
        params.put("city", city);
        // Clearing first resets the page to 1 before the list for the new location loads. Topics
        // reload because they are requested per city and province.
        listView.clear();
        loadScenicList();
        loadTopics();
    }

    @Override
    public void refreshScenicList() {
        // Clearing the list makes loadScenicList request page 1 again.
        listView.clear();
        loadScenicList();
    }

    @Override
    public ArrayMap<String, Object> getParams() {
        return params;
    }
}
