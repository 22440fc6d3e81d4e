/*
 * Movie home screen with three tabs in a ViewPager: hot films, upcoming films and cinemas.
 * initView creates one MoviePresenterImpl that holds this activity and all three fragments, so the
 * presenter can feed each tab. The activity turns supplier-tab selection, the city picker result
 * and district-filter picks into presenter calls. initView must run before init, because init
 * starts the presenter and the city click reads from it.
 */
package com.prilalio.movie;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.HandlerActivity;
import prilalio.common.adapter.FragmentListPagerAdapter;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.District;
import prilalio.common.model.LifeModel;
import prilalio.common.support.Router;
import prilalio.common.support.SupplierTabBinder;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.StringUtils;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.List;

/**
 * 电影首页
 */
@Route(path = "/dianying/home")
public class MovieActivity extends HandlerActivity
        implements MovieHomeContract.LifeServiceView {
    @BindView(R.id.tv_title)
    TextView tvCity;
    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.iv_btn_search)
    View iv_btn_search;
    @BindView(R.id.iv_btn_condition)
    View iv_btn_condition;

    /**
     * Set in onStart and compared in onStop to decide whether the selected supplier is worth
     * saving.
     */
    private long startTime;
    private MoviePresenterImpl presenter;
    /**
     * Created on the first filter click that finds districts available. It is cleared whenever the
     * supplier or city changes, or when loading fails.
     */
    private DistrictPopup districtPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.act_movie;
    }

    @Override
    protected void initView() {
        HotFilmFragment hotFilmFragment = new HotFilmFragment();
        WaitFilmFragment waitForFilmFragment = new WaitFilmFragment();
        CinemaFragment cinemasTabFragment = new CinemaFragment();
        // The presenter gets the fragments before they are attached, so its view callbacks can
        // reach them once their views exist.
        presenter = new MoviePresenterImpl(this,
                hotFilmFragment,
                waitForFilmFragment,
                cinemasTabFragment);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(hotFilmFragment, getString(R.string.hot_film));
        adapter.addFragment(waitForFilmFragment, getString(R.string.wait_film));
        adapter.addFragment(cinemasTabFragment, getString(R.string.cinema));
        ViewPager vpMovie = (ViewPager) findViewById(R.id.mViewPager_movie);
        vpMovie.setAdapter(adapter);
        // There are only three pages, so a limit of 3 keeps every page alive, and swiping away
        // never runs a tab's onDestroyView (which stops the presenter).
        vpMovie.setOffscreenPageLimit(3);
        TabLayout mainTabLayout = (TabLayout) findViewById(R.id.mainTabs_movie);
        mainTabLayout.setupWithViewPager(vpMovie);
        vpMovie.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Index 2 is the cinema tab, the third one added. INVISIBLE keeps the toolbar
                // layout steady as the tabs switch.
                if (position != 2) {//仅影院页显示搜索和筛选
                    iv_btn_search.setVisibility(View.INVISIBLE);
                    iv_btn_condition.setVisibility(View.INVISIBLE);
                } else {
                    iv_btn_search.setVisibility(View.VISIBLE);
                    iv_btn_condition.setVisibility(View.VISIBLE);
                }
            }
        });
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // Each supplier tab's tag holds the supplier key. Clearing the popup leaves it
                // empty, so the next filter click refills it from presenter.getDistricts().
                presenter.setSupplierKey(StringUtils.toString(item.getTag()));//服务商key
                if (districtPopup != null)
                    districtPopup.clear();
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {
            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {
            }
        });
    }

    @Override
    protected void init() {
        tvCity.setText(LocationHelper.getInstance().getCityName());
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked city comes back through onActivityResult, which acts only on request
                // code 1.
                Router.openCityPicker(MovieActivity.this, "dianying", presenter.getSupplier());

            }
        });
        // Runs after initView, so the presenter and all tab fragments already exist.
        presenter.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The supplier is saved only after more than 10 000 ms on screen. Stopping 12 s after
        // onStart saves it; stopping after 8 s does not.
        if (System.currentTimeMillis() - startTime > 10 * 1000) {//超过10s
            HorizontalLayout.Item item = suppliersHorizontalLayout.getSelectedItem();
            if (item != null)//记住选择的服务
                DeviceIdStore.saveSupplier(StringUtils.toString(item.getTag()));
        }
    }

    @Override
    protected void onDestroy() {
        // The popup is cleared and dismissed before the activity goes away, so no open window
        // outlives it.
        if (districtPopup != null) {
            districtPopup.clear();//清除
            districtPopup.dismiss();//消失
            districtPopup = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only for an OK result on request code 1.
        if (resultCode == RESULT_OK && requestCode == 1) {
            City city = data.getParcelableExtra("_city");
            // Picking the city that is already shown does nothing, which avoids reloading every
            // tab for no change.
            if (city != null && !tvCity.getText().toString().equals(city.name)) {
                tvCity.setText(city.name);
                presenter.onCityChanged(city);
                if (districtPopup != null)
                    districtPopup.clear();
            }
        }
    }

    @Override
    public void showLifeServices(List<LifeModel> models) {
        // The supplier extra from the launching intent is passed on to SupplierTabBinder as key;
        // it may be absent.
        String key = getIntent().getStringExtra("supplier");
        SupplierTabBinder.bindSupplierTabs(this, suppliersHorizontalLayout, models, key);
    }

    @Override
    public void onError(String err) {
        // The snackbar stays until the user taps it. Its action restarts the presenter to retry.
        showSnackbar(suppliersHorizontalLayout, err, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.start();
            }
        });
    }

    @Override
    public void showLifeLoadFailed() {
        if (districtPopup != null)
            districtPopup.clear();
    }

    /**
     * No ids are given here; MovieActivity_ViewBinding routes the search, condition and back
     * buttons to this one handler, which branches on the view id.
     */
    @OnClick
    void onClickListener(View view) {
        int id = view.getId();
        if (id == R.id.iv_btn_search) {
            Intent intent = new Intent(this, CinemaSearchActivity.class);
            intent.putExtra("supplier", presenter.getSupplier());
            intent.putExtra("city_id", presenter.getCityId());
            startActivity(intent);
        } else if (id == R.id.iv_btn_condition) {
            // While districts are null, this tap only starts loading. The popup can open only on a
            // later tap, once getDistricts returns a list.
            List<District> districts = presenter.getDistricts();
            if (districts == null) {
                presenter.loadDistricts();
            } else {
                if (districtPopup == null) {
                    districtPopup = new DistrictPopup(this, districts);
                    districtPopup.setOnAreaSelectedListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            District district = districtPopup.getDistrict(position);
                            presenter.updateLocation(district.getId(), district.getName());
                        }
                    });
                } else {
                    // An existing popup emptied by a supplier or city change is refilled here
                    // before it is shown.
                    if (districtPopup.isEmpty()) {
                        districtPopup.setDistricts(districts);
                    }
                }
                // Opens or closes the popup anchored to the filter button.
                districtPopup.toggle(iv_btn_condition);
            }
        } else if (id == R.id.iv_btn_back) {
            onBackPressed();
        }
    }
}
