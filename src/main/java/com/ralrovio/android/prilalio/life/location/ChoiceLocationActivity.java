/*
 * Lets the user pick a place and hands it back to the caller as a PoiInfo extra under POI_INFO
 * with RESULT_OK. A place can come from the list of points near the map center, from a keyword
 * search within a city, or from saved history. Each finished map drag triggers a reverse geocode
 * whose POI list fills the nearby list. Search text passes through a debounced subject into a city
 * POI search. Both search callbacks route results by the ViewSwitcher child: 0 is the map with its
 * nearby list, 1 is the history or search-result list. Every pick is written to the local history
 * table before the activity finishes.
 */
package com.ralrovio.android.prilalio.life.location;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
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
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.LocationHistoryAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.ui.base.DelayLoadActivity;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * 地点选择Activity
 * ChoiceLocationActivity
 */

public class ChoiceLocationActivity extends DelayLoadActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        LocationService.LocationChangeListener,
        BaiduMap.OnMapStatusChangeListener,
        OnGetGeoCoderResultListener,
        OnGetPoiSearchResultListener,
        OnItemClickListener {
    /**
     * Intent extra keys: the caller sets the first, second and fourth to configure the screen, and
     * the third carries the chosen place back.
     */
    public static final String SHOW_CITY_VIEW = "show_city";
    public static final String SHOW_POI_INFO = "show_poi_info";
    public static final String POI_INFO = "poi_info";
    public static final String SEARCH_CITY_NAME = "search_city";
    /**
     * Last position shown as the "my location" marker; it stays null until a fix is known, and
     * onLocationChange treats null as "first fix still pending".
     */
    private MyLocationData locData = null;
    @BindView(R.id.mMapView)
    MapView mMapView;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.search_view)
    SearchView mSearchView;
    @BindView(R.id.mViewSwitcher)
    ViewSwitcher mViewSwitcher;
    @BindView(R.id.recycler_location)
    RecyclerView recycler_location;
    @BindView(R.id.recycler_result)
    RecyclerView recycler_result;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_empty_tips)
    TextView tvEmptyTips;
    private TextView tvCity;
    private GeoCoder mGeoCoder;
    private ReverseGeoCodeOption geoCodeOption;
    private BaiduMap mBaiduMap;
    private RecyclerAdapter<PoiInfo> mLocationAdapter;
    private RecyclerAdapter<PoiInfo> mResultAdapter;
    private PoiSearch mPoiSearch;
    private PoiCitySearchOption citySearchOption;
    /**
     * Place passed in under SHOW_POI_INFO; while it is non-null the map starts on it and location
     * updates never move the camera.
     */
    private PoiInfo poiInfo;
    /**
     * Feeds raw query text into the debounced search pipeline built in setupSearchView.
     */
    private PublishSubject<String> mSearchSubject;
    /**
     * Set once the focus handler has switched to the result list, so repeated focus events do not
     * switch again; onBackPressed and onEvent reset it.
     */
    private boolean showResult;

    private LocationDao locationDao;
    /**
     * Saved places loaded newest first in init; it is set to null after the user clears all
     * history.
     */
    private List<Location> historyList;
    private LocationHistoryAdapter mHistoryAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_choice_location;
    }

    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);
        UIHelper.setRefreshing(mSwipeRefresh, true);
        // Map area takes 30% of the screen height, truncated to int; for example, a 1920 px screen
        // gives 576 px.
        findViewById(R.id.layout_map_view).getLayoutParams().height = (int) (ViewUtils.getScreenHeight(this) * .3);
        mMapView.removeViewAt(1);
        mMapView.showScaleControl(false);
        mMapView.showZoomControls(false);

        // The DAO is fetched here because init reads history through it and saveHistory writes
        // through it.
        locationDao = AppContext.getDaoSession().getLocationDao();
    }

    @Override
    protected void init() {
        // The city picker row is inflated only on request; otherwise tvCity stays null, and later
        // code falls back to the location service's city.
        if (getIntent().getBooleanExtra(SHOW_CITY_VIEW, false)) {
            ((ViewStub) findViewById(R.id.city_view_stub)).inflate();
            tvCity = ButterKnife.findById(this, R.id.tv_select_something);
            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChoiceLocationActivity.this,SupportCityActivity.class);
                    intent.putExtra("order_type","zhuanche");
                    startActivity(intent);
                }
            });
        }
        mLocationAdapter = new RecyclerAdapter<PoiInfo>(this, R.layout.item_nearby_address_list) {
            @Override
            protected void bindData(RecyclerViewHolder holder, PoiInfo poiInfo, int position) {
                holder.getText(R.id.tv_nearby_name).setText(poiInfo.name);
                holder.getText(R.id.tv_nearby_address).setText(poiInfo.address);
            }
        };
        recycler_location.setLayoutManager(new LinearLayoutManager(this));
        recycler_location.addItemDecoration(new DividerItemDecoration(this, 1));
        recycler_location.setAdapter(mLocationAdapter);
        mLocationAdapter.setOnItemClickListener(this);

        // Both searchers report back to this activity, so every reverse geocode and POI result
        // arrives in the callbacks below.
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        // A single option object is reused for every reverse geocode, and only its location is
        // changed per request.
        geoCodeOption = new ReverseGeoCodeOption();


        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        setupSearchView();

        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));
        // Zoom is clamped between 8 and 21, so the zoom of 19 used below lies within range.
        mBaiduMap.setMaxAndMinZoomLevel(21, 8);
        mBaiduMap.setBuildingsEnabled(true);
        // The cached fix may be null when the location service has none yet; every use below
        // checks for that.
        BDLocation bdLocation = LocationService.getInstance().getLocation();
        if (bdLocation != null) {
            locData = new MyLocationData.Builder()
                    .direction(bdLocation.getDirection())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
        }
        poiInfo = getIntent().getParcelableExtra(SHOW_POI_INFO);
        String search_city_name = getIntent().getStringExtra(SEARCH_CITY_NAME);
        // The search city is the SEARCH_CITY_NAME extra when it is non-empty, otherwise the
        // current location city.
        if (TextUtils.isEmpty(search_city_name)) {
            citySearchOption = new PoiCitySearchOption().city(LocationService.getInstance().getLocationCity());
        } else {
            citySearchOption = new PoiCitySearchOption().city(search_city_name);
        }
        // Each POI search asks for up to 50 results per page.
        citySearchOption.pageCapacity(50);
        // Without a passed place there are three start paths: a given city runs the fixed keyword
        // search there, a known fix is reverse geocoded, and with neither the keyword search runs
        // in the location city.
        if (poiInfo == null) {
            if (search_city_name != null) {
                if (tvCity != null) {
                    tvCity.setText(search_city_name);
                }
                mPoiSearch.searchInCity(citySearchOption.keyword("机场"));
            } else {
                if (tvCity != null) {
                    tvCity.setText(LocationService.getInstance().getLocationCity());
                }
                if (bdLocation != null) {
                    LatLng ll = new LatLng(bdLocation.getLatitude(),
                            bdLocation.getLongitude());
                    mGeoCoder.reverseGeoCode(geoCodeOption.location(ll));
                } else {
                    mPoiSearch.searchInCity(citySearchOption.keyword("机场"));
                }
            }
            if (bdLocation != null) {
                LatLng ll = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(19f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        } else {
            if (tvCity != null) {
                tvCity.setText(poiInfo.city);
            }
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(poiInfo.location).zoom(19.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            mGeoCoder.reverseGeoCode(geoCodeOption.location(poiInfo.location));
        }

        // Location and map-status listeners are attached only after the initial camera move is
        // requested; onDestroy removes the location listener.
        LocationService.getInstance().addListener(this);
        mBaiduMap.setOnMapStatusChangeListener(this);

        historyList = locationDao.queryBuilder().orderDesc(LocationDao.Properties.UpdateAt).list();
    }

    private void setupSearchView() {
        //搜索
        mSearchSubject = PublishSubject.create();
        // Keystrokes closer than 500 ms apart collapse into one search; typing "ab" then "abc"
        // within that window searches only "abc", and the result is handled on the main thread.
        addSubscriptions(mSearchSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String query) {
                        // Old results are cleared before each search, and the first query replaces
                        // the history adapter with the results adapter.
                        mResultAdapter.clear();
                        tvEmptyTips.setVisibility(View.INVISIBLE);
                        if (recycler_result.getAdapter() instanceof LocationHistoryAdapter) {
                            recycler_result.setAdapter(mResultAdapter);
                        }
                        mPoiSearch.searchInCity(citySearchOption.keyword(query));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A pipeline error shows the empty tip and is logged.
                        tvEmptyTips.setVisibility(View.VISIBLE);
                        L.e(throwable, throwable.getMessage());
                    }
                }));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // The view is expanded and de-iconified to show its text field, then focus is cleared so
        // the focus handler below does not open the result list at launch.
        mSearchView.onActionViewExpanded();
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_address));
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Both showResult and the displayed child guard this branch, so focus gained while
                // the list is already shown does nothing.
                if (hasFocus && !showResult && mViewSwitcher.getDisplayedChild() != 1) {
                    mViewSwitcher.showNext();
                    setupResultView();
                    showResult = true;
                }
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit only clears focus and reports the event as handled; searching is already
                // driven by text changes.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Empty text is not forwarded, so clearing the field leaves the previous results
                // in place.
                if (!TextUtils.isEmpty(s)) {
                    mSearchSubject.onNext(s);
                }
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view behaves exactly like pressing back.
                onBackPressed();
                return false;
            }
        });
    }

    private void setupResultView() {
        // The results adapter and its list setup are created on first use and reused on later
        // visits.
        if (mResultAdapter == null) {
            mResultAdapter = new RecyclerAdapter<PoiInfo>(this, R.layout.item_nearby_address_list) {
                @Override
                protected void bindData(RecyclerViewHolder holder, PoiInfo poiInfo, int position) {
                    holder.getText(R.id.tv_nearby_name).setText(poiInfo.name);
                    holder.getText(R.id.tv_nearby_address).setText(poiInfo.address);
                }
            };
            recycler_result.setLayoutManager(new LinearLayoutManager(this));
            recycler_result.addItemDecoration(new DividerItemDecoration(this, 1));
            mResultAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    PoiInfo poiInfo = mResultAdapter.getItem(position);

                    if (tvCity != null) {
                        // The chosen place takes its city from the picker label when that row
                        // exists, otherwise from the location service.
                        poiInfo.city = tvCity.getText().toString();
                    } else {
                        poiInfo.city = LocationService.getInstance().getLocationCity();
                    }
                    saveHistory(poiInfo);
                    Intent intent = getIntent();
                    intent.putExtra(POI_INFO, poiInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
        // Without history, the results list is pre-filled by reverse geocoding the current fix;
        // onGetReverseGeoCodeResult appends that POI list while child 1 is showing.
        if (ListUtils.isEmpty(historyList)) {
            recycler_result.setAdapter(mResultAdapter);
            BDLocation bdLocation = LocationService.getInstance().getLocation();
            if (bdLocation != null) {
                mGeoCoder.reverseGeoCode(geoCodeOption.location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
            }
        } else {
            if (mHistoryAdapter == null) {
                mHistoryAdapter = new LocationHistoryAdapter(this, historyList);
                mHistoryAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position -1 is the history adapter's clear action: it deletes every
                        // stored row and switches the list to the results adapter.
                        if (-1 == position) {
                            locationDao.deleteAll();
                            mHistoryAdapter.clear();
                            historyList = null;
                            recycler_result.setAdapter(mResultAdapter);
                        } else {
                            Location location = mHistoryAdapter.getItem(position);
                            // A PoiInfo is rebuilt from the stored row, so history picks return
                            // the same type as the other lists, and saveHistory refreshes the
                            // row's timestamp.
                            PoiInfo poiInfo = new PoiInfo();
                            poiInfo.address = location.getAddress();
                            poiInfo.name = location.getName();
                            poiInfo.city = location.getCity();
                            poiInfo.location = new LatLng(location.getLat(), location.getLng());
                            saveHistory(poiInfo);
                            Intent intent = getIntent();
                            intent.putExtra(POI_INFO, poiInfo);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }
            recycler_result.setAdapter(mHistoryAdapter);
        }
    }

    @Override
    public void onLocationChange(BDLocation location) {
        // The camera moves only on the first fix and only when no place was passed in; later fixes
        // update just the marker.
        if (locData == null && poiInfo == null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(19.0f);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
        locData = new MyLocationData.Builder()
                .direction(location.getDirection())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        mBaiduMap.setMyLocationData(locData);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // After each drag or zoom ends, the center of the visible bounds is reverse geocoded to
        // refresh the nearby list.
        LatLng ll = mapStatus.bound.getCenter();
        mGeoCoder.reverseGeoCode(geoCodeOption.location(ll));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // The spinner stops whatever the outcome, because this callback also answers
        // pull-to-refresh.
        UIHelper.setRefreshing(mSwipeRefresh, false);
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> infoList = result.getPoiList();
            // An empty or failed lookup toasts only while the nearby list is still empty, so
            // earlier results stay on screen without a message.
            if (ListUtils.isEmpty(infoList)) {
                if (mLocationAdapter.isEmpty()) {
                    UIHelper.showToast("地址检索失败，请拖动地图重试~");
                }
            } else {
                // Non-empty results replace the nearby list rather than appending to it.
                if (mLocationAdapter.isEmpty()) {
                    mLocationAdapter.addAll(infoList);
                } else {
                    mLocationAdapter.clear();
                    mLocationAdapter.addAll(infoList);
                }
                // While the search view is showing, the same POIs are also appended to the results
                // list.
                if (mViewSwitcher.getDisplayedChild() == 1) {
                    mResultAdapter.addAll(infoList);
                }
            }
        } else {
            if (mLocationAdapter.isEmpty()) {
                UIHelper.showToast("地址检索失败，请拖动地图重试~");
            }
        }
    }

    /**
     * Results go to the nearby list (with spinner and toast) when child 0 shows, and to the
     * results list (with the empty tip) when child 1 shows; in both cases they are appended, so
     * callers clear first.
     */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiInfoList = poiResult.getAllPoi();
            if (ListUtils.isEmpty(poiInfoList)) {
                if (mViewSwitcher.getDisplayedChild() == 0) {
                    UIHelper.setRefreshing(mSwipeRefresh, false);
                    UIHelper.showToast("地址检索失败，请重试~");
                } else {
                    tvEmptyTips.setVisibility(View.VISIBLE);
                }
            } else {
                if (mViewSwitcher.getDisplayedChild() == 0) {
                    UIHelper.setRefreshing(mSwipeRefresh, false);
                    mLocationAdapter.addAll(poiInfoList);
                } else {
                    mResultAdapter.addAll(poiInfoList);
                }
            }
        } else {
            if (mViewSwitcher.getDisplayedChild() == 0) {
                UIHelper.setRefreshing(mSwipeRefresh, false);
                UIHelper.showToast("地址检索失败，请重试~");
            } else {
                tvEmptyTips.setVisibility(View.VISIBLE);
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
    public void onRefresh() {
        // Refresh reverse geocodes the map center only while the nearby list is empty; otherwise
        // it just stops the spinner.
        if (mLocationAdapter.isEmpty()) {
            mGeoCoder.reverseGeoCode(geoCodeOption.location(mBaiduMap.getMapStatus().bound.getCenter()));
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    /**
     * The map view must receive the activity's resume and pause so it can run and stop its
     * rendering.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Registration spans onStart to onStop, so a sticky City posted while this activity was
     * stopped is delivered when it starts again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The location listener is removed before the map and searchers are released, so no callback
     * reaches a nulled mBaiduMap.
     */
    @Override
    protected void onDestroy() {
        LocationService.getInstance().removeListener(this);
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap.clear();
        mBaiduMap = null;
        mMapView.onDestroy();
        mMapView = null;
        mGeoCoder.destroy();
        mPoiSearch.destroy();
        mLocationAdapter.clear();
        super.onDestroy();
    }


    /**
     * From the result list, back clears the query, returns to the map and empties results;
     * showResult is reset only after 100 ms, so the guard ignores any focus gained in that window.
     */
    @Override
    public void onBackPressed() {
        if (mViewSwitcher.getDisplayedChild() == 0) {
            super.onBackPressed();
        } else {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
            mViewSwitcher.showPrevious();
            mResultAdapter.clear();
            tvEmptyTips.setVisibility(View.INVISIBLE);
            mSearchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResult = false;
                }
            }, 100);

        }
    }

    /**
     * Recenters on the last fix at the current zoom and resets the city label; it does nothing
     * until a fix is known.
     */
    @OnClick(R.id.tv_follow_location)
    void followLocation() {
        if (locData != null) {
            if (tvCity != null) {
                tvCity.setText(LocationService.getInstance().getLocationCity());
            }
            LatLng ll = new LatLng(locData.latitude,
                    locData.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLng(ll);
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * Picks from the nearby list, with the same city fallback, history save and result handling as
     * the results list.
     */
    @Override
    public void onItemClick(View view, int position) {
        PoiInfo poiInfo = mLocationAdapter.getItem(position);
        if (tvCity != null) {
            poiInfo.city = tvCity.getText().toString();
        } else {
            poiInfo.city = LocationService.getInstance().getLocationCity();
        }
        saveHistory(poiInfo);
        Intent intent = getIntent();
        intent.putExtra(POI_INFO, poiInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * History entries are matched by name only: the first match in the newest-first list gets a
     * fresh timestamp, otherwise a new row is built, and insertOrReplace writes either one.
     */
    private void saveHistory(PoiInfo poiInfo) {
        Location location = null;
        if (!ListUtils.isEmpty(historyList)) {
            for (Location historyItem : historyList) {
                if (historyItem.getName().equals(poiInfo.name)) {
                    location = historyItem;
                    location.setUpdateAt(new Date());
                    break;
                }
            }
        }
        if (location == null) {
            location = new Location(poiInfo.name, poiInfo.address, poiInfo.city, poiInfo.location.latitude, poiInfo.location.longitude, "", "", new Date(System.currentTimeMillis()));
        }
        locationDao.insertOrReplace(location);
    }

    /**
     * A sticky City from the city picker switches back to the map, clears both lists and runs the
     * fixed keyword search in that city; removing the sticky event keeps it from being redelivered
     * on the next onStart.
     */
    @Subscribe(sticky = true)
    public void onEvent(City event) {
        UIHelper.setRefreshing(mSwipeRefresh, true);
        tvCity.setText(event.name);
        if (mViewSwitcher.getDisplayedChild() != 0) {
            mViewSwitcher.showPrevious();
            mSearchView.clearFocus();
            mSearchView.setQuery("", false);
            mResultAdapter.clear();
            showResult = false;
        }
        mLocationAdapter.clear();
        citySearchOption.city(event.name).keyword("机场");
        EventBus.getDefault().removeStickyEvent(event);
        mPoiSearch.searchInCity(citySearchOption);
    }
}
