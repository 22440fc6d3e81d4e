/*
 * Shows the cinemas playing one movie in a tabbed pager, one page per show date. initView reads
 * the movie id, supplier and city id from the launching intent, then creates and starts the
 * presenter. The presenter reads those ids through the getters and answers through showCinemas,
 * showDistricts, onError or showLoadFailed. A district popup built from the cached district list
 * filters the cinemas; choosing or clearing a district empties the tabs and fragments before the
 * presenter reloads. The error and no-data states share one layout inflated once from a ViewStub.
 */
package com.prilalio.movie;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.movie.model.CinemaPlan;
import com.ralrovio.android.prilalio.life.model.District;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.FragmentListPagerAdapter;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.location.LocationHelper;
import prilalio.common.util.AppState;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;

import java.util.List;

import rx.Subscription;

/**
 * 选择影院
 */
public class SelectCinemaActivity extends SwipeBackActivity implements CinemaPlanContract.View2 {

    /**
     * Intent and bundle keys; MOVIE_DATE is also the key under which each date page and the search
     * screen receive the show date.
     */
    public static final String MOVIE_ID = "movie_id";
    public static final String MOVIE_DATE = "_movie_date";

    @BindView(R.id.mainTabs_cinema)
    TabLayout mTabLayout;

    @BindView(R.id.mViewPager_cinema)
    ViewPager mViewPager;

    @BindView(R.id.mViewStub)
    ViewStub mViewStub;

    @BindView(R.id.mViewStub_cinema)
    ViewStub mViewStub_cinema;

    @BindView(R.id.mSwipeRefresh_cinema)
    SwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.layout_cinema_area_selected)
    View layout_cinema_area_selected;

    @BindView(R.id.tv_selected_area)
    TextView tv_selected_area;

    @BindView(R.id.iv_btn_search)
    View iv_btn_search;

    @BindView(R.id.iv_btn_condition)
    View iv_btn_condition;

    @BindView(R.id.tv_title)
    TextView tvCity;

    private String movieId;

    private String supplier;

    private String cityId;

    private FragmentListPagerAdapter mAdapter;

    /**
     * Created on the first filter tap after districts are loaded, then kept and only dismissed in
     * onDestroy.
     */
    private DistrictPopup areaPopupWindow;

    /**
     * Null until the presenter calls showDistricts; the filter button uses null to decide whether
     * to request districts first.
     */
    private List<District> districtList;

    /**
     * Root of the layout inflated from mViewStub, shared by onError and showLoadFailed; null means
     * the stub has not been inflated yet.
     */
    private View errorView;

    private CinemaPlanContract.Presenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_select_cinema;
    }

    @Override
    protected void initView() {
        tvCity.setText(getTitle());
        tvCity.setCompoundDrawables(null, null, null, null);
        iv_btn_search.setVisibility(View.VISIBLE);
        iv_btn_condition.setVisibility(View.VISIBLE);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh is turned off; the layout only serves as the progress spinner driven by
        // showProgress and hideProgress.
        mSwipeRefresh.setEnabled(false);

        // The extras are read before the presenter exists so that getFilmId, getCityId and
        // getSupplier already return them when the presenter starts.
        Intent intent = getIntent();
        movieId = intent.getStringExtra(MOVIE_ID);
        supplier = intent.getStringExtra("supplier");
        cityId = intent.getStringExtra("city_id");

        // the presenter registers itself through setPresenter
        new CinemaPresenter(this);
        // Works only because the constructor call above has already assigned mPresenter through
        // setPresenter; otherwise this call would hit a null field.
        mPresenter.start();
    }

    @Override
    public void setPresenter(@NonNull CinemaPlanContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscription(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        UiHelper.setRefreshing(mSwipeRefresh, true);
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String error) {
        // A ViewStub can be inflated only once, so the first call inflates it and caches the root;
        // later calls reuse the existing views and make them visible again.
        if (errorView == null) {
            mViewStub.inflate();
            errorView = findViewById(R.id.layout_recycler_body);
            errorView.setBackgroundResource(R.drawable.background_white);
            ImageView errorImage = (ImageView) findViewById(R.id.iv_load_state);
            errorImage.setImageResource(R.mipmap.ic_net_error);
            TextView errorText = (TextView) findViewById(R.id.tv_load_state);
            errorText.setText(error);
            Button button = (Button) findViewById(R.id.btn_do_next);
            button.setText("重新加载");
            // Retry hides the error layout and asks the presenter to load cinemas again; tabs
            // already present are left in place.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    mPresenter.loadCinemas();
                }
            });
        } else {
            ImageView errorImage = (ImageView) findViewById(R.id.iv_load_state);
            errorImage.setImageResource(R.mipmap.ic_net_error);
            ((TextView) findViewById(R.id.tv_load_state)).setText("网络错误请重试");
            Button button = (Button) findViewById(R.id.btn_do_next);
            button.setVisibility(View.VISIBLE);
            button.setText("重新加载");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    mPresenter.loadCinemas();
                }
            });
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getFilmId() {
        return movieId;
    }

    @Override
    public String getCityId() {
        return cityId;
    }

    @Override
    public String getSupplier() {
        return supplier;
    }

    @Override
    public void showLoadFailed() {
        // Reuses the stub shared with onError, but shows the no-data image and hides the retry
        // button instead of wiring it.
        if (errorView == null) {
            mViewStub.inflate();
            errorView = findViewById(R.id.layout_recycler_body);
            errorView.setBackgroundResource(R.drawable.background_white);
            ImageView errorImage = (ImageView) findViewById(R.id.iv_load_state);
            errorImage.setImageResource(R.mipmap.icon_no_data);
            ((TextView) findViewById(R.id.tv_load_state)).setText("该电影暂无排片");
            findViewById(R.id.btn_do_next).setVisibility(View.INVISIBLE);
        } else {
            ImageView errorImage = (ImageView) findViewById(R.id.iv_load_state);
            errorImage.setImageResource(R.mipmap.icon_no_data);
            ((TextView) findViewById(R.id.tv_load_state)).setText("该电影暂无排片");
            findViewById(R.id.btn_do_next).setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCinemas(List<CinemaPlan> cinemaPlans) {
        // The adapter and tab linkage are created once; later calls add to the same adapter, which
        // is why the district handlers empty it before reloading.
        if (mAdapter == null) {
            mAdapter = new FragmentListPagerAdapter(getSupportFragmentManager());
            mTabLayout.setupWithViewPager(mViewPager);
        }
        // Each plan becomes one fragment titled by its date: two plans dated A and B give two
        // tabs, A and B, and the search button later reads the current title back as the date.
        for (CinemaPlan cinemaPlan : cinemaPlans) {
            Bundle bundle = new Bundle(4);
            bundle.putString("supplier", supplier);
            bundle.putString(MOVIE_ID, movieId);
            bundle.putParcelableArrayList("cinema_list", cinemaPlan.cinemas);
            bundle.putString(SelectCinemaActivity.MOVIE_DATE, cinemaPlan.date);

            CinemaFragment cinemaFragment = CinemaFragment.newInstance(bundle);
            mAdapter.addFragment(cinemaFragment, cinemaPlan.date);
        }
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void showDistricts(List<District> districts) {
        // Only caches the list; the popup is not opened here, so after the first filter tap
        // triggers loading the user taps again to see it.
        districtList = districts;
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed so it does not outlive the activity's window.
        if (mPresenter != null) {
            mPresenter.stop();
        }
        if (areaPopupWindow != null) {
            areaPopupWindow.dismiss();
            areaPopupWindow = null;
        }

        // The location helper is a shared instance; it is torn down here only when the main
        // activity is no longer alive to use it.
        if (!AppState.isMainActivityAlive()) {
            LocationHelper.getInstance().destroy();
        }
        super.onDestroy();
    }

    @OnClick({R.id.iv_btn_back, R.id.iv_btn_search, R.id.iv_btn_condition, R.id.tv_clear_selected_area})
    void onClickListener(final View view) {
        // A click arriving too soon after the previous one is dropped, so a double tap cannot open
        // two screens or toggle the popup twice.
        if (!DisplayUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.iv_btn_back:
                    onBackPressed();
                    break;
                case R.id.iv_btn_search:
                    Bundle bundle = new Bundle(4);
                    bundle.putString(MOVIE_ID, movieId);
                    bundle.putString("supplier", supplier);
                    bundle.putString("city_id", cityId);
                    // The date is passed only when at least one page exists; with no pages there
                    // is no current title to read.
                    if (mAdapter != null && mAdapter.getCount() > 0) {
                        bundle.putString(MOVIE_DATE, mAdapter.getPageTitle(mViewPager.getCurrentItem()).toString());
                    }
                    openActivity(CinemaSearchActivity.class, bundle);
                    break;
                case R.id.iv_btn_condition:
                    // The first tap only requests districts and returns; the popup appears on a
                    // later tap once showDistricts has filled the list.
                    if (districtList == null) {
                        mPresenter.loadDistricts();
                        return;
                    }
                    // Built once from the list present at that moment; a later showDistricts call
                    // does not rebuild it.
                    if (areaPopupWindow == null) {
                        areaPopupWindow = new DistrictPopup(this, districtList);
                        areaPopupWindow.setOnAreaSelectedListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                District district = areaPopupWindow.getDistrict(position);
                                // "全部" has no id and clears the filter.
                                tv_selected_area.setText("当前选择区域：" + district.getName());
                                // An entry with a null id hides the selected-area bar and passes
                                // null to the presenter, the same value the clear handler below
                                // uses for no filter.
                                layout_cinema_area_selected.setVisibility(district.getId() == null ? View.GONE : View.VISIBLE);
                                mPresenter.setDistrictId(district.getId());
                                // Old tabs and fragments are removed before reloading, otherwise
                                // showCinemas would append the filtered dates after the old ones.
                                if (mAdapter != null) {
                                    mTabLayout.removeAllTabs();
                                    mAdapter.removeAllFragments(getSupportFragmentManager());
                                }
                                if (errorView != null && errorView.isShown()) {
                                    errorView.setVisibility(View.GONE);
                                }
                                mPresenter.loadCinemas();
                            }
                        });
                    }
                    areaPopupWindow.toggle(iv_btn_condition);
                    break;
                case R.id.tv_clear_selected_area:
                    layout_cinema_area_selected.setVisibility(View.GONE);
                    // The popup is used without a null check; in this class the clear bar is made
                    // visible only from the popup's listener, so the popup exists by then, and its
                    // selection returns to the first entry.
                    areaPopupWindow.setSelectedPosition(0);
                    mPresenter.setDistrictId(null);
                    if (mAdapter != null) {
                        mTabLayout.removeAllTabs();
                        mAdapter.removeAllFragments(getSupportFragmentManager());
                    }
                    mPresenter.loadCinemas();
                    break;
            }
        }
    }
}
