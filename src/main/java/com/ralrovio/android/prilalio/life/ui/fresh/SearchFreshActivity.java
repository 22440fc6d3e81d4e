/*
 * Runs a keyword search over fresh goods and lets the user add or remove results from a cart that
 * is shared with other screens. afterViews wires the search view, the saved-history panel and the
 * cart badge, then registers a receiver. A submitted query goes through searchFor, which merges
 * the network result with the cart quantities before it reaches the adapter. The adapter's
 * increment and decrement callbacks update shopCount, the badge and
 * FreshActivity.selectCommodities together, and set hasChanged so that onDestroy broadcasts the
 * new total. The receiver works the other way: it takes a total from elsewhere and resyncs each
 * shown row with the cart list.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.FreshGoodsAdapter;
import com.ralrovio.android.prilalio.life.adapter.HistoryAdapter;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.fresh.Commodity;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.calbenor.recycler.SuperRecyclerView;
import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Search screen for fresh goods. The cart lives in the static FreshActivity.selectCommodities
 * list, which this screen reads and edits in place. Changes are reported back through the
 * "com.action.prilalio_SHENGXIAN" broadcast.
 */
public class SearchFreshActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnItemClickListener, IncAndDecButton.OnIncOrDecChangeListener {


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

    @BindView(R.id.layout_shop_car)
    View layout_shop_car;

    @BindView(R.id.mBadgeView)
    BadgeView mBadgeView;

    @BindView(R.id.view_cart_add)
    View viewCartAdd;

    /**
     * Null when there is no saved history or after the footer clears it. saveHistory and
     * onQueryTextChange read null as meaning there is no history panel to show.
     */
    private HistoryAdapter mHistoryAdapter;
    private FreshGoodsAdapter mAdapter;
    /**
     * Registered at the end of afterViews and unregistered first thing in onDestroy.
     */
    private FreshBroadcastReceiver broadcastReceiver;

    /**
     * The request now in flight. searchFor cancels it before starting another, so an older
     * response cannot fill the list after a newer query; onDestroy cancels it too.
     */
    private Subscription subscription;

    /**
     * Replaced in afterViews by the "areaId" intent extra, which is null when the caller leaves it
     * out.
     */
    private String areaId = "";
    private String supplier;
    /**
     * Total units in the cart, the sum of shopCount over FreshActivity.selectCommodities.
     * onIncrement, onDecrement and the receiver keep it in step with the badge.
     */
    private int shopCount = 0;

    /**
     * The saved queries joined by commas, newest first as saveHistory writes them. Set to null
     * when the user clears the history.
     */
    private String freshHistory;
    /**
     * Set by any cart edit on this screen. It tells onDestroy whether to broadcast the total.
     */
    private boolean hasChanged;
    /**
     * The fly-to-cart animation. addCarAnim replaces it on each add after cancelling the one that
     * is running.
     */
    private AnimatorSet animatorSet;
    /**
     * Screen position of viewCartAdd, measured once on the first add. Every translation is
     * relative to this point.
     */
    private int[] viewLocation;
    /**
     * Target point near the badge, measured once and shifted 12dp left and 16dp down.
     */
    private int[] toLocation;

    @Override
    protected int getLayoutId() {
        return R.layout.act_search_fresh;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportToolbar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);
        areaId = getIntent().getStringExtra("areaId");
        supplier = getIntent().getStringExtra("supplier");
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.enable(false);
        mAdapter = new FreshGoodsAdapter(this);
        mSuperRecyclerView.setAdapter(mAdapter);
        // Reload runs the search again with whatever text is in the search view at that moment.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View v) {
                searchFor(mSearchView.getQuery().toString());
            }
        });
        mAdapter.setCarIncOrDecChangeListener(this);
        mAdapter.setOnItemClickListener(this);
        setupSearchView();
        // History is stored under the "shengxian" key as one comma-separated string, and each part
        // becomes a row in stored order.
        freshHistory = PreferenceUtil.getSearchHistory("shengxian");
        if (!TextUtils.isEmpty(freshHistory)) {
            String[] history = freshHistory.split(",");
            // A string made only of commas splits to an empty array, so in that case no header,
            // footer or panel is added.
            if (history.length > 0) {
                TextView headerView = new TextView(this);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headerView.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                headerView.setMinHeight(getResources().getDimensionPixelOffset(R.dimen.preference_height));
                headerView.setGravity(Gravity.CENTER_VERTICAL);
                headerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_16dp), 0, 0, 0);
                headerView.setText(R.string.history_search);
                // Header and footer are added before setAdapter, so the positions are header 0,
                // history items 1 to getCount(), and footer getCount() + 1.
                historyList.addHeaderView(headerView);
                View footView = LayoutInflater.from(this).inflate(R.layout.lay_suggest_list_foot, null);
                historyList.addFooterView(footView);
                mHistoryAdapter = new HistoryAdapter(this, history);
                historyList.setAdapter(mHistoryAdapter);
                historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position 0 is the header, the footer clears the history
                        if (position == 0) return;
                        // With three saved queries, the items sit at positions 1 to 3 and the
                        // footer at 4, which equals getCount() + 1.
                        if (position == mHistoryAdapter.getCount() + 1) {
                            // Clearing switches back to the results child and nulls both the
                            // adapter and the cached string, so the next submit starts a new
                            // history.
                            mViewSwitcher.showPrevious();
                            mHistoryAdapter = null;
                            freshHistory = null;
                            PreferenceUtil.saveSearchHistory("shengxian", null);
                        } else {
                            // Passing true submits the query, so this runs onQueryTextSubmit as a
                            // typed search would; position - 1 skips the header.
                            mSearchView.setQuery(mHistoryAdapter.getItem(position - 1), true);
                        }
                    }
                });
                // Child 1 of the switcher is the history panel. At start it is shown only when
                // history exists.
                mViewSwitcher.showNext();
            }
        }

        // The starting badge total is the sum of the cart quantities; for example, entries with 2
        // and 3 give 5.
        if (!ListUtils.isEmpty(FreshActivity.selectCommodities)) {
            for (Commodity commodity : FreshActivity.selectCommodities) {
                shopCount += commodity.shopCount;
            }
            if (shopCount > 0) {
                mBadgeView.setText(String.valueOf(shopCount));
                mBadgeView.show();
            }
        }
        // An empty cart hides the cart button but keeps its space, because INVISIBLE still takes
        // layout room.
        if (shopCount == 0) {
            layout_shop_car.setVisibility(View.INVISIBLE);
        }

        broadcastReceiver = new FreshBroadcastReceiver();
        // Registered after shopCount is computed, so any later broadcast overwrites the total
        // counted here.
        registerReceiver(broadcastReceiver, new IntentFilter("com.action.prilalio_SHENGXIAN"));
    }

    /**
     * Opens the search view expanded but without focus, and routes submit, text clearing and close
     * events.
     */
    private void setupSearchView() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setIconified(false);
        mSearchView.setQueryHint("请输入商品名称");
        mSearchView.clearFocus();
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                searchFor(query);
                // Results live in child 0, so submitting from the history panel switches back to
                // them.
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    mViewSwitcher.showPrevious();
                }
                saveHistory(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Only an emptied query acts here. The results are cleared, and if history exists
                // and is not showing, the history panel comes back.
                if (TextUtils.isEmpty(query)) {
                    if (mHistoryAdapter != null && mViewSwitcher.getDisplayedChild() != 1) {
                        mAdapter.clear();
                        mSuperRecyclerView.showHide();
                        mViewSwitcher.showNext();
                    } else {
                        mAdapter.clear();
                        mSuperRecyclerView.showHide();
                    }
                }
                // Returning false lets the SearchView carry out its default behaviour for text
                // changes.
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

    /**
     * Runs one keyword search and fills the adapter. The previous request is cancelled and the
     * list cleared before the API is called. The map step parses commodityInfoList and copies cart
     * quantities into each result's count, so rows open showing the right numbers. An empty or
     * failed result maps to null, which onNext shows as the empty state.
     */
    private void searchFor(String query) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        UIHelper.setRefreshing(mSwipeRefresh, true);
        mAdapter.clear();
        mSuperRecyclerView.showHide();
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("supplier", supplier);
        params.put("areaId", areaId);
        params.put("keyword", query);
        params.put("currentPage", 0);
        // One page of up to 1000 items is requested; no further pages are fetched.
        params.put("pageSize", 1000);
        subscription = BlmRetrofit.get().getFreshApi()
                .searchCommodity(params)
                .map(new Func1<Result<JsonObject>, List<Commodity>>() {
                    @Override
                    public List<Commodity> call(Result<JsonObject> result) {
                        // A nonzero code or missing data is treated as no matches, not as an
                        // error.
                        if (result.code == 0 && result.data != null) {
                            List<Commodity> commodities = GsonUtils.
                                    fromArray(result.data.get("commodityInfoList"),
                                            new TypeToken<ArrayList<Commodity>>() {
                                            }.getType());
                            if (ListUtils.isEmpty(commodities)) {
                                commodities = null;
                            } else if (!ListUtils.isEmpty(FreshActivity.selectCommodities)) {
                                for (Commodity selectCommodity : FreshActivity.selectCommodities) {
                                    for (Commodity commodity : commodities) {
                                        if (commodity.commodityCode.equals(selectCommodity.commodityCode)) {
                                            commodity.count = selectCommodity.shopCount;
                                            break;
                                        }
                                    }
                                }
                            }
                            return commodities;
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Commodity>>() {
                    @Override
                    public void onCompleted() {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        mSuperRecyclerView.showLoadError(R.mipmap.ic_net_error,
                                NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(List<Commodity> commodities) {
                        if (commodities == null) {
                            mSuperRecyclerView.showNoData(R.mipmap.sx_search_empty, "哎呀～没有找到该商品哦\n去看看其他的吧");
                        } else {
                            mAdapter.addAll(commodities);
                        }
                    }
                });
    }

    /**
     * Puts the query in front of the stored string unless the in-memory history already holds it;
     * with no history, it stores the query alone. For example, history "milk,eggs" plus "rice"
     * stores "rice,milk,eggs". The adapter and freshHistory are left as they are, so the new entry
     * appears only when the screen is opened again.
     */
    private void saveHistory(String query) {
        if (mHistoryAdapter != null) {
            boolean isContain = false;
            for (String item : mHistoryAdapter.getAll()) {
                if (query.equals(item)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                PreferenceUtil.saveSearchHistory("shengxian", query + "," + freshHistory);
            }
        } else {
            PreferenceUtil.saveSearchHistory("shengxian", query);
        }
    }

    /**
     * Opens the detail screen for the tapped result and passes it supplier, area and
     * commodityCode.
     */
    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle(3);
        bundle.putString("supplier", supplier);
        bundle.putString("areaId", areaId);
        bundle.putString("commodityCode", mAdapter.getItem(position).commodityCode);
        start(CommodityInfoActivity.class, bundle);
    }

    /**
     * Adds one unit of the row's commodity. It shows the badge and cart button, raises shopCount
     * and plays the fly-to-cart animation. Then it either raises the matching cart entry's
     * shopCount or puts the row's own Commodity object into the cart with shopCount 1.
     */
    @Override
    public void onIncrement(View v, int position) {
        if (!mBadgeView.isShow()) {
            mBadgeView.show();
        }
        if (layout_shop_car.getVisibility() != View.VISIBLE) {
            layout_shop_car.setVisibility(View.VISIBLE);
        }
        mBadgeView.setText(String.valueOf(++shopCount));
        addCarAnim(v);
        Commodity commodity = mAdapter.getItem(position);
        // Cart entries are matched by commodityCode, not by object identity.
        if (!ListUtils.isEmpty(FreshActivity.selectCommodities)) {
            boolean isSelected = false;
            for (Commodity selectCommodity : FreshActivity.selectCommodities) {
                if (commodity.commodityCode.equals(selectCommodity.commodityCode)) {
                    selectCommodity.shopCount++;
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected) {
                commodity.shopCount = 1;
                FreshActivity.selectCommodities.add(commodity);
            }
        } else {
            commodity.shopCount = 1;
            FreshActivity.selectCommodities.add(commodity);
        }
        hasChanged = true;
    }

    /**
     * Removes one unit. shopCount drops and the badge updates, or at zero the cart button hides.
     * The matching cart entry loses one unit and is removed through the iterator once it reaches
     * zero, which avoids the ConcurrentModificationException a for-each removal would throw.
     */
    @Override
    public void onDecrement(int position) {
        shopCount--;
        if (shopCount > 0) {
            mBadgeView.setText(String.valueOf(shopCount));
        } else {
            layout_shop_car.setVisibility(View.INVISIBLE);
        }
        Commodity commodity = mAdapter.getItem(position);
        for (Iterator<Commodity> iterator = FreshActivity.selectCommodities.iterator(); iterator.hasNext(); ) {
            Commodity selectCommodity = iterator.next();
            if (selectCommodity.commodityCode.equals(commodity.commodityCode)) {
                selectCommodity.shopCount--;
                if (selectCommodity.shopCount == 0) {
                    iterator.remove();
                }
                break;
            }
        }
        hasChanged = true;
    }

    /**
     * Pull-to-refresh only stops the spinner. Searches start only from a submit or a reload.
     */
    @Override
    public void onRefresh() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }


    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the broadcast below, so this screen does not receive
        // its own total.
        unregisterReceiver(broadcastReceiver);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        // The total is sent only if the cart was edited here, for other screens to pick up.
        if (hasChanged) {
            Intent intent = new Intent("com.action.prilalio_SHENGXIAN");
            intent.putExtra("shop_count", shopCount);
            sendBroadcast(intent);
            hasChanged = false;
        }
        // Listeners are removed before cancel, so onAnimationEnd does not run against viewCartAdd
        // during teardown.
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.layout_shop_car)
    void goShopCar() {
        start(FreshShopCarActivity.class);
    }

    /**
     * Flies viewCartAdd from the tapped button to the badge in 500 ms. X decelerates while Y
     * accelerates, so the path curves. Screen coordinates are turned into translations relative to
     * viewCartAdd's base position.
     */
    private void addCarAnim(final View view) {
        if (animatorSet == null) {
            animatorSet = new AnimatorSet()
                    .setDuration(500);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    viewCartAdd.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewCartAdd.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // A running animation is cancelled and replaced by a new set that carries the same
            // show/hide listener, rather than adding more animators to the old set.
            animatorSet.cancel();
            AnimatorSet nextSet = new AnimatorSet().setDuration(500);
            for (Animator.AnimatorListener listener : animatorSet.getListeners()) {
                nextSet.addListener(listener);
            }
            animatorSet = nextSet;
        }

        // Measured only on the first call, before this method has translated the view, so it
        // records the base position.
        if (viewLocation == null) {
            viewLocation = new int[2];
            viewCartAdd.getLocationOnScreen(viewLocation);
        }
        if (toLocation == null) {
            toLocation = new int[2];
            mBadgeView.getLocationOnScreen(toLocation);
            // For example, a badge at (900, 1700) with 12dp = 36px and 16dp = 48px gives a target
            // of (864, 1748).
            toLocation[0] = toLocation[0] - getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            toLocation[1] = toLocation[1] + getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Start point: a tapped button at x=600 and a base x of 100 give translationX 500, which
        // puts viewCartAdd over the button.
        viewCartAdd.setTranslationX(location[0] - viewLocation[0]);
        viewCartAdd.setTranslationY(location[1] - viewLocation[1]);

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewCartAdd, "translationX", viewCartAdd.getTranslationX(), toLocation[0] - viewLocation[0]);
        animatorX.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewCartAdd, "translationY", viewCartAdd.getTranslationY(), toLocation[1] - viewLocation[1]);
        animatorY.setInterpolator(new AccelerateInterpolator());


        animatorSet.playTogether(animatorX, animatorY);

        animatorSet.start();
    }


    /**
     * Syncs this screen with a cart total broadcast from another screen. A positive total updates
     * the badge and sets each shown row's count to the cart quantity for its commodityCode, or to
     * zero once the item has left the cart. A total of zero hides the cart button and zeroes every
     * row that showed a count.
     */
    private class FreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which takes the empty-cart branch.
            shopCount = intent.getIntExtra("shop_count", 0);
            if (shopCount > 0) {
                mBadgeView.setText(String.valueOf(shopCount));
                if (layout_shop_car.getVisibility() == View.INVISIBLE) {
                    layout_shop_car.setVisibility(View.VISIBLE);
                }
                mBadgeView.show();
                int size = mAdapter.getItemCount();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        Commodity commodity = mAdapter.getItem(i);
                        boolean isExist = false;
                        for (Commodity selectCommodity : FreshActivity.selectCommodities) {
                            if (selectCommodity.commodityCode.equals(commodity.commodityCode)) {
                                // Only rows whose count differs are redrawn.
                                if (commodity.count != selectCommodity.shopCount) {
                                    commodity.count = selectCommodity.shopCount;
                                    mAdapter.notifyItemChanged(i);
                                }
                                isExist = true;
                                break;
                            }
                        }
                        // The item is no longer in the cart, so both counters are reset and the
                        // row redrawn.
                        if (!isExist) {
                            commodity.count = 0;
                            commodity.shopCount = 0;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            } else {
                if (layout_shop_car.getVisibility() == View.VISIBLE) {
                    layout_shop_car.setVisibility(View.INVISIBLE);
                }
                int size = mAdapter.getItemCount();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        Commodity commodity = mAdapter.getItem(i);
                        if (commodity.count > 0) {
                            commodity.count = 0;
                            commodity.shopCount = 0;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }
}
