/*
 * Shows a paged list of restaurants below a header of food categories, as the view side of a
 * presenter contract. The presenter pushes results, progress and errors in through the View
 * methods, and load-more, reload and pull-to-refresh call back into the presenter for data. While
 * the fragment is started, a local broadcast updates one restaurant's shop count in place. Tapping
 * a row opens the restaurant's food choice screen, and tapping a header category opens a category
 * screen, each with extras passed in a Bundle.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.adapter.RestaurantAdapter;
import com.ralrovio.android.prilalio.life.listener.SampleScrollListener;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.ui.base.BaseRecyclerFragment;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.calbenor.recycler.SuperRecyclerView;

import rx.Subscription;

public class ElmRestaurantFragment extends BaseRecyclerFragment implements RestaurantContract.View, View
        .OnClickListener {
    /**
     * Set through setPresenter and checked for null there; the listeners and onDestroyView use it
     * without a check, so it must be set before any of them run.
     */
    private RestaurantContract.Presenter mPresenter;
    private RestaurantAdapter mAdapter;
    private FoodBroadcastReceiver broadcastReceiver;

    public ElmRestaurantFragment() {
    }

    public static ElmRestaurantFragment newInstance() {
        return new ElmRestaurantFragment();
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        mAdapter = new RestaurantAdapter(getContext());
        mSuperRecyclerView.setAdapter(mAdapter);
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page; showRestaurants then uses the returned page size to
                // decide whether more can load.
                mPresenter.queryRestaurant();
            }
        });
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View v) {
                // Reload goes back through start rather than queryRestaurant, so the presenter
                // begins again from its first state.
                mPresenter.start();
            }
        });

        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnClickListener(this);
        mSuperRecyclerView.addOnScrollListener(new SampleScrollListener(getContext()));
    }

    @Override
    public void setPresenter(@NonNull RestaurantContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        // The swipe spinner only appears while nothing is loaded, so appending a page does not
        // cover the rows already shown.
        if (mAdapter.isEmpty()) {
            UIHelper.setRefreshing(mSwipeRefresh, true);
        }
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String text) {
        // An empty list gets the full error view with the message; with rows present, the footer
        // state is only hidden and those rows stay visible.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showLoadError(0, text);
        } else {
            mSuperRecyclerView.showHide();
        }
    }

    @Override
    public int getCount() {
        // The adapter count holds one extra row, the category header at position 0, so it is
        // subtracted; for example, a header plus 20 restaurants gives 21 - 1 = 20.
        return mAdapter.getItemCount() - 1;
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurantList) {
        // An empty page means no data at all on the first load, and the end of the list after
        // that.
        if (ListUtils.isEmpty(restaurantList)) {
            if (mAdapter.isEmpty()) {
                mSuperRecyclerView.showNoData();
            } else {
                mSuperRecyclerView.showLoadEnd();
            }
        } else {
            // A page shorter than 20 is taken as the last one: 15 rows shows the end marker, while
            // 20 hides the footer so load-more can fire again.
            if (restaurantList.size() < 20) {
                mSuperRecyclerView.showLoadEnd();
            } else {
                mSuperRecyclerView.showHide();
            }
            mAdapter.addAll(restaurantList);
        }

    }

    @Override
    public void showFoodCategory(JsonArray data) {
        mAdapter.setHeadView(data);
    }

    @Override
    public void clear() {
        // Re-enabling the recycler after clearing lets the next query start a fresh list.
        mAdapter.clear();
        mSuperRecyclerView.showHide();
        mSuperRecyclerView.enable(true);
    }

    @Override
    public void onRefresh() {
        // Refresh only queries when the list is empty; otherwise it just stops the spinner and
        // keeps the current rows.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
            mPresenter.queryRestaurant();
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is created once and reused over every start and stop cycle.
        if (broadcastReceiver == null) {
            broadcastReceiver = new FoodBroadcastReceiver();
        }
        // It is registered here and unregistered in onStop, so counts only arrive while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(broadcastReceiver, new IntentFilter("com.action.prilalio_FOOD"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped and Picasso requests tagged with this context are cancelled
        // before the view is torn down.
        mPresenter.stop();
        mSuperRecyclerView.clearOnScrollListeners();
        Context mContext = getContext();
        if (mContext != null) {
            Picasso.with(mContext).cancelTag(mContext);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("_restaurant", mAdapter.getItem(position));
        start(ChoiceFoodActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        // Header views carry a JsonObject tag with "category_id" and "name"; if either key is
        // absent, the get calls return null and the getAs call fails.
        JsonObject object = (JsonObject) v.getTag();
        Bundle bundle = new Bundle(4);
        bundle.putInt("category_id", object.get("category_id").getAsInt());
        bundle.putString("supplier", mPresenter.getSupplier());
        bundle.putString("category_name", object.get("name").getAsString());
        // The point of interest is passed only when the presenter has one.
        if (mPresenter.getPoiInfo() != null) {
            bundle.putParcelable("poi_info", mPresenter.getPoiInfo());
        }
        start(RestaurantCategoryActivity.class, bundle);
    }

    private class FoodBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to 0 when absent.
            int id = intent.getIntExtra("restaurant_id", 0);
            int shopCount = intent.getIntExtra("shop_count", 0);
            int mCount = mAdapter.getItemCount();
            // Position 0 is the category header
            if (mCount > 1) {
                // The scan starts at 1 to skip the header and stops at the first id match; for
                // example, a count of 5 checks positions 1 to 4 and refreshes only the matching
                // row.
                for (int i = 1; i < mCount; i++) {
                    Restaurant item = mAdapter.getItem(i);
                    if (id == item.id) {
                        item.shopCount = shopCount;
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

        }
    }
}
