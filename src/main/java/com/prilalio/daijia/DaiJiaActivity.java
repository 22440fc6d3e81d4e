/*
 * Runs the designated-driver booking screen and pairs it with a presenter through DaiJiaContract.
 * A pickup point comes either from reverse geocoding the last known location or from the location
 * search screen, and is kept in fromPoiInfo, which the presenter reads back through getPoiInfo.
 * Picking a supplier tab sets the presenter's channel, and driver lists from the presenter are
 * drawn as markers on the Baidu map. Placing an order passes through login, pickup and phone
 * checks before presenter.createOrder. A created or running order hands the user to the order
 * screen and closes this one, and onDestroy stops the presenter and releases the geocoder and
 * marker icon.
 */
package com.prilalio.daijia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.LocationMapActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.location.SearchLocationActivity;
import prilalio.common.model.LifeModel;
import prilalio.common.model.User;
import prilalio.common.model.order.OrderResult;
import prilalio.common.support.Router;
import prilalio.common.support.SupplierTabBinder;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.ContentLoadingProgressBar;
import prilalio.common.widget.materialedittext.validator.RegexValidator;
import prilalio.common.widget.mobile.MobileLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;

import java.util.List;
import java.util.Locale;

import rx.Subscription;

/**
 * 叫代驾：上车点（定位或搜索）、附近的司机、联系电话，下单后进入进行中的订单（/daijia/order）。
 */
@Route(path = "/daijia/home")
public class DaiJiaActivity extends LocationMapActivity implements DaiJiaContract.DaiJiaView,
        OnGetGeoCoderResultListener {

    /**
     * Request code for the search screen; onActivityResult matches it to read the chosen pickup
     * POI.
     */
    private static final int REQUEST_CHOICE_FROM = 4;

    View layoutService;
    TextView tvTips;
    ContentLoadingProgressBar mContentLoadingProgressBar;
    TextView tvFrom;
    MobileLayout mobileLayout;
    HorizontalLayout suppliersHorizontalLayout;
    LinearLayout layoutDaijia;
    AppCompatButton btnCall;

    private DaiJiaContract.DaiJiaPresenter presenter;
    /**
     * Current pickup point; null until geocoding or the search screen provides one, and placeOrder
     * refuses to order while it is null.
     */
    private PoiInfo fromPoiInfo;
    private GeoCoder geoCoder;
    /**
     * Marker bitmap shared by all driver markers; created on first use in showNearbyDrivers and
     * recycled in onDestroy.
     */
    private BitmapDescriptor driverIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.act_daijia;
    }

    @Override
    protected void initMapView() {
        super.initMapView();
        setupToolbar((Toolbar) findViewById(R.id.toolbar));
        // The booking panel stays hidden until showServiceTypes receives the service types.
        layoutDaijia.setVisibility(View.GONE);
        User user = BaseApplication.getCurrentUser();
        // A logged-in user's phone pre-fills the contact field; otherwise the user types it.
        if (user.isLogin()) {
            mobileLayout.setMobile(user.getPhone());
        }
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                presenter.setChannel(StringUtils.toString(item.getTag()));
                // Drivers are searched around the pickup point, so a channel change only refreshes
                // them once a pickup point exists.
                if (fromPoiInfo != null) {
                    presenter.requestNearbyDrivers();
                }
            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {
            }
        });
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        // The new presenter is not stored here; the field is assigned only through setPresenter,
        // which init() and the listeners rely on.
        new DaiJiaPresenterImpl(this);
    }

    @Override
    protected void init() {
        super.init();
        // Without a located position no reverse geocode runs, and the pickup text keeps its
        // default until the user searches.
        if (bdLocation != null) {
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
        }
        presenter.start();
    }

    @Override
    public void setPresenter(DaiJiaContract.DaiJiaPresenter presenter) {
        this.presenter = presenter;
    }

    void choiceFrom() {
        Intent intent = new Intent(this, SearchLocationActivity.class);
        intent.putExtra(SearchLocationActivity.SEARCH_VIEW_HINT, "您在哪儿上车");
        // Passing the current pickup point lets the search screen show it; the choice returns
        // under REQUEST_CHOICE_FROM.
        if (fromPoiInfo != null) {
            intent.putExtra(SearchLocationActivity.SHOW_POI_INFO, fromPoiInfo);
        }
        startActivityForResult(intent, REQUEST_CHOICE_FROM);
    }

    /**
     * A new pickup point asks again for the drivers near it.
     */
    void onTextChange(Editable text) {
        // The call button is usable only while the field has text.
        btnCall.setEnabled(text.length() > 0);
        if (text.length() > 0 && presenter != null) {
            presenter.requestNearbyDrivers();
        }
    }

    void placeOrder() {
        // A fast second tap is dropped so one tap cannot create two orders.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        User user = BaseApplication.getCurrentUser();
        if (!user.isLogin()) {
            Router.login();
        } else if (fromPoiInfo == null) {
            UiHelper.showToast("请选择上车地点~");
        } else if (mobileLayout.validate(new RegexValidator("请输入正确的手机号", "^[0-9]\\d{10}$"))) {
            presenter.createOrder(user, mobileLayout.getMobile());
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null result, an error code or an empty POI list all end in the manual-input hint,
        // leaving fromPoiInfo unchanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || ListUtils.isEmpty(result.getPoiList())) {
            tvFrom.setHint("定位失败，点我手动输入吧~");
            return;
        }
        // The first POI near the location becomes the pickup point.
        fromPoiInfo = result.getPoiList().get(0);
        tvFrom.setText(fromPoiInfo.name);
    }

    @Override
    public PoiInfo getPoiInfo() {
        return fromPoiInfo;
    }

    @Override
    public void showProgress() {
        tvTips.setText("正在查找附近的司机...");
        mContentLoadingProgressBar.show();
    }

    @Override
    public void hideProgress() {
        mContentLoadingProgressBar.hide();
    }

    @Override
    public void onError(String message) {
        tvTips.setText(message);
    }

    @Override
    public void showServiceTypes(List<LifeModel> typeList) {
        layoutDaijia.setVisibility(View.VISIBLE);
        // Passes the launching intent's "supplier" extra to the tab binder along with the types.
        SupplierTabBinder.bindSupplierTabs(this, suppliersHorizontalLayout, typeList, getIntent().getStringExtra("supplier"));
    }

    @Override
    public void showServiceTypesError(String message) {
        // The indefinite snackbar stays until its action reloads the service types.
        showSnackbar(tvFrom, message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadServiceTypes();
            }
        });
    }

    /**
     * driverList: "count" and the "drivers" with their "lat"/"lng", drawn on the map.
     */
    @Override
    public void showNearbyDrivers(JsonObject driverList) {
        // A missing "count" counts as 0, which shows the no-free-driver text; e.g. count 3 gives
        // "附近有3位司机".
        int count = driverList.has("count") ? driverList.get("count").getAsInt() : 0;
        tvTips.setText(count > 0 ? String.format(Locale.CHINA, "附近有%1$d位司机", count) : "附近暂无空闲司机");
        if (baiduMap != null) {
            // Clearing first keeps markers from earlier searches from piling up.
            baiduMap.clear();
            if (driverIcon == null) {
                driverIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start_location);
            }
            if (driverList.has("drivers")) {
                for (JsonElement element : driverList.getAsJsonArray("drivers")) {
                    // Each driver must have numeric "lat" and "lng".
                    JsonObject driver = element.getAsJsonObject();
                    baiduMap.addOverlay(new MarkerOptions().icon(driverIcon).zIndex(9)
                            .position(new LatLng(driver.get("lat").getAsDouble(), driver.get("lng").getAsDouble())));
                }
            }
        }
    }

    @Override
    public void showOrderLoading() {
        // The button stays disabled until the order call ends in success, failure or error.
        btnCall.setEnabled(false);
        showLoadingDialog("正在呼叫代驾...");
    }

    @Override
    public void showOrderCreated(OrderResult order) {
        hideLoadingDialog();
        btnCall.setEnabled(true);
        // A created order is handled like a running one: go to its screen.
        showOrderStatus(order);
    }

    @Override
    public void showOrderFailed(String message) {
        hideLoadingDialog();
        btnCall.setEnabled(true);
        showSnackbar(tvFrom, message, Snackbar.LENGTH_LONG, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying runs placeOrder again, so every check repeats.
                placeOrder();
            }
        });
    }

    @Override
    public void showErrorMessage(String message) {
        hideLoadingDialog();
        btnCall.setEnabled(true);
        UiHelper.showToast(message);
        // After the message the user is sent to log in.
        Router.login();
    }

    /**
     * An order in progress, found at start or just placed: its screen takes over.
     */
    @Override
    public void showOrderStatus(OrderResult order) {
        ARouter.getInstance().build("/daijia/order")
                .withString("order_id", order.getId())
                .withString("order_type", "daijia")
                .navigation(this);
        // The booking screen closes so going back does not return to it.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CHOICE_FROM) {
                // A result without "poi_info" leaves the earlier pickup point in place.
                PoiInfo poiInfo = data.getParcelableExtra("poi_info");
                if (poiInfo != null) {
                    fromPoiInfo = poiInfo;
                    tvFrom.setText(poiInfo.name);
                }
            } else if (requestCode == 40) {
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = contentResolver.query(data.getData(), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mobileLayout.setCursor(cursor);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        if (geoCoder != null) {
            // The listener is cleared before the geocoder is destroyed.
            geoCoder.setOnGetGeoCodeResultListener(null);
            geoCoder.destroy();
        }
        super.onDestroy();
        if (driverIcon != null) {
            driverIcon.recycle();
        }
    }
}
