/*
 * A screen with two tabs in a ViewPager: the pickup fragment first and the drop-off fragment
 * second. Both share one UsecarApi client. initView loads the "zhuanche" service list, and on
 * success the supplier tabs are bound. The current city's supplier JSON then gives a city id and
 * coordinates, which go to both fragments and drive two more requests: services near those
 * coordinates and airports for that city. Each request's success handler passes results into the
 * fragments. Each error handler shows an indefinite snackbar whose action repeats the same
 * request.
 */
package com.prilalio.usecar.jiesongji;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.FragmentListPagerAdapter;
import prilalio.common.api.ApiClient;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.SupplierTabBinder;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.usecar.R;
import com.prilalio.usecar.api.UsecarApi;
import com.prilalio.usecar.model.Airport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@Route(path = "/zhuanche/jieji/home")
public class JiesongJiActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    @BindView(R.id.tab_jiesongji)
    TabLayout mTabLayout;

    private UsecarApi api;
    private JieJiFragment pickupFragment;
    private SongJiFragment dropoffFragment;
    private AlertDialog unsupportedDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.act_jiesong_ji;
    }

    @Override
    protected void initView() {
        toolbar.setTitle("接机服务");
        setSupportActionBar(toolbar);
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        pickupFragment = new JieJiFragment();
        dropoffFragment = new SongJiFragment();
        adapter.addFragment(pickupFragment, "接机");
        adapter.addFragment(dropoffFragment, "送机");
        // The pager's page order follows the addFragment calls above, so index 0 is the pickup
        // fragment.
        ViewPager viewPager = ButterKnife.findById(this, R.id.mViewPager);
        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                ErrorLogger.log("onPageSelected:" + i);
                // Position 0 gets the first tab's title, and any other position gets the second
                // tab's title.
                if (i == 0) {
                    setTitle("接机服务");
                } else {
                    setTitle("送机服务");
                }
            }
        });

        // The API client must be assigned before loadServices runs. The request methods below read
        // this field, not the fragments' copies.
        api = ApiClient.of().createService(UsecarApi.class);

        pickupFragment.setApi(api);
        dropoffFragment.setCarApi(api);


        loadServices();
    }

    /**
     * The result is empty when data is null or has no items. In that case the server's message is
     * shown as the error instead. The snackbar's retry calls this method again.
     */
    private void loadServices() {
        ErrorHelper.fetchLifeModels("zhuanche").observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<LifeModel>>>() {
                    @Override
                    public void call(Result<List<LifeModel>> listResult) {
                        if (ListUtils.isNullOrEmpty(listResult.data)) {
                            onError(listResult.message);
                        } else {
                            applyCityServices(listResult.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.error(throwable, throwable.getMessage());
                    }
                });
    }

    /**
     * LENGTH_INDEFINITE keeps the bar on screen until it is dismissed or replaced. Its action
     * reloads the whole service list rather than a single request.
     */
    private void onError(String errorMessage) {
        showSnackbar(suppliersHorizontalLayout, errorMessage, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadServices();
            }
        });
    }

    /**
     * The dialog is built once and then reused. It can be shown again from the nearby-services and
     * city-airports paths.
     */
    public void showUnsupportedDialog() {
        if (unsupportedDialog == null) {
            unsupportedDialog = new AlertDialog.Builder(this)
                    .setMessage("不好意思，我们暂未在您选的城市开展此项业务。您的要求我们记下了，请您试试其他服务选项")
                    .setPositiveButton(R.string.i_know, null).create();
        }
        unsupportedDialog.show();
    }

    /**
     * Supplier tabs are bound first, whatever the city data holds. If the current city is missing,
     * or has no zhuanche, shenzhou, start or end object, neither fragment gets a city and no
     * airport requests are made.
     */
    private void applyCityServices(List<LifeModel> servicesList) {
        SupplierTabBinder.bindSupplierTabs(this, suppliersHorizontalLayout, servicesList, null);

        City city = LocationHelper.getCurrentCity();
        if (city != null && city.supplier != null && city.supplier.has("zhuanche")) {
            JsonObject zhuanche = city.supplier.getAsJsonObject("zhuanche");
            // "start" is checked before "end", so when both are present the end coordinates and
            // city id are ignored.
            if (zhuanche.has("shenzhou")) {
                JsonObject shenzhou = zhuanche.getAsJsonObject("shenzhou");
                if (shenzhou.has("start")) {
                    JsonObject start = shenzhou.getAsJsonObject("start");
                    // The chosen object must carry cityId, lat and lng. The float coordinates are
                    // widened to double for loadNearbyAirports.
                    String cityId = start.get("cityId").getAsString();
                    pickupFragment.setCityInfo(cityId, city.name);
                    dropoffFragment.setCity(cityId, city.name);
                    loadNearbyAirports(start.get("lat").getAsFloat(), start.get("lng").getAsFloat());
                    loadCityAirports(cityId);
                } else if (shenzhou.has("end")) {
                    JsonObject end = shenzhou.getAsJsonObject("end");
                    String cityId = end.get("cityId").getAsString();
                    pickupFragment.setCityInfo(cityId, city.name);
                    dropoffFragment.setCity(cityId, city.name);
                    loadNearbyAirports(end.get("lat").getAsFloat(), end.get("lng").getAsFloat());
                    loadCityAirports(cityId);
                }
            }
        }
    }

    /**
     * lat and lng are final so that the snackbar's retry can repeat the request with the same
     * coordinates.
     */
    private void loadNearbyAirports(final double lat, final double lng) {
        addSubscription(api.getServices(lat, lng)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> result) {
                        // The response counts only when code is 0 and data has at least one item.
                        // Anything else, including an empty array, shows the unsupported dialog.
                        if (result.code == 0 && result.data != null && result.data.size() > 0) {
                            final int size = result.data.size();
                            for (int i = 0; i < size; i++) {
                                JsonObject jsonElement = result.data.get(i).getAsJsonObject();
                                String name = jsonElement.get("name").getAsString();
                                final String id = jsonElement.get("id").getAsString();
                                // Each service is routed by its name. Names containing the first
                                // tab's label go to the pickup fragment, and names containing the
                                // second tab's label go to the drop-off fragment. Names matching
                                // neither are skipped. A name containing both labels only reaches
                                // the pickup fragment.
                                if (name.contains("接机")) {
                                    pickupFragment.selectService(id);
                                } else if (name.contains("送机")) {
                                    dropoffFragment.setServiceId(id);
                                }
                            }
                        } else {
                            showUnsupportedDialog();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.error(throwable, throwable.getMessage());
                        showSnackbar(suppliersHorizontalLayout, ErrorHelper.getErrorMessage(throwable),
                                Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadNearbyAirports(lat, lng);
                                    }
                                });
                    }
                }));
    }

    /**
     * cityId is final so that the snackbar's retry repeats the request for the same city.
     */
    private void loadCityAirports(final String cityId) {
        addSubscription(api.getAirports(cityId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result<ArrayList<Airport>>>() {
            @Override
            public void call(Result<ArrayList<Airport>> result) {
                if (ListUtils.isNullOrEmpty(result.data)) {
                    showUnsupportedDialog();
                } else {
                    // Both fragments get the full list, with its first entry as the default
                    // selection. For example, for airports [A, B, C], A is preselected in both
                    // tabs.
                    pickupFragment.showAirports(result.data, result.data.get(0));
                    dropoffFragment.updateAirports(result.data, result.data.get(0));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ErrorLogger.error(throwable, throwable.getMessage());
                showSnackbar(suppliersHorizontalLayout, ErrorHelper.getErrorMessage(throwable),
                        Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadCityAirports(cityId);
                            }
                        });
            }
        }));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 0x42 are forwarded,
        // and both fragments receive them whichever one started the request.
        if (RESULT_OK == resultCode && requestCode == 0x42) {
            pickupFragment.onActivityResult(requestCode, resultCode, data);
            dropoffFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
