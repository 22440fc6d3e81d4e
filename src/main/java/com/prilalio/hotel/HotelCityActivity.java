/*
 * Lets the user pick a hotel city and returns it to the caller through setResult. The pager holds
 * a domestic city tab and an international one, which gets a real city list only for the "qunar"
 * supplier. Each HotelCityFragment loads its list from a supplier-named asset, sorts and groups it
 * by pinyin initial, and puts a location entry first. Typed text goes through a debounced subject
 * that filters the selected tab's list. A ViewFlipper switches between the tabs and the results.
 * Picking a city in a tab or in the results writes city_id, city_name and is_international into
 * the starting Intent and finishes the activity.
 */
package com.prilalio.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.StickyHeaderGridAdapter;
import prilalio.common.adapter.FragmentListPagerAdapter;
import prilalio.common.app.BaseApplication;
import prilalio.common.fragment.BaseFragment;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import prilalio.common.util.FileUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.view.SearchView;
import prilalio.common.widget.view.SideBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Needs a "supplier" extra; getExtras() is dereferenced in initView, so starting without extras
 * throws.
 */
public class HotelCityActivity extends SwipeBackActivity implements ItemClickListener {

    TabLayout tabLayout;
    ViewPager mViewPager;
    SearchView mSearchView;
    ViewFlipper mViewFlipper;
    RecyclerView mRecyclerView;
    private RecyclerAdapterBase<City> searchAdapter;
    private FragmentListPagerAdapter pagerAdapter;
    private PublishSubject<String> querySubject;
    /**
     * Mirrors which ViewFlipper child is showing, 0 for the tab pager and 1 for the search
     * results. showNext and showPrevious are only called when this changes, so the flipper and
     * this field stay in step.
     */
    private int currentPage = 0;
    private String supplier;

    @Override protected int getLayoutId() {
        return R.layout.act_hotel_city;
    }

    @Override protected void initView() {
        final Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mSearchView = (SearchView) findViewById(R.id.mSearchView);
        mViewFlipper = (ViewFlipper) findViewById(R.id.mViewFlipper);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);

        // The supplier picks the asset files the fragments read and whether the second tab is a
        // real city list.
        supplier = getIntent().getExtras().getString("supplier");
        pagerAdapter = new FragmentListPagerAdapter(this.getSupportFragmentManager());
        Bundle bundle = new Bundle(1);
        bundle.putString("supplier", supplier);
        pagerAdapter.addFragment(HotelCityFragment.newInstance(bundle), "国内城市");
        // Only "qunar" gets an international HotelCityFragment. Any other supplier gets an empty
        // Fragment, so the tab still exists and the page listener below can bounce the user back.
        if (TextUtils.equals(supplier, "qunar")) {
            Bundle bundle2 = new Bundle(2);
            bundle2.putString("supplier", supplier);
            bundle2.putBoolean("is_international", true);
            pagerAdapter.addFragment(HotelCityFragment.newInstance(bundle2), "国际城市");
        } else {
            pagerAdapter.addFragment(new Fragment(), "国际城市");
        }

        mViewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        setupSearch();
        // Runs before the page listener is added, so opening straight on tab 1 for a supplier
        // other than "qunar" shows the empty page without the warning dialog.
        if (getIntent().getBooleanExtra("is_international", false)) {
            mViewPager.setCurrentItem(1);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(final int position) {
                // Tab 1 is blocked for suppliers other than "qunar": a dialog is shown and the
                // pager scrolls back to tab 0.
                if (position == 1 && !TextUtils.equals(supplier, "qunar")) {
                    new AlertDialog.Builder(HotelCityActivity.this).setTitle(R.string.warm_tips)
                            .setMessage("当前供应商尚未提供国际城市酒店服务，敬请期待~")
                            .setNegativeButton(R.string.i_know, null)
                            .show();
                    mViewPager.setCurrentItem(0, true);
                }
            }
        });
    }

    private void setupSearch() {
        // Each text change is pushed into this subject. The chain below debounces, filters off the
        // main thread and renders on it.
        querySubject = PublishSubject.create();
        // Only text left unchanged for 500 ms is searched. Typing "sh" then "sha" quickly searches
        // just "sha". Debounce emits on a computation scheduler, so the map runs off the main
        // thread.
        querySubject.debounce(500L, TimeUnit.MILLISECONDS)
                .map(new Func1<String, List<City>>() {
                    @Override public List<City> call(final String filter) {
                        // Empty text only drops a pending query; it clears the results.
                        if (TextUtils.isEmpty(filter)) {
                            return null;
                        }
                        try {
                            // The search runs against the tab selected when the debounced query
                            // fires. On the second tab of a supplier other than "qunar" the
                            // fragment is a plain Fragment, so this cast would throw and the catch
                            // below returns null, which clears the results.
                            final HotelCityFragment fragment =
                                    (HotelCityFragment) pagerAdapter.getFragment(tabLayout.getSelectedTabPosition());
                            final List<City> cities = fragment.getCities();
                            if (!ListUtils.isEmpty(cities)) {
                                final List<City> searchResults = new ArrayList<>();
                                final int size = cities.size();
                                //skip index 0, it is the 当前位置
                                for (int i = 1; i < size; i++) {
                                    final City city = cities.get(i);
                                    // Matching is a case-sensitive prefix test on the name, pinyin
                                    // or jianpin. For example, "sh" matches a pinyin of
                                    // "shanghai", but "Sh" does not. A city with a null pinyin or
                                    // jianpin would throw here, and the catch below then returns
                                    // null.
                                    if (city.name.startsWith(filter) ||
                                            city.pinyin.startsWith(filter) ||
                                            city.jianpin.startsWith(filter)) {
                                        searchResults.add(city);
                                    }
                                }
                                // An empty list means no match. handleResults then only clears the
                                // adapter and leaves the flipper on whatever page it shows.
                                return searchResults;
                            }
                        } catch (RuntimeException e) {
                            ErrorLogger.log(e, e.getMessage());
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<City>>() {
                    @Override public void call(final List<City> cities) {
                        handleResults(cities);
                    }

                    // Clears the previous results first, so each emission replaces the results
                    // instead of adding to them. A null or empty list leaves the adapter empty.
                    private void handleResults(final List<City> cityList) {
                        if (searchAdapter != null) {
                            searchAdapter.clear();
                        }
                        if (!ListUtils.isEmpty(cityList)) {
                            showSearchResults(cityList);
                        }
                    }
                }, new Action1<Throwable>() {
                    // After onError the subscription has ended, so text typed later produces no
                    // more results.
                    @Override public void call(final Throwable throwable) {
                        ErrorLogger.log(throwable, throwable.getMessage());
                        if (searchAdapter != null) {
                            searchAdapter.clear();
                        }
                    }
                });

        mSearchView.setQueryHint("搜索城市  例如：上海、shanghai");
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(final String query) {
                mSearchView.clearFocus();
                return true;
            }

            @Override public boolean onQueryTextChange(final String newText) {
                // An empty query returns the flipper to the tab pager at once. The empty string
                // still goes through the debounce and, after 500 ms, clears the results.
                if (TextUtils.isEmpty(newText)) {
                    querySubject.onNext(newText);
                    if (currentPage != 0) {
                        mViewFlipper.showPrevious();
                        currentPage = 0;
                    }
                } else {
                    // Clearing the box switches back to the tabs at once instead of waiting for
                    // the debounce; the empty text pushed above drops any pending query.
                    querySubject.onNext(newText);
                }
                return true;
            }
        });
    }

    /**
     * The adapter is created once, on the first non-empty result. Later results are added with
     * addAll after handleResults has cleared the earlier ones.
     */
    private void showSearchResults(final List<City> results) {
        if (currentPage != 1) {
            mViewFlipper.showNext();
            currentPage = 1;
        }
        if (searchAdapter == null) {
            searchAdapter = new RecyclerAdapterBase<City>(
                    this, R.layout.item_city_search_result, results) {
                @Override protected void bindItem(
                        final ItemHolder holder, final City data, final int position) {
                    holder.getTextView(R.id.tv_result_title).setText(data.name);
                }
            };
            mRecyclerView.setAdapter(searchAdapter);
            searchAdapter.setItemClickListener(this);
        } else {
            searchAdapter.addAll(results);
        }
    }

    @Override public void onItemClick(final View view, final int index) {
        // The index is into the search results, whose adapter is set on mRecyclerView the first
        // time results are shown.
        final City city = searchAdapter.getItem(index);

        // The result goes back in the Intent that started this activity, so its original extras,
        // such as "supplier", come back along with city_id, city_name and the searched tab.
        final Intent intent = getIntent();
        intent.putExtra("city_id", city.id);
        intent.putExtra("city_name", city.name);
        // Records which tab was selected at click time, not which tab's list produced the results.
        intent.putExtra("is_international", tabLayout.getSelectedTabPosition() == 1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * One tab's city list. It shows a sticky-header list with a side bar of section letters and
     * loads its cities from an asset named by its "supplier" and "is_international" arguments.
     */
    public static class HotelCityFragment extends BaseFragment implements View.OnClickListener,
            AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {

        @BindView(R.id.mStickyList) StickyListHeadersListView mStickyList;
        @BindView(R.id.tv_sidebar_dialog) TextView tvDialog;
        @BindView(R.id.mSideBar) SideBar mSideBar;
        private StickyHeaderGridAdapter<City> cityAdapter;
        private ArrayList<String> sectionHeaders;

        public static HotelCityFragment newInstance(final Bundle bundle) {
            final HotelCityFragment fragment = new HotelCityFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override protected int getLayoutId() {
            return R.layout.fm_hotel_city;
        }

        @Override protected void initView() {

            // Reading and parsing the asset runs on the io scheduler, and the list is filled on
            // the main thread. The subscription is passed to addSubscription from BaseFragment.
            addSubscription(Single.fromCallable(new Callable<List<City>>() {
                @Override public List<City> call() throws Exception {
                    return loadCities();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<List<City>>() {
                        @Override public void onSuccess(final List<City> cities) {
                            onCitiesLoaded(cities);
                        }

                        public void onCitiesLoaded(final List<City> cities) {
                            // A missing asset parses to null or an empty list, and only a toast is
                            // shown. cityAdapter then stays null, so getCities returns null.
                            if (ListUtils.isEmpty(cities)) {
                                UiHelper.showToast("获取城市失败~");
                            } else {
                                populateList(cities);
                            }
                        }

                        @Override public void onError(final Throwable throwable) {
                            ErrorLogger.log(throwable, throwable.getMessage());
                        }
                    }));
        }

        /**
         * Builds the list in this order: sort by pinyin, assign section headers, then insert the
         * location entry at index 0. Also sets sectionHeaders, which populateList reads, so
         * populateList must run after this on the same fragment. For a domestic list the file name
         * is the supplier plus "_geo", for example "qunar_geo".
         */
        public List<City> loadCities() throws Exception {
            // Asset name is the supplier plus a suffix, e.g. "qunar_guoji" for qunar's international
            // list, as the module's other screens read it.
            String fileName = getArguments().getString("supplier");
            if (getArguments().getBoolean("is_international", false)) {
                fileName += "_guoji";
            } else {
                fileName += "_geo";
            }

            String str = FileUtils.readFile(BaseApplication.getInstance(), fileName);
            ArrayList<City> cities = (ArrayList<City>) GsonUtils.fromJson(str, new TypeToken<ArrayList<City>>() {
            }.getType());

            if (!ListUtils.isEmpty(cities)) {

                // Sorting first makes cities with the same initial contiguous, so each letter gets
                // one header id.
                Collections.sort(cities, new CityPinyinComparator());
                String header = null;
                sectionHeaders = new ArrayList<>();
                sectionHeaders.add("定位");
                // Header ids start at 1 for the first letter, leaving 0 for the fixed first entry
                // of sectionHeaders. For example, pinyins "baoding", "beijing" and "changsha" get
                // headerId 1, 1 and 2, and sectionHeaders becomes the fixed entry, "B", "C", so a
                // letter's index there equals its headerId.
                int headerId = 0;
                for (City city : cities) {
                    // A city with an empty pinyin keeps whatever headerName it already has. If
                    // that differs from the previous city's, it still opens a new section.
                    if (!TextUtils.isEmpty(city.pinyin)) {
                        city.headerName = city.pinyin.substring(0, 1).toUpperCase();
                    }

                    if (!TextUtils.equals(header, city.headerName)) {
                        headerId += 1;
                        header = city.headerName;
                        sectionHeaders.add(header);
                    }
                    city.headerId = headerId;
                }

                // This pseudo-city sits at index 0 with headerId -1, apart from every letter
                // section. The search loop skips it by starting at index 1.
                City dingweiCity = new City();
                dingweiCity.headerName = "当前位置";
                dingweiCity.headerId = -1;
                final BDLocation location = LocationHelper.getInstance().getLocation();
                // A usable address gets id "" and is selectable. A missing location gets id "-1",
                // which onItemClick refuses.
                if (location != null && !TextUtils.isEmpty(location.getAddrStr())) {
                    dingweiCity.id = "";
                    dingweiCity.name = location.getAddrStr();
                } else {
                    dingweiCity.id = "-1";
                    dingweiCity.name = "定位失败";
                }
                cities.add(0, dingweiCity);
            }

            return cities;
        }

        /**
         * Reads sectionHeaders from loadCities. The side bar gets one entry per section, and its
         * touches are mapped through the adapter's section positions.
         */
        public void populateList(final List<City> cities) {
            mStickyList.setAreHeadersSticky(true);
            mStickyList.setDrawingListUnderStickyHeader(false);
            cityAdapter = new StickyHeaderGridAdapter<>(
                    getContext(), cities, null, null, null, this
            );

            mStickyList.setAdapter(cityAdapter);
            mStickyList.setOnItemClickListener(this);

            String[] headers = new String[sectionHeaders.size()];
            mSideBar.setup(tvDialog, sectionHeaders.toArray(headers));
            mSideBar.setOnTouchingLetterChangedListener(this);
        }

        public List<City> getCities() {
            // Null until the load has finished, which the activity's search treats as no results.
            return cityAdapter == null ? null : cityAdapter.getItems();
        }

        @Override public void onTouchingLetterChanged(final int position) {
            // The side bar reports a section index, and the adapter turns it into the list
            // position to scroll to.
            final int selectionPos = cityAdapter.getPositionForSection(position);
            mStickyList.setSelection(selectionPos);
        }

        @Override public void onClick(final View v) {
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                final long id) {

            final City city = cityAdapter.getItem(position);
            // "-1" marks the failed-location entry created in loadCities, so choosing it only
            // shows a toast.
            if ("-1".equals(city.id)) {
                UiHelper.showToast("定位失败~");
            } else {
                // Like the activity's result, this writes into the starting Intent, so the caller
                // gets its own extras back as well. is_international comes from this fragment's
                // arguments.
                final Intent intent = getActivity().getIntent();
                intent.putExtra("city_id", city.id);
                intent.putExtra("city_name", city.name);
                intent.putExtra("is_international", getArguments().getBoolean("is_international", false));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }

    /**
     * Raw Comparator that casts both arguments to City and orders them by pinyin, ignoring case. A
     * null pinyin on the left-hand city throws.
     */
    private static class CityPinyinComparator implements Comparator {
        @Override public int compare(final Object o1, final Object o2) {
            return comparePinyin((City) o1, (City) o2);
        }

        public int comparePinyin(final City lhs, final City rhs) {
            return lhs.pinyin.compareToIgnoreCase(rhs.pinyin);
        }
    }
}
