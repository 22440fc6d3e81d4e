/*
 * Lets the user pick a place through Baidu map search and returns it to the caller as a PoiInfo in
 * the "poi_info" extra. afterViews builds the list, geocoder and POI search, then starts one of
 * three lookups: a reverse geocode around a passed-in point, a reverse geocode around the device
 * location, or a keyword search in a city. Results come back through onGetReverseGeoCodeResult and
 * onGetPoiResult, which fill the one shared adapter, and typed text reaches searchInCity through a
 * debounced PublishSubject. When order_type is "zhuanche", the screen also adds a city picker, a
 * header with saved home and company addresses, and locally stored history rows (marked by
 * postCode "-1") that are merged ahead of results, and it writes picked places to the local
 * history table. To set the home or company address it launches itself with request code 0 or 1
 * and then saves the returned place to the server.
 */
package com.ralrovio.android.prilalio.life.location;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.prilalio.greendao.Location;
import com.prilalio.greendao.LocationDao;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.Adapter;
import com.ralrovio.android.prilalio.life.adapter.base.ViewHolder;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.SpecialCarApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * 周边地址搜索
 */
public class SearchLocationActivity extends SwipeBackActivity implements BDLocationListener, OnGetGeoCoderResultListener,
        OnGetPoiSearchResultListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key for the hint text shown in the search box; the header uses it when it
     * launches this activity to set the home or company address.
     */
    public static final String SEARCH_VIEW_HINT = "search_hint";
    /**
     * Intent extra key for a PoiInfo; when that PoiInfo has a location, the first reverse geocode
     * centres on it instead of the device position.
     */
    public static final String SHOW_POI_INFO = "show_poi_info";
    /**
     * Intent extra key for the city to search in; when present it skips the device-location
     * lookup, and for "zhuanche" it also turns on loading and saving of history.
     */
    public static final String SEARCH_CITY_NAME = "search_city";

    @BindView(R.id.lv_location)
    ListView lvLocation;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.search_view)
    SearchView mSearchView;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.tv_empty_tips)
    TextView tvEmptyTips;
    /**
     * One geocoder and one option object serve every reverse geocode; the option is mutated with
     * each new location before the call.
     */
    private GeoCoder mGeoCoder;
    private ReverseGeoCodeOption geoCodeOption;
    private PoiSearch mPoiSearch;
    /**
     * Created once in afterViews with a page size of 15; city and keyword are mutated on each
     * search, so a city chosen in the picker stays in effect for later typed queries.
     */
    private PoiCitySearchOption citySearchOption;
    /**
     * Carries every text change from the search box; the debounced subscriber in setupSearchView
     * turns it into POI searches.
     */
    private PublishSubject<String> mSearchSubject;
    private Adapter<PoiInfo> mAdapter;
    /**
     * History rows converted to PoiInfo by queryHistoryLocation on a background thread; it stays
     * null when the query finds nothing and is reset to null when a new city is picked.
     */
    private List<PoiInfo> mHistoryList;
    /**
     * Read from the "order_type" extra; only the value "zhuanche" enables the city picker, the
     * address header and history.
     */
    private String orderType;
    private SpecialCarApi specialCarApi;
    /**
     * Tag holds the saved home address, as a server JsonObject from queryAddress or as a PoiInfo
     * after a save in onActivityResult; a null tag means no address is set yet.
     */
    private TextView tvHomeAddress;
    /**
     * Same tag contract as the home view, for the company address.
     */
    private TextView tvCompanyAddress;
    /**
     * Exists only when the city ViewStub was inflated; the city fallbacks test it for null and use
     * the located city otherwise.
     */
    private TextView tvCity;
    /**
     * Null unless the order type is "zhuanche"; typing a keyword and picking a city remove it, and
     * a successful reverse geocode adds it back.
     */
    private View headerView;

    @Override
    protected int getLayoutId() {
        return R.layout.act_search_location;
    }

    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);
        orderType = getIntent().getStringExtra("order_type");
        if (TextUtils.equals("zhuanche", orderType)) {
            // The stub is inflated only for this order type, so the city view and its click
            // handler exist only here.
            View viewStub = findViewById(R.id.city_view_stub);
            ((ViewStub) viewStub).inflate();
            tvCity = ButterKnife.findById(this, R.id.tv_select_something);
            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the city picker; the chosen city comes back in onActivityResult under
                    // CODE_CITY_BACK.
                    Bundle bundle = new Bundle(2);
                    bundle.putString("order_type", orderType);
                    bundle.putString("supplier", "yidao");
                    startForResult(SupportCityActivity.class, SupportCityActivity.CODE_CITY_BACK, bundle);
                }
            });
        }

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh is turned off, so the layout serves only as a loading spinner: it is
        // turned on here and turned off when a geocode or POI result arrives.
        mSwipeRefresh.setEnabled(false);
        UIHelper.setRefreshing(mSwipeRefresh, true);

        if (TextUtils.equals("zhuanche", orderType)) {
            headerView = getLayoutInflater().inflate(R.layout.search_location_header, null);
            tvHomeAddress = (TextView) headerView.findViewById(R.id.tv_home_address);
            tvCompanyAddress = (TextView) headerView.findViewById(R.id.tv_company_address);
            lvLocation.addHeaderView(headerView);
            // Saved addresses are fetched right away only for a logged-in user; otherwise they are
            // fetched after login through onLoginEvent.
            if (AppContext.getCurrentUser().isLogin()) {
                queryAddress();
            }

            headerView.findViewById(R.id.layout_home_address).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null tag means no home address yet. A logged-out user is sent to login
                    // after registering on EventBus, and the isRegistered check keeps a second tap
                    // from registering twice. A logged-in user gets a new instance of this screen
                    // with request code 0, whose result is saved in onActivityResult.
                    if (tvHomeAddress.getTag() == null) {
                        if (!AppContext.getCurrentUser().isLogin()) {
                            if (!EventBus.getDefault().isRegistered(SearchLocationActivity.this)) {
                                EventBus.getDefault().register(SearchLocationActivity.this);
                            }
                            start(LoginActivity.class);
                        } else {
                            Bundle bundle = new Bundle(1);
                            bundle.putString(SEARCH_VIEW_HINT, "设置家的地址");
                            startForResult(SearchLocationActivity.class, 0, bundle);
                        }
                    } else {
                        PoiInfo poiInfo;
                        // A server JsonObject is converted field by field: "address" becomes the
                        // name, "detail" the address, and a missing or JSON-null "city" leaves
                        // city empty for the fallback below.
                        if (tvHomeAddress.getTag() instanceof JsonObject) {
                            JsonObject jsonObject = (JsonObject) tvHomeAddress.getTag();
                            poiInfo = new PoiInfo();
                            poiInfo.name = jsonObject.get("address").getAsString();
                            poiInfo.address = jsonObject.get("detail").getAsString();
                            if (jsonObject.has("city") && !jsonObject.get("city").isJsonNull()) {
                                poiInfo.city = jsonObject.get("city").getAsString();
                            }
                            poiInfo.location = new LatLng(jsonObject.get("latitude").getAsDouble()
                                    , jsonObject.get("longitude").getAsDouble());
                        } else {
                            poiInfo = (PoiInfo) tvHomeAddress.getTag();
                        }
                        // City normalisation: an empty city takes the picker text, or the located
                        // city when there is no picker, and a trailing "市" is cut off, so "上海市"
                        // becomes "上海". onItemClick applies the same rule.
                        if (TextUtils.isEmpty(poiInfo.city)) {
                            if (tvCity != null) {
                                poiInfo.city = tvCity.getText().toString();
                            } else {
                                poiInfo.city = LocationService.getInstance().getLocationCity();
                            }
                        } else if (poiInfo.city.endsWith("市")) {
                            poiInfo.city = poiInfo.city.substring(0, poiInfo.city.length() - 1);
                        }
                        // Hands the home address straight back to the caller without any search.
                        setResult(RESULT_OK, getIntent().putExtra("poi_info", poiInfo));
                        finish();
                    }
                }
            });

            headerView.findViewById(R.id.layout_company_address).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flow as the home row, but with request code 1, so the result is saved
                    // as the company address.
                    if (tvCompanyAddress.getTag() == null) {
                        if (!AppContext.getCurrentUser().isLogin()) {
                            if (!EventBus.getDefault().isRegistered(SearchLocationActivity.this)) {
                                EventBus.getDefault().register(SearchLocationActivity.this);
                            }
                            start(LoginActivity.class);
                        } else {
                            Bundle bundle = new Bundle(1);
                            bundle.putString(SEARCH_VIEW_HINT, "设置公司地址");
                            startForResult(SearchLocationActivity.class, 1, bundle);
                        }
                    } else {
                        PoiInfo poiInfo;
                        // Same JsonObject-to-PoiInfo conversion as for home, reading the company
                        // JsonObject from the tag instead.
                        if (tvCompanyAddress.getTag() instanceof JsonObject) {
                            JsonObject jsonObject = (JsonObject) tvCompanyAddress.getTag();
                            poiInfo = new PoiInfo();
                            poiInfo.name = jsonObject.get("address").getAsString();
                            poiInfo.address = jsonObject.get("detail").getAsString();
                            if (jsonObject.has("city") && !jsonObject.get("city").isJsonNull()) {
                                poiInfo.city = jsonObject.get("city").getAsString();
                            }
                            poiInfo.location = new LatLng(jsonObject.get("latitude").getAsDouble()
                                    , jsonObject.get("longitude").getAsDouble());
                        } else {
                            poiInfo = (PoiInfo) tvCompanyAddress.getTag();
                        }
                        if (TextUtils.isEmpty(poiInfo.city)) {
                            if (tvCity != null) {
                                poiInfo.city = tvCity.getText().toString();
                            } else {
                                poiInfo.city = LocationService.getInstance().getLocationCity();
                            }
                        } else if (poiInfo.city.endsWith("市")) {
                            poiInfo.city = poiInfo.city.substring(0, poiInfo.city.length() - 1);
                        }
                        setResult(RESULT_OK, getIntent().putExtra("poi_info", poiInfo));
                        finish();
                    }
                }
            });
            headerView.setOnClickListener(null);  //处理头部 ListView事件穿透点击问题
        }

        // Rows are bound from PoiInfo; the same adapter holds nearby results, keyword results and
        // history rows.
        mAdapter = new Adapter<PoiInfo>(this, R.layout.item_location_address_list) {
            @Override
            protected void bindData(ViewHolder holder, PoiInfo item, int position) {
                TextView tvNearbyName = holder.getText(R.id.tv_nearby_name);
                // When a query is typed, the part of the name that matches it is coloured; with an
                // empty box the name is shown plain.
                String query = mSearchView.getQuery().toString();
                if (!TextUtils.isEmpty(query)) {
                    ViewUtils.setTextSpanColor(tvNearbyName, item.name, query
                            , ContextCompat.getColor(SearchLocationActivity.this, R.color.a1_black));
                } else {
                    tvNearbyName.setText(item.name);
                }
                holder.getText(R.id.tv_nearby_address).setText(item.address);
                // "-1" is the marker queryHistoryLocation puts on history rows, so those rows get
                // the history icon instead of the location pin.
                if (TextUtils.equals("-1", item.postCode)) {
                    holder.getImage(R.id.iv_nearby_location).setImageResource(R.mipmap.ic_search_history);
                } else {
                    holder.getImage(R.id.iv_nearby_location).setImageResource(R.mipmap.ic_location_ding);
                }
            }
        };
        lvLocation.setAdapter(mAdapter);
        lvLocation.setOnItemClickListener(this);

        PoiInfo mPoiInfo = getIntent().getParcelableExtra(SHOW_POI_INFO);
        // Listeners are set before any search starts, so the first result reaches this activity.
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        geoCodeOption = new ReverseGeoCodeOption();

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        // Must run before any searchInCity call from this method, since it creates the subject and
        // wires the search box.
        setupSearchView();
        // City precedence: the SEARCH_CITY_NAME extra, then the passed PoiInfo's city, then the
        // current located city; with neither extra, the search city is the LocationService city.
        String cityName = getIntent().getStringExtra(SEARCH_CITY_NAME);
        String city = cityName;
        if (TextUtils.isEmpty(city)) {
            if (mPoiInfo == null) {
                city = LocationService.getInstance().getLocationCity();
            } else {
                city = mPoiInfo.city;
            }
        }
        citySearchOption = new PoiCitySearchOption().city(city).pageCapacity(15);
        if (tvCity != null) {
            tvCity.setText(city);
        }
        // History loads only when a city was passed in explicitly, and it is loaded for that city.
        if (TextUtils.equals("zhuanche", orderType) && cityName != null)
            queryHistoryLocation(cityName);

        BDLocation bdLocation = LocationService.getInstance().getLocation();
        if (bdLocation != null) {
            NetworkFactory.doLocation(this, bdLocation.getLocType());
        }
        // Starting lookup: a passed point is reverse geocoded; with no city extra the device
        // position is used, waiting for a first fix through the listener if none exists yet; with
        // a city extra, a fixed default keyword is searched in that city.
        if (mPoiInfo != null && mPoiInfo.location != null) {
            mGeoCoder.reverseGeoCode(geoCodeOption.location(mPoiInfo.location));
        } else if (TextUtils.isEmpty(cityName)) { //城市为空，就获取当前位置
            if (bdLocation == null) {
                UIHelper.showToast("定位中，请稍后");
                // onReceiveLocation removes this listener after the first fix, so the lookup runs
                // once.
                LocationService.getInstance().addListener(this);
            } else {
                mGeoCoder.reverseGeoCode(geoCodeOption.location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
            }
        } else {
            mPoiSearch.searchInCity(citySearchOption.keyword("机场,站"));
        }
    }

    //查询地址
    private void queryAddress() {
        // Requests the user's home and company addresses; when the code is 0, each non-null entry
        // sets the row text and stores its JsonObject on the tag that the header click handlers
        // read.
        addSubscriptions(getSpecialCarApi().getAddress(AppContext.getCurrentUser().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<JsonObject>>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<JsonObject> jsonObjectResult) {
                        // Entries that are absent or JSON null leave their tags null, so tapping
                        // those rows still opens the screen that sets them.
                        if (jsonObjectResult.code == 0 && jsonObjectResult.data != null) {
                            if (jsonObjectResult.data.has("home") && !jsonObjectResult.data.get("home").isJsonNull()) {
                                JsonObject jsonObject = jsonObjectResult.data.getAsJsonObject("home");
                                tvHomeAddress.setText(jsonObject.get("address").getAsString());
                                tvHomeAddress.setTag(jsonObject);
                            }
                            if (jsonObjectResult.data.has("company") && !jsonObjectResult.data.get("company").isJsonNull()) {
                                JsonObject jsonObject = jsonObjectResult.data.getAsJsonObject("company");
                                tvCompanyAddress.setText(jsonObject.get("address").getAsString());
                                tvCompanyAddress.setTag(jsonObject);
                            }
                        }
                    }
                }));
    }

    //查询历史位置
    private void queryHistoryLocation(final String city) {
        // The database read runs off the main thread; rows for the city come back newest first by
        // UpdateAt.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocationDao locationDao = AppContext.getDaoSession().getLocationDao();
                List<Location> list = locationDao.queryBuilder()
                        .where(LocationDao.Properties.City.eq(city))
                        .orderDesc(LocationDao.Properties.UpdateAt).list();
                // The adapter is not touched here; the list shows these rows only when a later
                // geocode or POI result merges mHistoryList.
                if (!ListUtils.isEmpty(list)) {
                    mHistoryList = new ArrayList<>(list.size());
                    for (Location location : list) {
                        PoiInfo poiInfo = new PoiInfo();
                        // The database id is kept in uid so onItemClick can delete this row by
                        // key.
                        poiInfo.uid = String.valueOf(location.getId());
                        poiInfo.address = location.getAddress();
                        poiInfo.name = location.getName();
                        poiInfo.city = location.getCity();
                        poiInfo.location = new LatLng(location.getLat(), location.getLng());
                        // Marks the row as history for the row icon and for the save check in
                        // onItemClick.
                        poiInfo.postCode = "-1";
                        mHistoryList.add(poiInfo);
                    }
                }
            }
        }).start();
    }

    private void setupSearchView() {
        mSearchSubject = PublishSubject.create();
        // Debounce waits 500 ms after the last text change, so typing "abc" quickly runs one
        // search for "abc". Empty strings are dropped, and each search clears the list, hides the
        // empty tip and removes the header before querying.
        addSubscriptions(mSearchSubject.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (TextUtils.isEmpty(s)) {
                            return;
                        }
                        UIHelper.setRefreshing(mSwipeRefresh, true);
                        mAdapter.clear();
                        lvLocation.removeHeaderView(headerView);
                        tvEmptyTips.setVisibility(View.GONE);
                        mPoiSearch.searchInCity(citySearchOption.keyword(s));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A stream error shows the empty tip.
                        tvEmptyTips.setVisibility(View.VISIBLE);
                        L.e(throwable, throwable.getMessage());
                    }
                }));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        // Expands the search box at once instead of showing only its icon.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getIntent().getStringExtra(SEARCH_VIEW_HINT));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) { // 当search view提交的时候调用
                // Submit only hides the keyboard, because searches are already driven by text
                // changes.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {   //输入的时候调用
                // The empty string is still pushed so a pending debounced keyword is replaced by
                // it and then ignored; the list is cleared and refilled with places near the
                // device location when one is known.
                if (TextUtils.isEmpty(query)) {
                    mSearchSubject.onNext(query);
                    mAdapter.clear();
                    tvEmptyTips.setVisibility(View.GONE);
                    BDLocation bdLocation = LocationService.getInstance().getLocation();
                    if (bdLocation != null) {
                        mGeoCoder.reverseGeoCode(geoCodeOption.location(new LatLng(bdLocation.getLatitude()
                                , bdLocation.getLongitude())));
                    }
                } else {
                    mSearchSubject.onNext(query);
                }
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box leaves the screen with no result set.
                finish();
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new city drops the old history, updates the picker text, reloads history for that city
        // and runs the default keyword search there. Because citySearchOption keeps the new city,
        // later typed queries also use it.
        if (resultCode == RESULT_OK && requestCode == SupportCityActivity.CODE_CITY_BACK) { //选择城市
            City city = data.getParcelableExtra("_city");
            if (city != null) {
                if (mHistoryList != null) {
                    mHistoryList.clear();
                    mHistoryList = null;
                }
                tvCity.setText(city.name);
                UIHelper.setRefreshing(mSwipeRefresh, true);
                mAdapter.clear();
                // With the header removed, onGetPoiResult will not merge history into this search,
                // since it merges only while a header is shown.
                if (headerView != null) {
                    lvLocation.removeHeaderView(headerView);
                    queryHistoryLocation(city.name);
                }
                mPoiSearch.searchInCity(citySearchOption.city(city.name).keyword("机场,站"));
            }
        } else if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1)) {
            //0: 家  1: 公司
            PoiInfo poiInfo = data.getParcelableExtra("poi_info");
            // Request codes 0 and 1 come from the header's home and company rows; the code is sent
            // as "tag", and "detail" falls back to the name when the place has no address.
            if (poiInfo != null) {
                ArrayMap<String, Object> params = new ArrayMap<>(7);
                params.put("userId", AppContext.getCurrentUser().getId());
                params.put("address", poiInfo.name);
                params.put("detail", TextUtils.isEmpty(poiInfo.address) ? poiInfo.name : poiInfo.address);
                params.put("city", poiInfo.city);
                params.put("latitude", poiInfo.location.latitude);
                params.put("longitude", poiInfo.location.longitude);
                params.put("tag", requestCode); // 0 家  1 公司

                // The dialog is dismissed on completion or error; on error a retry toast is shown.
                showProgressDialog();
                addSubscriptions(getSpecialCarApi().saveAddress(params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Result<JsonObject>>() {
                            @Override
                            public void onCompleted() {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgressDialog();
                                UIHelper.showToast("保存失败，请重试~");
                            }

                            @Override
                            public void onNext(Result<JsonObject> jsonObjectResult) {
                                // A save counts as successful only with code 0 and an "id" in the
                                // data; the row then shows the name and keeps the PoiInfo as its
                                // tag, so the next tap returns it directly.
                                if (jsonObjectResult.code == 0 && jsonObjectResult.data != null && jsonObjectResult.data.has("id")) {
                                    if (requestCode == 0) {
                                        tvHomeAddress.setText(poiInfo.name);
                                        tvHomeAddress.setTag(poiInfo);
                                    } else {
                                        tvCompanyAddress.setText(poiInfo.name);
                                        tvCompanyAddress.setTag(poiInfo);
                                    }
                                } else {
                                    UIHelper.showToast(jsonObjectResult.message);
                                }
                            }
                        }));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared before the SDK objects are destroyed, so no search result arrives
        // at a finished activity; the location listener from afterViews is removed too.
        mGeoCoder.setOnGetGeoCodeResultListener(null);
        mGeoCoder.destroy();
        mPoiSearch.setOnGetPoiSearchResultListener(null);
        mPoiSearch.destroy();
        LocationService.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The API is created on first use and then reused for the address fetch and save.
     */
    private SpecialCarApi getSpecialCarApi() {
        if (specialCarApi == null) {
            specialCarApi = BlmRetrofit.get().create(SpecialCarApi.class);
        }
        return specialCarApi;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The listener is one-shot: it removes itself on the first fix and reverse geocodes that
        // position.
        LocationService.getInstance().removeListener(this);
        mGeoCoder.reverseGeoCode(geoCodeOption.location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // Stops the loading spinner whatever the outcome.
        UIHelper.setRefreshing(mSwipeRefresh, false);
        // The toast depends on whether a keyword is typed: it says nothing was found, or it asks
        // for a keyword.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            if (mSearchView.getQuery().length() > 0) {
                UIHelper.showToast("检索不到地址，请更换关键字重新搜索~");
            } else {
                UIHelper.showToast("请在搜索框内输入地址关键字~");
            }
        } else {
            // Adds back the header removed during a keyword search, adding it only when no header
            // is present.
            if (headerView != null) {
                if (lvLocation.getHeaderViewsCount() == 0)
                    lvLocation.addHeaderView(headerView);
            }
            List<PoiInfo> list = reverseGeoCodeResult.getPoiList();
            if (ListUtils.isEmpty(list)) {
                if (mSearchView.getQuery().length() > 0) {
                    UIHelper.showToast("检索不到地址，请更换关键字重新搜索~");
                } else {
                    UIHelper.showToast("请在搜索框内输入地址关键字~");
                }
                // With no nearby places, history rows alone are shown if any were loaded.
                if (mHistoryList != null) {
                    mAdapter.addAll(mHistoryList);
                }
            } else {
                // History goes in front, so 2 history rows and 10 nearby places give 12 rows with
                // history first.
                if (mHistoryList != null) {
                    list.addAll(0, mHistoryList);
                }
                mAdapter.addAll(list);
            }
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Stops the loading spinner for keyword and default searches.
        UIHelper.setRefreshing(mSwipeRefresh, false);
        if (poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
            if (mSearchView.getQuery().length() > 0) {
                UIHelper.showToast("检索不到地址，请更换关键字重新搜索~");
            } else {
                UIHelper.showToast("请在搜索框内输入地址关键字~");
            }
            // On a failed search the empty tip stays visible under the toast.
            tvEmptyTips.setVisibility(View.VISIBLE);
        } else {
            List<PoiInfo> list = poiResult.getAllPoi();
            if (ListUtils.isEmpty(list)) {
                if (mSearchView.getQuery().length() > 0) {
                    UIHelper.showToast("检索不到地址，请更换关键字重新搜索~");
                } else {
                    UIHelper.showToast("请在搜索框内输入地址关键字~");
                }
                // History is merged only while the header is shown, which holds for the default
                // search started in afterViews but not after typing or picking a city, since both
                // remove the header.
                if (lvLocation.getHeaderViewsCount() > 0 && mHistoryList != null) {
                    mAdapter.addAll(mHistoryList);
                } else {
                    tvEmptyTips.setVisibility(View.VISIBLE);
                }
            } else {
                // History rows go in front of the keyword results, as in the reverse geocode path.
                if (lvLocation.getHeaderViewsCount() > 0 && mHistoryList != null) {
                    list.addAll(0, mHistoryList);
                }
                mAdapter.addAll(list);
            }
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfo poiInfo;
        // ListView positions count header rows, so the header count is subtracted to index the
        // adapter: with one header, position 3 is adapter item 2. Taps on the header itself are
        // handled by its own listeners.
        int headerViews = lvLocation.getHeaderViewsCount();
        if (position >= headerViews) {
            poiInfo = mAdapter.getItem(position - headerViews);
            if (TextUtils.isEmpty(poiInfo.city)) {
                if (tvCity != null) {
                    poiInfo.city = tvCity.getText().toString();
                } else {
                    poiInfo.city = LocationService.getInstance().getLocationCity();
                }
            } else if (poiInfo.city.endsWith("市")) {
                poiInfo.city = poiInfo.city.substring(0, poiInfo.city.length() - 1);
            }
            // history entries (postCode "-1") are not saved again
            if (poiInfo.location != null && getIntent().getStringExtra(SEARCH_CITY_NAME) != null
                    && TextUtils.equals("zhuanche", orderType) && !TextUtils.equals("-1", poiInfo.postCode)) {
                // Saving happens only for "zhuanche" with a city extra, a place with a location,
                // and a row that is not already history. A name already in history is not inserted
                // again. When 5 history rows are loaded, the one at index 4, the oldest by
                // UpdateAt, is deleted before the insert.
                if (mHistoryList != null) {
                    boolean isExist = false;
                    for (PoiInfo info : mHistoryList) {
                        if (TextUtils.equals(poiInfo.name, info.name)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        if (mHistoryList.size() == 5) {
                            // uid holds the database id set in queryHistoryLocation, so parsing it
                            // gives the row key.
                            AppContext.getDaoSession().getLocationDao().deleteByKey(Long.valueOf(mHistoryList.get(4).uid));
                        }
                        AppContext.getDaoSession().getLocationDao().insert(new Location(poiInfo.name, poiInfo.address
                                , poiInfo.city, poiInfo.location.latitude, poiInfo.location.longitude, null, null, new Date()));
                    }
                } else {
                    // With no history loaded for the city, the place is inserted without any
                    // duplicate check.
                    AppContext.getDaoSession().getLocationDao().insert(new Location(poiInfo.name, poiInfo.address
                            , poiInfo.city, poiInfo.location.latitude, poiInfo.location.longitude, null, null, new Date()));
                }
            }
            // Returns the place with its city normalised, so the caller never gets an empty city
            // or a trailing "市".
            setResult(RESULT_OK, getIntent().putExtra("poi_info", poiInfo));
            finish();
        }
    }

    @Subscribe
    public void onLoginEvent(String event) {
        // Only the "login_success" event reloads the saved addresses into the header; other
        // strings posted on EventBus are ignored.
        if (TextUtils.equals("login_success", event)) {
            queryAddress();
        }
    }

}
