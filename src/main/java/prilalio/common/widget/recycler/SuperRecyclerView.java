/*
 * Builds its whole view tree in code: a swipe-to-refresh layout holds a vertical column of the
 * list with a footer under it, and a full-size state panel sits above both. A scroll listener asks
 * for more items once the list is scrolled down to its end. Three flags gate that request:
 * loadMoreEnabled, loadingMore and noMore. After each request the caller must end it with
 * completeLoadMore, showContent, a state method or showNoMore. A pull clears these flags through
 * resetState and then calls the reload listener, whose owner stops the spinner. Most of the public
 * methods past the list section only forward to another method here.
 */
package prilalio.common.widget.recycler;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A RecyclerView under a pull-to-refresh layout, with a state view over it for loading, empty,
 * error and message states, and a footer that asks for more items when the list is scrolled to its
 * end. A pull or a tap on the retry button calls the {@link OnReloadListener}.
 */
public class SuperRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    /**
     * The footer sits under the list rather than inside the adapter. It holds defaultFooter and,
     * when one is set, a single custom load-more view on top of it.
     */
    private final FrameLayout footer;
    private final LinearLayout defaultFooter;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    private View loadMoreView;
    /**
     * The state panel covers the whole view; being clickable, it keeps taps from reaching the list
     * under it.
     */
    private final LinearLayout stateLayout;
    private final ProgressBar stateProgress;
    private final ImageView stateImage;
    private final TextView stateText;
    private final Button stateButton;

    private OnReloadListener onReloadListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * loadingMore is set only by showLoadMore and cleared by completeLoadMore or showNoMore.
     * noMore is set only by showNoMore and cleared only by resetState.
     */
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private boolean noMore;

    /**
     * This fires only on a downward scroll (dy > 0) that leaves the list unable to scroll further
     * down. While loadingMore is true further scrolls ask for nothing, so a request that is never
     * ended blocks every later one.
     */
    private final RecyclerView.OnScrollListener loadMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            if (dy > 0 && loadMoreEnabled && !loadingMore && !noMore && onLoadMoreListener != null
                    && !view.canScrollVertically(1)) {
                // The footer state is set before the callback runs. That way a listener that calls
                // completeLoadMore synchronously still ends with the footer hidden and loadingMore
                // false.
                showLoadMore();
                onLoadMoreListener.onLoadMore();
            }
        }
    };

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The padding is 12dp turned into pixels; at a density of 2.0 that is 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        recyclerView = new RecyclerView(context);
        recyclerView.addOnScrollListener(loadMoreScrollListener);

        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setPadding(padding, 0, 0, 0);
        defaultFooter = new LinearLayout(context);
        defaultFooter.setGravity(Gravity.CENTER);
        defaultFooter.setPadding(padding, padding, padding, padding);
        defaultFooter.addView(footerProgress);
        defaultFooter.addView(footerText);
        footer = new FrameLayout(context);
        footer.addView(defaultFooter);
        footer.setVisibility(GONE);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // With a height of 0 and a weight of 1, the list takes all the height the wrap-content
        // footer leaves.
        content.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The refresh layout's direct child is the LinearLayout, which does not scroll itself, so
        // this callback asks the list instead. A pull starts only when the list is at its top.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return recyclerView.canScrollVertically(-1);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first lets load-more run again for the new data and hides any state
                // panel or footer left from before.
                resetState();
                if (onReloadListener != null) {
                    onReloadListener.onReload(SuperRecyclerView.this);
                } else {
                    // With no listener nobody would stop the spinner, so it is stopped at once.
                    // Otherwise it spins until setRefreshing(false), showContent or a state method
                    // is called.
                    setRefreshing(false);
                }
            }
        });
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        stateProgress = new ProgressBar(context);
        stateImage = new ImageView(context);
        stateText = new TextView(context);
        stateText.setGravity(Gravity.CENTER);
        stateText.setPadding(padding, padding, padding, padding);
        stateButton = new Button(context);
        stateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onReloadListener != null) {
                    // The button is passed here, while a pull passes this whole view, so a
                    // listener can tell the two sources apart.
                    onReloadListener.onReload(v);
                }
            }
        });
        stateLayout = new LinearLayout(context);
        stateLayout.setOrientation(LinearLayout.VERTICAL);
        stateLayout.setGravity(Gravity.CENTER);
        stateLayout.setClickable(true);
        stateLayout.addView(stateProgress);
        stateLayout.addView(stateImage);
        stateLayout.addView(stateText);
        stateLayout.addView(stateButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        stateLayout.setVisibility(GONE);
        // The state panel is added after the refresh layout, so it is drawn over the list.
        addView(stateLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /* the list */

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void clearOnScrollListeners() {
        recyclerView.clearOnScrollListeners();
        // Re-adding keeps load-more working after a caller's listeners are cleared.
        recyclerView.addOnScrollListener(loadMoreScrollListener);
    }

    public RecyclerView.RecycledViewPool getRecycledViewPool() {
        return recyclerView.getRecycledViewPool();
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool pool) {
        recyclerView.setRecycledViewPool(pool);
    }

    public void smoothScrollToPosition(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    /* pull to refresh */

    public void setOnReloadListener(OnReloadListener listener) {
        onReloadListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnabled(enabled);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        setRefreshEnabled(enabled);
    }

    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    /* states */

    public void showContent() {
        // This ends refreshing and any load-more request, not only the state panel.
        setRefreshing(false);
        completeLoadMore();
        stateLayout.setVisibility(GONE);
    }

    public void showRecycler() {
        showContent();
    }

    /**
     * Unlike showState, this leaves the refresh spinner and the footer as they are.
     */
    public void showLoading() {
        stateLayout.setVisibility(VISIBLE);
        stateProgress.setVisibility(VISIBLE);
        stateImage.setVisibility(GONE);
        stateButton.setVisibility(GONE);
        stateText.setText("加载中...");
    }

    public void showLoading(boolean show) {
        if (show) {
            showLoading();
        } else {
            hideLoadingView();
        }
    }

    public void hideLoadingView() {
        // This hides the panel whatever state it shows, not only the loading one.
        stateLayout.setVisibility(GONE);
    }

    public void showEmpty(int iconRes, String message) {
        showState(iconRes, message, null);
    }

    public void showEmpty() {
        // An icon resource of 0 means no image is shown.
        showEmpty(0, "暂无数据");
    }

    public void showEmptyView(int iconRes, String message) {
        showEmpty(iconRes, message);
    }

    public void showEmptyView() {
        showEmpty();
    }

    public void showEmptyMessage(int iconRes, String message) {
        showEmpty(iconRes, message);
    }

    public void showEmptyState() {
        showEmpty();
    }

    public void showError(int iconRes, String message) {
        // Only error states get a button, and tapping it calls the reload listener.
        showState(iconRes, message, "重新加载");
    }

    public void showError() {
        showError(0, "加载失败，请重试~");
    }

    public void showErrorView(int iconRes, String message) {
        showError(iconRes, message);
    }

    public void showErrorView() {
        showError();
    }

    public void showErrorMessage(int iconRes, String message) {
        showError(iconRes, message);
    }

    public void showNoNetwork() {
        showError(0, "网络连接失败\n请检查您的手机是否联网");
    }

    /**
     * Shows an icon and a message with a button; a tap on the button calls the reload listener.
     */
    public void showMessage(int iconRes, String message, String action) {
        showState(iconRes, message, action);
    }

    /**
     * Each state ends refreshing and load-more, then shows the panel without its progress bar. For
     * example, showEmpty(0, message) shows the text alone: 0 hides the image and the null action
     * hides the button.
     */
    private void showState(int iconRes, String message, String action) {
        setRefreshing(false);
        completeLoadMore();
        stateLayout.setVisibility(VISIBLE);
        stateProgress.setVisibility(GONE);
        if (iconRes != 0) {
            stateImage.setImageResource(iconRes);
            stateImage.setVisibility(VISIBLE);
        } else {
            stateImage.setVisibility(GONE);
        }
        stateText.setText(message);
        stateButton.setText(action);
        stateButton.setVisibility(action == null ? GONE : VISIBLE);
    }

    /* load more */

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * A view shown in the footer while more items load, in place of the default progress.
     */
    public void setLoadMoreView(View view) {
        // The previous custom view is removed first, so the footer never holds more than one of
        // them.
        if (loadMoreView != null) {
            footer.removeView(loadMoreView);
        }
        loadMoreView = view;
        if (view != null) {
            // A view added after defaultFooter in the FrameLayout is drawn over it.
            footer.addView(view);
        }
    }

    public void setLoadingFooter(View view) {
        setLoadMoreView(view);
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void showLoadMore() {
        // This is also public, so a caller can show the footer by hand; that blocks the scroll
        // trigger until the request is ended.
        loadingMore = true;
        footer.setVisibility(VISIBLE);
        if (loadMoreView != null) {
            loadMoreView.setVisibility(VISIBLE);
            defaultFooter.setVisibility(GONE);
        } else {
            defaultFooter.setVisibility(VISIBLE);
            footerProgress.setVisibility(VISIBLE);
            footerText.setText("加载中...");
        }
    }

    public void completeLoadMore() {
        loadingMore = false;
        // This hides the whole footer, including the no-more message. Because showContent and
        // showState call this, they hide that message while noMore stays true.
        footer.setVisibility(GONE);
    }

    public void loadMoreComplete() {
        completeLoadMore();
    }

    public void finishLoadMore() {
        completeLoadMore();
    }

    public void finishLoading() {
        completeLoadMore();
    }

    public void hideLoadMore() {
        completeLoadMore();
    }

    public void hideMoreProgress() {
        completeLoadMore();
    }

    /**
     * No more items: the footer says so and the end of the list asks for no more.
     */
    public void showNoMore() {
        loadingMore = false;
        // noMore stays set until resetState, which a pull runs, so scrolling to the end asks for
        // nothing until then.
        noMore = true;
        footer.setVisibility(VISIBLE);
        if (loadMoreView != null) {
            // The custom view is hidden so that the default footer's message shows alone, without
            // its progress bar.
            loadMoreView.setVisibility(GONE);
        }
        defaultFooter.setVisibility(VISIBLE);
        footerProgress.setVisibility(GONE);
        footerText.setText("没有更多了");
    }

    public void setNoMore() {
        showNoMore();
    }

    public void setNoMoreData() {
        showNoMore();
    }

    /**
     * Clears the load-more state, so a new query can load more again.
     */
    public void resetState() {
        // completeLoadMore is called after noMore is cleared, so the footer's no-more message is
        // hidden too.
        noMore = false;
        completeLoadMore();
        stateLayout.setVisibility(GONE);
    }

    public void reset() {
        resetState();
    }

    public void resetLoadMore() {
        resetState();
    }

    public void resetView() {
        resetState();
    }

    public void release() {
        // The scroll listener stays attached but checks onLoadMoreListener for null, so no further
        // load-more calls are made.
        onReloadListener = null;
        onLoadMoreListener = null;
        setRefreshing(false);
    }

    public void destroy() {
        release();
    }

    /**
     * It receives the retry button or this whole view, depending on which one asked for the
     * reload.
     */
    public interface OnReloadListener {
        void onReload(View view);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
