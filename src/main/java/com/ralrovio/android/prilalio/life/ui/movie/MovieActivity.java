/*
 * Hosts the movie screen: three tabs (hot films, upcoming films, cinemas) in a ViewPager, a row of
 * suppliers, and a city title. afterViews builds a MoviePresenter around the hot-film and cinema
 * fragments and this activity, which receives suppliers and errors back through
 * MovieContract.MainView. init shows the located city and starts the presenter. Supplier, city and
 * district choices are forwarded to the presenter, and the area popup is cleared on each supplier
 * or city change so that it is refilled from the current district list. LocationService is started
 * before the base onCreate and is destroyed here only when no MainActivity remains.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.TabsAdapter;
import com.ralrovio.android.prilalio.life.factory.ViewFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.location.LocationService;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.District;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.ui.base.DelayLoadActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceAreaPopupWindow;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import java.util.List;

public class MovieActivity extends DelayLoadActivity implements
        MovieContract.MainView {

    @BindView(R.id.iv_btn_search)
    View iv_btn_search;
    @BindView(R.id.iv_btn_condition)
    View iv_btn_condition;
    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.tv_title)
    TextView tvCity;
    private MoviePresenter mPresenter;
    /**
     * Set on each onStart; onStop uses it to measure how long the screen stayed visible.
     */
    private long initTime;
    private ChoiceAreaPopupWindow areaPopupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.act_movie;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Started before super.onCreate so location tracking is already running before any of this
        // activity's own setup runs.
        LocationService.getInstance().start();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterViews() {
        HotFilmFragment h = new HotFilmFragment();
        CinemaFragment c = new CinemaFragment();
        // The presenter is linked only to the hot-film and cinema fragments; the WaitFilmFragment
        // added below has no link to it.
        mPresenter = new MoviePresenter(this, h, c);
        final TabsAdapter mAdapter = new TabsAdapter(getSupportFragmentManager());
        mAdapter.addFragment(h, getString(R.string.hot_film));
        mAdapter.addFragment(new WaitFilmFragment(), getString(R.string.wait_film));
        mAdapter.addFragment(c, getString(R.string.cinema));
        ViewPager mViewPager = ButterKnife.findById(this, R.id.mViewPager);
        mViewPager.setAdapter(mAdapter);
        // With three pages, a limit of 3 keeps both other pages alive next to the current one, so
        // no fragment is torn down when switching tabs.
        mViewPager.setOffscreenPageLimit(3);
        TabLayout mTabLayout = ButterKnife.findById(this, R.id.mainTabs);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Index 2 is the cinema tab, the third page added above, and it is the only tab
                // that shows the search and area filter buttons. INVISIBLE keeps their space in
                // the title bar.
                switch (position) {
                    case 2:
                        iv_btn_search.setVisibility(View.VISIBLE);
                        iv_btn_condition.setVisibility(View.VISIBLE);
                        break;
                    default:
                        iv_btn_search.setVisibility(View.INVISIBLE);
                        iv_btn_condition.setVisibility(View.INVISIBLE);
                }
            }
        });

        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // The item tag carries the supplier key. Clearing the popup makes the next
                // condition click refill it from the presenter's current district list, through
                // the isEmpty check in onClickListener.
                mPresenter.changeSupplier(ObjectUtils.toString(item.getTag()));
                if (areaPopupWindow != null) areaPopupWindow.clear();
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });

        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 23 is matched in onActivityResult, and the current supplier is sent
                // along with the order type.
                Bundle b = new Bundle(2);
                b.putString("order_type", "dianying");
                b.putString("supplier", mPresenter.getSupplier());
                startForResult(SupportCityActivity.class, 23, b);
            }
        });
    }

    @Override
    protected void init() {
        tvCity.setText(LocationService.getInstance().getLocationCity());
        mPresenter.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a visit longer than 10 s (10,000 ms) stores the selected supplier through
        // PreferenceUtil.setScanSupplier. For example, leaving after 4 s leaves the stored value
        // unchanged.
        long time = System.currentTimeMillis() - initTime;
        if (time > 1000 * 10) {
            HorizontalLayout.Item item = suppliersHorizontalLayout.getSelectedItem();
            if (item != null) {
                PreferenceUtil.setScanSupplier(ObjectUtils.toString(item.getTag()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is cleared and released before the base teardown.
        if (areaPopupWindow != null) {
            areaPopupWindow.clear();
            areaPopupWindow = null;
        }
        super.onDestroy();
        // LocationService is a single shared instance, so it is stopped only when no MainActivity
        // is still alive.
        if (!AppManager.getInstance().isExist(MainActivity.class)) {
            LocationService.getInstance().destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 23:
                    //更换城市
                    City city = data.getParcelableExtra("_city");
                    // Skipped when the chosen city's name equals the current title, so picking the
                    // same city again triggers no reload.
                    if (city != null && !tvCity.getText().toString().equals(city.name)) {
                        tvCity.setText(city.name);
                        mPresenter.changeCity(city);
                        if (areaPopupWindow != null) {
                            areaPopupWindow.clear();
                        }
                    }
                    break;
            }
        }
    }

    @OnClick({R.id.iv_btn_back, R.id.iv_btn_search, R.id.iv_btn_condition})
    void onClickListener(View view) {
        // Rapid repeat taps are ignored for all three buttons.
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_btn_back:
                onBackPressed();
                break;
            case R.id.iv_btn_search:
                Bundle b = new Bundle(2);
                b.putString("supplier", mPresenter.getSupplier());
                b.putString("city_id", mPresenter.getCityId());
                start(SearchCinemaActivity.class, b);
                break;
            case R.id.iv_btn_condition:
                List<District> districts = mPresenter.getDistrictList();
                // A null list means districts are not loaded yet. This click only requests them,
                // and the popup appears on a later click once getDistrictList returns a list.
                if (districts == null) {
                    mPresenter.queryDistricts();
                } else {
                    // The popup is built once with the first list. After that it is refilled only
                    // when a supplier or city change has emptied it, so repeated clicks reuse its
                    // items.
                    if (areaPopupWindow == null) {
                        areaPopupWindow = new ChoiceAreaPopupWindow(this, districts);
                        areaPopupWindow.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The clicked row maps to a District, and that district's id is
                                // passed to the presenter as the new filter.
                                District district = areaPopupWindow.getItem(position);
                                mPresenter.changeDistrict(district.getId());
                            }
                        });
                    } else {
                        if (areaPopupWindow.isEmpty()) {
                            areaPopupWindow.setItems(districts);
                        }
                    }
                    areaPopupWindow.show(iv_btn_condition);
                }
                break;
        }
    }

    @Override
    public void showSuppliers(List<LifeModel> lifeModels) {
        // The "supplier" extra from the launching Intent is handed to the factory together with
        // the models. getStringExtra yields null when the caller set no such extra.
        String channel = getIntent().getStringExtra("supplier");
        ViewFactory.createSupplierLayout(this, suppliersHorizontalLayout, lifeModels, channel);
    }

    @Override
    public void onError(String e) {
        // An indefinite snackbar stays until its action is tapped, and the tap reruns
        // presenter.start to retry the whole load.
        showSnackbar(suppliersHorizontalLayout, e, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.start();
            }
        });
    }
}
