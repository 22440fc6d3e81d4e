/*
 * Shows the scenic-spot list in a SuperRecyclerView and serves as the list view the presenter
 * feeds. Reload, load-more and a refresh on an empty list all call presenter.loadScenicList, so
 * the presenter must be set through setPresenter or onSuccess before any of these fire. Pages
 * accumulate in the adapter: showScenics appends, and clear empties the list and re-enables paging
 * for a new query. Whether the adapter is empty decides between the full-screen spinner, error or
 * empty views and plain load-more footer handling. Tapping an item posts it as a sticky EventBus
 * event and navigates to "/menpiao/ticket".
 */
package com.prilalio.scenic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import prilalio.common.fragment.BaseRecyclerFragment;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.util.DisplayUtils;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;
import prilalio.common.decoration.SpaceItemDecoration;

import com.squareup.picasso.Picasso;
import com.prilalio.scenic.adapter.ScenicAdapter;
import com.prilalio.scenic.model.Scenic;

import rx.Subscription;

import org.greenrobot.eventbus.EventBus;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.List;

public class ScenicFragment extends BaseRecyclerFragment implements ScenicContract.ScenicListView {

    private ScenicContract.ScenicListPresenter presenter;
    private ScenicAdapter adapter;

    @Override
    public void onSuccess(Object o) {
        setPresenter((ScenicContract.ScenicListPresenter) o);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Context context = getContext();

        mSuperRecyclerView.setBackgroundResource(R.drawable.background_white);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        adapter = new ScenicAdapter(context);
        mSuperRecyclerView.setAdapter(adapter);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View reloadView) {
                presenter.loadScenicList();
            }
        });
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadScenicList();
            }
        });
        adapter.setItemClickListener(this);
        mSuperRecyclerView.addItemDecoration(new SpaceItemDecoration(context));
    }

    public void setPresenter(ScenicContract.ScenicListPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscriptions(Subscription... subscription) {
        registerSubscriptions(subscription);
    }

    @Override
    public void showProgress() {
        // Only the first page shows the swipe spinner; later pages do not.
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
        // A failed first page shows the error view, whose reload listener retries; a failed later
        // page only ends the load-more state.
        if (adapter.isEmpty()) {
            mSuperRecyclerView.showError(R.mipmap.ic_net_error, msg);
            UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
        } else {
            mSuperRecyclerView.completeLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public void showScenics(List<Scenic> scenics) {
        if (ListUtils.isEmpty(scenics)) {
            if (adapter.isEmpty()) {
                UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                // With more than 7 entries in the shared params map, the empty view asks the user
                // to change filters; otherwise it shows the general no-data message.
                if (presenter.getParams().size() > 7) {
                    mSuperRecyclerView.showEmpty(R.mipmap.attraction_chose_no_data, "暂无此类景区\n请更换筛选条件重试~");
                } else {
                    mSuperRecyclerView.showEmpty(R.mipmap.attraction_no_data, "小觅正在努力打造景区建设\n您可以先去看看其他景区");
                }
            } else {
                mSuperRecyclerView.setNoMore();
            }
        } else {
            if (adapter.isEmpty()) {
                UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
            }

            // A page under 20 ends paging, for example 13 items give setNoMore. Exactly 20 allows
            // another request, and if that returns empty, the branch above calls setNoMore.
            if (scenics.size() < 20)
                mSuperRecyclerView.setNoMore();
            else
                mSuperRecyclerView.completeLoadMore();

            adapter.addAll(scenics);
        }
    }

    @Override
    public void clear() {
        // Re-enabling load-more lets a new query page again after an earlier setNoMore.
        adapter.clear();
        mSuperRecyclerView.completeLoadMore();
        mSuperRecyclerView.setLoadMoreEnabled(true);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only loads while the list is empty; otherwise it just stops the spinner.
        if (adapter.isEmpty()) {
            presenter.loadScenicList();
        } else {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
        }
    }

    @Override
    public void onDestroyView() {
        presenter.stop();
        mSuperRecyclerView.release();

        Context context = getContext();
        if (context != null) {
            // Cancels Picasso requests tagged with this context.
            Picasso.with(context).cancelTag(context);
        }

        super.onDestroyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        if (DisplayUtils.isFastClick())
            return;

        Scenic scenic = adapter.getItem(position);
        // Sets the current channel on the adapter's own item object before it is posted.
        scenic.supplier = presenter.getChannel();

        // A sticky event stays posted, so a subscriber that registers after the navigation still
        // receives it.
        EventBus.getDefault().postSticky(scenic);
        ARouter.getInstance().build("/menpiao/ticket").navigation();
    }

}
