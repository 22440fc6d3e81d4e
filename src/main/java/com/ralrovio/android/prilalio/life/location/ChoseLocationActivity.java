/*
 * Lets the user pick a location from a Baidu map with a list under it, or from a keyword search,
 * and returns the chosen PoiInfo to the caller under "poi_info" before finishing. When the map
 * stops moving, its center is reverse-geocoded and the nearby POIs fill the main list; city
 * keyword searches also fill that list. Focusing the search view flips the ViewSwitcher to a
 * second list fed by debounced POI searches. The displayed ViewSwitcher child (0 for the nearby
 * list, 1 for results) decides which adapter receives POI results, where the spinner stops and
 * whether errors show a toast or an empty tip. The shared option objects and showResult flag carry
 * state between these callbacks.
 */
package com.ralrovio.android.prilalio.life.location;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.ralrovio.android.prilalio.life.R;
import com.alibaba.android.arouter.facade.annotation.Route;

import prilalio.common.activity.LocationMapActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.SingleChoiceAdapter;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import java.util.List;
import java.util.concurrent.TimeUnit;

import android.support.v7.widget.DividerItemDecoration;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Registered with ARouter under "/location/chose". The activity is its own listener for
 * pull-to-refresh, map status, reverse-geocode and POI search callbacks, so all results arrive in
 * the methods below.
 */
@Route(path = "/location/chose")
public class ChoseLocationActivity extends LocationMapActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        BaiduMap.OnMapStatusChangeListener,
        OnGetGeoCoderResultListener,
        OnGetPoiSearchResultListener,
        ItemClickListener {

    /**
     * Created once in init and reused. geoCodeOption is mutated with a new location before each
     * reverseGeoCode call rather than being rebuilt.
     */
    private GeoCoder mGeoCoder;
    private ReverseGeoCodeOption geoCodeOption;
    /**
     * citySearchOption holds both the city and the last keyword. Setting one leaves the other in
     * place, so a city picked here stays in effect for later typed searches.
     */
    private PoiSearch mPoiSearch;
    private PoiCitySearchOption citySearchOption;

    /**
     * Built on the first tap of the city label and reused for later taps.
     */
    private ListPopupWindow popupMenu;
    /**
     * Backs the nearby list shown as ViewSwitcher child 0. It is filled by reverse geocoding and
     * by city keyword searches.
     */
    private RecyclerAdapterBase<PoiInfo> mLocationAdapter;
    /**
     * Backs the search result list on child 1. It stays null until setupResultView runs on the
     * first focus of the search view.
     */
    private RecyclerAdapterBase<PoiInfo> mResultAdapter;
    private PublishSubject<String> mSearchSubject;

    /**
     * Read from the "order_type" extra. "daijia" changes the map center icon, "coffee" adds the
     * city picker, and "waimai" highlights the first nearby row and shows the search tip.
     */
    private String orderType;
    /**
     * Read from the "show_poi_info" extra. When it has a location, the map opens on it instead of
     * the GPS fix.
     */
    private PoiInfo mPoiInfo;
    /**
     * True once the search view has switched to the results list. It stops repeated focus events
     * from calling showNext and setupResultView again.
     */
    private boolean showResult;
    /**
     * Only non-null for "coffee" orders, because it comes from the inflated city view stub.
     */
    private TextView tvCity;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mViewSwitcher)
    ViewSwitcher mViewSwitcher;
    @BindView(R.id.search_view)
    SearchView mSearchView;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.recycler_location)
    RecyclerView recycler_location;
    @BindView(R.id.recycler_result)
    RecyclerView recycler_result;
    @BindView(R.id.tv_empty_tips)
    TextView tvEmptyTips;
    @BindView(R.id.tv_search_address_tips)
    TextView tvSearchAddressTips;

    // ================================================================

    @Override
    protected int getLayoutId() {
        return R.layout.act_chose_location;
    }

    @Override
    protected void initMapView() {
        super.initMapView();
        setupToolbar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);

        orderType = getIntent().getStringExtra("order_type");
        mPoiInfo = getIntent().getParcelableExtra("show_poi_info");

        View mapView = findViewById(R.id.layout_map_view);
        float ratio = 0.35f;
        ViewGroup.LayoutParams params = mapView.getLayoutParams();
        // The map block gets 35% of the screen height, e.g. 1920 px × 0.35 = 672 px. It is written
        // into the existing LayoutParams object.
        params.height = (int) (DisplayUtils.getScreenHeight(this) * ratio);

        ImageView ivCenterInMap = (ImageView) ButterKnife.findById(this, R.id.iv_center_in_map);
        // The pin drawn at the map center marks what gets reverse-geocoded when the map stops;
        // "daijia" uses a start-location pin.
        if (TextUtils.equals("daijia", orderType)) {
            ivCenterInMap.setImageResource(R.mipmap.ic_start_location);
        } else {
            ivCenterInMap.setImageResource(R.mipmap.ic_map_center);
        }
    }

    @Override
    protected void init() {
        super.init();
        // The spinner stays on until the first reverse-geocode or POI result turns it off.
        UiHelper.setRefreshing(mSwipeRefresh, true);

        // 携带城市选择控件
        if (TextUtils.equals(orderType, "coffee")) {
            // The city picker exists only for "coffee", so every later use of tvCity is
            // null-checked.
            ViewStub mCityViewStub = (ViewStub) findViewById(R.id.city_view_stub);
            mCityViewStub.inflate();
            tvCity = (TextView) ButterKnife.findById(this, R.id.tv_select_something);

            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupMenu == null) {
                        final SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(
                                ChoseLocationActivity.this,
                                new String[]{"上海", "北京", "杭州", "南京"});
                        popupMenu = new ListPopupWindow(ChoseLocationActivity.this);
                        popupMenu.setWidth(DisplayUtils.dp2px(150f));
                        popupMenu.setAnchorView(tvCity);// 关联anchorView可自动上下调整弹出位置
                        popupMenu.setDropDownGravity(Gravity.START);// 左对齐
                        popupMenu.setModal(true);

                        popupMenu.setAdapter(singleChoiceAdapter);
                        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                popupMenu.dismiss();
                                // Picking the row that is already selected only dismisses the
                                // popup.
                                if (singleChoiceAdapter.getSelectedPosition() != position) {
                                    singleChoiceAdapter.setSelectedPosition(position);

                                    String cityName = tvCity.getText().toString();
                                    // The positions map to the same four names, in the same order,
                                    // as the adapter array above; both lists must change together.
                                    switch (position) {
                                        case 0:
                                            cityName = "上海";
                                            break;

                                        case 1:
                                            cityName = "北京";
                                            break;

                                        case 2:
                                            cityName = "杭州";
                                            break;

                                        case 3:
                                            cityName = "南京";
                                            break;
                                    }

                                    // Nothing is reloaded when the picked name already matches the
                                    // label, e.g. the label was set from mPoiInfo.city.
                                    if (!TextUtils.equals(cityName, tvCity.getText().toString())) {
                                        tvCity.setText(cityName);
                                        UiHelper.setRefreshing(mSwipeRefresh, true);

                                        // If the results view is showing, go back to the nearby
                                        // list and reset the search state, so the new city's POIs
                                        // land in mLocationAdapter (child 0) in onGetPoiResult.
                                        if (mViewSwitcher.getDisplayedChild() != 0) {
                                            mViewSwitcher.showPrevious();
                                            mResultAdapter.clear();
                                            mSearchView.setQuery("", false);
                                            mSearchView.clearFocus();
                                            showResult = false;
                                        }

                                        mLocationAdapter.clear();
                                        // The city is set on the shared option, so later typed
                                        // searches also use it.
                                        mPoiSearch.searchInCity(citySearchOption.city(cityName).keyword("机场,站"));
                                    }
                                }
                            }
                        });
                    }
                    popupMenu.show();
                }
            });

        }

        // Colors are resolved once and captured by the adapter rather than looked up on every
        // bind.
        final int a2_black = ContextCompat.getColor(this, R.color.a2_black);
        final int a1_orange = ContextCompat.getColor(this, R.color.a1_orange);
        final int a1_gray = ContextCompat.getColor(this, R.color.a1_gray);

        mLocationAdapter = new RecyclerAdapterBase<PoiInfo>(this, R.layout.item_location_address_list) {
            @Override
            protected void bindItem(ItemHolder holder, PoiInfo info, int position) {
                TextView tvNearbyName = holder.getTextView(R.id.tv_nearby_name);
                TextView tvNearbyAddress = holder.getTextView(R.id.tv_nearby_address);
                AppCompatImageView ivNearbyLocation = (AppCompatImageView) holder.getView(R.id.iv_nearby_location);

                // For "waimai", the first row is labelled as current and drawn in orange. Rows
                // come in the order the reverse geocode returned them.
                if (position == 0 && TextUtils.equals("waimai", orderType)) {
                    tvNearbyName.setText("[当前]  " + info.name);
                    tvNearbyName.setTextColor(a1_orange);
                    tvNearbyAddress.setText(info.address);
                    tvNearbyAddress.setTextColor(a1_orange);
                    ivNearbyLocation.setImageResource(R.drawable.ic_location_orange_24dp);

                } else {
                    tvNearbyName.setText(info.name);
                    tvNearbyName.setTextColor(a2_black);
                    tvNearbyAddress.setText(info.address);
                    tvNearbyAddress.setTextColor(a1_gray);
                    ivNearbyLocation.setImageResource(R.drawable.ic_location_gray_24dp);
                }

            }
        };

        recycler_location.setLayoutManager(new LinearLayoutManager(this));
        recycler_location.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycler_location.setAdapter(mLocationAdapter);
        mLocationAdapter.setItemClickListener(this);

        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        geoCodeOption = new ReverseGeoCodeOption();

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        setupSearchView();

        String search_city_name = getIntent().getStringExtra("search_city");
        if (TextUtils.isEmpty(search_city_name)) {
            // The search city is the "search_city" extra when given, otherwise the city known to
            // LocationHelper.
            citySearchOption = new PoiCitySearchOption().city(LocationHelper.getInstance().getCityName());
        } else {
            citySearchOption = new PoiCitySearchOption().city(search_city_name);
        }
        // Each POI search asks for at most 15 results per page.
        citySearchOption.pageCapacity(15);// 每页条数

        // A preset POI wins: its location is reverse-geocoded for the nearby list, its city
        // overrides the search city, and the map zooms to level 19 on it.
        if (mPoiInfo != null && mPoiInfo.location != null) {
            mGeoCoder.reverseGeoCode(geoCodeOption.location(mPoiInfo.location));

            if (tvCity != null) {
                tvCity.setText(mPoiInfo.city);
            }

            if (!TextUtils.isEmpty(mPoiInfo.city)) {
                citySearchOption.city(mPoiInfo.city);
            }

            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(mPoiInfo.location).zoom(19.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        } else {
            // With a search city but no POI, the list starts from a keyword search in that city.
            // Without either, it uses the last GPS fix, or falls back to the same keyword search
            // when there is none.
            if (search_city_name != null) {
                if (tvCity != null) {
                    tvCity.setText(search_city_name);
                }
                mPoiSearch.searchInCity(citySearchOption.keyword("机场,站"));

            } else {
                if (tvCity != null) {
                    tvCity.setText(LocationHelper.getInstance().getCityName());
                }

                if (bdLocation != null) {
                    LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                    mGeoCoder.reverseGeoCode(geoCodeOption.location(ll));
                } else {
                    mPoiSearch.searchInCity(citySearchOption.keyword("机场,站"));
                }
            }

            // bdLocation comes from LocationMapActivity. When present, the map is centered on it
            // at zoom 19.
            if (bdLocation != null) {// 查看当前位置
                LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(19f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        // Results arrive in onReceiveLocation, which may move the map on the first fix.
        LocationHelper.getInstance().requestLocation(this);
        // delay Set map status change listener
        toolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (baiduMap != null) {
                    baiduMap.setOnMapStatusChangeListener(ChoseLocationActivity.this);
                }
            }
        }, 600);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 23 returns a City under "_city". The same reset-and-search steps as the
        // popup follow.
        if (resultCode == RESULT_OK && requestCode == 23) {
            City city = data.getParcelableExtra("_city");
            if (city != null) {
                UiHelper.setRefreshing(mSwipeRefresh, true);
                tvCity.setText(city.name);

                if (mViewSwitcher.getDisplayedChild() != 0) {
                    mViewSwitcher.showPrevious();
                    mResultAdapter.clear();
                    mSearchView.setQuery("", false);
                    mSearchView.clearFocus();
                    showResult = false;
                }

                mLocationAdapter.clear();
                mPoiSearch.searchInCity(citySearchOption.city(city.name).keyword("机场,站"));
            }
        }
    }

    // ================================================================

    private void setupSearchView() {
        // The search subject turns each non-empty query change into one search after 500 ms of
        // quiet. Typing "a", "ab" and "abc" within that time searches only "abc".
        mSearchSubject = PublishSubject.create();

        addSubscriptions(mSearchSubject.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String query) {
                        // Results of the search arrive in onGetPoiResult; they go to
                        // mResultAdapter because the results view is showing.
                        mResultAdapter.clear();
                        tvEmptyTips.setVisibility(View.INVISIBLE);
                        mPoiSearch.searchInCity(citySearchOption.keyword(query));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A stream error shows the empty tip and logs the throwable.
                        tvEmptyTips.setVisibility(View.VISIBLE);
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Expanding the view and un-iconifying it keeps the text field open. clearFocus then stops
        // it from taking focus at once, so the nearby list stays visible at start.
        mSearchView.onActionViewExpanded();
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_address));
        mSearchView.clearFocus();

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The first focus while showResult is false flips to the results list and builds
                // it.
                if (hasFocus && !showResult) {
                    if (mViewSwitcher.getDisplayedChild() != 1) {
                        mViewSwitcher.showNext();
                        setupResultView();
                        showResult = true;
                    }
                }
                if (TextUtils.equals("waimai", orderType) && hasFocus) {
                    // The tip only appears while its alpha is still 1. After the first fade, which
                    // starts 2 s later and lasts 200 ms, it is never shown again.
                    if (tvSearchAddressTips.getAlpha() == 1) {
                        tvSearchAddressTips.setVisibility(View.VISIBLE);
                        ViewCompat.animate(tvSearchAddressTips)
                                .alpha(0).setDuration(200).withLayer()
                                .setStartDelay(2000).start();
                    }
                }
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard, because searches are already driven by text
                // changes.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query is not emitted, so clearing the text leaves the previous results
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
                // Closing the search view leaves the whole screen.
                finish();
                return false;
            }
        });
    }

    private void setupResultView() {
        // Built only once; later calls skip to reloading nearby POIs.
        if (mResultAdapter == null) {
            final int a1_black = ContextCompat.getColor(this, R.color.a1_black);
            mResultAdapter = new RecyclerAdapterBase<PoiInfo>(this, R.layout.item_location_address_list) {
                @Override
                protected void bindItem(ItemHolder holder, PoiInfo info, int position) {
                    TextView tvNearbyName = holder.getTextView(R.id.tv_nearby_name);
                    // The current query text is colored inside the POI name.
                    DisplayUtils.setSpanColor(tvNearbyName, info.name, mSearchView.getQuery().toString(), a1_black);

                    TextView tvNearbyAddress = holder.getTextView(R.id.tv_nearby_address);
                    tvNearbyAddress.setText(info.address);

                    ImageView ivNearbyLocation = holder.getImageView(R.id.iv_nearby_location);
                    ivNearbyLocation.setImageResource(R.drawable.ic_location_gray_24dp);
                }
            };
            recycler_result.setLayoutManager(new LinearLayoutManager(this));
            recycler_result.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            // Set item click listener
            mResultAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The city comes from the picker label if present, else from LocationHelper.
                    // The POI is then returned under "poi_info" on the launching intent.
                    PoiInfo poiInfo = mResultAdapter.getItem(position);
                    if (tvCity != null) {
                        poiInfo.city = tvCity.getText().toString();
                    } else {
                        poiInfo.city = LocationHelper.getInstance().getCityName();
                    }

                    setResult(RESULT_OK, getIntent().putExtra("poi_info", poiInfo));
                    finish();
                }
            });
            recycler_result.setAdapter(mResultAdapter);
        }

        // Show previous search poi lists
        if (!TextUtils.equals("waimai", orderType)) {
            if (mPoiInfo == null) {
                BDLocation gps = LocationHelper.getInstance().getLocation();
                if (gps != null) {
                    mGeoCoder.reverseGeoCode(geoCodeOption.location(new LatLng(gps.getLatitude(), gps.getLongitude())));
                }
            } else {
                mGeoCoder.reverseGeoCode(geoCodeOption.location(mPoiInfo.location));
            }
        }
    }

    // ================================================================

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Only a fix that arrives while locData is still null and no POI was preset moves the map;
        // once locData is set, this branch is skipped.
        if (locData == null && mPoiInfo == null) {
            // first to show current gps location
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(19f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
        super.onReceiveLocation(bdLocation);
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Each time the map settles, the POIs around its new center replace the nearby list.
        LatLng ll = mapStatus.bound.getCenter();
        mGeoCoder.reverseGeoCode(geoCodeOption.location(ll));
    }

    // ================================================================

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Any reverse-geocode answer ends the pull-to-refresh spinner.
        UiHelper.setRefreshing(mSwipeRefresh, false);

        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> infoList = result.getPoiList();
            // A toast is shown only when the list is still empty. Its wording depends on whether
            // the search box holds text.
            if (ListUtils.isEmpty(infoList)) {
                if (mLocationAdapter.isEmpty()) {
                    if (mSearchView.getQuery().length() > 0) {
                        UiHelper.showToast("检索不到地址，请更换关键字重新搜索~");
                    } else {
                        UiHelper.showToast("请在搜索框内输入地址关键字~");
                    }
                }

            } else {
                // Both branches leave the list holding exactly the new POIs.
                if (mLocationAdapter.isEmpty()) {
                    mLocationAdapter.addAll(infoList);
                } else {
                    mLocationAdapter.clear();
                    mLocationAdapter.addAll(infoList);
                }

                // While the results view is showing, the same POIs are appended there as well.
                if (mViewSwitcher.getDisplayedChild() == 1) {
                    mResultAdapter.addAll(infoList);
                }
            }

        } else {
            if (mLocationAdapter.isEmpty()) {
                if (mSearchView.getQuery().length() > 0) {
                    UiHelper.showToast("检索不到地址，请更换关键字重新搜索~");
                } else {
                    UiHelper.showToast("请在搜索框内输入地址关键字~");
                }
            }
        }
    }

    // ================================================================

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // POI results go to whichever list is displayed. Child 0 also stops the spinner and, on no
        // results, shows a toast and focuses the search box; child 1 shows the empty tip instead.
        if (poiResult != null && poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> poiInfoList = poiResult.getAllPoi();
            if (ListUtils.isEmpty(poiInfoList)) {
                if (mViewSwitcher.getDisplayedChild() == 0) {
                    UiHelper.setRefreshing(mSwipeRefresh, false);
                    if (mSearchView.getQuery().length() > 0) {
                        UiHelper.showToast("检索不到地址，请更换关键字重新搜索~");
                    } else {
                        UiHelper.showToast("请在搜索框内输入地址关键字~");
                    }
                    // Focusing the search view here also triggers its focus listener, which can
                    // switch to the results view.
                    mSearchView.requestFocus();

                } else {
                    tvEmptyTips.setVisibility(View.VISIBLE);
                }

            } else {
                if (mViewSwitcher.getDisplayedChild() == 0) {
                    UiHelper.setRefreshing(mSwipeRefresh, false);
                    mLocationAdapter.addAll(poiInfoList);
                } else {
                    mResultAdapter.addAll(poiInfoList);
                }
            }

        } else {
            if (mViewSwitcher.getDisplayedChild() == 0) {
                UiHelper.setRefreshing(mSwipeRefresh, false);
                if (mSearchView.getQuery().length() > 0) {
                    UiHelper.showToast("检索不到地址，请更换关键字重新搜索~");
                } else {
                    UiHelper.showToast("请在搜索框内输入地址关键字~");
                }
                mSearchView.requestFocus();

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

    // ================================================================

    @Override
    public void onRefresh() {
        // A refresh only reloads from the current map center when the list is empty; otherwise it
        // just stops the spinner.
        if (mLocationAdapter.isEmpty()) {
            mGeoCoder.reverseGeoCode(geoCodeOption.location(baiduMap.getMapStatus().bound.getCenter()));
        } else {
            UiHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    // ================================================================

    @Override
    protected void onDestroy() {
        // The listeners are removed before destroy so that late callbacks no longer reach this
        // activity.
        mGeoCoder.setOnGetGeoCodeResultListener(null);
        mGeoCoder.destroy();
        mPoiSearch.setOnGetPoiSearchResultListener(null);
        mPoiSearch.destroy();
        mLocationAdapter.clear();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the results view, Back returns to the nearby list and clears the query and results
        // instead of leaving the screen.
        if (mViewSwitcher.getDisplayedChild() == 0) {
            super.onBackPressed();
        } else {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();

            mViewSwitcher.showPrevious();
            mResultAdapter.clear();
            tvEmptyTips.setVisibility(View.INVISIBLE);

            // 会儿导致下面的onFocusChange()响应，showResult = true;
            mSearchView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showResult = false;
                }
            }, 100);
        }
    }

    // ================================================================

    @OnClick(R.id.iv_following)
    void followLocation() {
        // Only works once a location fix is known. It resets the city label to the located city
        // and pans the map back to the fix, which then reloads the list through
        // onMapStatusChangeFinish.
        if (locData != null) {
            if (tvCity != null) {
                tvCity.setText(LocationHelper.getInstance().getCityName());
            }

            LatLng ll = new LatLng(locData.latitude, locData.longitude);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            baiduMap.animateMapStatus(u);
        }
    }

    // ================================================================

    @Override
    public void onItemClick(View view, int position) {
        // A missing city is filled from the picker label or LocationHelper. A city ending in 市
        // loses that single last character, e.g. "X市" becomes "X", before the POI is returned
        // under "poi_info".
        PoiInfo poiInfo = mLocationAdapter.getItem(position);
        if (TextUtils.isEmpty(poiInfo.city)) {
            if (tvCity != null) {
                poiInfo.city = tvCity.getText().toString();
            } else {
                poiInfo.city = LocationHelper.getInstance().getCityName();
            }

        } else if (poiInfo.city.endsWith("市")) {
            poiInfo.city = poiInfo.city.substring(0, poiInfo.city.length() - 1);
        }

        setResult(RESULT_OK, getIntent().putExtra("poi_info", poiInfo));
        finish();
    }
}
