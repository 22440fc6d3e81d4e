/*
 * Shows the life-services screen: a rotating banner of header items, a grid of body entries and a
 * grid of footer items, all filled from the one Life object kept in lifeData. When the views are
 * ready, loadData parses a cached copy from preferences and renders it. If a network connection is
 * present, it then queues a background fetch whose callback replaces lifeData and renders again.
 * initData is the single rendering path and may run several times, so each section is emptied or
 * replaced before it is refilled. Pending tasks owned by this fragment are cancelled when its view
 * is destroyed.
 */
package com.ralrovio.android.prilalio.life.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.activity.CategoryActivity_;
import com.ralrovio.android.prilalio.life.adapter.BannerPagerAdapter;
import com.ralrovio.android.prilalio.life.adapter.GuessLikeAdapter;
import com.ralrovio.android.prilalio.life.base.BaseFragment;
import com.ralrovio.android.prilalio.life.model.Body;
import com.ralrovio.android.prilalio.life.model.Category;
import com.ralrovio.android.prilalio.life.model.Footer;
import com.ralrovio.android.prilalio.life.model.Header;
import com.ralrovio.android.prilalio.life.model.Life;
import com.ralrovio.android.prilalio.life.ui.recharge.RechargeActivity_;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.NetworkUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.util.io.LogUtils;
import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallable;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.task.TaskQueue;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.calbenor.widget.BoundScrollView;
import org.calbenor.widget.MultiSwipeRefreshLayout;
import org.calbenor.widget.NoScrollGridView;
import org.calbenor.widget.convenientbanner.CBPageAdapter;
import org.calbenor.widget.convenientbanner.CBViewHolderCreator;
import org.calbenor.widget.convenientbanner.ConvenientBanner;

/**
 * 生活服务
 * Life
 */
@EFragment(R.layout.fm_life)
public class LifeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    @App
    AppContext mAppContext;
    @ViewById(R.id.swiperefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @ViewById
    BoundScrollView mScrollView;
    @ViewById(R.id.life_grid_layout)
    GridLayout mGridLayout;
    @ViewById(R.id.life_grid_view)
    NoScrollGridView mGridView;
    @ViewById(R.id.mConvenientBanner)
    ConvenientBanner mConvenientBanner;

    private CBPageAdapter<Header> mCbPageAdapter;
    private GuessLikeAdapter mGuessLikeAdapter;

    /**
     * Null until a cache parse or fetch yields data; loadData and onRefresh both branch on it, so
     * once set, later view setups re-render it instead of fetching.
     */
    private Life lifeData;

    @AfterViews
    void afterViews() {

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);
        loadData();

    }

    /**
     * With nothing loaded, the cache is drawn first so the screen is not blank, and a fetch
     * follows only when connected; offline with no cache, nothing is drawn and no error is shown.
     */
    private void loadData() {
        if (lifeData == null) {

            loadCache();
            if (NetworkUtils.isConnected(getActivity())) {
                UIHelper.setRefreshing(mSwipeRefresh, true);
                // The fragment is passed as the task owner so onDestroyView can cancel it with
                // cancelAll(this).
                TaskQueue.getDefault().add(callable, callback, this);
            }
        } else {
            initData();
        }
    }

    /**
     * 获取本地缓存
     */
    private void loadCache() {

        // A cache that parses to null leaves lifeData null, and initData then draws nothing.
        lifeData = JSON.parseObject(PreferenceUtil.getLifeCache(), Life.class);

        initData();
    }

    /**
     * 初始化界面数据
     */
    private void initData() {
        // With no data every section keeps whatever it already shows.
        if (lifeData == null)
            return;
        if (!ListUtils.isEmpty(lifeData.getHeader())) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mConvenientBanner
                    .getLayoutParams();

            // Banner height follows screen width, e.g. a 1080 px wide screen gives 1080 / 2.7 =
            // 400 px.
            params.height = (int) (ViewUtils.getScreenWidth(getActivity()) / 2.7);

            // The adapter is built once and reused on later renders; each holder the banner
            // creates gets the current user's object id at that moment.
            if (mCbPageAdapter == null) {
                mCbPageAdapter = new CBPageAdapter<>(
                        new CBViewHolderCreator<BannerPagerAdapter>() {
                            @Override
                            public BannerPagerAdapter createHolder() {
                                return new BannerPagerAdapter(mAppContext.getUser()
                                        .getObjectId());
                            }
                        });
            }
            mCbPageAdapter.setItems(lifeData.getHeader());
            mConvenientBanner
                    .setPages(mCbPageAdapter)
                    .setPageIndicator(
                            new int[]{R.drawable.ic_page_indicator,
                                    R.drawable.ic_page_indicator_focused})
                            // 设置翻页的效果，不需要翻页效果可用不设
                            // 可用PageTransformer中已定义的翻页效果
                    .setPageTransformer("TabletTransformer")
                            // 启用自动turn效果，并指定时间间隔
                    .startTurning(5000);
        }
        if (!ListUtils.isEmpty(lifeData.getBody())) {
            // Needed because initData runs for the cache and again for the fetch; without it the
            // cells would be added twice.
            mGridLayout.removeAllViews();
            int size = lifeData.getBody().size();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            int cellWidth;

            // More than six entries switch to four columns, e.g. 7 entries on a 1080 px screen
            // give 4 columns of 270 px, while 6 entries give 3 columns of 360 px.
            if (size > 6) {
                mGridLayout.setColumnCount(4);
                cellWidth = ViewUtils.getScreenWidth(getActivity()) / 4;
            } else {
                mGridLayout.setColumnCount(3);
                cellWidth = ViewUtils.getScreenWidth(getActivity()) / 3;
            }

            for (int lifeSize = 0; lifeSize < size; lifeSize++) {
                Body body = lifeData.getBody().get(lifeSize);

                View view = inflater.inflate(R.layout.item_life_grid, mGridLayout, false);
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) view.getLayoutParams();

                layoutParams.width = cellWidth;

                // onClick recovers the entry from this tag, so every cell must carry its Body.
                view.setTag(body);

                TextView text = (TextView) view.findViewById(R.id.tv_name);
                text.setText(body.getName());
                ImageLoader.getInstance().displayImage(body.getIcon(),
                        (ImageView) view.findViewById(R.id.iv_icon), mAppContext.getLauncherOptions());

                mGridLayout.addView(view);

                view.setOnClickListener(this);
            }

        }
        mGridView.setFocusable(false);
        if (!ListUtils.isEmpty(lifeData.getFooter())) {

            if (mGuessLikeAdapter == null) {
                mGuessLikeAdapter = new GuessLikeAdapter(getActivity(), mAppContext.getLauncherOptions());
            }
            mGridView.setAdapter(mGuessLikeAdapter);
            mGridView.setOnItemClickListener(this);
            // Clearing before addAll makes a second render replace the footer items rather than
            // append to them.
            mGuessLikeAdapter.clear();
            mGuessLikeAdapter.addAll(lifeData.getFooter());
        }
    }

    final TaskCallback<Life> callback = new SimpleTaskCallback<Life>() {
        @Override
        public void onTaskSuccess(Life life, Bundle extras) {
            // On success the spinner stops, the fetched data replaces whatever the cache supplied,
            // and every section is redrawn.
            UIHelper.setRefreshing(mSwipeRefresh, false);
            lifeData = life;
            initData();
        }

        @Override
        public void onTaskFailure(Throwable e, Bundle extras) {
            // On failure lifeData keeps its previous value, possibly the cached one, so the screen
            // stays as it was.
            loadError();
        }
    };
    private final TaskCallable<Life> callable = new TaskCallable<Life>() {
        @Override
        public Life call() throws Exception {
            // Runs inside the queued task; an exception thrown here reaches onTaskFailure.
            return Life.getLife();
        }

    };

    private void loadError() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
        UIHelper.showToast("数据更新失败~");
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches only while nothing is loaded; once lifeData is set, the gesture
        // just hides the spinner.
        if (lifeData == null) {
            TaskQueue.getDefault().add(callable, callback, this);
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only grid cells register this listener, and each carries a Body tag set in initData.
        Body body = (Body) v.getTag();

        Category.addOpenHistory(mAppContext.getUser().getObjectId(), body.getId());

        // "hua_fei" opens recharge at position 0 and "liu_liang_bao" at position 1; any other
        // package name, null included, opens the category screen with the entry's name and id.
        if ("hua_fei".equals(body.getPackageName())) {

            RechargeActivity_.intent(this).myPosition(0).start();

        } else if ("liu_liang_bao".equals(body.getPackageName())) {

            RechargeActivity_.intent(this).myPosition(1).start();

        } else {

            CategoryActivity_.intent(this).categoryName(body.getName())
                    .categoryId(body.getId()).start();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes the adapter directly, and the routing matches onClick.
        Footer footer = mGuessLikeAdapter.getItem(position);
        Category.addOpenHistory(mAppContext.getUser().getObjectId(), footer.getId());
        if ("hua_fei".equals(footer.getPackageName())) {

            RechargeActivity_.intent(this).myPosition(0).start();

        } else if ("liu_liang_bao".equals(footer.getPackageName())) {

            RechargeActivity_.intent(this).myPosition(1).start();

        } else {

            CategoryActivity_.intent(this).categoryName(footer.getName())
                    .categoryId(footer.getId()).start();
        }
    }

    // 开始自动翻页
    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        if (null != mConvenientBanner) {
            mConvenientBanner.startTurning(5000);
        }

    }

    // 停止自动翻页
    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        if (null != mConvenientBanner) {
            mConvenientBanner.stopTurning();
        }
    }

    @Override
    public void onDestroyView() {
        LogUtils.e("---onDestroyView--");

        // Cancelling here stops a late callback from touching views that no longer exist.
        TaskQueue.getDefault().cancelAll(this);

        super.onDestroyView();
    }
}
