/*
 * Shows a list of cinemas, plus a line with the user's location and a bar naming the selected
 * area. The list comes either from a "cinema_list" argument or from a presenter that pushes
 * loading, error, empty and data states through the CinemaListView callbacks. In presenter mode, a
 * logged-out user also sees a login prompt, and a "login_success" event on EventBus hides it and
 * reloads. Tapping a row routes to the cinema plan screen with the supplier and cinema id. The
 * refresh icon starts a one-shot location request whose callback updates the location line.
 */
package com.prilalio.movie;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.app.BaseApplication;
import prilalio.common.fragment.BaseFragment;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.location.LocationHelper;
import prilalio.common.support.Router;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.prilalio.movie.adapter.CinemaListAdapter;
import com.prilalio.movie.model.Cinema;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CinemaFragment extends BaseFragment implements  //点击事件
        ItemClickListener,
        //定位回调
        BDLocationListener,
        //从 Presenter 传回的数据
        MovieHomeContract.CinemaListView {

    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    //城市选择区域
    @BindView(R.id.layout_cinema_area_selected)
    View layout_cinema_area_selected;
    @BindView(R.id.tv_selected_area)
    TextView tv_selected_area;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    //定位服务
    @BindView(R.id.tv_location_cinema)
    TextView tvLocation;
    @BindView(R.id.iv_refresh_location)
    ImageView ivRefreshLocation;

    @BindView(R.id.mViewStub)
    ViewStub mViewStub;
    /**
     * Set only while the logged-out prompt is inflated. onLoginEvent sets it back to null, so the
     * show and hide calls elsewhere stop touching it.
     */
    private View loginTipsView;

    /**
     * Can stay null, for example when the list came in through arguments, so every use is guarded.
     */
    private MovieHomeContract.Presenter presenter;

    //adapter
    private CinemaListAdapter cinemaAdapter;
    //动画
    private RotateAnimation locationAnimation;

    /**
     * @param bundle 数据参数
     * @return Fragment
     */
    public static CinemaFragment newInstance(Bundle bundle) {
        // Pass a bundle with a "cinema_list" parcelable list to show a fixed list; otherwise the
        // list waits for presenter callbacks.
        CinemaFragment result = new CinemaFragment();
        result.setArguments(bundle);
        return result;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_cinema;
    }

    @Override
    protected void initViews() {
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        //禁用下拉刷新
        mSwipeRefresh.setEnabled(false);

        final Context context = getContext();
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mSuperRecyclerView.setLoadMoreEnabled(false);


        // An argument list fills the adapter at once and skips the login prompt and the EventBus
        // registration.
        if (getArguments() != null && getArguments().containsKey("cinema_list")) {
            ArrayList<Cinema> cinemas = getArguments().getParcelableArrayList("cinema_list");
            cinemaAdapter = new CinemaListAdapter(context, cinemas);
        } else {
            cinemaAdapter = new CinemaListAdapter(context);

            // For a logged-out user, the stub is inflated and the fragment registers with EventBus
            // so onLoginEvent receives the login result.
            if (!BaseApplication.getCurrentUser().isLogin()) {
                mViewStub.inflate();
                View view = getView();
                view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Router.login();
                    }
                });
                loginTipsView = view.findViewById(R.id.view_login_tips);
                //注册事件 监听登陆成功
                EventBus.getDefault().register(this);
            }
        }


        mSuperRecyclerView.setAdapter(cinemaAdapter);
        //点击事件
        cinemaAdapter.setItemClickListener(this);
        // Retrying from the error view asks the presenter to load again; without a presenter the
        // retry does nothing.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                if (presenter != null) {
                    presenter.loadCinemas();
                }
            }
        });


        //直接获取最后一次定位结果
        BDLocation lastLocation = LocationHelper.getInstance().getLastLocation();
        // Uses the cached fix only when it has a readable address; otherwise a fixed fallback
        // message is shown.
        if (lastLocation != null && !TextUtils.isEmpty(lastLocation.getAddrStr())) {
            tvLocation.setText(lastLocation.getAddrStr());
        } else {
            tvLocation.setText("你走位风骚，飘忽不定，我获取不到你的位置");
        }
    }

    //绑定传入的 presenter
    @Override
    public void setPresenter(MovieHomeContract.Presenter presenter) {
        // Rejects a null presenter up front, so a later null presenter can only mean setPresenter
        // was never called.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscriptions(Subscription... subscriptions) {
        // Hands the subscriptions to the base fragment's registerSubscriptions.
        registerSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        // Both calls go through UiHelper's delayed setter instead of toggling the spinner
        // directly.
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override
    public void onError(String msg) {
        // The login prompt is hidden so it does not sit over the error view.
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.GONE);
        }
        mSuperRecyclerView.showError(0, msg);

    }

    @Override
    public void showLoading() {
        // On an empty list the recycler shows its loading state. Otherwise the old rows are
        // cleared so the next showCinemas, which appends, does not mix old and new results.
        if (cinemaAdapter.isEmpty()) {
            mSuperRecyclerView.showLoading();
        } else {
            cinemaAdapter.clear();
        }

        // The area bar is hidden while loading; showLocation decides afterwards whether it comes
        // back.
        if (layout_cinema_area_selected.getVisibility() == View.VISIBLE) {
            layout_cinema_area_selected.setVisibility(View.GONE);
        }

    }

    @Override
    public void showLocation(String location) {
        // An empty location or "全部" means no area filter, so the bar stays hidden.
        if (TextUtils.isEmpty(location) || TextUtils.equals("全部", location)) {
            //不显示界面上的位置区域选择的提示
            if (layout_cinema_area_selected.getVisibility() == View.VISIBLE) {
                layout_cinema_area_selected.setVisibility(View.GONE);
            }
        } else {
            if (layout_cinema_area_selected.getVisibility() != View.VISIBLE) {
                layout_cinema_area_selected.setVisibility(View.VISIBLE);
            }
            tv_selected_area.setText("当前选择区域：" + location);
        }
    }

    //城市暂无电影院
    @Override
    public void showCity(String location) {
        // The login prompt is hidden here too, leaving only the no-cinema empty view.
        if (loginTipsView != null) {
            loginTipsView.setVisibility(View.GONE);
        }

        mSuperRecyclerView.showEmpty(R.mipmap.ic_no_cinema_film, "该城市暂无影院\n请更换服务商重试~");
    }


    //显示首页当前城市的电影院
    @Override
    public void showCinemas(List<Cinema> cinemas) {
        // Brings back a prompt that onError or showCity hid. After login the field is null, so the
        // prompt does not return.
        if (loginTipsView != null && !loginTipsView.isShown()) {
            loginTipsView.setVisibility(View.VISIBLE);
        }

        // Appends rather than replaces; showLoading clears the adapter first.
        cinemaAdapter.addAll(cinemas);
    }

    //点击进入选座
    @Override
    public void onItemClick(View view, int position) {
        // The route path and the extras keys below are what the cinema plan screen receives.
        Postcard postcard = ARouter.getInstance().build("/dianying/cinema/plan");
        if (presenter == null) {
            //没有 Presenter 时沿用传入的参数
            postcard.with(new Bundle(getArguments()));
        } else {
            postcard.withString("supplier", presenter.getSupplier());
        }

        // The cinema id is set last, so it takes this key's place even when the copied arguments
        // already held one.
        postcard.withString("_cinema_id", cinemaAdapter.getItem(position).getId());

        postcard.navigation();
    }

    @OnClick({R.id.iv_refresh_location, R.id.tv_clear_selected_area})
    void onRefreshLocation(View view) {
        switch (view.getId()) {
            case R.id.iv_refresh_location:
                //设置请求获取位置的服务
                int errorCode = LocationHelper.getInstance().requestLocation(this);
                if (errorCode == 0) {
                    tvLocation.setText("请稍后，正在定位中...");
                    if (locationAnimation == null) {
                        // One full turn around the icon's centre every 500 ms, repeating until
                        // cleared. The animation is built once and reused on later taps.
                        locationAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        locationAnimation.setRepeatCount(Animation.INFINITE);
                        locationAnimation.setDuration(500);
                    }
                    ivRefreshLocation.startAnimation(locationAnimation);
                } else {
                    // The fallback shows the last location when one exists, and otherwise keeps
                    // the current text.
                    BDLocation lastLocation = LocationHelper.getInstance().getLastLocation();
                    // This branch only checks that a cached location exists, unlike initViews,
                    // which also checks that its address is non-empty.
                    if (lastLocation != null) {
                        tvLocation.setText(lastLocation.getAddrStr());
                    }
                }
                break;

            case R.id.tv_clear_selected_area:
                //隐藏界面上的位置区域选择的提示
                layout_cinema_area_selected.setVisibility(View.GONE);
                if (presenter != null) {
                    //清空选定的区域
                    presenter.updateLocation(null, null);
                }
                break;
        }
    }


    //监听登陆成功
    @Subscribe
    public void onLoginEvent(String event) {
        // Any other String posted on EventBus is ignored.
        if (TextUtils.equals("login_success", event)) {
            if (loginTipsView != null) {
                loginTipsView.setVisibility(View.GONE);
                loginTipsView = null;
            }

            if (presenter != null) {
                // showLoading clears the rows shown before login, then the presenter loads again.
                showLoading();
                presenter.loadCinemas();
            }

        }
    }


    @Override
    public void onDestroyView() {
        // The presenter, the location listener, the EventBus registration and the animation are
        // all released before the adapter is cleared and dropped. super comes last, so these views
        // are still attached while this runs.
        if (presenter != null) {
            presenter.stop();
        }
        //移除定位请求的监听事件
        LocationHelper.getInstance().removeLocationListener(this);
        //解除事件订阅
        EventBus.getDefault().unregister(this);
        //清除动画
        if (locationAnimation != null) {
            ivRefreshLocation.clearAnimation();
        }
        cinemaAdapter.clear();
        cinemaAdapter = null;
        super.onDestroyView();
    }

    //定位后的回调
    @Override
    public void onReceiveLocation(final BDLocation location) {
        // The listener is removed on the first fix, so each tap of the refresh icon yields at most
        // one update.
        LocationHelper.getInstance().removeLocationListener(this);
        // View.post runs the UI changes on the main thread, whichever thread delivered the fix.
        tvLocation.post(new Runnable() {
            @Override
            public void run() {
                ivRefreshLocation.clearAnimation();
                // A fix without an address stops the spinner but keeps the earlier text.
                if (location != null && !TextUtils.isEmpty(location.getAddrStr())) {
                    tvLocation.setText(location.getAddrStr());
                }
            }
        });
    }

    @Override
    public void onConnectHotSpotMessage(String s, int i) {

    }
}
