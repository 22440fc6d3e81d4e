/*
 * Searches ticketed activities by keyword within one city and remembers past queries. A
 * ViewSwitcher flips between the results list (child 0) and a history list (child 1). The history
 * list is shown while saved history exists and the query is empty. Submitting a query runs one
 * request for up to 100 matches, cancelling any earlier request, and stores the query at the front
 * of a comma-separated history string in preferences. Tapping a result attaches the city name,
 * posts the model as a sticky EventBus event and opens the detail activity.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.app.SearchManager;
import android.content.Context;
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

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.HistoryAdapter;
import com.ralrovio.android.prilalio.life.adapter.PiaowuActivityAdapter;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuModel;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.List;

import org.calbenor.recycler.SuperRecyclerView;
import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SearchTicketActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener
        , OnItemClickListener {
    @BindView(R.id.search_view) SearchView mSearchView;
    @BindView(R.id.mViewSwitcher) ViewSwitcher mViewSwitcher;
    @BindView(R.id.mSwipeRefresh) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView) SuperRecyclerView mSuperRecyclerView;
    @BindView(R.id.search_history) ListView historyList;
    private Subscription subscription;

    private PiaowuActivityAdapter mAdapter;
    /**
     * Replaced in afterViews by intent extras, which are null when the extras are absent.
     */
    private String cityId = "";
    private String cityName = "";
    /**
     * Comma-separated history as read at startup; saveHistory prepends new queries to this string.
     */
    private String mHistory;
    /**
     * Null when no history was loaded or after it has been cleared; the branches below use this
     * null to tell whether a history list exists.
     */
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
        cityId = getIntent().getStringExtra("city_id");
        cityName = getIntent().getStringExtra("city_name");

        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.enable(false);
        mAdapter = new PiaowuActivityAdapter(this);
        mSuperRecyclerView.setAdapter(mAdapter);
        // Retrying from the error view reruns the search with whatever text is in the box at that
        // moment.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View view) {
                searchFor(mSearchView.getQuery().toString());
            }
        });
        mAdapter.setOnItemClickListener(this);
        setupSearchView();
        mHistory = PreferenceUtil.getSearchHistory("piaowu");
        if (!TextUtils.isEmpty(mHistory)) {
            // Entries are split on commas, so a query containing a comma is stored and shown as
            // separate entries.
            String[] history = mHistory.split(",");
            if (history.length > 0) {
                TextView headerView = new TextView(this);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headerView.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                headerView.setMinHeight(getResources().getDimensionPixelOffset(R.dimen.preference_height));
                headerView.setGravity(Gravity.CENTER_VERTICAL);
                headerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_16dp), 0, 0, 0);
                headerView.setText(R.string.history_search);
                // The header takes ListView position 0 and the footer takes the position after the
                // last entry, which the click handler below relies on.
                historyList.addHeaderView(headerView);
                View footView = LayoutInflater.from(this).inflate(R.layout.lay_suggest_list_foot, null);
                historyList.addFooterView(footView);
                mHistoryAdapter = new HistoryAdapter(SearchTicketActivity.this, history);
                historyList.setAdapter(mHistoryAdapter);
                historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the header. With 3 entries, positions 1–3 map to items
                        // 0–2, and position 4 is the footer, which clears all history and flips
                        // back to the results view.
                        if (position == 0)
                            return;
                        if (position == mHistoryAdapter.getCount() + 1) {
                            mViewSwitcher.showPrevious();
                            mHistoryAdapter = null;
                            mHistory = null;
                            PreferenceUtil.saveSearchHistory("piaowu", null);
                        } else {
                            mSearchView.setQuery(mHistoryAdapter.getItem(position - 1), true);
                        }
                    }
                });
                // Opens on the history list whenever there is history to show.
                mViewSwitcher.showNext();
            }
        }
    }

    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        // Iconified by default but expanded here so the box opens ready for input; clearFocus then
        // drops the initial focus.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint("搜索明星、演唱会、场馆");
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                mSearchView.clearFocus();
                searchFor(s);
                //搜索的时候显示content的view
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    mViewSwitcher.showPrevious();
                }
                // History is saved after the request starts, so the query is stored even if the
                // search fails.
                saveHistory(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (TextUtils.isEmpty(s)) {
                    // Clearing the text empties the results, and switches to the history list only
                    // when one exists and is not already shown.
                    if (mHistoryAdapter != null && mViewSwitcher.getDisplayedChild() != 1) {
                        mAdapter.clear();
                        mSuperRecyclerView.showHide();
                        mViewSwitcher.showNext();
                    } else {
                        mAdapter.clear();
                        mSuperRecyclerView.showHide();
                    }
                }
                // Returning false leaves the default text-change handling in place.
                return false;
            }
        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box finishes the whole screen.
                SearchTicketActivity.this.finish();
                return false;
            }
        });
    }

    private void saveHistory(String s) {
        // The duplicate check is an exact, case-sensitive match against the adapter's entries. A
        // new query is prepended, so "b" with stored history "a" becomes "b,a".
        if (mHistoryAdapter != null) {
            List<String> data = mHistoryAdapter.getAll();
            boolean isContain = false;
            for (String piem : data) {
                if (s.equals(piem)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                PreferenceUtil.saveSearchHistory("piaowu", s + "," + mHistory);
            }
        } else {
            // With no history yet, the query alone becomes the stored history.
            PreferenceUtil.saveSearchHistory("piaowu", s);
        }
    }

    private void searchFor(final String s) {
        // Cancels an unfinished earlier search so its results cannot mix with the new one's.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        UIHelper.setRefreshing(mSwipeRefresh, true);
        mAdapter.clear();
        mSuperRecyclerView.showHide();

        ArrayMap<String, Object> params = new ArrayMap<>(4);
        params.put("cityCode", cityId);
        params.put("search", s);
        // Only the first 100 matches are fetched, and this screen loads no further pages.
        params.put("offset", 0);
        params.put("limit", 100);

        subscription = BlmRetrofit.get().getPiaoWuApi()
                .getActivityList(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<PiaowuModel>>>() {
                    @Override
                    public void onCompleted() {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        mSuperRecyclerView.showLoadError(R.mipmap.ic_net_error, NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<PiaowuModel>> listResult) {
                        // An empty or missing data list shows the empty-result image; the result
                        // code is not checked here.
                        if (ListUtils.isEmpty(listResult.data)) {
                            mSuperRecyclerView.showNoData(R.mipmap.sx_search_empty, "没有找到您想要的票\n去搜搜看其它的吧");
                        } else {
                            mAdapter.setTextSpan(s);
                            mAdapter.addAll(listResult.data);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops callbacks from touching views after the screen is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads nothing; it only hides the spinner again.
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Rapid repeat taps are ignored so the detail screen opens once.
        if (!ViewUtils.isFastDoubleClick()) {
            PiaowuModel piaowuModel = mAdapter.getItem(position);
            piaowuModel.cityName = cityName;
            // Sticky posting keeps the model available to subscribers that register after this
            // call.
            EventBus.getDefault().postSticky(piaowuModel);
            start(PiaowuDetailActivity.class);
        }
    }
}
