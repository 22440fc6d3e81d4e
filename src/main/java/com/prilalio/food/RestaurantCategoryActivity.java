package com.prilalio.food;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.LifeModel;
import prilalio.common.util.AppState;
import prilalio.common.util.UiHelper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonArray;

import java.util.List;

/**
 * The restaurants of one category near the address chosen on the food home screen (extra
 * "poi_info") or, without one, near the current location. Opened from a category of the list's
 * header with the extras "category_id", "category_name" and "supplier".
 */
public class RestaurantCategoryActivity extends SwipeBackActivity implements RestaurantContract.HomeView {

    private RestaurantContract.RestaurantPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_restaurant_category;
    }

    @Override
    protected void setupViews() {
        Intent intent = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(intent.getStringExtra("category_name"));
        setupToolbar(toolbar);

        ElmRestaurantFragment fragment = (ElmRestaurantFragment) getSupportFragmentManager().findFragmentById(R.id.restaurant_content);
        // After recreation the fragment manager still holds the fragment, so it is reused rather
        // than added twice.
        if (fragment == null) {
            fragment = ElmRestaurantFragment.newInstance();
            AppState.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.restaurant_content);
        }
        // A new presenter is built on every setup and wraps whichever fragment is present.
        presenter = new RestaurantListPresenter(this, fragment);
        // A missing category_id is sent as 0.
        presenter.setChannelAndCategory(intent.getStringExtra("supplier"), intent.getIntExtra("category_id", 0));
        PoiInfo poiInfo = intent.getParcelableExtra("poi_info");
        // The chosen address takes precedence; only without one is the location from
        // LocationHelper used.
        if (poiInfo != null) {
            presenter.setPoi(poiInfo);
            presenter.setLocation(poiInfo.location.latitude, poiInfo.location.longitude);
        } else {
            BDLocation location = LocationHelper.getInstance().getLocation();
            presenter.setLocation(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * The list is loaded once the fragment's list has been laid out (after its first layout pass),
     * as the categories of its header row go to the holder that layout makes.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        findViewById(R.id.restaurant_content).post(new Runnable() {
            @Override
            public void run() {
                presenter.start();
            }
        });
    }

    @Override
    public void showCategories(List<LifeModel> categories) {
    }

    @Override
    public void showError(String message) {
        UiHelper.showToast(message);
    }

    @Override
    public void showBanners(JsonArray jsonArray) {
    }
}
