/*
 * Shows a scrolling list of attractions as the View side of AttractionsContract. The presenter
 * fetches the data, and this fragment decides how the list, the refresh spinner and the list
 * footer react. afterViews wires both reload-after-error and load-more to the same
 * queryAttractions call. Each result batch arrives in showAttractions, which appends the items and
 * then shows an end marker, a hidden footer or a no-data screen. Whether the adapter is empty
 * drives most branches, so a first load and a later batch behave differently. Tapping an item
 * posts it as a sticky EventBus event and opens the ticket screen, and onDestroyView stops the
 * presenter and cancels image loads.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.AttractionsAdapter;
import com.ralrovio.android.prilalio.life.listener.SampleScrollListener;
import com.ralrovio.android.prilalio.life.model.attrations.Attraction;
import com.ralrovio.android.prilalio.life.ui.base.BaseRecyclerFragment;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.calbenor.recycler.DividerItemDecoration;
import org.calbenor.recycler.SuperRecyclerView;
import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

/**
 * Attractions Select View
 */
public class AttractionsFragment extends BaseRecyclerFragment implements AttractionsContract.View {

    private AttractionsContract.Presenter mPresenter;
    private AttractionsAdapter mAdapter;

    /**
     * Sets up a vertical list with dividers and its adapter. The reload view shown after an error
     * and the load-more trigger at the list end both run the same presenter query.
     */
    @Override
    protected void afterViews() {
        super.afterViews();
        Context context = getContext();
        mSuperRecyclerView.setBackgroundResource(R.drawable.background_white);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        mSuperRecyclerView.setLayoutManager(lm);
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        mAdapter = new AttractionsAdapter(context);
        mSuperRecyclerView.setAdapter(mAdapter);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View reloadView) {
                mPresenter.queryAttractions();
            }
        });
        mSuperRecyclerView.setOnLoadMoreListener(new SuperRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPresenter.queryAttractions();
            }
        });
        // The fragment itself handles item taps through onItemClick below.
        mAdapter.setOnItemClickListener(this);
        mSuperRecyclerView.addOnScrollListener(new SampleScrollListener(context));
    }

    @Override
    public void setPresenter(@NonNull AttractionsContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        // The spinner appears only when the list has no items yet. Once items are showing, a later
        // query shows no spinner.
        if (mAdapter.isEmpty()) {
            UIHelper.setRefreshing(mSwipeRefresh, true);
        }
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String message) {
        // With no items, the error image and message replace the list. With items already shown,
        // the footer is hidden and the existing rows stay visible.
        if (mAdapter.isEmpty()) {
            mSuperRecyclerView.showLoadError(R.mipmap.ic_net_error, message);
            UIHelper.setRefreshing(mSwipeRefresh, false);
        } else {
            mSuperRecyclerView.showHide();
        }
    }

    @Override
    public int getItemCount() {
        return mAdapter.getItemCount();
    }

    @Override
    public void showAttractions(List<Attraction> attractions) {
        // An empty or null batch means nothing more to show. With no prior items, this is a
        // no-data screen. After earlier items, it only marks the end of the list.
        if (ListUtils.isEmpty(attractions)) {
            if (mAdapter.isEmpty()) {
                UIHelper.setRefreshing(mSwipeRefresh, false);
                // If the presenter's params map has more than seven entries, the first no-data
                // image and message are used. Otherwise the second pair is used.
                if (mPresenter.getParams().size() > 7) {
                    mSuperRecyclerView.showNoData(R.mipmap.attraction_chose_no_data, "暂无此类景区\n请更换筛选条件重试~");
                } else {
                    mSuperRecyclerView.showNoData(R.mipmap.attraction_no_data, "小觅正在努力打造景区建设\n您可以先去看看其他景区");
                }
            } else {
                mSuperRecyclerView.showLoadEnd();
            }
        } else {
            if (mAdapter.isEmpty()) {
                UIHelper.setRefreshing(mSwipeRefresh, false);
            }
            // A batch smaller than 20 marks the end, so 15 items show the end marker. A batch of
            // 20 or more hides the footer and leaves load-more available.
            if (attractions.size() < 20) {
                mSuperRecyclerView.showLoadEnd();
            } else {
                mSuperRecyclerView.showHide();
            }
            mAdapter.addAll(attractions);
        }
    }

    @Override
    public void clear() {
        // Empties the adapter and re-enables the recycler view, so the next batch counts as a
        // first load again.
        mAdapter.clear();
        mSuperRecyclerView.showHide();
        mSuperRecyclerView.enable(true);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh only queries when the list is empty. With items present, it just stops
        // the spinner and reloads nothing.
        if (mAdapter.isEmpty()) {
            mPresenter.queryAttractions();
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the presenter before the view goes away, then removes scroll listeners. Picasso
        // requests tagged with this context are cancelled when a context is still attached.
        mPresenter.stop();
        mSuperRecyclerView.clearOnScrollListeners();
        Context context = getContext();
        if (context != null) {
            Picasso.with(context).cancelTag(context);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rapid repeat taps are ignored. The item gets the presenter's supplier and is posted as a
        // sticky event before the ticket activity starts. Because the event is sticky, a
        // subscriber that registers later can still receive it.
        if (ViewUtils.isFastDoubleClick())
            return;
        Attraction attraction = mAdapter.getItem(position);
        attraction.supplier = mPresenter.getSupplier();
        EventBus.getDefault().postSticky(attraction);
        start(AttractionsTicketActivity.class);
    }
}
