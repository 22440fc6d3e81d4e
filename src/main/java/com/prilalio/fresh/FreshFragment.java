/*
 * Shows fresh-food categories in a two-column grid and acts as the view that a FreshPresenter
 * fills through the FreshView callbacks. A presenter must be attached through attachPresenter
 * before the reload, refresh or item-click paths run, because each of them calls it. The adapter
 * is the shared state: whether it is empty decides whether loading shows a spinner, whether clear
 * resets the view or empties the list, and whether pull-to-refresh loads again. Tapping a category
 * posts the whole list as a sticky EventBus event and then routes to the menu page.
 */
package com.prilalio.fresh;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.fragment.BaseRecyclerFragment;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.recycler.SuperRecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.fresh.contract.FreshPresenter;
import com.prilalio.fresh.contract.FreshView;
import com.prilalio.fresh.model.FreshCategory;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

import java.util.List;

/**
 * 生鲜首页品类列表
 */
public class FreshFragment extends BaseRecyclerFragment implements FreshView {

    /**
     * Holds the categories on screen; its emptiness drives showLoading, clear and onRefresh.
     */
    private RecyclerAdapterBase<FreshCategory> adapter;
    /**
     * Stays null until attachPresenter runs; onReload, onRefresh and onItemClick all dereference
     * it.
     */
    private FreshPresenter presenter;

    @Override
    protected void initView() {
        super.initView();
        final Context context = getContext();
        // Each cell shows the category's icon, name and English name.
        adapter = new RecyclerAdapterBase<FreshCategory>(context, R.layout.item_fresh_category) {

            @Override
            protected void bindItem(ItemHolder holder, FreshCategory bean, int position) {
                ImageLoaderUtils.load(context, bean.icon, holder.getImageView(R.id.iv_category_icon));
                holder.getTextView(R.id.tv_category_name).setText(bean.name);
                holder.getTextView(R.id.tv_category_enname).setText(bean.englishName);
            }
        };

        mSuperRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // The list arrives whole in showCategories, so paging is switched off.
        mSuperRecyclerView.setLoadMoreEnabled(false);
        mSuperRecyclerView.setAdapter(adapter);
        // Taps come back to this fragment's onItemClick.
        adapter.setItemClickListener(this);

        // The error view's reload button asks the presenter to fetch again.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                presenter.loadData();
            }
        });
    }

    @Override
    public void attachPresenter(Object presenter) {
        // The cast throws ClassCastException if anything other than a FreshPresenter is passed.
        setPresenter((FreshPresenter) presenter);
    }

    public void setPresenter(FreshPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showError(Subscription... subs) {
        // Only hands the subscriptions to the base class to track; the visible error comes from
        // onError.
        addSubscriptions(subs);
    }

    @Override
    public void showLoading() {
        // The spinner is shown only while the grid is empty, so a load over existing items shows
        // none.
        if (adapter.isEmpty()) {
            UiHelper.setRefreshing(mSwipeRefresh, true);
        }
    }

    @Override
    public void hideLoading() {
        UiHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String error) {
        mSuperRecyclerView.showErrorView();
    }

    @Override
    public void showCategories(List<FreshCategory> categories) {
        // A null or empty result shows the empty view saying the current city has no fresh
        // delivery.
        if (ListUtils.isEmpty(categories)) {
            mSuperRecyclerView.showEmptyView(R.drawable.ic_no_shengxian, "当前城市尚未支持生鲜配送\n换个城市试试~");
        } else {
            // addAll appends, so items already present stay unless clear ran first.
            adapter.addAll(categories);
        }
    }

    @Override
    public void clear() {
        // With nothing listed, the recycler's empty or error state is reset instead.
        if (adapter.isEmpty()) {
            mSuperRecyclerView.resetView();
        } else {
            adapter.clear();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches only when the grid is empty; with items present it just stops
        // the spinner.
        if (adapter.isEmpty()) {
            presenter.loadData();
        } else {
            UiHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        // Drops rapid repeat taps so the menu page is not opened twice.
        if(DisplayUtils.isFastDoubleClick()) {
            return;
        }

        FreshCategory category = adapter.getItem(position);

        // A category without subcategories cannot open the menu, so a toast says the city lacks
        // it.
        if (ListUtils.isEmpty(category.subcategoryList)) {
            UiHelper.showToast("该城市暂无此品类");
            return;
        }

        // 把品类列表交给菜单页
        EventBus.getDefault().postSticky(adapter.getItems());
        // The position passed is the tapped item's index in the list that was just posted.
        ARouter.getInstance()
                .build("/shengxian/menu")
                .withString("supplier", presenter.getSupplier())
                .withString("areaId", presenter.getAreaId())
                .withInt("position", position)
                .navigation();
    }
}
