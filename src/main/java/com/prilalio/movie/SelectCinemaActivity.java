package com.prilalio.movie;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.FragmentListPagerAdapter;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import com.ralrovio.android.prilalio.life.model.District;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.movie.model.CinemaPlan;

import java.util.List;

/**
 * 选择影院: the cinemas showing one film, a tab per date, filtered by district.
 */
public class SelectCinemaActivity extends SwipeBackActivity implements CinemaPlanContract.View2 {

    @BindView(R.id.tv_title)
    TextView tvCity;
    @BindView(R.id.iv_btn_search)
    View iv_btn_search;
    @BindView(R.id.iv_btn_condition)
    View iv_btn_condition;
    @BindView(R.id.layout_cinema_area_selected)
    View layout_cinema_area_selected;
    @BindView(R.id.tv_selected_area)
    TextView tv_selected_area;
    @BindView(R.id.mSwipeRefresh_cinema)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mainTabs_cinema)
    TabLayout mTabLayout;
    @BindView(R.id.mViewPager_cinema)
    ViewPager mViewPager;
    //网络错误
    @BindView(R.id.mViewStub)
    ViewStub mViewStub;
    //暂无排片
    @BindView(R.id.mViewStub_cinema)
    ViewStub mViewStub_cinema;

    private String movieId;
    private String supplier;
    private String cityId;

    private CinemaPlanContract.Presenter presenter;
    private FragmentListPagerAdapter adapter;
    private DistrictPopup districtPopup;
    private List<District> districts;
    private View errorView;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.act_select_cinema;
    }

    @Override
    protected void initView() {
        tvCity.setText(getTitle());
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setEnabled(false);

        Intent intent = getIntent();
        movieId = intent.getStringExtra("movie_id");
        supplier = intent.getStringExtra("supplier");
        cityId = intent.getStringExtra("city_id");

        // the presenter registers itself through setPresenter
        new CinemaPresenter(this);
        presenter.start();
    }

    @Override
    public void setPresenter(CinemaPlanContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override
    public void onError(String message) {
        if (errorView == null) {
            errorView = mViewStub.inflate();
            ((ImageView) errorView.findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.ic_net_error);
            errorView.findViewById(R.id.btn_do_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.GONE);
                    presenter.loadCinemas();
                }
            });
        }
        ((TextView) errorView.findViewById(R.id.tv_load_state)).setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * film id, as CinemaPresenter asks for it.
     */
    @Override
    public String getDate() {
        return movieId;
    }

    /**
     * supplier, as CinemaPresenter asks for it.
     */
    @Override
    public String getCityId() {
        return supplier;
    }

    /**
     * the supplier's city id, as CinemaPresenter asks for it.
     */
    @Override
    public String getSortType() {
        return cityId;
    }

    @Override
    public void showCinemas(List<CinemaPlan> cinemaPlans) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
            mTabLayout.setupWithViewPager(mViewPager);
        }
        // Each date gets its own page, with the date as its title and as the date the plan screen
        // opens on.
        for (CinemaPlan cinemaPlan : cinemaPlans) {
            Bundle bundle = new Bundle(4);
            bundle.putString("supplier", supplier);
            bundle.putString("movie_id", movieId);
            bundle.putString("_movie_date", cinemaPlan.date);
            bundle.putParcelableArrayList("cinema_list", cinemaPlan.cinemas);
            adapter.addFragment(CinemaFragment.newInstance(bundle), cinemaPlan.date);
        }
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void showDistricts(List<District> districts) {
        this.districts = districts;
    }

    @Override
    public void showLoadFailed() {
        if (emptyView == null) {
            emptyView = mViewStub_cinema.inflate();
            ((ImageView) emptyView.findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.ic_no_cinema_film);
            ((TextView) emptyView.findViewById(R.id.tv_load_state)).setText("该电影暂无排片");
            ((Button) emptyView.findViewById(R.id.btn_do_next)).setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        if (districtPopup != null) {
            districtPopup.dismiss();
            districtPopup = null;
        }
        super.onDestroy();
    }

    /**
     * Drops the pages of the old district and loads the cinemas of the new one.
     */
    private void changeDistrict(String districtId) {
        presenter.setDistrictId(districtId);
        if (adapter != null) {
            mTabLayout.removeAllTabs();
            adapter.removeAllFragments(getSupportFragmentManager());
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        presenter.loadCinemas();
    }

    @OnClick({R.id.iv_btn_back, R.id.iv_btn_search, R.id.iv_btn_condition, R.id.tv_clear_selected_area})
    void onClickListener(View view) {
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_btn_back) {
            onBackPressed();
        } else if (id == R.id.iv_btn_search) {
            Intent intent = new Intent(this, CinemaSearchActivity.class);
            intent.putExtra("supplier", supplier);
            intent.putExtra("city_id", cityId);
            intent.putExtra("movie_id", movieId);
            // The date of the page shown is where the plan screen opens.
            if (adapter != null && adapter.getCount() > 0) {
                intent.putExtra("_movie_date", adapter.getPageTitle(mViewPager.getCurrentItem()).toString());
            }
            startActivity(intent);
        } else if (id == R.id.iv_btn_condition) {
            // Without districts the tap only loads them; the popup opens on a later tap.
            if (districts == null) {
                presenter.loadDistricts();
                return;
            }
            if (districtPopup == null) {
                districtPopup = new DistrictPopup(this, districts);
                districtPopup.setOnAreaSelectedListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        District district = districtPopup.getDistrict(position);
                        // "全部" has no id and clears the filter.
                        if (district.getId() == null) {
                            layout_cinema_area_selected.setVisibility(View.GONE);
                        } else {
                            tv_selected_area.setText("当前选择区域：" + district.getName());
                            layout_cinema_area_selected.setVisibility(View.VISIBLE);
                        }
                        changeDistrict(district.getId());
                    }
                });
            }
            districtPopup.toggle(iv_btn_condition);
        } else if (id == R.id.tv_clear_selected_area) {
            layout_cinema_area_selected.setVisibility(View.GONE);
            districtPopup.setSelectedPosition(0);
            changeDistrict(null);
        }
    }
}
