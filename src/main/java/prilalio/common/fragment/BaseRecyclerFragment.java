/*
 * Base fragment that finds a swipe-refresh container and the list inside it on a shared layout. It
 * sets the refresh colour, makes itself the refresh listener and gives the list a vertical linear
 * layout manager.
 */
package prilalio.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import prilalio.common.listener.ItemClickListener;
import prilalio.common.widget.recycler.SuperRecyclerView;

import com.prilalio.common.R;

/**
 * A fragment showing one list under pull-to-refresh. Subclasses fill {@link #mSuperRecyclerView},
 * answer {@link #onRefresh()} and the item clicks of their adapter.
 */
public abstract class BaseRecyclerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener {

    protected SwipeRefreshLayout mSwipeRefresh;
    protected SuperRecyclerView mSuperRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fm_base_recycler;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Both views are looked up before super.onViewCreated, so they are already set if the base
        // class's handling of the new view uses them.
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefresh);
        mSuperRecyclerView = (SuperRecyclerView) view.findViewById(R.id.mSuperRecyclerView);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView() {
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // The fragment itself answers the pull gesture through onRefresh.
        mSwipeRefresh.setOnRefreshListener(this);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onDestroyView() {
        // The fragment outlives its view, so the listener is dropped to keep the old layout from
        // calling back into it.
        mSwipeRefresh.setOnRefreshListener(null);
        super.onDestroyView();
    }
}
