/*
 * Shows categories in a two-column grid and opens FreshCategoryActivity when an entry that has
 * subcategories is tapped. The presenter is injected through setPresenter and is asked for
 * categories on reload, and on pull-to-refresh while the grid is empty. The presenter answers
 * through showCategory, showProgress, hideProgress and onError. afterViews must run before those
 * callbacks, since they all use the adapter it creates.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.model.fresh.FreshCategory;
import com.ralrovio.android.prilalio.life.ui.base.BaseRecyclerFragment;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.Iterator;
import java.util.List;

import org.calbenor.recycler.SuperRecyclerView;
import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

public class FreshFragment extends BaseRecyclerFragment implements FreshContract.View {

    private FreshContract.Presenter mPresenter;
    private RecyclerAdapter<FreshCategory> mAdapter;

    @Override
    protected void afterViews() {
        super.afterViews();
        final Context parentContext = getContext();
        // Each item shows the category icon, its name and its English name.
        mAdapter = new RecyclerAdapter<FreshCategory>(parentContext, R.layout.item_fresh_category) {
            @Override
            protected void bindData(RecyclerViewHolder holder, final FreshCategory freshCategory, int position) {
                ImageLoadFactory.display2(parentContext, freshCategory.icon, holder.getImage(R.id.iv_category_icon));
                holder.getText(R.id.tv_category_name).setText(freshCategory.name);
                holder.getText(R.id.tv_category_enname).setText(freshCategory.englishName);
            }
        };
        mSuperRecyclerView.setLayoutManager(new GridLayoutManager(parentContext, 2));
        mSuperRecyclerView.enable(false);
        mSuperRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        // A reload request from the recycler view asks the presenter for the categories again.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {

            @Override
            public void reload(android.view.View reloadView) {
                mPresenter.queryCategory();
            }
        });
    }

    @Override
    public void setPresenter(@NonNull FreshContract.Presenter presenter) {
        // Every other method dereferences mPresenter without its own null check, so it has to be
        // set here first.
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        // The spinner appears only while the grid is empty, so a load over categories already on
        // screen shows no spinner.
        if (mAdapter.isEmpty()) {
            UIHelper.setRefreshing(mSwipeRefresh, true);
        }
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String msg) {
        mSuperRecyclerView.showLoadError();
    }

    @Override
    public void showCategory(final List<FreshCategory> categories) {
        // A null or empty result shows the no-data view if nothing is on screen yet; otherwise it
        // shows the network error view and the existing items stay.
        if (ListUtils.isEmpty(categories)) {
            if (mAdapter.isEmpty()) {
                mSuperRecyclerView.showNoData();
            } else {
                mSuperRecyclerView.showNetError();
            }
        } else {
            // drop categories that have no subcategories
            for (Iterator<FreshCategory> iterator = categories.iterator(); iterator.hasNext(); ) {
                FreshCategory freshCategory = iterator.next();
                if (ListUtils.isEmpty(freshCategory.subcategoryList)) {
                    iterator.remove();
                }
            }
        }
        // The loop above removes entries from the caller's own list, so the presenter's list
        // shrinks too. This line also runs for an empty result.
        mAdapter.addAll(categories);
    }

    @Override
    public int getCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public void clear() {
        // The spinner is turned on first. Then an empty grid has its state view hidden, while a
        // filled grid is emptied through the adapter.
        UIHelper.setRefreshing(mSwipeRefresh, true);
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
        } else {
            mAdapter.clear();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads only when nothing is loaded. With items present it just stops
        // the spinner and keeps the loaded categories.
        if (mAdapter.isEmpty()) {
            mPresenter.queryCategory();
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override
    public void onItemClick(android.view.View view, int position) {
        // Rapid repeat taps are ignored, so the next screen is not started twice.
        if (!ViewUtils.isFastDoubleClick()) {
            // A category without subcategories shows a toast instead of opening.
            if (ListUtils.isEmpty(mAdapter.getItem(position).subcategoryList)) {
                UIHelper.showToast("该城市暂无此品类");
            } else {
                // The capacity of 3 matches the three extras put below.
                Bundle args = new Bundle(3);
                args.putString("supplier", mPresenter.getSupplier());
                args.putString("areaId", mPresenter.getAreaId());
                args.putInt("position", position);
                // the category list is handed to the next screen as a sticky event
                EventBus.getDefault().postSticky(mAdapter.getAll());
                // The tapped position indexes into the list posted above, which the next screen
                // receives as the sticky event.
                start(FreshCategoryActivity.class, args);
            }
        }
    }

}
