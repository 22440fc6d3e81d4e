/*
 * Searches cinemas by keyword, optionally for one movie, and keeps a comma-joined search history
 * in preferences. A ViewSwitcher holds the results as child 0 and the history list as child 1:
 * history is shown on open when any is stored, submitting a query switches to results, and
 * emptying the query switches back. searchFor cancels any running request, queries the movie API
 * with the current location and fills the cinema adapter. Tapping a cinema opens its movie screen
 * when it has plans or no movie was given.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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

import com.baidu.location.BDLocation;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.CinemaAdapter;
import com.ralrovio.android.prilalio.life.adapter.HistoryAdapter;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.MovieApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.movie.Cinema;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;

import java.util.List;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.recycler.SuperRecyclerView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 电影院搜索
 */
public class SearchCinemaActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    /**
     * Intent and bundle key for the movie id; when it is empty every search result can be opened
     * in onItemClick.
     */
    public static final String MOVIE_ID = "_movie_id";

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

    private String movieId, cityId, supplier, movieDate;

    private CinemaAdapter mAdapter;

    private Subscription subscription;

    private String cinemaHistory;

    private HistoryAdapter mHistoryAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_search;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportToolbar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);

        Intent intent = getIntent();
        movieId = intent.getStringExtra(MOVIE_ID);
        cityId = intent.getStringExtra("city_id");
        supplier = intent.getStringExtra("supplier");
        movieDate = intent.getStringExtra("_movie_date");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mSuperRecyclerView.setLayoutManager(layoutManager);
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        mSuperRecyclerView.enable(false);
        // The second argument is true only when a movie id was passed in.
        mAdapter = new CinemaAdapter(this, !TextUtils.isEmpty(movieId));
        mSuperRecyclerView.setAdapter(mAdapter);
        // Reload repeats the search with whatever text the search view currently holds.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View recyclerView) {
                searchFor(mSearchView.getQuery().toString());
            }
        });
        mAdapter.setOnItemClickListener(this);

        setupSearchView();

        cinemaHistory = PreferenceUtil.getSearchHistory("dianying");
        // History is one comma-joined string, newest first; "a,b" splits into two entries, while a
        // value made only of commas splits into none, which the length check catches.
        if (!TextUtils.isEmpty(cinemaHistory)) {
            String[] history = cinemaHistory.split(",");
            if (history.length > 0) {
                TextView headerView = new TextView(this);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headerView.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                headerView.setMinHeight(getResources().getDimensionPixelOffset(R.dimen.preference_height));
                headerView.setGravity(Gravity.CENTER_VERTICAL);
                headerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_16dp), 0, 0, 0);
                headerView.setText(R.string.history_search);
                historyList.addHeaderView(headerView);

                View footView = LayoutInflater.from(this).inflate(R.layout.lay_suggest_list_foot, null);
                historyList.addFooterView(footView);

                mHistoryAdapter = new HistoryAdapter(this, history);
                historyList.setAdapter(mHistoryAdapter);
                historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // With one header the positions shift by one: for three entries, position
                        // 0 is the header, 1 to 3 are entries and 4 is the footer, so items are
                        // read at position - 1.
                        if (position == 0) {
                            // header view
                            return;
                        }

                        // footer view clears the history
                        if (position == mHistoryAdapter.getCount() + 1) {
                            // Clearing switches back to the results child and nulls the adapter
                            // and cached string, so onQueryTextChange stops showing history and
                            // saveHistory starts over with a single entry.
                            mViewSwitcher.showPrevious();
                            mHistoryAdapter = null;
                            cinemaHistory = null;
                            PreferenceUtil.saveSearchHistory("dianying", null);
                            return;
                        }
                        mSearchView.setQuery(mHistoryAdapter.getItem(position - 1), true);
                    }
                });
                // Stored history is shown first, in place of the empty results.
                mViewSwitcher.showNext();
            }
        }
    }

    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        // Expands the search view right away instead of leaving it collapsed to an icon.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_cinema_hint));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                searchFor(query);
                // Switches to the results child if the history list is showing.
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    mViewSwitcher.showPrevious();
                }
                saveHistory(query);
                // Returning true marks the submit as handled, so the search view does not also
                // fire its own search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // An emptied query clears the results and, when history exists, brings the history
                // list into view; returning false leaves any further handling to the search view.
                if (TextUtils.isEmpty(query)) {
                    if (mHistoryAdapter != null) {
                        if (mViewSwitcher.getDisplayedChild() != 1) {
                            mAdapter.clear();
                            mSuperRecyclerView.showHide();
                            mViewSwitcher.showNext();
                        } else {
                            mAdapter.clear();
                            mSuperRecyclerView.showHide();
                        }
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
                // Closing the search view leaves the screen.
                onBackPressed();
                return false;
            }
        });
    }

    private void saveHistory(String query) {
        // Prepends the query unless the loaded history already holds it: with stored "a,b",
        // submitting "c" saves "c,a,b", while submitting "a" saves nothing.
        if (mHistoryAdapter != null) {
            boolean isContain = false;
            for (String item : mHistoryAdapter.getAll()) {
                if (query.equals(item)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                cinemaHistory = query + "," + cinemaHistory;
                PreferenceUtil.saveSearchHistory("dianying", cinemaHistory);
            }
        } else {
            // With no loaded history the query is stored alone, which also avoids joining onto the
            // null string left after clearing.
            PreferenceUtil.saveSearchHistory("dianying", query);
        }
    }

    private void searchFor(String query) {
        // The previous request is cancelled first so its late results cannot be added after the
        // new query's.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        UIHelper.setRefreshing(mSwipeRefresh, true);
        // Old results are removed so the list never mixes results from two queries.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
        } else {
            mAdapter.clear();
        }

        // Without a known location, latitude and longitude fall back to 0.
        BDLocation location = LocationService.getInstance().getLocation();
        // Results are delivered on the main thread because every callback updates the spinner, the
        // adapter or the recycler view's state.
        subscription = BlmRetrofit.get().create(MovieApi.class)
                .queryCinema(supplier, cityId, null, location == null ? 0d : location.getLatitude()
                        , location == null ? 0d : location.getLongitude(), movieId, query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<List<Cinema>>>() {
                    @Override
                    public void onCompleted() {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors stop the spinner and show the parsed message in the recycler
                        // view's error state, whose reload listener repeats the search.
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        mSuperRecyclerView.showLoadError(R.mipmap.ic_net_error, NetworkFactory.parseErrorMessage(e));
                    }

                    @Override
                    public void onNext(Result<List<Cinema>> result) {
                        // An empty data list shows the no-data message; otherwise results are
                        // appended to the adapter that searchFor emptied.
                        if (ListUtils.isEmpty(result.data)) {
                            mSuperRecyclerView.showNoData(0, "抱歉，该城市暂未搜到电影院\n小觅会努力哒~");
                        } else {
                            mAdapter.addAll(result.data);

                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // Unsubscribing keeps a pending response from touching views after the activity is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        mAdapter.clear();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh does not query again; the spinner is simply turned off.
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onItemClick(View view, int position) {
        Cinema cinema = mAdapter.getItem(position);
        // A cinema opens when it has plans or when no movie id was given; otherwise a toast says
        // it has no showings of the movie.
        if (cinema.hasPlans || TextUtils.isEmpty(movieId)) {
            Bundle bundle = new Bundle(4);
            // The chosen cinema, the movie id, the supplier and the date received at launch are
            // forwarded to the next screen.
            bundle.putParcelable("_cinema", mAdapter.getItem(position));
            bundle.putString(MOVIE_ID, movieId);
            bundle.putString("supplier", supplier);
            bundle.putString("_movie_date", movieDate);
            start(CinemaMovieActivity.class, bundle);
        } else {
            UIHelper.centerToast("该影院暂无此影片排片场次~");
        }
    }
}
