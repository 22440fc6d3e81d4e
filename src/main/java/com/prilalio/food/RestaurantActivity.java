/*
 * Hosts the takeaway home screen, made of a title showing the current address, supplier tabs and a
 * restaurant list fragment, all driven by RestaurantListPresenter. initViews wires the tabs and
 * attaches or reuses the fragment before creating the presenter. loadLocation then passes
 * coordinates to the presenter, shows an address and asks for categories, whose arrival builds the
 * supplier tabs. Picking a place through the location picker replaces the device fix and stops
 * further location updates. The static choiceFoods map is the shared cart that the search screen
 * reads.
 */
package com.prilalio.food;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.LifeModel;
import prilalio.common.support.Router;
import prilalio.common.support.SupplierTabBinder;
import prilalio.common.util.AppState;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.StringUtils;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.BindView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.prilalio.food.model.ChoiceFood;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

@com.alibaba.android.arouter.facade.annotation.Route(path = "/waimai/home")
public class RestaurantActivity extends BaseActivity implements View.OnClickListener, RestaurantContract.HomeView, BDLocationListener {
    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Cart shared across screens, keyed by restaurant id as a string, each value being the chosen
     * foods; FoodSearchActivity sums their quantities into each restaurant's shopCount.
     */
    public static android.support.v4.util.ArrayMap<String, ArrayList<ChoiceFood>> choiceFoods = new android.support.v4.util.ArrayMap<>();


    private RestaurantContract.RestaurantPresenter presenter;
    /**
     * Time the screen was last started, in milliseconds, used by onStop to measure how long it was
     * visible.
     */
    private long startTime;

    @Override
    protected int getLayoutId() {
        return R.layout.act_restaurant;
    }

    @Override
    protected void initViews() {
        tvTitle.setText(R.string.location_ing);
        findViewById(R.id.iv_btn_back).setOnClickListener(this);
        findViewById(R.id.iv_btn_search).setOnClickListener(this);
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // The tab's tag is the supplier channel handed to the presenter.
                String supplier = StringUtils.toString(item.getTag());
                presenter.setChannel(supplier);
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });
        // Reuses the fragment the manager already holds in restaurant_content, so only one list
        // fragment is attached.
        ElmRestaurantFragment fragment = (ElmRestaurantFragment) getSupportFragmentManager().findFragmentById(R.id.restaurant_content);
        if (fragment == null) {
            fragment = ElmRestaurantFragment.newInstance();
            AppState.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.restaurant_content);
        }
        presenter = new RestaurantListPresenter(this, fragment);
    }

    @Override
    protected void loadLocation() {
        BDLocation location = LocationHelper.getInstance().getLocation();
        presenter.setLocation(location.getLatitude(), location.getLongitude());

        String address = location.getStreet();
        // The title falls back from street to full address to city, taking the first non-empty
        // one.
        if (TextUtils.isEmpty(address)) {
            address = location.getAddrStr();
            if (TextUtils.isEmpty(address)) {
                address = location.getCity();
            }
        }
        tvTitle.setText(address);
        // The title becomes clickable only once an address is shown; clicking it opens the
        // location picker.
        tvTitle.setOnClickListener(this);
        presenter.loadCategories();
    }

    /**
     * A fix delivered to this screen shows the address it names, like the first one.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        loadLocation();
    }

    @Override
    public void addSubscriptions(rx.Subscription... subscriptions) {
        bindSubscriptions(subscriptions);
    }

    @Override
    public void showCategories(List<LifeModel> categories) {
        // The supplier extra, if the caller passed one, chooses the initially selected tab.
        String supplier = getIntent().getStringExtra("supplier");
        SupplierTabBinder.bindSupplierTabs(this, suppliersHorizontalLayout, categories, supplier);
    }

    @Override
    public void showBanners(JsonArray bannerData) {
    }

    @Override
    public void showError(String message) {
        // The snackbar's action retries loading categories.
        showSnackbar(suppliersHorizontalLayout, message, -2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadCategories();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_btn_back) {
            onBackPressed();
        } else if (id == R.id.iv_btn_search) {
            // Search gets the chosen place when one exists; otherwise the search screen falls back
            // to the device location.
            PoiInfo poiInfo = presenter.getPoi();
            if (poiInfo == null) {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/waimai/search")
                        .navigation();
            } else {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/waimai/search")
                        .withParcelable("poi_info", poiInfo)
                        .navigation();
            }
        } else if (id == R.id.tv_title) {
            Router.openLocationPicker(this, "waimai");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only request code 2 with RESULT_OK is handled; the listener is removed first so
            // later location fixes do not overwrite the chosen place in the title.
            if (requestCode == 2) {
                LocationHelper.getInstance().removeListener(this);
                PoiInfo poiInfo = data.getParcelableExtra("poi_info");
                if (poiInfo != null) {
                    tvTitle.setText(poiInfo.name);
                    presenter.selectPoi(poiInfo);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records "ele" only when more than 10 seconds (10 * 1000 ms) passed since the last
        // onStart.
        if (System.currentTimeMillis() - startTime > 10 * 1000) {
            DeviceIdStore.record("ele");
        }
    }
}
