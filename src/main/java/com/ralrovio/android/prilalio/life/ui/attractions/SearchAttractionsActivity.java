/*
 * Lets the user search attractions and open one. afterViews builds the shared request map from
 * intent extras and the current location, sets up the result list and the search box, and, when
 * stored history exists, adds a history list and switches to it. The ViewSwitcher shows results as
 * child 0 and history as child 1. Submitting a query or picking a history entry runs searchFor,
 * which replaces any running request and fills the list or shows an empty or error view. Tapping a
 * result posts it as a sticky event for AttractionsTicketActivity.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.AttractionsAdapter;
import com.ralrovio.android.prilalio.life.adapter.HistoryAdapter;
import com.ralrovio.android.prilalio.life.api.AttractionApi;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.attrations.Attraction;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.recycler.SuperRecyclerView;
import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class SearchAttractionsActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {
    @BindView(R.id.search_view)
    SearchView mSearchView;
    @BindView(R.id.mViewSwitcher)
    ViewSwitcher mViewSwitcher;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.search_history)
    ListView historyList;

    private AttractionsAdapter mAdapter;

    private Subscription subscription;
    private AttractionApi attractionApi;
    /**
     * Capacity eight matches the keys put into the map: prov, city, channel, pageSize,
     * currentPage, lng, lat and queryText.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>(8);
    private HistoryAdapter mHistoryAdapter;
    /**
     * Stored history as one comma-joined string with the newest query first.
     */
    private String attractionHistory;

    @Override
    protected int getLayoutId() {
        return R.layout.act_search;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);


        mSuperRecyclerView.setBackgroundResource(R.drawable.background_white);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mSuperRecyclerView.enable(false);

        Intent intent = getIntent();
        params.put("prov", intent.getStringExtra("province"));
        params.put("city", intent.getStringExtra("city_name"));
        params.put("channel", intent.getStringExtra("supplier"));
        // A page size of 1000 with page 1 fetches the results in one request; no further page is
        // requested here.
        params.put("pageSize", 1000);
        params.put("currentPage", 1);

        // Coordinates are sent only when a location is known; otherwise the lng and lat keys stay
        // absent.
        BDLocation mLocation = LocationService.getInstance().getLocation();
        if (mLocation != null) {
            params.put("lng", mLocation.getLongitude());
            params.put("lat", mLocation.getLatitude());
        }

        mAdapter = new AttractionsAdapter(this);

        mSuperRecyclerView.setAdapter(mAdapter);

        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View v) {
                // Retrying after an error reruns the search with the text still in the box.
                searchFor(mSearchView.getQuery().toString());
            }
        });

        mAdapter.setOnItemClickListener(this);


        setupSearchView();

        attractionHistory = PreferenceUtil.getSearchHistory("menpiao");
        if (!TextUtils.isEmpty(attractionHistory)) {
            // The string is split on commas, so "a,b" gives two entries.
            String[] histories = attractionHistory.split(",");
            if (histories.length > 0) {
                TextView headerView = new TextView(this);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headerView.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                headerView.setMinHeight(getResources().getDimensionPixelOffset(R.dimen.preference_height));
                headerView.setGravity(Gravity.CENTER_VERTICAL);
                headerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_16dp), 0, 0, 0);
                headerView.setText(R.string.history_search);

                // The header takes position 0, so list positions run one past adapter indexes and
                // the footer sits at count + 1.
                historyList.addHeaderView(headerView);
                View footView = LayoutInflater.from(this).inflate(R.layout.lay_suggest_list_foot, null);
                historyList.addFooterView(footView);


                mHistoryAdapter = new HistoryAdapter(this, histories);
                historyList.setAdapter(mHistoryAdapter);

                historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position 0 is the header, the last position the clear-history footer
                        if (position == 0) {
                            return;
                        }
                        // With three entries the footer is at position 4; tapping it returns to
                        // the results child and drops the adapter, the cached string and the
                        // stored history, so saveHistory later writes the next query alone.
                        if (position == mHistoryAdapter.getCount() + 1) {
                            mViewSwitcher.showPrevious();
                            mHistoryAdapter = null;
                            attractionHistory = null;
                            PreferenceUtil.saveSearchHistory("menpiao", null);
                        } else {
                            // Position p maps to adapter index p - 1; passing true submits the
                            // query, which runs onQueryTextSubmit.
                            mSearchView.setQuery(mHistoryAdapter.getItem(position - 1), true);
                        }
                    }
                });

                // With history present, the screen opens on the history child.
                mViewSwitcher.showNext();
            }
        }

        attractionApi = BlmRetrofit.get().create(AttractionApi.class);

    }

    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // The view is iconified by default but expanded at once, and focus is cleared so the field
        // is not focused on entry.
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_attractions_hint));
        mSearchView.clearFocus();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                searchFor(query);
                // The results child must be visible after a search, so the switcher leaves the
                // history child if it is shown.
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    mViewSwitcher.showPrevious();
                }
                saveHistory(query);
                // Returning true marks the submit as handled, so SearchView starts no search
                // intent of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText)) {
                    // Clearing the text empties the results and, when history exists and is not
                    // yet shown, switches to it.
                    if (null != mHistoryAdapter && mViewSwitcher.getDisplayedChild() != 1) {
                        mAdapter.clear();
                        mSuperRecyclerView.showHide();
                        mViewSwitcher.showNext();
                    } else {
                        mAdapter.clear();
                        mSuperRecyclerView.showHide();
                    }
                }
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box closes the whole screen.
                SearchAttractionsActivity.this.onBackPressed();
                return false;
            }
        });
    }

    private void saveHistory(String query) {
        // An existing entry is left as is; a new query is prepended, so history "a,b" with query
        // "c" is stored as "c,a,b".
        if (null != mHistoryAdapter) {
            boolean is_contain = false;
            List<String> list = mHistoryAdapter.getAll();
            for (String aList : list) {
                if (query.equals(aList)) {
                    is_contain = true;
                    break;
                }
            }
            if (!is_contain) {
                PreferenceUtil.saveSearchHistory("menpiao", query + "," + attractionHistory);
            }
        } else {
            PreferenceUtil.saveSearchHistory("menpiao", query);
        }
    }

    private void searchFor(String query) {
        // A running request is cancelled first, so an older response cannot land in the list after
        // the new search starts.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        UIHelper.setRefreshing(mSwipeRefresh, true);
        mAdapter.clear();
        mSuperRecyclerView.showHide();


        // Each search overwrites queryText in the shared map and keeps the other keys.
        params.put("queryText", query);


        subscription = attractionApi.queryScenic(params)
                .map(new Func1<Result<JsonObject>, List<Attraction>>() {
                    @Override
                    public List<Attraction> call(Result<JsonObject> result) {
                        // A non-zero code or missing data maps to null, which onNext treats as an
                        // empty result and shows the no-data view.
                        return result.code == 0 && result.data != null
                                ? GsonUtils.fromArray(result.data.getAsJsonArray("scenicList"), new TypeToken<ArrayList<Attraction>>() {
                        }.getType())
                                : null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Attraction>>() {
                    @Override
                    public void onCompleted() {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        // The error view offers reload, which calls searchFor again through the
                        // reload listener.
                        mSuperRecyclerView.showLoadError(R.mipmap.ic_net_error, NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(List<Attraction> attractions) {
                        if (ListUtils.isEmpty(attractions)) {
                            mSuperRecyclerView.showNoData(R.mipmap.attraction_search_empty, "哎呀，没有找到您想要的景区\n搜搜其他景区吧");
                        } else {
                            mAdapter.addAll(attractions);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the request here stops callbacks from reaching the adapter and map that are
        // cleared and nulled next.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        mAdapter.clear();
        mAdapter = null;
        params.clear();
        params = null;
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh only stops the spinner and sends no request.
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }


    @Override
    public void onItemClick(View view, int position) {
        // A fast second tap is ignored so the ticket screen does not open twice.
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        Attraction a = mAdapter.getItem(position);
        // The supplier from the starting intent is copied onto the attraction before it is posted
        // as sticky for AttractionsTicketActivity to read.
        a.supplier = getIntent().getStringExtra("supplier");
        EventBus.getDefault().postSticky(a);
        start(AttractionsTicketActivity.class);
    }
}
