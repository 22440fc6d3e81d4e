/*
 * RecyclerView that wraps any adapter given to setAdapter in an EndlessRecyclerAdapter and asks a
 * listener for more items when scrolling nears the end. The scroll listener compares the first
 * visible position with the total, marks loading, shows the footer progress, then calls
 * onLoadMore. The caller ends loading with showHide, showComplte or showNetError, which choose the
 * extra row's state by whether the list holds only that row. The mLoading flag keeps a second
 * request from starting while one is pending.
 */
package org.calbenor.widget.endless.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ralrovio.android.prilalio.life.listener.OnReloadListener;

public class EndlessRecyclerView extends RecyclerView {
    private static final int MODE_BOTH = 0;
    /**
     * Mode 2 turns off both automatic loading and progress; mode 1 has no constant, and only mode
     * 0 lets the scroll listener load.
     */
    private static final int MODE_LOADBEFORE = 2;

    private EndlessRecyclerAdapter mAdapter;
    private OnLoadMoreListener mLoadMoreListener;

    private int mode = MODE_BOTH;
    private int threshold = 3;//距离底部的阈值

    /**
     * Volatile, so a write from another thread is seen by the scroll callback.
     */
    private volatile boolean mLoading;

    public EndlessRecyclerView(Context context) {
        super(context);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EndlessRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        addOnScrollListener(mEndlessScrollListener);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter == null) {
            mAdapter = null;
            super.setAdapter(null);
        } else {
            // Every non-null adapter is wrapped, so getAdapter returns the wrapper rather than the
            // adapter passed in.
            mAdapter = new EndlessRecyclerAdapter(adapter, getContext());
            super.setAdapter(mAdapter);
        }
    }

    private void updateState(int viewState) {
        if (mAdapter != null) {
            mAdapter.updateState(viewState);
        }
    }

    /**
     * 0 - 允许加载更多,默认
     * 1 - 禁用加载更多
     * 2 - 禁用加载更多及加载进度
     *
     * @param mode
     */
    private void setMode(int mode) {
        // Rejects values outside 0 to 2 before the mode is stored.
        if (mode < 0 || mode > 2) throw new IllegalArgumentException("mode must between 0 and 2");
        this.mode = mode;
    }

    public void showProgress() {
        // In mode 2 neither the loading flag nor the progress footer is set.
        if (mode != MODE_LOADBEFORE) {
            mLoading = true;
            updateState(EndlessRecyclerAdapter.STATE_LOADING);
        }
    }

    public void showHide() {
        mLoading = false;
        updateState(EndlessRecyclerAdapter.STATE_HIDE);
    }

    public void showNetError() {
        mLoading = false;
        // A count of 1 means only the extra row exists, so the full error row shows only for an
        // empty list; otherwise the footer is hidden. mAdapter must already be set.
        if (mAdapter.getItemCount() == 1) {
            updateState(EndlessRecyclerAdapter.STATE_NETERROR);
        } else {
            updateState(EndlessRecyclerAdapter.STATE_HIDE);
        }
    }

    private void showNoData() {
        mLoading = false;
        updateState(EndlessRecyclerAdapter.STATE_NODATA);
    }

    public void showComplte() {
        // An empty list gets the no-data row and any other list a hidden footer; both paths clear
        // mLoading.
        if (mAdapter.getItemCount() == 1) {
            showNoData();
        } else {
            showHide();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnReloadListener(OnReloadListener onReloadListener) {
        // The listener goes to the current wrapper only, so call this after setAdapter.
        if (mAdapter != null) {
            mAdapter.setOnReloadListener(onReloadListener);
        }
    }

    /**
     * 距离底部条目数
     *
     * @param threshold
     */
    public void setLoadMoreThreshold(int threshold) {
        this.threshold = threshold;
    }

    private OnScrollListener mEndlessScrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Checked only when the scroll state changes, not on each scrolled pixel.
            if (mode == MODE_BOTH && !mLoading) {
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = RecyclerViewHelper.getItemCount(recyclerView);
                int firstVisibleItem = RecyclerViewHelper.findFirstVisibleItemPosition(recyclerView);

                // Example: 20 total rows, 5 visible, first visible 12, threshold 3 gives 15 <= 15,
                // so loading starts.
                if (totalItemCount > 0 && totalItemCount - visibleItemCount <= firstVisibleItem + threshold) {
                    // Sets mLoading and shows progress before the callback, so later scroll
                    // changes skip this block until loading ends.
                    showProgress();
                    if (mLoadMoreListener != null) {
                        mLoadMoreListener.onLoadMore();
                    }
                }
            }
        }
    };

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the load-more listener that onDetachedFromWindow cleared, once, since
        // setLayoutManager may have added it already.
        removeOnScrollListener(mEndlessScrollListener);
        addOnScrollListener(mEndlessScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes every scroll listener, including ones added from outside; onAttachedToWindow
        // puts back only this class's own listener.
        clearOnScrollListeners();
        super.onDetachedFromWindow();
    }
}
