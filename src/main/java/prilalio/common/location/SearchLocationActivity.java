/*
 * Lets the user pick a place and returns it to the caller. initMapView sets up the list, the
 * GeoCoder and the PoiSearch, then starts one of three loads. The first is a reverse geocode
 * around show_poi_info's location. The second is a reverse geocode around the current fix, asking
 * LocationHelper for a fix first if none is cached. The third is a city search for airports and
 * stations when search_city is given. Typing is debounced through a PublishSubject into city
 * keyword searches. Both result callbacks fill poiAdapter, and onItemClick normalises the city and
 * finishes with the chosen PoiInfo. onDestroy detaches the listeners and destroys both search
 * objects.
 */
package prilalio.common.location;

import android.app.SearchManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.prilalio.common.R;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Picks a place: the places near the current position (or near "show_poi_info"), the airports
 * and stations of "search_city", or the places of the city matching what is typed; history
 * entries (historyList) come first. The chosen place returns as "poi_info".
 */
public class SearchLocationActivity extends SwipeBackActivity implements BDLocationListener, OnGetGeoCoderResultListener,
        OnGetPoiSearchResultListener, AdapterView.OnItemClickListener {

    public static final String SEARCH_VIEW_HINT = "search_hint";
    public static final String SHOW_POI_INFO = "show_poi_info";
    public static final String SEARCH_CITY_NAME = "search_city";

    protected ListView lvLocation;
    protected TextView tvCity;
    /**
     * This class never assigns it, so it stays null, and all header handling is skipped, unless a
     * subclass sets it before initMapView.
     */
    protected View headerView;
    /**
     * The city searched in: "search_city", else the city of "show_poi_info", else the located one.
     */
    protected String cityName;
    /**
     * Placed ahead of the places near the position. The adapter tells these rows apart by postCode
     * "-1".
     */
    protected List<PoiInfo> historyList;
    protected BaseListAdapter<PoiInfo> poiAdapter;
    /**
     * Built once with the city and a page size. Every search only swaps its keyword, so all
     * searches stay within cityName.
     */
    protected PoiCitySearchOption citySearchOption;
    private SearchView mSearchView;
    protected SwipeRefreshLayout mSwipeRefresh;
    private TextView tvEmptyTips;
    private GeoCoder mGeoCoder;
    /**
     * Reused for every reverse geocode; each call overwrites its location.
     */
    private ReverseGeoCodeOption geoCodeOption;
    protected PoiSearch mPoiSearch;
    private PublishSubject<String> mSearchSubject;

    @Override
    protected int getLayoutId() {
        return R.layout.act_search_location;
    }

    @Override
    protected void initView() {
        initMapView();
    }

    /**
     * Sets the screen up; a subclass inflates its own city selector (tvCity) before calling it.
     */
    protected void initMapView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        lvLocation = (ListView) findViewById(R.id.lv_location);
        mSearchView = (SearchView) findViewById(R.id.search_view);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
        tvEmptyTips = (TextView) findViewById(R.id.tv_empty_tips);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pulling to refresh is disabled, so the spinner only appears when code sets it, as a
        // loading sign for each search.
        mSwipeRefresh.setEnabled(false);
        UiHelper.setRefreshing(mSwipeRefresh, true);

        poiAdapter = new BaseListAdapter<PoiInfo>(this, R.layout.item_location_address_list) {
            @Override
            protected void bindView(ItemViewHolder holder, PoiInfo item, int position) {
                TextView tvNearbyName = holder.getTextView(R.id.tv_nearby_name);
                // While a query is typed, the matching part of each name is coloured; with no
                // query the plain name is shown.
                String query = mSearchView.getQuery().toString();
                if (!TextUtils.isEmpty(query)) {
                    DisplayUtils.setSpanColor(tvNearbyName, item.name, query, ContextCompat.getColor(SearchLocationActivity.this, R.color.a1_black));
                } else {
                    tvNearbyName.setText(item.name);
                }
                holder.getTextView(R.id.tv_nearby_address).setText(item.address);
                // History entries carry postCode "-1".
                holder.getImageView(R.id.iv_nearby_location).setImageResource(TextUtils.equals("-1", item.postCode) ? R.mipmap.ic_search_history : R.mipmap.ic_location_ding);
            }
        };
        lvLocation.setAdapter(poiAdapter);
        lvLocation.setOnItemClickListener(this);

        PoiInfo mPoiInfo = getIntent().getParcelableExtra(SHOW_POI_INFO);
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        geoCodeOption = new ReverseGeoCodeOption();
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        setupSearchView();

        String searchCity = getIntent().getStringExtra(SEARCH_CITY_NAME);
        cityName = searchCity;
        if (TextUtils.isEmpty(cityName)) {
            // Example: with no search_city and a show_poi_info from another city, that place's
            // city is searched; with neither extra, LocationHelper's city is used.
            cityName = mPoiInfo == null ? LocationHelper.getInstance().getCityName() : mPoiInfo.city;
        }
        // Each city search asks for up to 15 places.
        citySearchOption = new PoiCitySearchOption().city(cityName).pageCapacity(15);
        if (tvCity != null) {
            tvCity.setText(cityName);
        }

        BDLocation bdLocation = LocationHelper.getInstance().getLocation();
        // A given place wins over the current position. A search_city without a place lists that
        // city's airports and stations instead of nearby places.
        if (mPoiInfo != null && mPoiInfo.location != null) {
            mGeoCoder.reverseGeoCode(geoCodeOption.location(mPoiInfo.location));
        } else if (TextUtils.isEmpty(searchCity)) {
            if (bdLocation == null) {
                UiHelper.showToast("定位中，请稍后");
                // The answer arrives in onReceiveLocation, which runs the reverse geocode this
                // branch skipped.
                LocationHelper.getInstance().requestLocation(this);
            } else {
                mGeoCoder.reverseGeoCode(geoCodeOption.location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
            }
        } else {
            mPoiSearch.searchInCity(citySearchOption.keyword("机场,站"));
        }
    }

    private void setupSearchView() {
        mSearchSubject = PublishSubject.create();
        // One search after typing pauses for 500 ms.
        addSubscriptions(mSearchSubject.debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Empty strings still pass through the debounce but never start a search.
                        // Returning to nearby places is done in onQueryTextChange instead.
                        if (TextUtils.isEmpty(s)) {
                            return;
                        }
                        UiHelper.setRefreshing(mSwipeRefresh, true);
                        // Clearing first keeps the rows of the previous keyword from mixing with
                        // the new results.
                        poiAdapter.clear();
                        // A keyword search hides the header; the places near the position bring it
                        // back.
                        if (headerView != null) {
                            lvLocation.removeHeaderView(headerView);
                        }
                        tvEmptyTips.setVisibility(View.GONE);
                        mPoiSearch.searchInCity(citySearchOption.keyword(s));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Shows the empty tip and logs the error.
                        tvEmptyTips.setVisibility(View.VISIBLE);
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        // Opens the search field as soon as the screen appears instead of showing only the icon.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getIntent().getStringExtra(SEARCH_VIEW_HINT));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because searches already run from text
                // changes. Returning true stops SearchView from launching its own search intent.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An empty query goes back to the places near the position.
                if (TextUtils.isEmpty(query)) {
                    // Pushing the empty query replaces any keyword still waiting in the debounce,
                    // so a search typed under 500 ms earlier never fires after the field is
                    // cleared.
                    mSearchSubject.onNext(query);
                    poiAdapter.clear();
                    tvEmptyTips.setVisibility(View.GONE);
                    BDLocation bdLocation = LocationHelper.getInstance().getLocation();
                    if (bdLocation != null) {
                        // With no cached fix the list simply stays empty.
                        mGeoCoder.reverseGeoCode(geoCodeOption.location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
                    }
                } else {
                    mSearchSubject.onNext(query);
                }
                // Returning false leaves SearchView's default handling of the change in place.
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search field leaves the whole screen.
                finish();
                return false;
            }
        });
    }

    private void showNoResult() {
        // The message depends on the query: with text it asks for another keyword, and without
        // text it asks for one to be typed.
        UiHelper.showToast(mSearchView.getQuery().length() > 0 ? "检索不到地址，请更换关键字重新搜索~" : "请在搜索框内输入地址关键字~");
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Only the first fix is needed.
        LocationHelper.getInstance().removeListener(this);
        // Removing the listener before geocoding keeps later fixes from starting further reverse
        // geocodes.
        mGeoCoder.reverseGeoCode(geoCodeOption.location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        UiHelper.setRefreshing(mSwipeRefresh, false);
        // A missing result and an SDK error code are treated alike: the spinner stops and the
        // no-result message is shown.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            showNoResult();
            return;
        }
        // The getHeaderViewsCount check keeps the header from being added twice when nearby
        // results arrive again.
        if (headerView != null && lvLocation.getHeaderViewsCount() == 0) {
            lvLocation.addHeaderView(headerView);
        }
        List<PoiInfo> list = result.getPoiList();
        if (ListUtils.isEmpty(list)) {
            showNoResult();
            if (historyList != null) {
                poiAdapter.addAll(historyList);
            }
        } else {
            if (historyList != null) {
                // Reverse geocode results always get the history in front, whether or not a header
                // exists. For example, 2 history entries and 10 nearby places give 12 rows, with
                // the history at rows 0 and 1.
                list.addAll(0, historyList);
            }
            poiAdapter.addAll(list);
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        UiHelper.setRefreshing(mSwipeRefresh, false);
        // An error or a null result becomes a null list, so it takes the same path as an empty
        // list.
        List<PoiInfo> list = poiResult == null || poiResult.error != SearchResult.ERRORNO.NO_ERROR ? null : poiResult.getAllPoi();
        if (ListUtils.isEmpty(list)) {
            showNoResult();
            // History shows only beside the places near the position (header shown).
            if (lvLocation.getHeaderViewsCount() > 0 && historyList != null) {
                poiAdapter.addAll(historyList);
            } else {
                // Reached for keyword searches, where the header is off, or when there is no
                // history; the empty tip is shown.
                tvEmptyTips.setVisibility(View.VISIBLE);
            }
        } else {
            if (lvLocation.getHeaderViewsCount() > 0 && historyList != null) {
                list.addAll(0, historyList);
            }
            poiAdapter.addAll(list);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    /**
     * Header rows come first in the list, so the position is shifted by their count.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int offset = lvLocation.getHeaderViewsCount();
        if (position >= offset) {
            // Example: with one header row, a tap at position 3 picks adapter item 2. Taps on the
            // header itself are ignored.
            PoiInfo poiInfo = poiAdapter.getItem(position - offset);
            if (TextUtils.isEmpty(poiInfo.city)) {
                // A place without a city takes the city shown in tvCity or the located one. A city
                // ending in 市 loses that character, so "上海市" becomes "上海".
                poiInfo.city = tvCity != null ? tvCity.getText().toString() : LocationHelper.getInstance().getCityName();
            } else if (poiInfo.city.endsWith("市")) {
                poiInfo.city = poiInfo.city.substring(0, poiInfo.city.length() - 1);
            }
            // The result is the starting intent with poi_info added, so the caller's own extras
            // come back with it.
            setResult(RESULT_OK, getIntent().putExtra("poi_info", poiInfo));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Also covers a fix that never arrived, when onReceiveLocation had no chance to remove the
        // listener.
        LocationHelper.getInstance().removeListener(this);
        mGeoCoder.setOnGetGeoCodeResultListener(null);
        mGeoCoder.destroy();
        mPoiSearch.setOnGetPoiSearchResultListener(null);
        mPoiSearch.destroy();
        super.onDestroy();
    }
}
