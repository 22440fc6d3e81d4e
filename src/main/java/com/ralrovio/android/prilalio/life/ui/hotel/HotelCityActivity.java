/*
 * Lets the user pick a city for a hotel search and hands it back to the caller as the activity
 * result. Two tabs each hold a city list; the second is a real HotelCityFragment only when
 * supplier is "qunar". Each fragment reads its list from an asset file on an io thread, sorts it
 * by pinyin, groups it under initial letters and puts a current-location entry first. Text typed
 * into the search view passes through a debounced PublishSubject that filters the selected tab's
 * list and flips a ViewFlipper to a results list. Picking a city from either list writes city_id,
 * city_name and IS_INTERNATIONAL into the launch intent, sets RESULT_OK and finishes.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.CityAdapter;
import com.ralrovio.android.prilalio.life.adapter.TabsAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.location.LocationService;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.ui.base.BaseFragment;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.ResourceUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.widget.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.utils.logger.L;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HotelCityActivity extends SwipeBackActivity implements OnItemClickListener {
  /**
   * Mirrors the ViewFlipper child on screen, 0 for the city tabs and 1 for search results;
   * showNext and showPrevious are called only when this value changes, so the flipper never steps
   * past either child.
   */
  private int currentPage = 0;
  /**
   * Serves as the incoming intent extra that preselects tab 1, as a fragment argument and as the
   * outgoing result extra.
   */
  public static final String IS_INTERNATIONAL = "is_international";//是否是国际城市列表
  private TabsAdapter tabsAdapter;
  private RecyclerAdapter<City> searchAdapter;
  private PublishSubject<String> mSearchSubject;
  private String supplier;

  @BindView(R.id.tabs) TabLayout tabLayout;
  @BindView(R.id.mViewPager) ViewPager viewPager;
  @BindView(R.id.mRecyclerView) RecyclerView mRecyclerView;
  @BindView(R.id.mSearchView) SearchView mSearchView;
  @BindView(R.id.mViewFlipper) ViewFlipper mViewFlipper;

  @Override protected int getLayoutId() {
    return R.layout.act_hotel_city;
  }

  @Override protected void afterViews() {
    Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
    setSupportToolbar(toolbar);
    // The launch intent must carry extras; the supplier string picks the asset files and decides
    // whether tab 1 holds a real list.
    supplier = getIntent().getExtras().getString("supplier");
    tabsAdapter = new TabsAdapter(getSupportFragmentManager());
    Bundle bundle = new Bundle(1);
    bundle.putString("supplier", supplier);
    tabsAdapter.addFragment(HotelCityFragment.newInstance(bundle), "国内城市");
    // Only "qunar" gets an international HotelCityFragment; any other supplier gets an empty
    // placeholder so the second tab still appears, and the page listener below turns the user back
    // from it.
    if (TextUtils.equals(supplier, "qunar")) {
      Bundle extras = new Bundle(2);
      extras.putString("supplier", supplier);
      extras.putBoolean(IS_INTERNATIONAL, true);
      tabsAdapter.addFragment(HotelCityFragment.newInstance(extras), "国际城市");
    } else {
      tabsAdapter.addFragment(new Fragment(), "国际城市");
    }
    viewPager.setAdapter(tabsAdapter);
    tabLayout.setupWithViewPager(viewPager);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
    setupSearchView();
    // This preselection runs before the page listener is registered, so the listener does not
    // redirect it.
    if (getIntent().getBooleanExtra(IS_INTERNATIONAL, false)) {
      viewPager.setCurrentItem(1);
    }
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        // For suppliers other than "qunar", tab 1 is the placeholder, so a notice is shown and the
        // pager slides back to tab 0.
        if (position == 1 && !TextUtils.equals(supplier, "qunar")) {
          new AlertDialog.Builder(HotelCityActivity.this)
              .setTitle(R.string.warm_tips)
              .setMessage("当前供应商尚未提供国际城市酒店服务，敬请期待~")
              .setNegativeButton(R.string.i_know, null)
              .show();
          viewPager.setCurrentItem(0, true);
        }

      }
    });
  }

  private void setupSearchView() {
    mSearchSubject = PublishSubject.create();
    // Only the text that stays unchanged for 500 ms is filtered; typing "sh" and then "sha" within
    // that window filters "sha" alone, after which results are delivered on the main thread.
    mSearchSubject
        .debounce(500, TimeUnit.MILLISECONDS)
        .map(new Func1<String, List<City>>() {
          @Override public List<City> call(String s) {
            // Empty text only drops a pending query; it clears the results.
            if (TextUtils.isEmpty(s)) {
              return null;
            }
            // This cast holds only for qunar or tab 0. For any other supplier, a search while tab
            // 1 is selected reaches the plain Fragment, and the ClassCastException is caught below
            // and clears the current results.
            try {
            List<City> all = ((HotelCityFragment) tabsAdapter.getItem(tabLayout.getSelectedTabPosition())).getAll();
            List<City> list = null;
            // getAll is null until the tab's list has loaded, so a search before that yields null
            // and just clears the results.
            if (!ListUtils.isEmpty(all)) {
              list = new ArrayList<>();
              int size = all.size();
              // index 0 is the current-location entry, skip it
              for (int i = 1; i < size; i++) {
                City city = all.get(i);
                // Matching is a case-sensitive prefix test against name, pinyin or jianpin, so the
                // typed text must match the stored case.
                if (city.name.startsWith(s) || city.pinyin.startsWith(s) || city.jianpin.startsWith(s)) {
                  list.add(city);
                }
              }
            }
            // An empty list, with no matches, is handled like null by the subscriber: results are
            // cleared and the flipper stays on its current page.
            return list;
            } catch (RuntimeException e) {
              L.e(e, e.getMessage());
              return null;
            }
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<City>>() {
          @Override public void call(List<City> list) {
            // Clearing first makes each result set replace the previous one rather than append to
            // it.
            if (searchAdapter != null) {
              searchAdapter.clear();
            }
            if (!ListUtils.isEmpty(list)) {
              initSearchData(list);
            }
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            L.e(throwable, throwable.getMessage());
            if (searchAdapter != null) {
              searchAdapter.clear();
            }
          }
        });
    SearchManager searchManager =
        (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
    mSearchView.setIconifiedByDefault(true);
    // Expanding the search view and then clearing its focus shows the field open without giving it
    // focus.
    mSearchView.setIconified(false);
    mSearchView.setQueryHint("搜索城市  例如：上海、shanghai");
    mSearchView.clearFocus();
    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String query) {
        mSearchView.clearFocus();
        return true;
      }

      @Override public boolean onQueryTextChange(String newText) {
        // Empty text is still sent so that a pending query is replaced and the results cleared;
        // the flipper then returns to the city tabs if results were showing.
        if (TextUtils.isEmpty(newText)) {
          mSearchSubject.onNext(newText);
          if (currentPage != 0) {
            mViewFlipper.showPrevious();
            currentPage = 0;
          }
        } else {
          mSearchSubject.onNext(newText);
        }
        return true;
      }
    });

    mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
      // Closing the search view closes the whole picker; returning false leaves SearchView's own
      // close handling in place.
      @Override public boolean onClose() {
        finish();
        return false;
      }
    });
  }

  private void initSearchData(List<City> list) {
    // The first non-empty result flips to the results page; the adapter is built once from the
    // first batch, and later batches are added after the subscriber has cleared it.
    if (currentPage != 1) {
      mViewFlipper.showNext();
      currentPage = 1;
    }
    if (searchAdapter == null) {
      searchAdapter = new RecyclerAdapter<City>(this, R.layout.item_city_search_result, list) {
        @Override protected void bindData(final RecyclerViewHolder holder, City item, int position) {
          holder.getText(R.id.tv_result_title).setText(item.name);
        }
      };
      mRecyclerView.setAdapter(searchAdapter);
      searchAdapter.setOnItemClickListener(this);
    } else {
      searchAdapter.addAll(list);
    }
  }

  /**
   * The launch intent, with its own extras such as supplier, goes back as the result data;
   * IS_INTERNATIONAL follows the tab selected at the moment of the click.
   */
  @Override public void onItemClick(View view, int position) {
    City city = searchAdapter.getItem(position);
    Intent intent = getIntent();
    intent.putExtra("city_id", city.id);
    intent.putExtra("city_name", city.name);
    intent.putExtra(IS_INTERNATIONAL, tabLayout.getSelectedTabPosition() == 1);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Orders cities by pinyin ignoring case, so "beijing" sorts before "Chongqing"; the letter
   * grouping in the fragment relies on this order.
   */
  private static class SortComparator implements Comparator<City> {
    @Override public int compare(City lhs, City rhs) {
      return lhs.pinyin.compareToIgnoreCase(rhs.pinyin);
    }
  }

  public static class HotelCityFragment extends BaseFragment implements SideBar.OnTouchingLetterChangedListener,
      AdapterView.OnItemClickListener, View.OnClickListener {
    private CityAdapter<City> mAdapter;
    /**
     * Built on the io thread during loading and read in initData on the main thread after
     * onSuccess, so initData must not run before loading has succeeded.
     */
    private ArrayList<String> sideBars;
    @BindView(R.id.mStickyList) StickyListHeadersListView mStickyList;
    @BindView(R.id.tv_sidebar_dialog) TextView tvDialog;
    @BindView(R.id.mSideBar) SideBar mSideBar;

    public HotelCityFragment() {
    }

    @Override protected int getLayoutId() {
      return R.layout.fm_hotel_city;
    }

    /**
     * The arguments must contain "supplier"; IS_INTERNATIONAL is optional and defaults to false.
     */
    public static HotelCityFragment newInstance(Bundle bundle) {
      HotelCityFragment hotelCityFragment = new HotelCityFragment();
      hotelCityFragment.setArguments(bundle);
      return hotelCityFragment;
    }

    @Override protected void afterViews() {
      addSubscriptions(Single.fromCallable(new Callable<List<City>>() {
        @Override public List<City> call() throws Exception {
          // Builds the asset path: supplier "qunar" gives "hotel/qunar_guoji" for the
          // international list and "hotel/qunar_geo" for the domestic one.
          String param = "hotel/" + getArguments().getString("supplier");
          if (getArguments().getBoolean(IS_INTERNATIONAL, false)) {
            param += "_guoji";
          } else {
            param += "_geo";
          }
          ArrayList<City> cityList = GsonUtils.fromArray(ResourceUtils.readFileFromAssets(AppContext.getInstance(), param)
              , new TypeToken<ArrayList<City>>() {
              }.getType());
          // A missing or empty list becomes null, which onSuccess reports with a toast.
          if (ListUtils.isEmpty(cityList)) {
            cityList = null;
          } else {
            Collections.sort(cityList, new SortComparator());
            // The first sidebar label stands for the location entry at the top of the list.
            sideBars = new ArrayList<>();
            sideBars.add("定位");
            // headerId grows each time the first letter changes: pinyins "anqing", "anshan",
            // "baoding" get ids 1, 1, 2 and add "A" and "B" to sideBars, so sidebar index k
            // matches headerId k for every k from 1 up.
            int headerId = 0;
            String headerName = null;
            for (City city : cityList) {
              // A city with an empty pinyin keeps whatever headerName it was loaded with.
              if (!TextUtils.isEmpty(city.pinyin)) {
                city.headerName = city.pinyin.substring(0, 1)
                    .toUpperCase();
              }
              if (!TextUtils.equals(headerName, city.headerName)) {
                headerId++;
                headerName = city.headerName;
                sideBars.add(headerName);
              }
              city.headerId = headerId;
            }
            // Inserted at index 0 after grouping with headerId -1, so it sits under its own header
            // ahead of every letter group; the search filter skips it by starting at index 1.
            City location = new City();
            location.headerName = "当前位置";
            location.headerId = -1;
            BDLocation bdLocation = LocationService.getInstance()
                .getLocation();
            // With no location or no address, the entry gets id "-1", which onItemClick refuses;
            // otherwise it gets an empty id and the address as its name.
            if (bdLocation == null || TextUtils.isEmpty(bdLocation.getAddrStr())) {
              location.id = "-1";
              location.name = "定位失败";
            } else {
              location.id = "";
              location.name = bdLocation.getAddrStr();
            }
            cityList.add(0, location);
          }
          return cityList;
        }
      }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SingleSubscriber<List<City>>() {
            @Override public void onSuccess(List<City> value) {
              // initData runs only for a non-empty list, so sideBars has been built by the time it
              // is used.
              if (ListUtils.isEmpty(value)) {
                UIHelper.showToast("获取城市失败~");
              } else {
                initData(value);
              }
            }

            @Override public void onError(Throwable error) {
              // A load error is only logged; the list stays empty and no toast is shown.
              L.e(error, error.getMessage());
            }
          }));
    }

    public void initData(List<City> cityList) {
      mStickyList.setAreHeadersSticky(true);
      mStickyList.setDrawingListUnderStickyHeader(false);
      mAdapter = new CityAdapter<>(getContext(), cityList, null, null, null, this);
      mStickyList.setAdapter(mAdapter);
      mStickyList.setOnItemClickListener(this);
      mSideBar.setTextView(tvDialog, sideBars.toArray(new String[sideBars.size()]));
      mSideBar.setOnTouchingLetterChangedListener(this);
    }

    /**
     * Returns null until initData has run; the activity's search treats that as no results.
     */
    public List<City> getAll() {
      return mAdapter == null ? null : mAdapter.getAll();
    }

    @Override public void onTouchingLetterChanged(int letterIndex) {
      // The adapter turns the sidebar index into a list position, and the list jumps to it.
      int position = mAdapter.getPositionForSection(letterIndex);
      mStickyList.setSelection(position);
    }

    @Override public void onClick(View v) {

    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      City city = mAdapter.getItem(position);
      // The id "-1" marks the failed location entry; choosing it only shows a toast and keeps the
      // picker open, while any other entry, including a located address with an empty id, is
      // returned.
      if ("-1".equals(city.id)) {
        UIHelper.showToast("定位失败~");
      } else {
        Intent intent = getActivity().getIntent();
        intent.putExtra("city_id", city.id);
        intent.putExtra("city_name", city.name);
        // Taken from the fragment's arguments rather than the selected tab, so it is true only for
        // the qunar international list.
        intent.putExtra(IS_INTERNATIONAL, getArguments().getBoolean(IS_INTERNATIONAL, false));
        getActivity().setResult(RESULT_OK, intent);
        getActivity().finish();
      }
    }
  }
}
