/*
 * Shows the full brand list as a sticky-header grid and serves as the view for a category
 * presenter, which registers itself through setPresenter and then drives showBrands, showProgress,
 * hideProgress and onError. The adapter outlives the view, so a rebuilt view reattaches data
 * already loaded instead of requesting it again. refresh() can drop that cache so that the next
 * layout starts a fresh load. Taps open the brand's service and are counted, and scrolling pauses
 * or resumes image loading.
 */
package com.ralrovio.android.prilalio.life.ui.main.home;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.fragment.BaseFragment;
import prilalio.common.model.Category;
import prilalio.common.support.Router;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.stickygridheaders.StickyGridHeadersGridView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.BrandAdapter;

import rx.Subscription;

import java.util.List;

/**
 * 分类,所有
 */
public class AllFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, CategoryContract.View2 {

    /**
     * Inflated from the ViewStub on the first error and reused afterwards; cleared in
     * onDestroyView because it belongs to the destroyed view hierarchy.
     */
    private View emptyView;
    /**
     * Survives view destruction so loaded data can be shown again; null means nothing is loaded
     * yet or refresh() discarded it.
     */
    private BrandAdapter brandAdapter;
    private CategoryContract.Presenter presenter;  //p层
    @BindView (R.id.swipeRefresh_layout)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView (R.id.stickgridview)
    StickyGridHeadersGridView stickyGridView;

    @Override protected int getLayoutId() {
        return R.layout.fm_all;
    }

    @Override protected void initViews() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getView().findViewById(R.id.status_bar_view).setVisibility(View.GONE);
        }
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh is off; the layout serves only as the spinner for showProgress and
        // hideProgress.
        mSwipeRefresh.setEnabled(false);
        // The presenter is only assigned through setPresenter, so construction here must hand it back
        // synchronously before the start call below.
        if (presenter == null) {
            // the presenter hands itself back to this view
            new CategoryPresenter(this, AppContext.getAppComponent(), DeviceIdStore.shouldRefresh());
        }
        // A retained adapter means the view was rebuilt after data arrived, so the grid just
        // reattaches it; otherwise the presenter starts a load.
        if (brandAdapter != null) {
            stickyGridView.setAdapter(brandAdapter);
        } else {
            presenter.start();
        }
        stickyGridView.setOnItemClickListener(this);
        stickyGridView.setOnScrollListener(this);
    }

    @Override public void setPresenter(CategoryContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override public void addSubscription(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override public void showProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
    }

    @Override public void hideProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override public void onError(String errorText) {
        // Errors are shown only when no data is on screen; with an adapter present the existing
        // grid stays.
        if (brandAdapter == null) {
            // The stub can be inflated only once, so later errors just make the same panel visible
            // again.
            if (emptyView == null) {
                ((ViewStub) getView().findViewById(R.id.mViewStub)).inflate();
                emptyView = getView().findViewById(R.id.layout_recycler_body);
                ((ImageView) emptyView.findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.ic_net_error);
                ((TextView) emptyView.findViewById(R.id.tv_load_state)).setText(errorText);
                Button btn_do_next = (Button) emptyView.findViewById(R.id.btn_do_next);
                btn_do_next.setText("重新加载");
                btn_do_next.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The panel is hidden before retrying; a further failure shows it again
                        // through the else branch.
                        emptyView.setVisibility(View.GONE);
                        presenter.refresh();
                    }
                });
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override public void showBrands(List<Category.Brand> data) {
        if (brandAdapter == null) {
            brandAdapter = new BrandAdapter(getContext(), data);
            stickyGridView.setAdapter(brandAdapter);
        } else {
            brandAdapter.replaceBrands(data);
        }
    }

    @Override public void onDestroyView() {
        stickyGridView.setOnScrollListener(null);
        stickyGridView.setOnItemClickListener(null);
        super.onDestroyView();
        // Forgetting the panel makes onError inflate the stub of the new view rather than touch
        // the old one.
        emptyView = null;
    }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
        Context context = getContext();
        Picasso picasso = Picasso.with(context);
        // Images load while idle or while the finger drags, and pause during a fling; only
        // requests tagged with this context are affected.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ||
              scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            picasso.resumeTag(context);
        } else {
            picasso.pauseTag(context);
        }
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category.Brand brand = brandAdapter.getBrand(position);
        // Opens the brand's service without extras, then counts the tap under count_all_brand
        // keyed by brand name.
        Router.openService(brand.packageName, brand.code, null, brand.url);
        ArrayMap<String, String> value = new ArrayMap<>(1);
        value.put("name", brand.name);
        com.umeng.analytics.MobclickAgent.onEvent(AppContext.getInstance(), "count_all_brand", value);
    }

    /**
     * With a bound grid, the live presenter reloads at once. Without one, a missing presenter is
     * created with the refresh flag forced true, while an existing presenter has the cached
     * adapter dropped, so the next initViews calls start() rather than reusing old data.
     */
    public void refresh() {
        if (stickyGridView != null) {  //首次点击all 这里已经为空  所以不会执行下面的刷新
            if (presenter != null) {
                presenter.refresh();
            }
        } else {
            if (presenter == null) {
                new CategoryPresenter(this, AppContext.getAppComponent(), true);
            } else {
                brandAdapter = null;
            }
        }
    }
}
