/*
 * Searches restaurants by keyword and shows them in a paged list, on top of SearchActivity's
 * search view, history switcher and recycler view. initViews fills the shared request parameters
 * (channel, page size, coordinates) and wires the query listener, and init sets up history, the
 * adapter and the reload and load-more hooks. Each submit goes through search, which cancels the
 * running request and clears the list before loadFirstPage resets the page counter. loadMore then
 * reuses the same params with a later offset. Both loaders fill each restaurant's cart count from
 * RestaurantActivity.choiceFoods, and a local broadcast receiver, live between onStart and onStop,
 * keeps those counts current.
 */
package com.prilalio.food;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import prilalio.common.activity.SearchActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.location.LocationHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.widget.view.SearchView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.food.adapter.RestaurantAdapter;
import com.prilalio.food.api.FoodApi;
import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.Restaurant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under /waimai/search, the path RestaurantActivity's search button
 * navigates to.
 */
@com.alibaba.android.arouter.facade.annotation.Route(path = "/waimai/search")
public class FoodSearchActivity extends SearchActivity {

    /**
     * Holds the shown restaurants; it is cleared on every new search and on destroy, and both
     * loaders append to it.
     */
    private RestaurantAdapter adapter;
    private FoodApi foodApi;
    /**
     * Request parameters reused by every call, six keys in all (channel, limit, longitude,
     * latitude, keywords, offset), which matches the initial capacity; only keywords and offset
     * change between requests.
     */
    private android.support.v4.util.ArrayMap<String, Object> params = new android.support.v4.util.ArrayMap<>(6);
    /**
     * Count of pages loaded so far for the current keyword, not an item index; loadMore turns it
     * into an item offset by multiplying by the page size of 20.
     */
    private int offset = 0;

    /**
     * Applies cart-count changes sent by other screens to the matching row, so the list stays in
     * step without reloading.
     */
    private class FoodSearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0, so a broadcast without restaurant_id matches only a row
            // whose id is 0.
            int restaurantId = intent.getIntExtra("restaurant_id", 0);
            int shopCount = intent.getIntExtra("shop_count", 0);
            int count = adapter.getItemCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    Restaurant restaurant = adapter.getItem(i);
                    // Stops at the first row with that id, so only one row is refreshed even if
                    // ids repeat.
                    if (restaurantId == restaurant.restaurantId) {
                        restaurant.shopCount = shopCount;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Created once and reused across onStart calls; it is registered only while the screen is
     * started.
     */
    private FoodSearchReceiver receiver;

    @Override
    protected void initViews() {
        super.initViews();
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mSearchView.setQueryHint(getString(R.string.search_restaurant_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query runs first, then the result page (child 0) is brought forward if the
                // history page is showing, and finally the term is stored in history.
                search(query);
                if (mViewSwitcher.getDisplayedChild() != 0) {
                    mViewSwitcher.showPrevious();
                }
                saveHistory(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text cancels any running request so a late response cannot refill
                // the emptied list, resets the load-more footer, and shows the history page (child
                // 1) when there is any history.
                if (TextUtils.isEmpty(newText)) {
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                    }
                    adapter.clear();
                    mSuperRecyclerView.resetLoadMore();
                    mSuperRecyclerView.setLoadMoreEnabled(true);
                    if (historyList != null && !historyList.isEmpty()) {
                        if (mViewSwitcher.getDisplayedChild() != 1) {
                            mViewSwitcher.showNext();
                        }
                    }
                }
                return false;
            }
        });
        foodApi = ApiClient.getInstance().createService(FoodApi.class);
        // A place chosen by the caller takes priority over the device's current fix; if neither is
        // present, no coordinates are sent at all.
        PoiInfo poiInfo = getIntent().getParcelableExtra("poi_info");
        params.put("channel", "ele");
        // Page size; loadMore's offset arithmetic assumes the same 20.
        params.put("limit", 20);
        if (poiInfo == null) {
            BDLocation bdLocation = LocationHelper.getInstance().getLocation();
            if (bdLocation != null) {
                params.put("longitude", bdLocation.getLongitude());
                params.put("latitude", bdLocation.getLatitude());
            }
        } else {
            params.put("latitude", poiInfo.location.latitude);
            params.put("longitude", poiInfo.location.longitude);
        }
    }

    @Override
    protected void init() {
        mSearchView.setIconified(true);
        // History is stored per order type, here "waimai"; if any is saved the switcher starts on
        // the history page.
        String string = DeviceIdStore.getHistory(getOrderType());
        if (!TextUtils.isEmpty(string)) {
            showHistory(string);
            mViewSwitcher.showNext();
        }
        adapter = new RestaurantAdapter(this);
        mSuperRecyclerView.setAdapter(adapter);
        // Retry from the error view repeats the search with whatever text is currently in the
        // search box.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                search(mSearchView.getQuery().toString());
            }
        });
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void search(final String text) {
        // Cancelling the previous request first keeps its results from being appended after the
        // list is cleared.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        UiHelper.setRefreshing(mSwipeRefresh, true);
        adapter.clear();
        mSuperRecyclerView.resetLoadMore();
        mSuperRecyclerView.setLoadMoreEnabled(true);
        loadFirstPage(text);
    }

    @Override
    protected void onDestroy() {
        adapter.clear();
        super.onDestroy();
    }

    @Override
    protected String getOrderType() {
        // Key under which search history is saved and read.
        return "waimai";
    }

    @Override
    protected void loadFirstPage(final String text) {
        // A first page always asks from offset 0; after a non-empty result offset becomes 1, so
        // the following loadMore asks for offset 20.
        offset = 0;
        params.put("keywords", text);
        params.put("offset", offset);
        subscription = foodApi.getRestaurantsFoods(params)
                .map(new rx.functions.Func1<Result<JsonArray>, List<Restaurant>>() {
                    @Override
                    public List<Restaurant> call(Result<JsonArray> result) {
                        List<Restaurant> restaurants = null;
                        // A non-zero code or empty data yields null rather than an empty list,
                        // which onNext treats the same as no results.
                        if (result.code == 0 && result.data != null && result.data.size() > 0) {
                            restaurants = new ArrayList<>(result.data.size());
                            for (int i = 0, size = result.data.size(); i < size; i++) {
                                JsonElement element = result.data.get(i);
                                JsonObject jsonObject = element.getAsJsonObject();
                                // Entries without a restaurant object are skipped, so the list can
                                // be shorter than the response array.
                                if (jsonObject != null && jsonObject.has("restaurant")) {
                                    Restaurant restaurant = GsonUtils.fromJson(jsonObject.get("restaurant"), Restaurant.class);
                                    restaurants.add(restaurant);
                                    // The cart count is the sum of quantities saved for this
                                    // restaurant id; for example, foods with quantities 2 and 1
                                    // under key "42" give restaurant 42 a shopCount of 3.
                                    // Restaurants without an entry keep the parsed value.
                                    if (!RestaurantActivity.choiceFoods.isEmpty()) {
                                        for (String key : RestaurantActivity.choiceFoods.keySet()) {
                                            if (TextUtils.equals(key, String.valueOf(restaurant.restaurantId))) {
                                                int num = 0;
                                                for (ChoiceFood choiceFood : RestaurantActivity.choiceFoods.get(key)) {
                                                    num += choiceFood.quantity;
                                                }
                                                restaurant.shopCount = num;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return restaurants;
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Observer<List<Restaurant>>() {
                    @Override
                    public void onCompleted() {
                        UiHelper.setRefreshing(mSwipeRefresh, false);
                    }

                    // A failed first page replaces the list with an error view whose retry runs
                    // search again through the reload listener.
                    @Override
                    public void onError(Throwable e) {
                        UiHelper.setRefreshing(mSwipeRefresh, false);
                        mSuperRecyclerView.showError(R.drawable.ic_net_error, ErrorHelper.getErrorMessage(e));
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(List<Restaurant> restaurants) {
                        // Offset advances only when rows were added, so an empty first page leaves
                        // it at 0.
                        if (ListUtils.isEmpty(restaurants)) {
                            mSuperRecyclerView.showEmpty(R.drawable.ic_search_empty, "没有找到您想要的\n去搜搜看其它的吧");
                        } else {
                            adapter.addAll(restaurants);
                            offset += 1;
                        }
                    }
                });
    }

    @Override
    protected void loadMore() {
        // Converts pages to items: with offset 2 this sends 40, skipping the first two pages of
        // 20.
        params.put("offset", offset * 20);
        // This request is stored in subscription, so search() cancels it before a newer query
        // starts.
        subscription = foodApi.getRestaurantsFoods(params)
                .map(new rx.functions.Func1<Result<JsonArray>, List<Restaurant>>() {
                    @Override
                    public List<Restaurant> call(Result<JsonArray> result) {
                        // Same conversion as in loadFirstPage, including the cart counts from
                        // choiceFoods.
                        List<Restaurant> restaurants = null;
                        if (result.code == 0 && result.data != null && result.data.size() > 0) {
                            restaurants = new ArrayList<>(result.data.size());
                            for (int i = 0, size = result.data.size(); i < size; i++) {
                                JsonElement element = result.data.get(i);
                                JsonObject jsonObject = element.getAsJsonObject();
                                if (jsonObject != null && jsonObject.has("restaurant")) {
                                    Restaurant restaurant = GsonUtils.fromJson(jsonObject.get("restaurant"), Restaurant.class);
                                    restaurants.add(restaurant);
                                    if (!RestaurantActivity.choiceFoods.isEmpty()) {
                                        for (String key : RestaurantActivity.choiceFoods.keySet()) {
                                            if (TextUtils.equals(key, String.valueOf(restaurant.restaurantId))) {
                                                int num = 0;
                                                for (ChoiceFood choiceFood : RestaurantActivity.choiceFoods.get(key)) {
                                                    num += choiceFood.quantity;
                                                }
                                                restaurant.shopCount = num;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        return restaurants;
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<Restaurant>>() {
                    @Override
                    public void call(List<Restaurant> restaurants) {
                        // An empty page hides the footer when nothing is listed and otherwise
                        // marks the end of results; offset is not advanced in either case.
                        if (ListUtils.isEmpty(restaurants)) {
                            if (adapter.isEmpty()) {
                                mSuperRecyclerView.hideLoadMore();
                            } else {
                                mSuperRecyclerView.showNoMore();
                            }
                        } else {
                            mSuperRecyclerView.resetLoadMore();
                            adapter.addAll(restaurants);
                            offset += 1;
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the footer is reset and offset is unchanged, so the next
                        // load-more asks for the same page; the error is only logged, not shown.
                        mSuperRecyclerView.resetLoadMore();
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the menu screen with the tapped Restaurant passed under the key _restaurant.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/waimai/menu")
                .withParcelable("_restaurant", adapter.getItem(position))
                .navigation();
    }


    @Override
    public void onStart() {
        super.onStart();
        if (null == receiver) {
            receiver = new FoodSearchReceiver();
        }
        // Registered here and removed in onStop, so cart broadcasts reach this screen only while
        // it is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.action.prilalio_FOOD"));
    }

    @Override
    public void onStop() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onStop();
    }
}
