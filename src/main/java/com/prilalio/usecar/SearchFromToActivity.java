/*
 * Lets the user pick a place as a PoiInfo and returns it to the caller under the "poi_info" extra,
 * then finishes. initMapView builds a city picker and a list header with saved home and company
 * slots. It also loads recent places for the current city from the local database on a background
 * thread, and fetches the saved addresses from the server for a logged-in user. Tapping a filled
 * slot returns it. Tapping an empty slot either starts login or opens a search whose result
 * onActivityResult saves to the server. Picking a list row normalizes its city, may add it to the
 * local history, and returns it.
 */
package com.prilalio.usecar;

import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.TextView;

import prilalio.common.activity.SupportCityActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import prilalio.common.location.LocationHelper;
import prilalio.common.support.Router;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import com.prilalio.greendao.Location;
import com.prilalio.greendao.LocationDao;
import prilalio.common.location.SearchLocationActivity;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.ralrovio.android.prilalio.life.api.SpecialCarApi;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class SearchFromToActivity extends SearchLocationActivity {

    /**
     * The tag of each slot view is its saved address: a server JsonObject after
     * loadFavoriteAddresses, or a PoiInfo after a save in onActivityResult. A null tag means the
     * slot is empty, and the click handlers then offer to set it instead of returning it.
     */
    private TextView tvHomeAddress;
    private TextView tvCompanyAddress;

    /**
     * tvCity is wired before super.initMapView() runs. cityName is only checked after super
     * returns, so the history query uses whatever city is set by then.
     */
    @Override protected void initMapView() {
        ((ViewStub) findViewById(UsecarResources.Id.city_view_stub)).inflate();
        tvCity = (TextView) findViewById(UsecarResources.Id.tv_select_something);
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(SearchFromToActivity.this, SupportCityActivity.class);
                intent.putExtra("order_type", "zhuanche");
                intent.putExtra("supplier", getIntent().getStringExtra("supplier"));
                intent.putExtra("type", getIntent().getStringExtra("type"));
                // Request code 1 tells onActivityResult that the result carries a City.
                startActivityForResult(intent, 1);
            }
        });

        super.initMapView();

        if (cityName != null) {
            loadLocalHistory(cityName);
        }

        // The header shifts list positions by its count, which onItemClick subtracts before
        // reading the adapter.
        headerView = getLayoutInflater().inflate(UsecarResources.Layout.search_location_header, null);
        tvHomeAddress = (TextView) headerView.findViewById(UsecarResources.Id.tv_home_address);
        tvCompanyAddress = (TextView) headerView.findViewById(UsecarResources.Id.tv_company_address);
        lvLocation.addHeaderView(headerView);

        // A logged-out user's slots stay empty until onLoginEvent triggers the same load after
        // login.
        if (BaseApplication.getCurrentUser().isLogin()) {
            loadFavoriteAddresses();
        }

        headerView.findViewById(UsecarResources.Id.layout_home_address).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (tvHomeAddress.getTag() == null) {
                    if (!BaseApplication.getCurrentUser().isLogin()) {
                        // EventBus rejects a second registration of the same subscriber, so
                        // repeated taps check before registering. Registration is what lets
                        // onLoginEvent receive the login result.
                        if (!EventBus.getDefault().isRegistered(SearchFromToActivity.this)) EventBus.getDefault().register(SearchFromToActivity.this);
                        Router.login();
                    } else {
                        Intent intent = new Intent(SearchFromToActivity.this, SearchLocationActivity.class);
                        intent.putExtra("search_hint", "设置家的地址");
                        // Request code 22 marks the home slot; onActivityResult sends it as tag 0
                        // and updates tvHomeAddress.
                        startActivityForResult(intent, 22);
                    }
                } else {
                    PoiInfo poiInfo;
                    // Server JSON is mapped into a PoiInfo: "address" becomes the name, "detail"
                    // the address, and latitude/longitude the location. The city is copied only
                    // when present and non-null.
                    if (tvHomeAddress.getTag() instanceof JsonObject) {
                        JsonObject obj = (JsonObject) tvHomeAddress.getTag();
                        poiInfo = new PoiInfo();
                        poiInfo.name = obj.get("address").getAsString();
                        poiInfo.address = obj.get("detail").getAsString();
                        if (obj.has("city") && !obj.get("city").isJsonNull()) {
                            poiInfo.city = obj.get("city").getAsString();
                        }
                        poiInfo.location = new LatLng(obj.get("latitude").getAsDouble(), obj.get("longitude").getAsDouble());
                    } else {
                        poiInfo = (PoiInfo) tvHomeAddress.getTag();
                    }
                    // City normalization: an empty city falls back to the picker's text, or to the
                    // located city if there is no picker. A city ending in 市 loses that last
                    // character, so a three-character name becomes two.
                    if (TextUtils.isEmpty(poiInfo.city)) {
                        if (tvCity != null) {
                            poiInfo.city = tvCity.getText().toString();
                        } else {
                            poiInfo.city = LocationHelper.getInstance().getCity();
                        }
                    } else if (poiInfo.city.endsWith("市")) {
                        poiInfo.city = poiInfo.city.substring(0, poiInfo.city.length() - 1);
                    }
                    // The chosen place rides back on the launching intent, so any extras it came
                    // with are returned too.
                    setResult(RESULT_OK, getIntent().putExtra("poi_info", poiInfo));
                    finish();
                }
            }
        });
        headerView.findViewById(UsecarResources.Id.layout_company_address).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (tvCompanyAddress.getTag() == null) {
                    if (!BaseApplication.getCurrentUser().isLogin()) {
                        if (!EventBus.getDefault().isRegistered(SearchFromToActivity.this)) EventBus.getDefault().register(SearchFromToActivity.this);
                        Router.login();
                    } else {
                        Intent intent = new Intent(SearchFromToActivity.this, SearchLocationActivity.class);
                        intent.putExtra("search_hint", "设置公司地址");
                        // Request code 33 marks the company slot; onActivityResult sends it as tag
                        // 1.
                        startActivityForResult(intent, 33);
                    }
                } else {
                    PoiInfo poiInfo;
                    // Same JSON-to-PoiInfo mapping and city normalization as the home slot.
                    if (tvCompanyAddress.getTag() instanceof JsonObject) {
                        JsonObject obj = (JsonObject) tvCompanyAddress.getTag();
                        poiInfo = new PoiInfo();
                        poiInfo.name = obj.get("address").getAsString();
                        poiInfo.address = obj.get("detail").getAsString();
                        if (obj.has("city") && !obj.get("city").isJsonNull()) {
                            poiInfo.city = obj.get("city").getAsString();
                        }
                        poiInfo.location = new LatLng(obj.get("latitude").getAsDouble(), obj.get("longitude").getAsDouble());
                    } else {
                        poiInfo = (PoiInfo) tvCompanyAddress.getTag();
                    }
                    if (TextUtils.isEmpty(poiInfo.city)) {
                        if (tvCity != null) {
                            poiInfo.city = tvCity.getText().toString();
                        } else {
                            poiInfo.city = LocationHelper.getInstance().getCity();
                        }
                    } else if (poiInfo.city.endsWith("市")) {
                        poiInfo.city = poiInfo.city.substring(0, poiInfo.city.length() - 1);
                    }
                    setResult(RESULT_OK, getIntent().putExtra("poi_info", poiInfo));
                    finish();
                }
            }
        });
        // Clears any listener on the header view itself; the two slot layouts keep their own
        // handlers.
        headerView.setOnClickListener(null);
    }

    /**
     * Fetches the current user's saved addresses and fills each slot's text and tag. A non-zero
     * code, missing data, or an absent or null "home"/"company" key leaves that slot unchanged
     * without a message. Both completion and error call hideLoading.
     */
    private void loadFavoriteAddresses() {
        addSubscription(getCarApi()
                .getAddress(BaseApplication.getCurrentUser().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>() {
                    @Override public void onNext(Result<JsonObject> result) {
                        if (result.code == 0 && result.data != null) {
                            if (result.data.has("home") && !result.data.get("home").isJsonNull()) {
                                JsonObject jsonObject = result.data.getAsJsonObject("home");
                                tvHomeAddress.setText(jsonObject.get("address").getAsString());
                                tvHomeAddress.setTag(jsonObject);
                            }
                            if (result.data.has("company") && !result.data.get("company").isJsonNull()) {
                                JsonObject jsonObject = result.data.getAsJsonObject("company");
                                tvCompanyAddress.setText(jsonObject.get("address").getAsString());
                                tvCompanyAddress.setTag(jsonObject);
                            }
                        }
                    }

                    @Override public void onError(Throwable e) {
                        hideLoading();
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override public void onCompleted() {
                        hideLoading();
                    }
                }));
    }

    /**
     * Runs the query on a new thread, newest first by UpdateAt, and rebuilds historyList as
     * PoiInfo copies. When no rows match, historyList keeps its previous value.
     */
    private void loadLocalHistory(final String city) {
        new Thread(new Runnable() {
            @Override public void run() {
                List<Location> locations = BaseApplication.getDaoSession().getLocationDao()
                        .queryBuilder()
                        .where(LocationDao.Properties.City.eq(city))
                        .orderDesc(LocationDao.Properties.UpdateAt)
                        .list();
                if (!ListUtils.isEmpty(locations)) {
                    historyList = new ArrayList<>(locations.size());
                    for (Location location : locations) {
                        PoiInfo poiInfo = new PoiInfo();
                        // uid keeps the database key so onItemClick can later delete this row with
                        // deleteByKey.
                        poiInfo.uid = String.valueOf(location.getId());
                        poiInfo.address = location.getAddress();
                        poiInfo.name = location.getName();
                        poiInfo.city = location.getCity();
                        poiInfo.location = new LatLng(location.getLat().doubleValue(), location.getLng().doubleValue());
                        // postCode "-1" marks the entry as history, so onItemClick does not insert
                        // it again when it is picked.
                        poiInfo.postCode = "-1";
                        historyList.add(poiInfo);
                    }
                }
            }
        }).start();
    }

    /**
     * Created on first use by getCarApi and reused for every later request from this screen.
     */
    private SpecialCarApi carApi;

    private SpecialCarApi getCarApi() {
        if (carApi == null) {
            carApi = ApiClient.of().createService(SpecialCarApi.class);
        }
        return carApi;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A new city discards the old history, shows the refresh spinner and clears current
            // results. It then removes the header, reloads history for that city and searches it
            // with a fixed keyword. After the header is removed, onItemClick's offset counts no
            // header rows.
            if (requestCode == 1) {
                City city = data.getParcelableExtra("_city");
                if (city != null) {
                    if (historyList != null) {
                        historyList.clear();
                        historyList = null;
                    }
                    tvCity.setText(city.name);
                    UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
                    poiAdapter.clear();
                    if (headerView != null) {
                        lvLocation.removeHeaderView(headerView);
                        loadLocalHistory(city.name);
                    }
                    mPoiSearch.searchInCity(citySearchOption.city(city.name).keyword("机场,站"));
                }
            } else if (requestCode == 22 || requestCode == 33) {
                final PoiInfo poiInfo = data.getParcelableExtra("poi_info");
                if (poiInfo != null) {
                    ArrayMap<String, Object> params = new ArrayMap<>(7);
                    params.put("userId", BaseApplication.getCurrentUser().getId());
                    params.put("address", poiInfo.name);
                    // detail falls back to the place name when the address is empty, so the server
                    // always gets text there.
                    params.put("detail", TextUtils.isEmpty(poiInfo.address) ? poiInfo.name : poiInfo.address);
                    params.put("city", poiInfo.city);
                    params.put("latitude", poiInfo.location.latitude);
                    params.put("longitude", poiInfo.location.longitude);
                    // tag 0 means home and tag 1 means company, mirroring the request codes 22 and
                    // 33.
                    params.put("tag", requestCode == 22 ? 0 : 1);
                    showLoading();
                    addSubscription(getCarApi()
                            .saveAddress(params)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Result<JsonObject>>() {
                                @Override public void onNext(Result<JsonObject> result) {
                                    // A save counts only when the code is 0 and the data holds an
                                    // "id". The slot then stores the PoiInfo itself, so a later
                                    // tap skips the JSON mapping.
                                    if (result.code == 0 && result.data != null
                                            && result.data.has("id")) {
                                        if (requestCode == 22) {
                                            tvHomeAddress.setText(poiInfo.name);
                                            tvHomeAddress.setTag(poiInfo);
                                        } else {
                                            tvCompanyAddress.setText(poiInfo.name);
                                            tvCompanyAddress.setTag(poiInfo);
                                        }
                                    } else {
                                        // Otherwise the server's own message is shown and the slot
                                        // keeps its previous value.
                                        UiHelper.showToast(result.message);
                                    }
                                }

                                @Override public void onError(Throwable e) {
                                    hideLoading();
                                    // A failed request shows a fixed message; the slot is left as
                                    // it was.
                                    UiHelper.showToast("保存失败，请重试~");
                                }

                                @Override public void onCompleted() {
                                    hideLoading();
                                }
                            }));
                }
            }
        }
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows come first. Taps on them are ignored here, and later rows are shifted back.
        // For example, with one header, position 3 reads adapter item 2.
        int offset = lvLocation.getHeaderViewsCount();
        if (position >= offset) {
            PoiInfo poiInfo = poiAdapter.getItem(position - offset);
            if (TextUtils.isEmpty(poiInfo.city)) {
                if (tvCity != null) {
                    poiInfo.city = tvCity.getText().toString();
                } else {
                    poiInfo.city = LocationHelper.getInstance().getCity();
                }
            } else if (poiInfo.city.endsWith("市")) {
                poiInfo.city = poiInfo.city.substring(0, poiInfo.city.length() - 1);
            }
            // History is written only for rows with a location, only when the caller passed
            // "search_city", and never for rows that came from history (postCode "-1").
            if (poiInfo.location != null && getIntent().getStringExtra("search_city") != null && !TextUtils.equals("-1", poiInfo.postCode)) {
                if (historyList != null) {
                    // Duplicates are detected by name alone; a place already listed under that
                    // name is not inserted again.
                    boolean exists = false;
                    for (PoiInfo poi : historyList) {
                        if (TextUtils.equals(poiInfo.name, poi.name)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        // With five entries listed, the fifth and oldest (the list is
                        // newest-first) is deleted before inserting, so the stored history stays
                        // at five. historyList in memory is not updated.
                        if (historyList.size() == 5) {
                            BaseApplication.getDaoSession().getLocationDao().deleteByKey(Long.valueOf(historyList.get(4).uid));
                        }
                        BaseApplication.getDaoSession().getLocationDao().insert(new Location(poiInfo.name,
                                poiInfo.address,
                                poiInfo.city,
                                poiInfo.location.latitude,
                                poiInfo.location.longitude,
                                null,
                                null,
                                new Date()));
                    }
                } else {
                    // With no history loaded, the place is inserted without a duplicate check or
                    // size limit.
                    BaseApplication.getDaoSession().getLocationDao().insert(new Location(poiInfo.name,
                            poiInfo.address,
                            poiInfo.city,
                            poiInfo.location.latitude,
                            poiInfo.location.longitude,
                            null,
                            null,
                            new Date()));
                }
            }
            setResult(RESULT_OK, getIntent().putExtra("poi_info", poiInfo));
            finish();
        }
    }

    @Override protected void onDestroy() {
        // Unregisters unconditionally, whether or not a slot tap ever registered this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives plain string events posted on EventBus; only "login_success" triggers a reload of
     * the saved addresses.
     */
    @Subscribe
    public void onLoginEvent(String event) {
        if (TextUtils.equals("login_success", event)) {
            loadFavoriteAddresses();
        }
    }
}
