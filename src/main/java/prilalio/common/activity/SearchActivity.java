package prilalio.common.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.reflect.TypeToken;
import com.prilalio.common.R;

import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.FlowLayout;
import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Base of the services' search screens: a search box, the results (mSuperRecyclerView, child 0
 * of mViewSwitcher) and the past keywords of the order type (child 1), kept per getOrderType().
 * Submitting a keyword saves it and runs search; search clears the results and runs
 * loadFirstPage, which runs doSearch, which runs onSearch; scrolling to the end runs loadMore, which runs onLoadMore. A screen fills
 * in the step its service needs and sets its adapter (mAdapter or adapter) in initView.
 */
public abstract class SearchActivity<T> extends HandlerActivity implements ItemClickListener {

    /** How many past keywords are kept. */
    private static final int HISTORY_SIZE = 10;

    protected SearchView mSearchView;
    protected SuperRecyclerView mSuperRecyclerView;
    protected SwipeRefreshLayout mSwipeRefresh;
    protected ViewSwitcher mViewSwitcher;
    protected RecyclerAdapterBase<T> mAdapter;
    protected RecyclerAdapterBase<T> adapter;
    protected Subscription subscription;
    protected Subscription mSubscription;
    /** The past keywords, latest first; searchHistory is the same list. */
    protected List<String> historyList = new ArrayList<>();
    /**
     * Both names point to the same list object. Reassigning either one breaks that link.
     */
    protected List<String> searchHistory = historyList;

    @Override
    protected int getLayoutId() {
        return R.layout.act_search;
    }

    protected abstract String getOrderType();

    @Override
    protected void initView() {
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        mSearchView = (SearchView) findViewById(R.id.mSearchView);
        mSuperRecyclerView = (SuperRecyclerView) findViewById(R.id.mSuperRecyclerView);
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefresh);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.mViewSwitcher);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pulling to refresh is turned off, so the spinner only shows while a search runs.
        mSwipeRefresh.setEnabled(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Child 0 holds the results, so submitting always switches to them.
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    mViewSwitcher.showPrevious();
                }
                saveHistory(query);
                search(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An emptied box shows the past keywords again.
                if (TextUtils.isEmpty(newText) && !historyList.isEmpty() && mViewSwitcher.getDisplayedChild() != 1) {
                    mViewSwitcher.showNext();
                }
                return false;
            }
        });
    }

    /**
     * Shows the past keywords, puts the screen's adapter on the list and hooks up reload and
     * load-more.
     */
    @Override
    protected void init() {
        // The history is stored per order type, under the same key saveHistory writes.
        String history = DeviceIdStore.getHistory(getOrderType());
        if (!TextUtils.isEmpty(history)) {
            showHistory(history);
            // The screen opens on the past keywords when there are some, and on the results
            // otherwise.
            mViewSwitcher.showNext();
        }
        // mAdapter wins over adapter. Both are set in initView, which runs before init.
        RecyclerAdapterBase<T> listAdapter = mAdapter != null ? mAdapter : adapter;
        if (listAdapter != null) {
            listAdapter.setItemClickListener(this);
            mSuperRecyclerView.setAdapter(listAdapter);
        }
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                // Reload repeats the search for whatever text is in the box now.
                search(mSearchView.getQuery().toString());
            }
        });
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        loadTopSearch();
    }

    /**
     * Fills the past keywords (a JSON array of strings) into the history panel; a tap searches the
     * keyword again.
     */
    protected void showHistory(String history) {
        // If nothing parses, keywords is null and the history is left empty.
        List<String> keywords = GsonUtils.fromJson(history, new TypeToken<List<String>>() {
        }.getType());
        historyList.clear();
        if (keywords != null) {
            historyList.addAll(keywords);
        }
        FlowLayout layout = (FlowLayout) findViewById(R.id.layout_search_history);
        layout.removeAllViews();
        for (final String keyword : historyList) {
            TextView view = (TextView) getLayoutInflater().inflate(R.layout.item_search_history, layout, false);
            view.setText(keyword);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submitting through setQuery also moves the keyword to the front of the
                    // history.
                    mSearchView.setQuery(keyword, true);
                }
            });
            layout.addView(view);
        }
    }

    /**
     * Puts the keyword first among the past keywords of the order type.
     */
    protected void saveHistory(String query) {
        if (TextUtils.isEmpty(query)) {
            return;
        }
        // Removing the keyword first keeps it unique, so a repeated keyword moves to the front
        // instead of appearing twice.
        historyList.remove(query);
        historyList.add(0, query);
        // With 10 kept, an 11th keyword drops the oldest one.
        while (historyList.size() > HISTORY_SIZE) {
            historyList.remove(historyList.size() - 1);
        }
        DeviceIdStore.saveString(getOrderType(), GsonUtils.toJson(historyList));
        // showHistory clears historyList before refilling it, so it has to be passed the JSON
        // copy, not read the list itself.
        showHistory(GsonUtils.toJson(historyList));
    }

    protected void addHistory(String query) {
        saveHistory(query);
    }

    /**
     * A new search: any search in flight stops and the results are cleared.
     */
    protected void search(String text) {
        // Old searches are stopped first, so late results never land in the cleared list.
        stopSearch();
        RecyclerAdapterBase<T> listAdapter = mAdapter != null ? mAdapter : adapter;
        if (listAdapter != null) {
            listAdapter.clear();
        }
        // The spinner stays on until the screen turns it off when its results arrive.
        UiHelper.setRefreshing(mSwipeRefresh, true);
        loadFirstPage(text);
    }

    protected void loadFirstPage(String text) {
        doSearch(text);
    }

    protected void doSearch(String text) {
        onSearch(text);
    }

    protected void onSearch(String text) {
    }

    protected void loadMore() {
        onLoadMore();
    }

    protected void onLoadMore() {
    }

    /**
     * The keywords others search most, where the service has them.
     */
    protected void loadTopSearch() {
    }

    private void stopSearch() {
        // Both fields are checked because screens store their search under either name.
        for (Subscription s : new Subscription[]{subscription, mSubscription}) {
            if (s != null && !s.isUnsubscribed()) {
                s.unsubscribe();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before BaseActivity ends the subscriptions it keeps, which do not include these
        // two.
        stopSearch();
        super.onDestroy();
    }
}
