/*
 * Lets the user search restaurants by keyword near a location, show the results as a list, and
 * keep a comma-separated search history in preferences. afterViews builds the result adapter and
 * wires the search view. When saved history exists it also builds a history list inside a
 * ViewSwitcher, where child 0 shows results and child 1 shows history. Submitting a query calls
 * searchFor, which cancels the earlier request and sends the query to the food API. It fills each
 * restaurant's shopCount from RestaurantActivity.restaurantMap before switching to the main thread
 * to add rows. A local broadcast, registered between onStart and onStop, updates one row's count
 * when it changes elsewhere.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.HistoryAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.food.Food;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.recycler.SuperRecyclerView;
import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Pull-to-refresh only stops the spinner, and a tap on a result opens ChoiceFoodActivity for that
 * restaurant.
 */
public class SearchRestaurantActivity extends SwipeBackActivity
        implements SwipeRefreshLayout.OnRefreshListener, OnItemClickListener {

    @BindView(R.id.mViewSwitcher)
    ViewSwitcher mViewSwitcher;

    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    /**
     * Result rows; cleared before every search and when the activity is destroyed.
     */
    private RecyclerAdapter<Restaurant> mAdapter;

    /**
     * Location chosen earlier, read from the "poi_info" extra; when null, searchFor falls back to
     * LocationService's current fix.
     */
    private PoiInfo poiInfo;

    @BindView(R.id.search_view)
    SearchView mSearchView;

    @BindView(R.id.search_history)
    ListView historyList;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Raw comma-joined history with the newest entry first; set to null once the user clears the
     * history.
     */
    private String restaurantHistory;

    /**
     * The in-flight search; only one is kept, and a new search cancels the previous one.
     */
    private Subscription subscription;
    /**
     * Created in onStart and unregistered in onStop, so row counts only update while the activity
     * is visible.
     */
    private FoodBroadcastReceiver broadcastReceiver;

    @Override protected int getLayoutId() {
        return R.layout.act_search;
    }

    @Override protected void afterViews() {

        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);

        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.enable(false);

        // Loaded once and shared by every row, so binding a row does not reload the badge
        // drawables.
        final Drawable drawableFu = ContextCompat.getDrawable(this, R.mipmap.ic_waimai_fu);
        final Drawable drawablePiao = ContextCompat.getDrawable(this, R.mipmap.ic_waimai_piao);
        // Format string that takes the monthly sales number through String.format in each row.
        final String monthSales = getString(R.string.month_sales);

        mAdapter = new RecyclerAdapter<Restaurant>(this, R.layout.item_restaurant_list) {
            @Override protected void bindData(RecyclerViewHolder viewHolder, Restaurant item,
                    int position) {

                ImageLoadFactory.display(SearchRestaurantActivity.this, item.pic,
                        viewHolder.getImage(R.id.iv_restaurant));

                viewHolder.getText(R.id.tv_restaurant_name).setText(item.name);
                ((RatingBar) viewHolder.getView(R.id.ratingbar_restaurant)).setRating(item.rating);
                viewHolder.getText(R.id.tv_month_sales)
                        .setText(String.format(monthSales, item.sales));

                // Rows are recycled, so each branch sets the view explicitly; hiding the badge at
                // zero stops a previous row's count from showing.
                BadgeView mBadgeView = viewHolder.getView(R.id.mBadgeView);
                if (item.shopCount > 0) {
                    mBadgeView.setText(String.valueOf(item.shopCount));
                    mBadgeView.show();
                } else {
                    mBadgeView.hide();
                }

                // These flags are ints where only 1 means set; any other value is treated as
                // unset.
                if (item.isPremium == 1) {
                    viewHolder.getView(R.id.iv_label_pinpai)
                            .setBackgroundResource(R.mipmap.ic_pinpai_30x30);
                } else {
                    ViewUtils.setDrawable(viewHolder.getView(R.id.iv_label_pinpai), null);
                }

                // Closed rows blank the fee and extra text, because recycled views would otherwise
                // keep the values of an open restaurant.
                if (item.isOpen == 1) {

                    viewHolder.getText(R.id.tv_deliver_amount)
                            .setText(StringUtils.formatPrice(item.deliverAmount));
                    viewHolder.getText(R.id.tv_deliver_amount_tips).setText("起送  |  ");

                    viewHolder.getText(R.id.tv_agent_fee)
                            .setText(StringUtils.formatPrice(item.agentFee));

                    viewHolder.getText(R.id.tv_restaurant_other)
                            .setText("配送费  |  " + item.deliverSpent + "分钟 | "
                                    + item.displayDistance);
                } else {
                    viewHolder.getText(R.id.tv_deliver_amount).setText("休息中  ");
                    viewHolder.getText(R.id.tv_deliver_amount_tips)
                            .setText("|  " + item.displayDistance);
                    viewHolder.getText(R.id.tv_agent_fee).setText("");
                    viewHolder.getText(R.id.tv_restaurant_other).setText("");
                }

                ImageView ivFu = viewHolder.getImage(R.id.view_waimai_fu);
                // Both the drawable and the visibility are reset in each branch for the same
                // recycling reason.
                if (item.isOnlinePaid == 1) {
                    ivFu.setVisibility(View.VISIBLE);
                    ViewUtils.setDrawable(ivFu, drawableFu);
                } else {
                    ViewUtils.setDrawable(ivFu, null);
                    ivFu.setVisibility(View.GONE);
                }

                ImageView ivPiao = viewHolder.getImage(R.id.view_waimai_piao);
                if (item.isInvoice == 1) {
                    ivPiao.setVisibility(View.VISIBLE);
                    ViewUtils.setDrawable(ivPiao, drawablePiao);
                } else {
                    ViewUtils.setDrawable(ivPiao, null);
                    ivPiao.setVisibility(View.GONE);
                }

            }
        };

        mSuperRecyclerView.setAdapter(mAdapter);
        // Retrying after an error re-runs whatever text is currently in the search field.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override public void reload(View view) {
                searchFor(mSearchView.getQuery().toString());
            }
        });

        mAdapter.setOnItemClickListener(SearchRestaurantActivity.this);

        setupSearchView();

        poiInfo = getIntent().getParcelableExtra("poi_info");

        // History is stored under "waimai" as one comma-separated string, e.g. "b,a" splits to
        // ["b","a"].
        restaurantHistory = PreferenceUtil.getSearchHistory("waimai");
        if (!TextUtils.isEmpty(restaurantHistory)) {
            String[] history = restaurantHistory.split(",");
            // A string made only of commas splits to an empty array, so this check stops an empty
            // history list from being shown.
            if (history.length > 0) {

                TextView headerView = new TextView(this);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                headerView.setTextColor(ContextCompat.getColor(this, R.color.main_color));
                headerView.setMinHeight(
                        getResources().getDimensionPixelOffset(R.dimen.preference_height));
                headerView.setGravity(Gravity.CENTER_VERTICAL);
                headerView.setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_16dp), 0,
                        0, 0);
                headerView.setText(R.string.history_search);
                // Header and footer are added before setAdapter, which older ListView versions
                // require.
                historyList.addHeaderView(headerView);

                View footView = LayoutInflater.from(this)
                        .inflate(R.layout.lay_suggest_list_foot, null);
                historyList.addFooterView(footView);

                mHistoryAdapter = new HistoryAdapter(this, history);
                historyList.setAdapter(mHistoryAdapter);
                historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions count the header, so with three entries the header is 0, the
                        // items are 1 to 3 and the footer is 4; items map to position - 1.
                        if (position == 0) {
                            //header
                        } else if (position == mHistoryAdapter.getCount() + 1) {
                            //footer
                            mViewSwitcher.showPrevious();
                            mHistoryAdapter = null;
                            restaurantHistory = null;
                            PreferenceUtil.saveSearchHistory("waimai", null);
                        } else {
                            // Submitting through setQuery runs onQueryTextSubmit, which searches
                            // and saves the history entry.
                            mSearchView.setQuery(mHistoryAdapter.getItem(position - 1), true);
                        }
                    }
                });

                // Starts on the history child when there is saved history.
                mViewSwitcher.showNext();
            }
        }

    }

    private void setupSearchView() {

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        // Takes its searchable configuration from this activity's own component.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        // Opens the field expanded instead of as an icon.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_restaurant_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                searchFor(query);
                // Makes sure the result child is visible even when the query came from the history
                // list.
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    mViewSwitcher.showPrevious();
                }

                saveHistory(query);
                return true;
            }

            @Override public boolean onQueryTextChange(String newText) {
                // Clearing the text empties the results and switches to history only when history
                // exists and is not already shown; returning false keeps the default handling.
                if (TextUtils.isEmpty(newText)) {
                    if (mHistoryAdapter != null && mViewSwitcher.getDisplayedChild() != 1) {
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
            @Override public boolean onClose() {
                // Closing the search view leaves the activity.
                SearchRestaurantActivity.this.onBackPressed();
                return false;
            }
        });
    }

    /**
     * Runs one search, showing the spinner and an empty list until results, an empty state or an
     * error view arrives.
     */
    public void searchFor(String keyWord) {

        // Without this cancel, a late response from an older query could add its rows to the new
        // results.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        UIHelper.setRefreshing(mSwipeRefresh, true);
        mAdapter.clear();
        mSuperRecyclerView.showHide();

        ArrayMap<String, Object> parameters = new ArrayMap<>(6);
        parameters.put("supplier", "ele");
        parameters.put("key_word", keyWord);
        // If there is neither a PoiInfo nor a location fix, the request is sent without lat and
        // lng.
        if (poiInfo == null) {
            BDLocation mapLocation = LocationService.getInstance().getLocation();
            if (mapLocation != null) {
                parameters.put("lng", mapLocation.getLongitude());
                parameters.put("lat", mapLocation.getLatitude());
            }
        } else {
            parameters.put("lat", poiInfo.location.latitude);
            parameters.put("lng", poiInfo.location.longitude);
        }
        // A single fixed page of at most 100 results from offset 0; there is no paging.
        parameters.put("limit", 100);
        parameters.put("offset", 0);

        subscription = BlmRetrofit.get()
                .getFoodApi()
                .queryRestaurant(parameters)
                .doOnNext(new Action1<Result<List<Restaurant>>>() {
                    @Override public void call(Result<List<Restaurant>> listResult) {

                        if (!ListUtils.isEmpty(listResult.data)) {

                            if (!RestaurantActivity.restaurantMap.isEmpty()) {
                                for (String mKey : RestaurantActivity.restaurantMap.keySet()) {
                                    for (Restaurant restaurant : listResult.data) {
                                        if (TextUtils.equals(mKey,
                                                String.valueOf(restaurant.id))) {
                                            int count = 0;
                                            ArrayList<Food> mFoods =
                                                    RestaurantActivity.restaurantMap.get(mKey);
                                            for (Food mFood : mFoods) {
                                                count = count + mFood.count;
                                            }
                                            restaurant.shopCount = count;
                                            // Ids are matched once per key, so the inner loop
                                            // stops at the first matching restaurant.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<Restaurant>>>() {
                    @Override public void onCompleted() {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    @Override public void onError(Throwable e) {
                        UIHelper.setRefreshing(mSwipeRefresh, false);
                        // The error view's retry button leads back to searchFor through the reload
                        // listener.
                        mSuperRecyclerView.showLoadError(R.mipmap.ic_net_error,
                                NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override public void onNext(Result<List<Restaurant>> listResult) {
                        // An empty result shows the empty-state view instead of an empty list.
                        if (ListUtils.isEmpty(listResult.data)) {
                            mSuperRecyclerView.showNoData(R.mipmap.sx_search_empty,
                                    "没有找到您想要的\n去搜搜看其它的吧");
                        } else {
                            mAdapter.addAll(listResult.data);
                        }
                    }
                });

    }

    @Override protected void onDestroy() {
        // Cancels the pending request so its callbacks no longer touch this activity's views after
        // it is destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        mAdapter.clear();
        super.onDestroy();
    }

    public void onRefresh() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    /**
     * New queries are prepended, e.g. "a,b" plus "c" gives "c,a,b", and queries already among the
     * loaded entries are skipped. mHistoryAdapter is not given the new entry here. With no adapter
     * (no history at start, or history cleared), the query alone replaces the stored value.
     */
    private void saveHistory(String query) {
        if (mHistoryAdapter != null) {
            boolean contain = false;
            for (String his : mHistoryAdapter.getAll()) {
                if (query.equals(his)) {
                    contain = true;
                    break;
                }
            }
            if (!contain) {
                restaurantHistory = query + "," + restaurantHistory;
                PreferenceUtil.saveSearchHistory("waimai", restaurantHistory);
            }
        } else {
            PreferenceUtil.saveSearchHistory("waimai", query);
        }
    }

    @Override public void onStart() {
        super.onStart();

        // A new receiver is created on each start to match the unregister in onStop.
        broadcastReceiver = new FoodBroadcastReceiver();
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, new IntentFilter("com.action.prilalio_FOOD"));
    }

    @Override public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        Bundle extras = new Bundle(1);
        // Passes the tapped restaurant to ChoiceFoodActivity under the "_restaurant" key.
        extras.putParcelable("_restaurant", mAdapter.getItem(position));
        start(ChoiceFoodActivity.class, extras);
    }

    /**
     * Finds the row whose id matches the broadcast and sets its count, refreshing only that row;
     * missing extras default to 0.
     */
    private class FoodBroadcastReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            //com.action.prilalio_FOOD
            int resID = intent.getIntExtra("restaurant_id", 0);
            int shopCount = intent.getIntExtra("shop_count", 0);
            int size = mAdapter.getItemCount();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Restaurant item = mAdapter.getItem(i);
                    if (resID == item.id) {
                        item.shopCount = shopCount;
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

}
