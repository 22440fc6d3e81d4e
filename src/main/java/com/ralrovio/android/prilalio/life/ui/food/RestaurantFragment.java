/*
 * Shows a paged, scrollable list of restaurants and turns each Restaurant into one row. It also
 * acts as the view half of the restaurant contract: the presenter asks it to load, show, clear or
 * report errors, and reads its row count as the paging offset. A load-more or reload in the list,
 * or a pull-refresh on an empty list, asks the presenter for the next page. While the fragment is
 * started, a local broadcast updates one row's cart badge. The presenter must be attached through
 * setPresenter before afterViews runs, because afterViews immediately issues the first restaurant
 * and category queries.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.SampleScrollListener;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.ui.base.BaseRecyclerFragment;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.view.BadgeView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.calbenor.recycler.SuperRecyclerView;

import rx.Subscription;

/**
 * 饿了么餐厅列表
 */

public class RestaurantFragment extends BaseRecyclerFragment implements RestaurantContract.View {

    /**
     * Holds every loaded restaurant in display order; its item count doubles as the offset for the
     * next page request.
     */
    private RecyclerAdapter<Restaurant> mAdapter;

    /**
     * Set when the presenter's constructor calls setPresenter; it must be non-null before
     * afterViews and onDestroyView run, since both use it directly.
     */
    private RestaurantContract.Presenter mPresenter;

    public static RestaurantFragment newInstance() {
        return new RestaurantFragment();
    }

    @Override
    protected void afterViews() {
        super.afterViews();

        final Context parentContext = getContext();
        final int waimaiFuRes = R.mipmap.ic_waimai_fu;
        final int waimaiPiaoRes = R.mipmap.ic_waimai_piao;

        // Loaded once and shared by all rows, so binding a row never re-reads these drawables.
        final Drawable drawableFu = ContextCompat.getDrawable(parentContext, waimaiFuRes);
        final Drawable drawablePiao = ContextCompat.getDrawable(parentContext, waimaiPiaoRes);

        final String monthSales = getString(R.string.month_sales);
        // Side length in pixels of the square each restaurant image is resized and center-cropped
        // to.
        final int resImgSize = getResources().getDimensionPixelOffset(R.dimen.preference_height);
        // Holders are recycled, so each branch below sets the view for both cases; otherwise a
        // reused row could keep the previous restaurant's image, labels or badges.
        mAdapter = new RecyclerAdapter<Restaurant>(parentContext, R.layout.item_restaurant_list) {
            @Override
            protected void bindData(@NonNull RecyclerViewHolder holder, Restaurant restaurant, int position) {
                //加载图片
                if (ImageLoadFactory.isUri(restaurant.pic)) {
                    // Tagging with the context lets onDestroyView cancel every pending image load
                    // for this screen with one cancelTag call.
                    Picasso.with(parentContext).load(restaurant.pic)
                            .placeholder(R.mipmap.ic_default_load)
                            .error(R.mipmap.ic_default_load)
                            .resize(resImgSize, resImgSize)
                            .centerCrop()
                            .tag(parentContext)
                            .into(holder.getImage(R.id.iv_restaurant));
                } else {
                    // A pic that is not a URI still goes through Picasso with the default image,
                    // so any earlier request for this recycled image view is replaced rather than
                    // finishing later with the wrong picture.
                    Picasso.with(parentContext).load(R.mipmap.ic_default_load).resize(resImgSize, resImgSize).centerCrop().tag(parentContext).into(holder.getImage(R.id.iv_restaurant));
                }

                holder.getText(R.id.tv_restaurant_name).setText(restaurant.name);
                holder.getText(R.id.tv_deliver_time).setText(restaurant.deliverSpent + "分钟");
                holder.getText(R.id.tv_resturant_distance).setText(restaurant.displayDistance);
                //设置购物车角标
                BadgeView mBadgeView = (BadgeView) holder.getView(R.id.mBadgeView);
                // The cart badge is shown only for a count above zero; zero or negative counts
                // hide it by making it transparent.
                if (restaurant.shopCount > 0) {
                    mBadgeView.setText(String.valueOf(restaurant.shopCount));
                    mBadgeView.show();
                } else {
                    mBadgeView.setAlpha(0);
                }

                ((RatingBar) holder.getView(R.id.ratingbar_restaurant)).setRating(restaurant.rating);
                // month_sales is a format pattern, and sales is substituted into it.
                holder.getText(R.id.tv_month_sales).setText(String.format(monthSales, restaurant.sales));
                //增加不同的角标
                if (restaurant.isPremium == 1) {
                    holder.getView(R.id.iv_label_pinpai).setBackgroundResource(R.mipmap.ic_pinpai_30x30);
                } else {
                    ViewUtils.setDrawable(holder.getView(R.id.iv_label_pinpai), null);
                }
                //判断营业状态
                if (restaurant.isOpen == 1) {
                    holder.getText(R.id.tv_deliver_amount).setText(StringUtils.formatPrice(restaurant.deliverAmount));
                    holder.getText(R.id.tv_deliver_amount_tips).setText("起送  |  ");
                    holder.getText(R.id.tv_agent_fee).setText(StringUtils.formatPrice(restaurant.agentFee));
                    holder.getText(R.id.tv_restaurant_other).setText("配送费");
                } else {
                    holder.getText(R.id.tv_deliver_amount).setText("休息中  |  ");
                    holder.getText(R.id.tv_deliver_amount_tips).setText("");
                    holder.getText(R.id.tv_agent_fee).setText(StringUtils.formatPrice(restaurant.agentFee));
                    holder.getText(R.id.tv_restaurant_other).setText("配送费");
                }

                ImageView ivFu = holder.getImage(R.id.view_waimai_fu);
                if (restaurant.isOnlinePaid == 1) {
                    ivFu.setVisibility(View.VISIBLE);
                    ViewUtils.setDrawable(ivFu, drawableFu);
                } else {
                    ViewUtils.setDrawable(ivFu, null);
                    ivFu.setVisibility(View.GONE);
                }

                ImageView ivPiao = holder.getImage(R.id.view_waimai_piao);
                if (restaurant.isInvoice == 1) {
                    ivPiao.setVisibility(View.VISIBLE);
                    ViewUtils.setDrawable(ivPiao, drawablePiao);
                } else {
                    ViewUtils.setDrawable(ivPiao, null);
                    ivPiao.setVisibility(View.GONE);
                }
            }
        };

        mSuperRecyclerView.setAdapter(mAdapter);
        // Load-more and reload both call queryRestaurant, which uses the current row count as
        // offset: with 20 rows it fetches the next page, and with an empty list it starts again at
        // offset 0.
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPresenter.queryRestaurant();
            }
        });
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View view) {
                mPresenter.queryRestaurant();
            }
        });

        mAdapter.setOnItemClickListener(this);
        //列表滚动监听
        mSuperRecyclerView.addOnScrollListener(new SampleScrollListener(parentContext));
        // Both initial queries depend on mPresenter already being set.
        mPresenter.queryRestaurant();
        mPresenter.queryRestaurantCategory();
    }

    @Override
    public void setPresenter(@NonNull RestaurantContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscription) {
        addSubscriptions(subscription);
    }

    @Override
    public void showProgress() {
        // The refresh spinner is shown only for a first load into an empty list, so paging further
        // does not trigger the pull-refresh indicator.
        if (mAdapter.isEmpty()) {
            UIHelper.setRefreshing(mSwipeRefresh, true);
        }
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String errorMessage) {
        // With no rows the list's error state shows the message; with rows already loaded the
        // footer is just hidden and the existing rows stay.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showLoadError(0, errorMessage);
        } else {
            mSuperRecyclerView.showHide();
        }
    }

    @Override
    public int getCount() {
        // The presenter sends this as the offset, so it must match what the server has already
        // returned.
        return mAdapter.getItemCount();
    }

    @Override
    public void showFoodCategory(JsonArray data) {
    }

    @Override
    public void showRestaurants(List<Restaurant> restaurants) {
        // An empty result means no data when nothing is loaded yet, or the end of the list
        // otherwise. A full page of LIMIT_COUNT (20) hides the footer so loading can continue,
        // while a short page such as 13 shows the end state.
        if (ListUtils.isEmpty(restaurants)) {
            if (mAdapter.isEmpty()) {
                mSuperRecyclerView.showNoData();
            } else {
                mSuperRecyclerView.showLoadEnd();
            }
        } else {
            if (restaurants.size() < RestaurantPresenter.LIMIT_COUNT) {
                mSuperRecyclerView.showLoadEnd();
            } else {
                mSuperRecyclerView.showHide();
            }
            mAdapter.addAll(restaurants);
        }
    }

    @Override
    public void clear() {
        // The presenter calls this before reloading for a new filter or location; emptying the
        // adapter makes the next offset 0, and the footer is reset from any end or error state.
        mAdapter.clear();
        mSuperRecyclerView.showHide();
        mSuperRecyclerView.enable(true);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only an empty list; with rows present it just stops the spinner,
        // so existing rows are never refetched this way.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
            mPresenter.queryRestaurant();
        } else {
            //取消下拉刷新
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    /**
     * Created once on the first onStart and reused across later start and stop cycles.
     */
    private FoodBroadcastReceiver broadcastReceiver;

    @Override
    public void onStart() {
        super.onStart();
        if (broadcastReceiver == null) {
            broadcastReceiver = new FoodBroadcastReceiver();
        }
        // The receiver is registered only between onStart and onStop, so cart updates sent while
        // the fragment is stopped do not reach it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, new IntentFilter("com.action.prilalio_FOOD"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cancelling the presenter's subscriptions before the view is torn down keeps network
        // callbacks from reaching views that no longer exist.
        mPresenter.stop();
        mSuperRecyclerView.clearOnScrollListeners();
        Context parentContext = getContext();
        // getContext can be null once the fragment is detached, so the Picasso cancel is skipped
        // then.
        if (parentContext != null) {
            Picasso.with(parentContext).cancelTag(parentContext);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View itemView, int position) {
        //打开餐馆点餐页
        Bundle bundle = new Bundle(1);
        //餐馆信息
        bundle.putParcelable("_restaurant", mAdapter.getItem(position));
        start(ChoiceFoodActivity.class, bundle);
    }

    /**
     * 广播接收器，刷新餐馆购物车
     */
    private class FoodBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to 0. The loop updates the first row whose id matches and
            // rebinds only that row; if no row matches, nothing changes. For example,
            // restaurant_id 42 with shop_count 3 makes row 42's badge show 3.
            int restaurant_id = intent.getIntExtra("restaurant_id", 0);
            int shop_count = intent.getIntExtra("shop_count", 0);
            int size = mAdapter.getItemCount();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Restaurant restaurant = mAdapter.getItem(i);
                    if (restaurant_id == restaurant.id) {
                        restaurant.shopCount = shop_count;
                        mAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }
}
