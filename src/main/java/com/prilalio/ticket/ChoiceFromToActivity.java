/*
 * Lets the user pick a departure or arrival city for train ("huoche") or flight ("jipiao") orders
 * and hands the choice back to the caller. initViews reads order_type, builds FromToPresenter and
 * starts it. The presenter then fills a sticky list indexed by letter through showStationCities or
 * showAirportCities. Typing in the search box flips the ViewFlipper to a results page and asks the
 * presenter to filter, and the presenter answers through showStations or showAirports. Each
 * selection path writes the city name, plus the code for airports, into the launching Intent, sets
 * RESULT_OK and finishes.
 */
package com.prilalio.ticket;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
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
import com.prilalio.greendao.Airport;
import com.prilalio.greendao.Station;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.MultiSwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.SearchView;
import prilalio.common.widget.view.SideBar;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 选择出发地/目的地：火车站或机场城市，支持搜索。
 */
public class ChoiceFromToActivity extends SwipeBackActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemClickListener,
        SideBar.OnTouchingLetterChangedListener, ChoiceContract.View2 {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mSearchView)
    SearchView mSearchView;
    @BindView(R.id.mSwipeRefresh_city)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mViewFlipper_city)
    ViewFlipper mViewFlipper;
    @BindView(R.id.mStickyList_city)
    StickyListHeadersListView mStickyList;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    /**
     * Tracks which ViewFlipper child is showing: 0 is the indexed city list and 1 is the search
     * results. The flipper is moved only when this page changes.
     */
    private int currentPage = 0;
    /**
     * Set by showStationCities or showAirportCities. The side bar and the sticky-list click
     * handlers read it, so one of those methods must run first.
     */
    private StickyHeaderGridAdapter sectionAdapter;
    /**
     * Read from the "order_type" extra. For any value other than "huoche" or "jipiao", the click
     * handlers return the Intent unchanged with RESULT_OK.
     */
    private String orderType;
    private ChoiceContract.Presenter presenter;
    /**
     * Created on the first search result of its kind and reused after that. Which of the two
     * adapters is non-null decides how onItemClick(View, int) reads the tapped row.
     */
    private RecyclerAdapterBase<Station> stationAdapter;
    private RecyclerAdapterBase<Airport> airportAdapter;

    /**
     * The presenter can hand itself over through this callback; the cast requires a
     * ChoiceContract.Presenter.
     */
    @Override
    public void onSuccess(Object o) {
        setPresenter((ChoiceContract.Presenter) o);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_support_city;
    }

    @Override
    protected void initViews() {
        setupToolbar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary); //加载刷新动画的颜色方案
        //下拉刷新
        mSwipeRefresh.setEnabled(false);//不允许下拉刷新

        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mStickyList.setAreHeadersSticky(true);
        mStickyList.setDrawingListUnderStickyHeader(false);
        mSearchView.setQueryHint("搜索城市  例如：上海、sh、shanghai");
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves submit to the default handling, because filtering already
            // runs on every text change.
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text goes back to the indexed list without a new query. For
                // example, typing "s" flips to page 1 and filters, "sh" only filters again, and
                // deleting all the text flips back to page 0.
                if (TextUtils.isEmpty(newText)) {
                    if (currentPage != 0) {
                        mViewFlipper.showPrevious();
                        currentPage = 0;
                    }
                } else {
                    if (currentPage != 1) {
                        mViewFlipper.showNext();
                        currentPage = 1;
                    }
                    presenter.filterCities(newText);
                }

                return true;
            }
        });

        orderType = getIntent().getStringExtra("order_type");
        // the presenter hands itself back to this view
        new FromToPresenter(this, orderType);
        // start() uses the field that the presenter's callback set during construction. The
        // constructor must call back before this line, or this line throws NullPointerException.
        presenter.start();
    }

    public void setPresenter(ChoiceContract.Presenter presenter) {
        // checkNotNull rejects a null presenter here, instead of letting it fail later in start or
        // filterCities.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscription(Subscription... s) {
        addSubscriptions(s);
    }

    @Override
    public void showProgress() {
        showProgressDialog("初始化数据...");
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    @Override
    public void onError(String error) {
        // Retry runs presenter.start() again, which reloads the whole list; cancel only closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.warm_tips)
                .setMessage(error)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.start();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void showStationCities(List<Station> header, List<Station> hotCityList, List<Station> sectionList, ArrayList<String> sideBarLetters) {
        SideBar sideBar = (SideBar) findViewById(R.id.mSideBar_city);
        // The side bar gets the presenter's letters as an array and shows the touched letter in
        // the overlay TextView.
        sideBar.setLetters((TextView) findViewById(R.id.tv_sidebar_dialog_city), sideBarLetters.toArray(new String[sideBarLetters.size()]));
        sideBar.setOnTouchingLetterChangedListener(this);
        // Each call builds a new adapter that replaces the old one, for example after a retry.
        sectionAdapter = new StickyHeaderGridAdapter<Station>(this, header, hotCityList, sectionList, orderType, this);
        mStickyList.setAdapter(sectionAdapter);
        mStickyList.setOnItemClickListener(this);
    }

    @Override
    public void showStations(List<Station> stations) {
        // The first search builds the adapter from the given list; later searches clear it and add
        // the new results.
        if (stationAdapter == null) {
            stationAdapter = new RecyclerAdapterBase<Station>(this, R.layout.item_city_search_result, stations) {
                @Override
                protected void bindItem(ItemHolder holder, Station item, int position) {
                    holder.getTextView(R.id.tv_result_title).setText(item.getCity());
                    holder.getTextView(R.id.tv_result_subtitle).setText(item.nameBuilder);
                }
            };
            mSuperRecyclerView.setAdapter(stationAdapter);
            stationAdapter.setItemClickListener(this);
        } else {
            stationAdapter.clear();
            mSuperRecyclerView.showRecycler();
            stationAdapter.addAll(stations);
        }
        // A null or empty result shows "没有结果" in place of the list.
        if (ListUtils.isEmpty(stations)) {
            mSuperRecyclerView.showEmpty(0, "没有结果");
        }
    }

    @Override
    public void showAirportCities(List<Airport> header, List<Airport> hotCityList, List<Airport> sectionList, ArrayList<String> sideBarLetters) {
        SideBar sideBar = (SideBar) findViewById(R.id.mSideBar_city);
        sideBar.setLetters((TextView) findViewById(R.id.tv_sidebar_dialog_city), sideBarLetters.toArray(new String[sideBarLetters.size()]));
        sideBar.setOnTouchingLetterChangedListener(this);
        sectionAdapter = new StickyHeaderGridAdapter<Airport>(this, header, hotCityList, sectionList, orderType, this);
        mStickyList.setAdapter(sectionAdapter);
        mStickyList.setOnItemClickListener(this);
    }

    @Override
    public void showAirports(List<Airport> airports) {
        if (airportAdapter == null) {
            // start empty: the results are added below
            airportAdapter = new RecyclerAdapterBase<Airport>(this, R.layout.item_city_search_result, new ArrayList<Airport>()) {
                @Override
                protected void bindItem(ItemHolder holder, Airport item, int position) {
                    holder.getTextView(R.id.tv_result_title).setText(item.getCity());
                    holder.getTextView(R.id.tv_result_subtitle).setText(item.nameBuilder);
                }
            };
            mSuperRecyclerView.setAdapter(airportAdapter);
            airportAdapter.setItemClickListener(this);
        } else {
            airportAdapter.clear();
        }
        // An empty result shows the empty state. Otherwise the recycler is shown again before it
        // is filled, which undoes an earlier empty state.
        if (ListUtils.isEmpty(airports)) {
            mSuperRecyclerView.showEmpty(0, "没有结果");
        } else {
            mSuperRecyclerView.showRecycler();
            airportAdapter.addAll(airports);
        }
    }

    @Override
    public void onTouchingLetterChanged(int section) {
        // The side bar reports a section index, and the adapter maps it to the list position of
        // that letter's first row.
        int position = sectionAdapter.getPositionForSection(section);
        mStickyList.setSelection(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The launching Intent is reused as the result data, so its original extras also go back
        // to the caller.
        Intent intent = getIntent();
        if ("huoche".equals(orderType)) {
            Station station = (Station) sectionAdapter.getItem(position);
            // A station id of "-1" marks an entry whose location lookup failed. Tapping it shows a
            // toast and keeps the screen open.
            if (TextUtils.equals("-1", station.getId())) {
                UiHelper.showToast("定位失败~");
                return;
            }
            intent.putExtra("choice_from_to_name", station.getCity());
        } else if ("jipiao".equals(orderType)) {
            Airport airport = (Airport) sectionAdapter.getItem(position);
            // Airport ids are compared only when non-null. An id of -1 means the location lookup
            // failed and -2 means the located city has no airport; both show a toast and keep the
            // screen open.
            if (airport.getId() != null && -1L == airport.getId()) {
                UiHelper.showToast("定位失败~");
                return;
            } else if (airport.getId() != null && -2L == airport.getId()) {
                UiHelper.showToast("定位城市暂无机场~");
                return;
            }
            intent.putExtra("choice_from_to_name", airport.getCity());
            intent.putExtra("choice_from_to_code", airport.getCode());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Views clicked inside the sticky adapter carry their Station or Airport as the tag, and
        // orderType decides the cast. A click on an untagged view is ignored.
        Object object = v.getTag();
        if (null != object) {
            Intent intent = getIntent();
            if ("huoche".equals(orderType)) {
                Station station = (Station) object;
                intent.putExtra("choice_from_to_name", station.getCity());
            } else if ("jipiao".equals(orderType)) {
                Airport airport = (Airport) object;
                intent.putExtra("choice_from_to_name", airport.getCity());
                intent.putExtra("choice_from_to_code", airport.getCode());
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        Intent intent = getIntent();
        // Station results are checked first, so airportAdapter is used only when no station search
        // has happened.
        if (stationAdapter != null) {
            intent.putExtra("choice_from_to_name", stationAdapter.getItem(position).getCity());
        } else if (airportAdapter != null) {
            Airport airport = airportAdapter.getItem(position);
            intent.putExtra("choice_from_to_name", airport.getCity());
            intent.putExtra("choice_from_to_code", airport.getCode());
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
