/*
 * Lists ticketed events as the view side of PiaowuContract. The presenter set through setPresenter
 * loads the data and calls back into showTickets, clear, onError and the progress methods. This
 * fragment forwards load-more, reload and refresh gestures to the presenter. Rows accumulate in
 * the adapter, and whether the adapter is empty decides between the empty or error view and the
 * no-more footer. Tapping a row routes to /piaowu/detail with the presenter's channel and city and
 * the row's code.
 */
package com.prilalio.piaowu;

import android.content.Context;
import android.view.View;

import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.fragment.BaseRecyclerFragment;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.DisplayUtils;
import prilalio.common.widget.recycler.SuperRecyclerView;

import com.squareup.picasso.Picasso;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.piaowu.adapter.PiaowuActivityAdapter;
import com.prilalio.piaowu.model.PiaowuModel;

import rx.Subscription;

import java.util.List;

public class PiaowuFragment extends BaseRecyclerFragment implements PiaowuContract.PiaowuView {


    private PiaowuActivityAdapter adapter;
    /**
     * The presenter has to be set before any listener registered in setupViews fires, and before
     * onDestroyView.
     */
    private PiaowuContract.PiaowuPresenter presenter;

    @Override
    protected void setupViews() {
        super.setupViews();
        mSuperRecyclerView.setBackgroundResource(R.drawable.background_white);
        adapter = new PiaowuActivityAdapter(getContext());
        mSuperRecyclerView.setAdapter(adapter);
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the next page, which showTickets appends.
                presenter.loadTickets();
            }
        });
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View emptyView) {
                // Reloading from the empty or error view restarts the presenter from scratch.
                presenter.start();
            }
        });
        adapter.setItemClickListener(this);
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    public void setPresenter(PiaowuContract.PiaowuPresenter presenter) {
        this.presenter = prilalio.common.util.Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscription(Subscription... subs) {
        registerSubscriptions(subs);
    }

    @Override
    public void showProgress() {
        // The refresh spinner shows only for an empty list, so paging does not trigger it.
        if (adapter.isEmpty()) {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        }
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override
    public void onError(String msg) {
        // Once rows exist a failure keeps them visible; only an empty list switches to the error
        // view.
        if (adapter.isEmpty()) {
            mSuperRecyclerView.showErrorView();
        } else {
            mSuperRecyclerView.showRecycler();
        }
    }

    @Override
    public int getCount() {
        return adapter.getItemCount();
    }

    @Override
    public void showTickets(List<PiaowuModel> result) {
        // An empty first page shows the empty view with its image. An empty later page marks the
        // end of the list.
        if (ListUtils.isEmpty(result)) {
            if (adapter.isEmpty()) {
                mSuperRecyclerView.showEmptyView(R.mipmap.piaowu_no_data, "小助手正在努力完善票务数据\n先去看看其他的吧");
            } else {
                mSuperRecyclerView.showNoMore();
            }
        } else {
            adapter.addAll(result);
            mSuperRecyclerView.showRecycler();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The fast double-click guard stops a double tap from opening two detail screens.
        if (!DisplayUtils.isFastDoubleClick()) {
            ARouter.getInstance()
                    .build("/piaowu/detail")
                    .withString("supplier", presenter.getChannel())
                    .withString("city_name", presenter.getCityName())
                    .withString("activity_code", adapter.getItem(position).code)
                    .navigation();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh loads only when the list is empty; otherwise the spinner is stopped at
        // once and the list stays as it is.
        if (adapter.isEmpty()) {
            mSuperRecyclerView.showRecycler();
            presenter.loadTickets();
        } else {
            UiHelper.setRefreshingDelayed(mSwipeRefresh,false);
        }
    }

    @Override
    public void clear() {
        // Clearing re-enables load-more, which a previous end of list may have left off.
        adapter.clear();
        mSuperRecyclerView.showRecycler();
        mSuperRecyclerView.setLoadMoreEnabled(true);
    }

    @Override
    public void onDestroyView() {
        // The presenter stops before the recycler and its listeners are released, so no callback
        // reaches views that are being torn down.
        presenter.stop();
        mSuperRecyclerView.release();
        mSuperRecyclerView.setOnLoadMoreListener(null);
        mSuperRecyclerView.setOnReloadListener(null);

        Context context = getContext();
        if (context != null) {
            // Cancels pending Picasso requests tagged with this context, if the fragment is still
            // attached.
            Picasso.with(context).cancelTag(context);
        }
        super.onDestroyView();
    }
}
