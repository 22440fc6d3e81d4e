/*
 * Restaurant list fragment acting as the view side of RestaurantContract. The presenter pushes
 * results into showRestaurants, showTopList, clear and the progress and error callbacks, while
 * load-more, reload and pull-to-refresh call back into the presenter. Whether the adapter is empty
 * decides between full-screen states and footer states. While the fragment is started, it listens
 * for local broadcasts that update one restaurant's shopCount in place. Item clicks and category
 * clicks navigate onward.
 */
package com.prilalio.food;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import prilalio.common.fragment.BaseRecyclerFragment;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.listener.LoadMoreView;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import com.squareup.picasso.Picasso;
import com.prilalio.food.adapter.RestaurantAdapter;
import com.prilalio.food.model.Restaurant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class ElmRestaurantFragment extends BaseRecyclerFragment implements View.OnClickListener, RestaurantContract.RestaurantView {

    private RestaurantContract.RestaurantPresenter presenter;
    private RestaurantReceiver receiver;
    private RestaurantAdapter adapter;

    public static ElmRestaurantFragment newInstance() {
        return new ElmRestaurantFragment();
    }

    @Override protected void initView() {
        super.initView();
        adapter = new RestaurantAdapter(getContext(), true);
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        mSuperRecyclerView.setAdapter(adapter);
        // Reaching the end calls refreshRestaurants; the results come back through
        // showRestaurants, which appends them.
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override public void onLoadMore() {
                presenter.refreshRestaurants();
            }
        });
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override public void onReload(View view) {
                // Reloading after an error calls the presenter's start rather than continuing to
                // page.
                presenter.start();
            }
        });
        adapter.setOnItemClickListener(this);
        adapter.setOnClickListener(this);
        LoadMoreView footview = new LoadMoreView(getContext());
        mSuperRecyclerView.setLoadingFooter(footview);
    }

    @Override
    public void setPresenter(RestaurantContract.RestaurantPresenter presenter) {
        // The presenter must be set before any listener, onRefresh or click fires, since they all
        // call it without a null check.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscription(rx.Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        // The refresh spinner is shown only while the list is empty; with items already present,
        // it stays hidden.
        if (adapter.isEmpty()) {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        }
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override public void onError(String msg) {
        // An error on the first load replaces the list with the error view; with items already
        // shown, only the load-more footer is stopped.
        if (adapter.isEmpty()) {
            mSuperRecyclerView.showError(0, msg);
        } else {
            mSuperRecyclerView.finishLoadMore();
        }
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurants) {
        // An empty batch means there is nothing at all on the first load, or no further pages once
        // items exist.
        if (ListUtils.isEmpty(restaurants)) {
            if (adapter.isEmpty()) {
                mSuperRecyclerView.showEmpty();
            } else {
                mSuperRecyclerView.showNoMore();
            }
        } else {
            mSuperRecyclerView.finishLoadMore();
            adapter.addAll(restaurants);
        }
    }

    @Override
    public void showTopList(JsonArray coins) {
        adapter.setNearbyCategories(coins);
    }

    @Override
    public void clear() {
        // Empties the list and resets paging, turning load-more back on for the next batch.
        adapter.clear();
        mSuperRecyclerView.finishLoadMore();
        mSuperRecyclerView.setLoadMoreEnabled(true);
    }

    @Override public void onRefresh() {
        // Pull-to-refresh reloads only when the list is empty; with items already shown, it just
        // stops the spinner and keeps the current data.
        if (adapter.isEmpty()) {
            mSuperRecyclerView.finishLoadMore();
            presenter.refreshRestaurants();
        } else {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // One receiver is created lazily and reused across start and stop cycles. It is registered
        // in every onStart and unregistered in the matching onStop.
        if (receiver == null) {
            receiver = new RestaurantReceiver();
        }
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("com.action.prilalio_FOOD"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        presenter.stop();
        mSuperRecyclerView.release();
        Context context = getContext();
        // getContext can be null once the fragment is detached; otherwise Picasso requests tagged
        // with this context are cancelled.
        if (context != null) {
            Picasso.with(context).cancelTag(context);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Navigates through ARouter to /waimai/menu, passing the tapped restaurant as the
        // _restaurant parcelable.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/waimai/menu")
                .withParcelable("_restaurant", adapter.getItem(position)).navigation();
    }

    @Override
    public void onClick(View v) {
        // Category tiles carry a JsonObject as their view tag. It must hold an int categoryId and
        // a string categoryName, or the extras lookups below fail.
        JsonObject coin = (JsonObject) v.getTag();
        Intent intent = new Intent(getContext(), RestaurantCategoryActivity.class);
        intent.putExtra("category_id", coin.get("categoryId").getAsInt());
        intent.putExtra("supplier", presenter.getChannel());
        intent.putExtra("category_name", coin.get("categoryName").getAsString());
        // poi_info is added only when the presenter has one, so the category screen may receive no
        // poi.
        if (presenter.getPoi() != null) {
            intent.putExtra("poi_info", presenter.getPoi());
        }
        startActivity(intent);
    }

    private class RestaurantReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int restaurantId = intent.getIntExtra("restaurant_id", 0);
            int shopCount = intent.getIntExtra("shop_count", 0);
            int size = adapter.getItemCount();
            if (size > 1) {
                // Position 0 is skipped, so matching starts at index 1. Only the first restaurant
                // with the broadcast id is updated and redrawn; for example, id 42 with count 3
                // sets that item's shopCount to 3. Missing extras default to 0.
                for (int i = 1; i < size; i++) {
                    Restaurant restaurant = adapter.getItem(i);
                    if (restaurantId == restaurant.restaurantId) {
                        restaurant.shopCount = shopCount;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }
}
