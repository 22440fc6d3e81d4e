/*
 * Lets the user pick a city and hands it back to the launching screen through setResult and
 * finish. initView reads order_type and supplier from the intent, then loadData builds a city list
 * on a background thread. For order type jiudian the list comes from a bundled asset file;
 * otherwise it comes from a disk cache entry, falling back to the network, and is filtered by each
 * city's supplier data. Either list is sorted by pinyin, split into numbered sections whose
 * letters feed the SideBar, and given a location row with headerId -1 at the top. Typed queries
 * pass through a debounced subject that filters the loaded items and flips the ViewFlipper to a
 * results page; three click handlers build the same result extras.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralrovio.android.prilalio.life.model.Result;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.StickyHeaderGridAdapter;
import prilalio.common.api.ApiClient;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import prilalio.common.util.FileUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.util.text.CharsetUtils;
import prilalio.common.widget.MultiSwipeRefreshLayout;
import prilalio.common.widget.view.SideBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.cache.DiskLruCache;

import okio.BufferedSource;
import okio.Okio;

import android.support.v7.widget.DividerItemDecoration;

import rx.Observable;
import rx.Observer;
import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Route(path = "/common/city")
public class SupportCityActivity extends SwipeBackActivity
        implements SideBar.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener,
        View.OnClickListener, ItemClickListener {
    public static final int CODE_CITY_BACK=23;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mSwipeRefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mStickyList)
    StickyListHeadersListView mStickyList;
    @BindView(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mViewFlipper)
    ViewFlipper mViewFlipper;
    @BindView(R.id.mSearchView)
    SearchView mSearchView;

    /**
     * Read from the order_type extra; it selects the data source in loadData, the supplier key
     * used to filter cities, and which extras the click handlers return.
     */
    private String orderType;
    /**
     * Read from the supplier extra; for jiudian it forms the asset file name, otherwise a
     * non-empty value narrows the filter to cities whose supplier entry for orderType holds this
     * key.
     */
    private String supplier;
    /**
     * Letters for the SideBar, rebuilt on each load; entry 0 is the location slot, so entry n
     * lines up with headerId n of the sorted list.
     */
    private ArrayList<String> sideBars;
    private StickyHeaderGridAdapter<City> mAdapter;
    private RecyclerAdapterBase<City> searchAdapter;
    private PublishSubject<String> mSearchSubject;
    /**
     * Which ViewFlipper child is showing, 0 for the sectioned list and 1 for search results, so
     * showNext and showPrevious run only on a real change.
     */
    private int currentPage = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.act_city_list;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // The refresh layout serves only as a loading indicator driven by UiHelper.setRefreshing;
        // disabling it stops a pull gesture from starting its own refresh.
        mSwipeRefresh.setSwipeableChildren(R.id.mStickyList);
        mSwipeRefresh.setEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mStickyList.setAreHeadersSticky(true);
        mStickyList.setDrawingListUnderStickyHeader(false);

        // The search pipeline exists before any data loads; until initData sets mAdapter, a query
        // yields null and only clears old results.
        setupSearchView();
        orderType = getIntent().getStringExtra("order_type");
        supplier = getIntent().getStringExtra("supplier");
        loadData();
    }

    private void setupSearchView() {
        mSearchSubject = PublishSubject.create();
        // onQueryTextChange feeds this subject; debounce emits a query only after 500 ms pass with
        // no newer one, so typing "sh" quickly filters once, for "sh".
        addSubscriptions(mSearchSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .map(new Func1<String, List<City>>() {
                    @Override
                    public List<City> call(String s) {
                        List<City> searchCity = null;
                        // With nothing loaded the result is null, which the subscriber treats like
                        // no match.
                        if (mAdapter != null && !mAdapter.isEmpty()) {
                            searchCity = new ArrayList<>();
                            for (City c : mAdapter.getItems()) {
                                // Skips the location row by its headerId -1 and matches by prefix
                                // on name, pinyin or jianpin; startsWith is case-sensitive, so the
                                // query must match the stored case.
                                if (-1 != c.headerId && (c.name.startsWith(s) || c.pinyin.startsWith(s) || c.jianpin.startsWith(s))) {
                                    searchCity.add(c);
                                }
                            }
                        }
                        return searchCity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<City>>() {
                    @Override
                    public void call(List<City> searchCity) {
                        // A result that arrives after the query was cleared is dropped, so the
                        // list page restored in onQueryTextChange stays visible.
                        if (TextUtils.isEmpty(mSearchView.getQuery())) {
                            return;
                        }
                        // Old matches are cleared even when the new match list is empty, leaving
                        // the results page blank rather than stale.
                        if (searchAdapter != null) {
                            searchAdapter.clear();
                        }
                        if (!ListUtils.isEmpty(searchCity)) {
                            initSearchData(searchCity);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                        if (searchAdapter != null) {
                            searchAdapter.clear();
                        }
                    }
                }));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        // Iconified by default but expanded at once; clearing focus afterwards keeps the keyboard
        // closed on entry.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint("搜索城市  例如：上海、shanghai");
        mSearchView.clearFocus();//去掉焦点
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query flips back to the list page at once instead of going through the
                // debounced subject.
                if (TextUtils.isEmpty(s)) {
                    if (currentPage != 0) {
                        mViewFlipper.showPrevious();
                        currentPage = 0;
                    }
                } else {
                    mSearchSubject.onNext(s);
                }
                return true;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view leaves the screen; returning false lets the view run its
                // default close handling too.
                onBackPressed();
                return false;
            }
        });
    }

    /**
     * Flips to the results page if needed. The adapter is created once from the first match list
     * and reused later; addAll relies on the subscriber having cleared it first.
     */
    private void initSearchData(List<City> searchCity) {
        if (currentPage != 1) {
            mViewFlipper.showNext();
            currentPage = 1;
        }
        if (searchAdapter == null) {
            searchAdapter = new RecyclerAdapterBase<City>(SupportCityActivity.this, R.layout.item_city_search_result, searchCity) {
                @Override
                protected void bindItem(ItemHolder holder, City data, int position) {
                    holder.getTextView(R.id.tv_result_title).setText(data.name);
                }
            };
            mRecyclerView.setAdapter(searchAdapter);
            // Taps on search results reach onItemClick(View, int).
            searchAdapter.setItemClickListener(this);
        } else {
            searchAdapter.addAll(searchCity);
        }
    }

    /**
     * Shows the loading indicator and runs one of two pipelines; both end in initData on success,
     * a toast when no city is left, or a retry snackbar on error.
     */
    private void loadData() {
        UiHelper.setRefreshing(mSwipeRefresh, true);
        if ("jiudian".equals(orderType)) {
            addSubscriptions(Single
                    .fromCallable(new Callable<List<City>>() {
                        @Override
                        public List<City> call() throws Exception {
                            // With a null supplier this names the file "null_geo".
                            String filename = supplier + "_geo";
                            // Runs on the io thread; an empty result becomes null so onSuccess
                            // shows the no-city toast.
                            List<City> data = GsonUtils.fromJson(FileUtils.readAssetFile(SupportCityActivity.this, filename),
                                    new TypeToken<ArrayList<City>>() {
                                    }.getType());
                            if (ListUtils.isEmpty(data)) {
                                data = null;
                            } else {
                                //排序
                                Collections.sort(data, new SortComparator());
                                //建立index和headerName的之间的关系
                                int section = 0;
                                String headerName = null;
                                // Section numbering example: sorted pinyin beijing, baoding,
                                // chengdu give headerName B, B, C, headerId 1, 1, 2, and sideBars
                                // [定位, B, C]; section 0 is kept for the location row.
                                sideBars = new ArrayList<>();
                                sideBars.add("定位");
                                for (City c : data) {
                                    if (!TextUtils.isEmpty(c.pinyin)) {
                                        // This branch takes the header letter from pinyin, while
                                        // the other branch uses jianpin; a city with empty pinyin
                                        // keeps whatever headerName it already had.
                                        c.headerName = c.pinyin.substring(0, 1).toUpperCase();
                                    }
                                    if (!TextUtils.equals(headerName, c.headerName)) {
                                        section++;
                                        headerName = c.headerName;
                                        sideBars.add(headerName);
                                    }
                                    c.headerId = section;
                                }
                                // A synthetic first row; headerId -1 keeps it out of search
                                // results.
                                City lastCity = new City();
                                lastCity.headerName = "当前位置";
                                lastCity.headerId = -1;
                                BDLocation loc = LocationHelper.getInstance().getLocation();
                                // Uses the last located address when there is one; otherwise id
                                // "-1" marks the row so onItemClick shows a toast instead of
                                // returning it.
                                if (loc != null && !TextUtils.isEmpty(loc.getAddrStr())) {
                                    lastCity.id = "";
                                    lastCity.name = loc.getAddrStr();
                                } else {
                                    lastCity.id = "-1";//定位失败标识
                                    lastCity.name = "定位失败";
                                }
                                // Inserted after numbering, so the section ids of the real cities
                                // are unaffected.
                                data.add(0, lastCity);
                            }
                            return data;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<List<City>>() {
                        @Override
                        public void onSuccess(List<City> cities) {
                            UiHelper.setRefreshing(mSwipeRefresh, false);
                            if (ListUtils.isEmpty(cities)) {
                                UiHelper.showToast("暂无服务城市");
                            } else {
                                initData(cities);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            UiHelper.setRefreshing(mSwipeRefresh, false);
                            loadError("获取城市数据失败");
                            ErrorLogger.log(error, error.getMessage());
                        }
                    }));
        } else {
            addSubscriptions(Observable
                    .fromCallable(new Callable<List<City>>() {
                        @Override
                        public List<City> call() throws Exception {
                            List<City> data = null;
                            try {
                                // Reads a fixed key from the app's DiskLruCache as UTF-8 JSON from
                                // the snapshot's first stream; a missing entry or an IOException
                                // leaves data null, which sends flatMap to the network.
                                DiskLruCache.Snapshot snapshot = AppContext.getDiskLruCache()
                                        .get("45lnphnl6uvqcv2zv79a19ufs");
                                if (snapshot != null) {
                                    BufferedSource bodySource = Okio.buffer(snapshot.getSource(0));
                                    String bodyString = bodySource.readString(CharsetUtils.forName("UTF-8"));
                                    bodySource.close();
                                    snapshot.close();
                                    data = GsonUtils.fromJson(bodyString, new TypeToken<List<City>>() {
                                    }.getType());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return data;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<List<City>, Observable<List<City>>>() {
                        @Override
                        public Observable<List<City>> call(List<City> diskCache) {
                            // A non-empty cached list is used as is; otherwise getCities is
                            // requested and unwrapped to its data field, which may be null or
                            // empty and then ends in the no-city toast.
                            return ListUtils.isEmpty(diskCache) ? ApiClient.getInstance().getCommonApi().getCities()
                                    .map(new Func1<Result<List<City>>, List<City>>() {
                                        @Override
                                        public List<City> call(Result<List<City>> listResult) {
                                            return listResult.data;
                                        }
                                    }) : Observable.just(diskCache);
                        }
                    })
                    .observeOn(Schedulers.computation())
                    .doOnNext(new Action1<List<City>>() {
                        @Override
                        public void call(List<City> cities) {
                            if (!ListUtils.isEmpty(cities)) {
                                Iterator<City> iterator = cities.iterator();
                                while (iterator.hasNext()) {
                                    City c = iterator.next();
                                    // Without a supplier a city stays if its supplier object has
                                    // an orderType key; with one, that value must also be an
                                    // object holding the supplier key. A non-object value makes
                                    // getAsJsonObject throw, which reaches onError. Removal goes
                                    // through the iterator, so the list is changed in place.
                                    if (TextUtils.isEmpty(supplier)) {
                                        if (c.supplier == null || !c.supplier.has(orderType)) {
                                            iterator.remove();
                                        } else {
                                            if (!TextUtils.isEmpty(c.jianpin)) {
                                                c.headerName = c.jianpin.substring(0, 1).toUpperCase();
                                            }
                                        }
                                    } else {
                                        if (c.supplier == null ||
                                                !c.supplier.has(orderType) ||
                                                !c.supplier.get(orderType).getAsJsonObject().has(supplier)) {
                                            iterator.remove();
                                        } else {
                                            if (!TextUtils.isEmpty(c.jianpin)) {
                                                c.headerName = c.jianpin.substring(0, 1).toUpperCase();
                                            }
                                        }
                                    }
                                }
                                // Sorted by pinyin while headers come from jianpin; sections split
                                // wherever adjacent headerName values differ, so each letter forms
                                // one section only if this order keeps equal initials together.
                                Collections.sort(cities, new SortComparator());
                            }
                        }
                    })
                    .doOnNext(new Action1<List<City>>() {
                        @Override
                        public void call(List<City> cities) {
                            // Same section numbering as the asset branch, using the headerName set
                            // above; it runs after the sort so ids rise along the list.
                            if (!ListUtils.isEmpty(cities)) {
                                int section = 0;
                                String headerName = null;
                                sideBars = new ArrayList<>();
                                sideBars.add("定位");
                                for (City c : cities) {
                                    if (!TextUtils.equals(headerName, c.headerName)) {
                                        section++;
                                        headerName = c.headerName;
                                        sideBars.add(headerName);
                                    }
                                    c.headerId = section;
                                }
                                // The object from LocationHelper is modified and becomes the first
                                // row under headerId -1; its id is not set here, so the "-1" check
                                // in onItemClick depends on what getCurrentCity returns.
                                City currentCity = LocationHelper.getCurrentCity();
                                currentCity.headerName = "定位城市";
                                currentCity.headerId = -1;
                                cities.add(0, currentCity);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<City>>() {
                        @Override
                        public void onCompleted() {
                            // onNext has already run by now, so the indicator is hidden after the
                            // list is shown.
                            UiHelper.setRefreshing(mSwipeRefresh, false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            UiHelper.setRefreshing(mSwipeRefresh, false);
                            loadError("获取服务城市失败");
                            ErrorLogger.log(e, e.getMessage());
                        }

                        @Override
                        public void onNext(List<City> cities) {
                            if (ListUtils.isEmpty(cities)) {
                                UiHelper.showToast("暂无服务城市");
                            } else {
                                initData(cities);
                            }
                        }
                    }));
        }
    }

    private void loadError(String errorMsg) {
        // An indefinite snackbar whose action reruns loadData, so a retry rebuilds the list from
        // scratch, including a fresh cache or asset read.
        showSnackbar(toolbar, errorMsg, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void initData(List<City> cities) {
        // A new adapter replaces any earlier one on each successful load, and the search filter
        // reads its items.
        mAdapter = new StickyHeaderGridAdapter<>(this, cities, null, null, orderType, this);
        mStickyList.setAdapter(mAdapter);
        mStickyList.setOnItemClickListener(this);
        SideBar mSideBar = (SideBar) findViewById(R.id.mSideBar);
        TextView mDialog = (TextView) findViewById(R.id.tv_sidebar_dialog);
        // sideBars must come from the same load as cities, or the letters would not line up with
        // the section ids.
        mSideBar.setLetters(mDialog, sideBars.toArray(new String[sideBars.size()]));
        mSideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onTouchingLetterChanged(int s) {
        // The SideBar reports the touched letter's index; since sideBars was built in section
        // order, index s matches headerId s, and index 0 is the location row.
        int position = mAdapter.getPositionForSection(s);
        mStickyList.setSelection(position);
    }

    /**
     * Orders cities by pinyin ignoring case, e.g. "Beijing" sorts before "chengdu".
     */
    private static class SortComparator implements Comparator<City> {

        @Override
        public int compare(City o1, City o2) {
            return o1.pinyin.compareToIgnoreCase(o2.pinyin);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        City city = mAdapter.getItem(position);
        if ("-1".equals(city.id)) {
            UiHelper.showToast("定位失败~");
        } else {
            if ("jiudian".equals(orderType)) {
                Intent data = getIntent();
                data.putExtra("city_id", city.id);
                data.putExtra("city_name", city.name);
                setResult(RESULT_OK, data);
            } else if ("menpiao".equals(orderType)) {
                Intent data = getIntent();
                data.putExtra("province", city.province);
                data.putExtra("city_name", city.name);
                setResult(RESULT_OK, data);
            } else {
                if (city.supplier != null && city.supplier.has(orderType)) {
                    city.supplierJson = city.supplier.get(orderType).toString();
                }
                setResult(RESULT_OK, getIntent().putExtra("_city", city));
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj != null) {
            City city = (City) obj;
            if ("jiudian".equals(orderType)) {
                Intent data = getIntent();
                data.putExtra("city_id", city.id);
                data.putExtra("city_name", city.name);
                setResult(RESULT_OK, data);
            } else if ("menpiao".equals(orderType)) {
                Intent data = getIntent();
                data.putExtra("province", city.province);
                data.putExtra("city_name", city.name);
                setResult(RESULT_OK, data);
            } else {
                if (city.supplier != null && city.supplier.has(orderType)) {
                    city.supplierJson = city.supplier.get(orderType).toString();
                }
                setResult(RESULT_OK, getIntent().putExtra("_city", city));
            }
            finish();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        City city = searchAdapter.getItem(position);
        if ("jiudian".equals(orderType)) {
            Intent data = getIntent();
            data.putExtra("city_id", city.id);
            data.putExtra("city_name", city.name);
            setResult(RESULT_OK, data);
        } else if ("menpiao".equals(orderType)) {
            Intent data = getIntent();
            data.putExtra("province", city.province);
            data.putExtra("city_name", city.name);
            setResult(RESULT_OK, data);
        } else {
            if (city.supplier != null && city.supplier.has(orderType)) {
                city.supplierJson = city.supplier.get(orderType).toString();
            }
            setResult(RESULT_OK, getIntent().putExtra("_city", city));
        }
        finish();
    }
}
