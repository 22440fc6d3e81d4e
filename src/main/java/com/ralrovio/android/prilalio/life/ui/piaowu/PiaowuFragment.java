/*
 * Lists ticketed events in a paged recycler view and passes a chosen event to the detail screen. A
 * presenter given through setPresenter does the loading. It runs start on reload, and
 * getActivityList on load-more and on a refresh of an empty list. Results come back through
 * showActivityList, onError and the progress methods, and a page of fewer than 20 items counts as
 * the last. A tapped item gets the presenter's city name and is posted as a sticky event before
 * PiaowuDetailActivity starts.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.PiaowuActivityAdapter;
import com.ralrovio.android.prilalio.life.listener.SampleScrollListener;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuModel;
import com.ralrovio.android.prilalio.life.ui.base.BaseRecyclerFragment;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.calbenor.recycler.SuperRecyclerView;
import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

public class PiaowuFragment extends BaseRecyclerFragment implements PiaoWuContract.View {

    /**
     * Must be set through setPresenter before any list callback fires, since the load, reload,
     * item-click and teardown paths all call it without a null check.
     */
    private PiaoWuContract.Presenter mPresenter;
    private PiaowuActivityAdapter mAdapter;

    @Override
    protected void afterViews() {
        super.afterViews();
        mAdapter = new PiaowuActivityAdapter(getContext());
        mSuperRecyclerView.setAdapter(mAdapter);
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPresenter.getActivityList();
            }
        });
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View p) {
                mPresenter.start();
            }
        });
        mAdapter.setOnItemClickListener(this);
        mSuperRecyclerView.addOnScrollListener(new SampleScrollListener(getContext()));
    }

    @Override
    public void setPresenter(@NonNull PiaoWuContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        // The refresh spinner is shown only while the list is still empty, so loading later pages
        // does not show it.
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
        // With no items yet, the whole list shows an error state; otherwise the loaded items stay
        // and only the loading indicator is hidden.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showLoadError();
        } else {
            mSuperRecyclerView.showHide();
        }
    }

    @Override
    public int getCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public void showActivityList(List<PiaowuModel> activityList) {
        // An empty page means there is no data at all if the adapter is empty, and the end of the
        // list otherwise.
        if (ListUtils.isEmpty(activityList)) {
            if (mAdapter.isEmpty()) {
                mSuperRecyclerView.showNoData(R.mipmap.piaowu_no_data, "小觅正在努力完善票务数据\n先去看看其他的吧");
            } else {
                mSuperRecyclerView.showLoadEnd();
            }
        } else {
            // A page of 20 counts as full, so more may follow: 15 items show the end marker, while
            // 20 hide it so load-more can ask for the next page.
            if (activityList.size() < 20) {
                mSuperRecyclerView.showLoadEnd();
            } else {
                mSuperRecyclerView.showHide();
            }
            mAdapter.addAll(activityList);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!ViewUtils.isFastDoubleClick()) {
            final PiaowuModel piaowuModel = mAdapter.getItem(position);
            // The city name is copied onto the model because the detail screen geocodes the venue
            // within that city.
            piaowuModel.cityName = mPresenter.getCityName();
            // Posted sticky so PiaowuDetailActivity receives it when it registers in onStart,
            // after this call returns.
            EventBus.getDefault().postSticky(piaowuModel);
            start(PiaowuDetailActivity.class);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh loads only when the list is empty; with items present it just stops the
        // spinner.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
            mPresenter.getActivityList();
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override
    public void clear() {
        mAdapter.clear();
        mSuperRecyclerView.showHide();
        mSuperRecyclerView.enable(true);
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped and the listeners detached before the base class tears the
        // views down.
        mPresenter.stop();
        mSuperRecyclerView.clearOnScrollListeners();
        mSuperRecyclerView.setOnLoadMoreListener(null);
        mSuperRecyclerView.setOnReloadListener(null);
        final Context c = getContext();
        if (c != null) {
            Picasso.with(c).cancelTag(c);
        }
        super.onDestroyView();
    }
}
