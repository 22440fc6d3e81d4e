/*
 * Drives a car-booking map screen: the pickup comes from reverse-geocoding the map centre (or from
 * a search screen), the destination from a search screen, and the user picks a supplier, a car
 * type and an optional departure time before ordering. Location fixes and map drags feed the
 * GeoCoder, whose result sets fromPoiInfo and triggers nearby-car counts and price queries on the
 * presenter. Presenter callbacks then fill the supplier row, whose selection rebuilds the car-type
 * row, whose selection sets the chosen car and shows its price and coupon. State is shared between
 * callbacks through fromPoiInfo, toPoiInfo, the presenter's chosen car and the coupon amount kept
 * as the tag of tvCouponTips. The map-status listener is detached or deferred around programmatic
 * camera moves so those moves are not handled as user drags.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.PickerBean;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.special.CityCar;
import com.ralrovio.android.prilalio.life.model.special.PriceDetail;
import com.ralrovio.android.prilalio.life.model.special.SpecialData;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import com.ralrovio.android.prilalio.life.widget.TintImageView;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.usecar.SearchFromToActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import prilalio.common.activity.LocationMapActivity;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.User;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.ContentLoadingProgressBar;
import prilalio.common.widget.pickerview.OptionsPickerView;

import rx.Subscription;

/**
 * Activity that implements the presenter's view contract, listens to map camera changes and
 * reverse-geocode results, and animates the bottom panel through its own update callback.
 */
@Route(path = "/zhuanche/home")
public class SpecialCarActivity extends LocationMapActivity
        implements SpecialCarContract.View, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener, ValueAnimator.AnimatorUpdateListener {

    /**
     * Spinner next to the nearby-car text; hidden when geocoding fails and when the presenter ends
     * loading.
     */
    @BindView(R.id.mContentLoadingProgressBar)
    ContentLoadingProgressBar mContentLoadingProgressBar;
    /**
     * Bubble over the map centre showing the nearby-car count; it shrinks away while the map moves
     * and grows back when it stops.
     */
    @BindView(R.id.layout_nearly_cars)
    View layoutNearlyCars;
    /**
     * Shows the nearby-car count, a loading text or an error message, despite its id.
     */
    @BindView(R.id.tv_location_tips)
    TextView tvCars;
    @BindView(R.id.tv_cost_price)
    TextView tvCostPrice;
    @BindView(R.id.tv_reduce_price)
    TextView tvReducePrice;
    @BindView(R.id.tv_special_car_leave_time)
    TextView tvLeaveTime;
    @BindView(R.id.iv_btn_follow_location)
    View btnFollowLocation;
    @BindView(R.id.main_content)
    View main_content;
    /**
     * Supplier row; each item is tagged with its channel, and its position indexes the presenter's
     * city car list.
     */
    @BindView(R.id.suppliersHorizontalLayout)
    HorizontalLayout suppliersHorizontalLayout;
    /**
     * Car-type row, rebuilt from the selected supplier's carType list each time a supplier is
     * selected.
     */
    @BindView(R.id.carTypeHorizontalLayout)
    HorizontalLayout carTypeHorizontalLayout;
    @BindView(R.id.btn_call_zhuanche)
    AppCompatButton btnCallCar;
    @BindView(R.id.tv_special_car_from)
    TextView tvFrom;
    @BindView(R.id.tv_special_car_to)
    TextView tvTo;
    @BindView(R.id.layout_price_info)
    View viewPriceInfo;
    /**
     * Besides its text, its tag carries the coupon deduction set by showPromotions and cleared by
     * startQueryCoupon, which lookPriceDetail reads back.
     */
    @BindView(R.id.tv_coupon_tips)
    TextView tvCouponTips;

    /**
     * Pickup and destination. A null fromPoiInfo means "no pickup yet", and the next
     * reverse-geocode result is then handled as the first use. The presenter reads both through
     * the getters below.
     */
    private PoiInfo fromPoiInfo, toPoiInfo;
    /**
     * Reverse-geocodes map centres and location fixes; results arrive in
     * onGetReverseGeoCodeResult. Its listener is cleared and the instance destroyed in onDestroy.
     */
    private GeoCoder mGeoCoder;
    /**
     * One option object is reused; each request sets its location on it before passing it to the
     * GeoCoder.
     */
    private ReverseGeoCodeOption geoCodeOption;
    /**
     * Built lazily on first open, so its "today" hour and minute lists reflect the time the picker
     * was first opened.
     */
    private OptionsPickerView timePickerDialog;
    private SpecialCarContract.Presenter mPresenter;

    /**
     * Destination marker, added on the first destination choice and moved afterwards. It is
     * created together with toBitmap, which onDestroy relies on.
     */
    private Marker toMarker;
    private BitmapDescriptor toBitmap;

    /**
     * A new pickup that lies no more than this many metres from the previous one does not trigger
     * a recount or new price. For example, a 150 m drag only restores the old price, while a 250 m
     * drag resets the car count and reprices.
     */
    private static final int MIN_COUNT_DISTANCE = 200;// 米
    /**
     * Request codes used by onActivityResult to tell the pickup search apart from the destination
     * search.
     */
    private static final int REQUEST_CHOICE_FROM_LOCATION_CODE = 4;
    private static final int REQUEST_CHOICE_TO_LOCATION_CODE = 5;

    /**
     * 展开收起动画的插值器
     */
    private final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * True while the hide animation of the nearby-car bubble is running, so repeated camera-change
     * starts do not restart it.
     */
    private boolean mIsAnimatingOut = false;
    /**
     * 页面可见的起始时间
     */
    private long initTime;

    @Override
    protected int getLayoutId() {
        return R.layout.act_special_car;
    }

    /**
     * init uses mPresenter, mGeoCoder and geoCodeOption, so this setup has to run before it.
     */
    @Override
    protected void initMapView() {
        super.initMapView();
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setupToolbar(toolbar);
        // Default label for an immediate order; picking a future departure time changes it to the
        // booking label, and choosing "now" sets it back.
        btnCallCar.setText("呼叫专车");
        // The instance is not kept here. mPresenter is assigned only in setPresenter, and the rest
        // of the screen depends on it being set by the time init runs.
        new SpecialCarPresenter(this);
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);
        geoCodeOption = new ReverseGeoCodeOption();
    }

    @Override
    protected void init() {
        super.init();
        // Each car-type item is a third of the screen width minus 70dp, at full height (-1 is
        // MATCH_PARENT). For a 1080 px screen at density 3, 70dp is 210 px, so each item is (1080
        // − 210) / 3 = 290 px wide.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(70)) / 3, -1);
        // A supplier's position in this row matches its index in the presenter's city car list,
        // because showCityCars adds them in list order.
        suppliersHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                CityCar cityCar = mPresenter.getCityCarList().get(item.getPosition());
                carTypeHorizontalLayout.removeAllTabs();
                LayoutInflater mInflater = LayoutInflater.from(SpecialCarActivity.this);
                for (CityCar.Type cartType : cityCar.carType) {
                    View itemView = mInflater.inflate(R.layout.item_car_type, null);
                    TintImageView ivCarType = (TintImageView) itemView.findViewById(R.id.iv_car_type);
                    // Only network URLs are loaded remotely, with the bundled icon used on error;
                    // any other value gets the bundled icon as its background.
                    if (ImageLoaderUtils.isNetworkUrl(cartType.carTypeIcon)) {
                        Picasso.with(SpecialCarActivity.this).
                                load(cartType.carTypeIcon).
                                error(R.mipmap.ic_car_type).
                                into((Target) ivCarType);
                    } else {
                        ivCarType.setBackgroundResource(R.mipmap.ic_car_type);
                    }
                    TextView tvCarTypeName = (TextView) itemView.findViewById(android.R.id.text1);
                    tvCarTypeName.setText(cartType.getName());
                    itemView.setLayoutParams(params);
                    carTypeHorizontalLayout.addItem(carTypeHorizontalLayout.newItem().setCustomView(itemView));
                }
                // Car counts depend on the pickup. Without one, the count is started later, when
                // the first reverse-geocode result sets fromPoiInfo.
                if (fromPoiInfo != null) {//如果有起始点 那么就查询起始点附近的车数量
                    mPresenter.countCars();
                }
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {

            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });
        // Selecting a car type looks the type up under the currently selected supplier, by the
        // same position in its carType list.
        carTypeHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                item.setTextStyle(Typeface.DEFAULT_BOLD);
                //获取用户选择的车型; 及其相关数据
                CityCar.Type choicedCar = mPresenter.getCityCarList().
                        get(suppliersHorizontalLayout.getSelectedItemPosition()).
                        carType.get(item.getPosition());
                mPresenter.setChoicedCar(choicedCar);
                // A price above zero means this type has already been priced. For example, price
                // 35.5 and partnerPrice 40 show "约 35.5元" and a saving of 40 − 35.5 = 4.5, rounded
                // to two decimals. An unpriced type leaves the panel as it is until showPrice
                // arrives.
                if (choicedCar.price > 0) {
                    tvCostPrice.setText(DisplayUtils.fromHtml("约 <big><b><font color=\"#FF9A00\">" + FormatUtils.trimFloatZeros(choicedCar.price) +
                            "</font></b></big>元"));
                    tvReducePrice.setText(String.format("已为您优惠%1$s元",
                            FormatUtils.trimFloatZeros((float) MathUtils.round(choicedCar.partnerPrice - choicedCar.price, 2))));
                    mPresenter.queryPromotions();
                }
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {
                item.setTextStyle(Typeface.DEFAULT);
            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {

            }
        });
        // If the base class already holds a fix, start at once. A trailing 市 is stripped from the
        // city name before querying, so "上海市" is queried as "上海".
        if (bdLocation != null) {
            if (!TextUtils.isEmpty(bdLocation.getCity())) {
                if (bdLocation.getCity().endsWith("市")) {
                    mPresenter.queryCityCars(bdLocation.getCity().substring(0, bdLocation.getCity().length() - 1));
                } else {
                    mPresenter.queryCityCars(bdLocation.getCity());
                }
            }
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            mGeoCoder.reverseGeoCode(geoCodeOption.location(ll));
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(19);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // The listener is attached 600 ms later, after the zoom animation just started. That
            // animation then does not count as a drag, which would clear the pickup text and fire
            // a second reverse geocode.
            layoutNearlyCars.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (baiduMap != null) {
                        baiduMap.setOnMapStatusChangeListener(SpecialCarActivity.this);
                    }
                }
            }, 600);
        }
        LocationHelper.getInstance().requestLocation(this);
        // String events handled in onEvent; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mPresenter.start();
    }

    /**
     * 处理定位服务返回的结果，首次定位时移动地图并按城市查询专车
     *
     * @param bdLocation 百度地图定位服务
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // locData is checked before super.onReceiveLocation runs, so this block only acts while
        // the screen has no stored fix yet. It repeats init's centring for the case where no fix
        // was available then.
        if (locData == null) {
            LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            mGeoCoder.reverseGeoCode(geoCodeOption.location(ll));
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(19);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            layoutNearlyCars.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (baiduMap != null) {
                        baiduMap.setOnMapStatusChangeListener(SpecialCarActivity.this);
                    }
                }
            }, 600);
            // City cars are queried here only if init did not already load them.
            if (ListUtils.isEmpty(mPresenter.getCityCarList()) && !TextUtils.isEmpty(bdLocation.getCity())) {
                if (bdLocation.getCity().endsWith("市")) {
                    mPresenter.queryCityCars(bdLocation.getCity().substring(0, bdLocation.getCity().length() - 1));
                } else {
                    mPresenter.queryCityCars(bdLocation.getCity());
                }
            }
        }
        super.onReceiveLocation(bdLocation);
    }

    /**
     * 地图状态改变开始
     *
     * @param mapStatus 状态数据
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
        // While the map moves the pickup is unknown, so ordering is disabled, the price panel is
        // hidden and the pickup text is replaced by a "getting location" hint.
        btnCallCar.setEnabled(false);
        viewPriceInfo.setVisibility(View.INVISIBLE);
        tvFrom.setText("");
        tvFrom.setHint(R.string.getting_location);
        // The hide animation starts only if the bubble is visible and not already fading out. Its
        // listener clears the flag on cancel or end, and hides the view with GONE only when the
        // animation completes.
        if (!mIsAnimatingOut && layoutNearlyCars.getVisibility() == View.VISIBLE) {
            layoutNearlyCars.animate().cancel();
            layoutNearlyCars.animate().alpha(0.0f).scaleX(0.0f).scaleY(0.0f).
                    setInterpolator(INTERPOLATOR).
                    setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            mIsAnimatingOut = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            mIsAnimatingOut = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mIsAnimatingOut = false;
                            layoutNearlyCars.setVisibility(View.GONE);
                        }
                    }).
                    start();
        }
    }

    /**
     * 地图状态变化中
     * 用户拖拽地图等操作
     *
     * @param mapStatus 状态数据
     */
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    /**
     * 地图状态变化结束
     * 地图拖动结束
     *
     * @param mapStatus 状态数据
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Cancelling fires the earlier listener's onAnimationCancel, which resets mIsAnimatingOut.
        // Setting the listener to null then keeps the stale onAnimationEnd from hiding the bubble
        // again after it grows back.
        layoutNearlyCars.animate().cancel();
        layoutNearlyCars.setVisibility(View.VISIBLE);
        layoutNearlyCars.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f)
                .setInterpolator(INTERPOLATOR).setListener(null)
                .start();
        // The new map centre becomes the candidate pickup once reverse geocoding returns.
        mGeoCoder.reverseGeoCode(geoCodeOption.location(mapStatus.bound.getCenter()));
    }

    /**
     * 地理编码结果（未使用）
     *
     * @param geoCodeResult 结果
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    /**
     * Turns a reverse-geocode result into the pickup. The first POI's name is shown, and
     * fromPoiInfo is replaced by that POI. Counts and prices are requested again only on first use
     * or after a move beyond MIN_COUNT_DISTANCE. On failure or an empty POI list, an existing
     * pickup text is kept; otherwise the manual-entry hint is shown.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> infoList = reverseGeoCodeResult.getPoiList();
            if (ListUtils.isEmpty(infoList)) {
                // Pickup text survives only if it was set outside a drag, since
                // onMapStatusChangeStart clears it. In that case the price panel returns if
                // ordering is still enabled.
                if (tvFrom.length() > 0) {
                    if (btnCallCar.isEnabled()) {
                        viewPriceInfo.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvFrom.setText("");
                    tvFrom.setHint("定位失败，点我手动输入吧~");
                    mContentLoadingProgressBar.hide();
                    tvCars.setText("附近车辆数暂无法获取");
                }
            } else {
                PoiInfo poiInfo = infoList.get(0);
                tvFrom.setText(poiInfo.name);
                // On first use the city comes from LocationHelper; later POIs inherit the city of
                // the previous pickup.
                if (fromPoiInfo == null) {//首次使用
                    poiInfo.city = LocationHelper.getInstance().getCityName();
                    fromPoiInfo = poiInfo;
                    mPresenter.countCars();//查询附近车的数量
                    if (toPoiInfo != null) {
                        mPresenter.queryCityCarsPrice();//计算价格
                    }
                } else {
                    poiInfo.city = fromPoiInfo.city;
                    // The distance is measured from the previous pickup, which is replaced in both
                    // branches. Several short drags are therefore each compared only with the one
                    // before.
                    if (DistanceUtil.getDistance(fromPoiInfo.location, poiInfo.location) > MIN_COUNT_DISTANCE) {
                        fromPoiInfo = poiInfo;
                        mPresenter.resetCars();//重新查询附近车的数量
                        if (toPoiInfo != null) {
                            mPresenter.queryCityCarsPrice();//计算价格
                        }
                    } else {
                        // A small move keeps the existing quote, so the panel and button that the
                        // drag disabled are restored if the chosen car is priced.
                        if (mPresenter.getChoicedCar() != null && mPresenter.getChoicedCar().price > 0.0f) {
                            viewPriceInfo.setVisibility(View.VISIBLE);
                            btnCallCar.setEnabled(true);
                        }
                    }
                    fromPoiInfo = poiInfo;
                }
                // A count of zero is taken to mean no count has been made yet, so a count is
                // requested.
                if (mPresenter.getCars() == 0) {//如果还没计算过车
                    mPresenter.countCars();//查询附近车的数量
                }
            }
        } else {
            if (tvFrom.length() > 0) {
                if (btnCallCar.isEnabled()) {
                    viewPriceInfo.setVisibility(View.VISIBLE);
                }
            } else {
                UiHelper.showToast("定位失败，请拖动地图重试~");
                tvFrom.setText("");
                tvFrom.setHint("定位失败，点我手动输入吧~");
                mContentLoadingProgressBar.hide();
                tvCars.setText("附近车辆数暂无法获取");
            }
        }
    }

    @Override
    public void setPresenter(@NonNull SpecialCarContract.Presenter presenter) {
        // The only place mPresenter is assigned; a null presenter is rejected.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void goToPay(final String orderId) {
        // The dialog cannot be cancelled. Yes opens the running order with its id and type, and no
        // closes this screen too.
        new AlertDialog.Builder(this).setTitle(R.string.warm_tips).setMessage("您有进行中的行程，去瞅瞅吗？")
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle extras = new Bundle(2);
                        extras.putString("order_id", orderId);
                        extras.putString("order_type", "zhuanche");
                        openActivity(SpecialCarOrderActivity.class, extras);
                        finish();
                    }
                }).
                setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void showProgress() {
        tvCars.setText(R.string.loding);
        mContentLoadingProgressBar.show();
    }

    @Override
    public void hideProgress() {
        mContentLoadingProgressBar.hide();
    }

    @Override
    public void onError(String error) {
        tvCars.setText(error);
    }

    @Override
    public void showCars(int count) {
        tvCars.setText(String.format(Locale.CHINA, "附近%1$d辆车", count));
    }

    @Override
    public PoiInfo getFromPoiInfo() {
        return fromPoiInfo;
    }

    @Override
    public PoiInfo getToPoiInfo() {
        return toPoiInfo;
    }

    @Override
    public void showCityCarLoading() {
        // A new city-car load clears the indefinite retry snackbar left by getCityCarError.
        dismissSnackbar();
    }

    @Override
    public void dontSupportCity() {
        // Yes opens the pickup search so the user can choose a place in another city; no closes
        // the screen.
        new AlertDialog.Builder(SpecialCarActivity.this).setTitle(R.string.warm_tips)
                .setMessage("灰常抱歉！暂不支持该城市,换个城市看看?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choseFrom();
                    }
                }).
                setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void getCityCarError(String error) {
        // The retry queries by the pickup's city when it has one, and falls back to the located
        // city otherwise.
        showSnackbar(main_content, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromPoiInfo != null&&!TextUtils.isEmpty(fromPoiInfo.city)) {
                    mPresenter.queryCityCars(fromPoiInfo.city);
                } else {
                    mPresenter.queryCityCars(LocationHelper.getInstance().getCityName());
                }
            }
        });
    }

    /**
     * Rebuilds the supplier row. When the launching intent has a "supplier" extra, the item whose
     * channel matches it is added as selected, and all others as unselected.
     */
    @Override
    public void showCityCars(List<CityCar> cityCars) {
        suppliersHorizontalLayout.removeAllTabs();
        String channel = getIntent().getStringExtra("supplier");
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView tvSupplier;
        TextView tv_badge;
        for (int i = 0, size = cityCars.size(); i < size; i++) {
            CityCar cityCar = cityCars.get(i);
            View customView = inflater.inflate(R.layout.layout_item_supplier, null);
            tvSupplier = (TextView) customView.findViewById(android.R.id.text1);
            tvSupplier.setText(cityCar.channelName);
            ImageLoaderUtils.loadImage(this, cityCar.icon, (ImageView) customView.findViewById(R.id.iv_supplier_icon));
            if (!TextUtils.isEmpty(cityCar.angle)) {
                tv_badge = (TextView) customView.findViewById(R.id.tv_badge);
                tv_badge.setText(cityCar.angle);
                tv_badge.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(channel)) {
                suppliersHorizontalLayout.addItem(suppliersHorizontalLayout.newItem().setCustomView(customView).setTag(cityCar.channel));
            } else if (channel.equals(cityCar.channel)) {
                suppliersHorizontalLayout.addItem(suppliersHorizontalLayout.newItem().setCustomView(customView).setTag(cityCar.channel), true);
            } else {
                suppliersHorizontalLayout.addItem(suppliersHorizontalLayout.newItem().setCustomView(customView).setTag(cityCar.channel), false);
            }
        }
        // If nothing ended up selected, the first supplier is selected, which fills the car-type
        // row through the listener in init.
        if (suppliersHorizontalLayout.getSelectedItem() == null) {
            suppliersHorizontalLayout.getItem(0).select();
        }
    }

    /**
     * 开始计算价格
     */
    @Override
    public void startCountPrice() {
        // Ordering stays disabled and the price hidden until showPrice or countPriceError arrives.
        btnCallCar.setEnabled(false);
        viewPriceInfo.setVisibility(View.INVISIBLE);
    }

    /**
     * 展示价格
     *
     * @param price        专车价格
     * @param partnerPrice 优惠前价格
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void showPrice(float price, float partnerPrice) {
        // The price is shown with the saving partnerPrice − price, rounded to two decimals. For
        // example, 40 and 35.5 give 4.5. The promotion query at the end may lower the shown price
        // again.
        tvCostPrice.setText(DisplayUtils.fromHtml("约 <big><b><font color=\"#FF9A00\">" + FormatUtils.trimFloatZeros(price) +
                "</font></b></big>元"));
        btnCallCar.setEnabled(true);
        viewPriceInfo.setVisibility(View.VISIBLE);
        tvCouponTips.setText("价格明细");
        tvReducePrice.setText(String.format("已为您优惠%1$s元", FormatUtils.trimFloatZeros((float) MathUtils.round(partnerPrice - price, 2))));
        // A non-zero offset means the panel was pushed down 200dp, after the destination was
        // cleared or the city changed. It slides back from 200dp to 0 over 300 ms. The animator is
        // created once and cancelled before restarting, and it always starts from 200dp.
        if (main_content.getTranslationY() != 0.0f) {
            if (valueAnimator == null) {
                valueAnimator = ValueAnimator.ofFloat(DisplayUtils.dpToPx(200), 0).setDuration(300);
                valueAnimator.addUpdateListener(this);
            } else {
                valueAnimator.cancel();
            }
            valueAnimator.start();
        }
        mPresenter.queryPromotions();
    }

    /**
     * Shared by showPrice and released in onDestroy.
     */
    private ValueAnimator valueAnimator;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The follow-location button moves with the panel so it stays just above it.
        float translationY = ((float) animation.getAnimatedValue());
        main_content.setTranslationY(translationY);
        btnFollowLocation.setTranslationY(translationY);
    }

    @Override
    public void countPriceError(String error) {
        tvCostPrice.setText("");
        viewPriceInfo.setVisibility(View.VISIBLE);
        tvCouponTips.setText("价格失败，请重试");
        // Indefinite snackbar anchored on the order button; its action re-runs the price query.
        Snackbar.make(btnCallCar, error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.re_try, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.queryCityCarsPrice();
            }
        }).show();
    }

    @Override
    public void startQueryCoupon() {
        // Shows the chosen car's undiscounted price and clears the coupon tag while promotions
        // load.
        tvCouponTips.setText("价格明细");
        tvCostPrice.setText(DisplayUtils.fromHtml("约 <big><b><font color=\"#FF9A00\">" +
                FormatUtils.trimFloatZeros(mPresenter.getChoicedCar().price) + "</font></b></big>元"));
        tvCouponTips.setTag(null);
    }

    @Override
    public void showPromotions(Promotions promotions) {
        // The coupon is JSON; its "deductionPrice" is subtracted from the chosen car's price. For
        // example, price 35.5 with a 5 coupon shows 30.5, and the saving becomes partnerPrice 40 −
        // 30.5 = 9.5. The amount is kept as the tag for lookPriceDetail.
        if (promotions != null && promotions.coupon != null && !promotions.coupon.isJsonNull()) {
            float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
            CityCar.Type choicedCar = mPresenter.getChoicedCar();
            float price = (float) MathUtils.round(choicedCar.price - couponPrice, 2);
            tvCostPrice.setText(DisplayUtils.fromHtml("约 <big><b><font color=\"#FF9A00\">" +
                    FormatUtils.trimFloatZeros(price) + "</font></b></big>元"));
            tvCouponTips.setTag(couponPrice);
            tvReducePrice.setText(String.format("已为您优惠%1$s元",
                    FormatUtils.trimFloatZeros((float) MathUtils.round(choicedCar.partnerPrice - price, 2))));
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before each programmatic map move the map-status listener is removed, and it is restored
        // 600 ms later. The move then does not clear or re-geocode the pickup the user picked.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CHOICE_FROM_LOCATION_CODE) {
                PoiInfo poiInfo = data.getParcelableExtra("poi_info");
                if (poiInfo != null) {
                    tvFrom.setText(poiInfo.name);
                    // No pickup yet: take it and load the city's cars. Selecting the first
                    // supplier then starts the car count, because fromPoiInfo is now set.
                    if (fromPoiInfo == null) {
                        fromPoiInfo = poiInfo;
                        mPresenter.queryCityCars(poiInfo.city);
                        baiduMap.setOnMapStatusChangeListener(null);
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(poiInfo.location);
                        baiduMap.animateMapStatus(u);
                        tvFrom.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (baiduMap != null) {
                                    baiduMap.setOnMapStatusChangeListener(SpecialCarActivity.this);
                                }
                            }
                        }, 600);
                    } else if (!TextUtils.equals(fromPoiInfo.city, poiInfo.city)) {
                        suppliersHorizontalLayout.removeAllTabs();
                        if (main_content.getTranslationY() == 0) {
                            main_content.setTranslationY(DisplayUtils.dpToPx(200));
                            btnFollowLocation.setTranslationY(DisplayUtils.dpToPx(200));
                        }
                        fromPoiInfo = poiInfo;
                        mPresenter.setChoicedCar(null);
                        mPresenter.queryCityCars(poiInfo.city);
                        baiduMap.setOnMapStatusChangeListener(null);
                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(poiInfo.location);
                        baiduMap.animateMapStatus(u);
                        tvFrom.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (baiduMap != null) {
                                    baiduMap.setOnMapStatusChangeListener(SpecialCarActivity.this);
                                }
                            }
                        }, 600);
                    } else {
                        // Same city: cars are reloaded only if none were loaded. Counting, pricing
                        // and moving the map happen only for a move beyond MIN_COUNT_DISTANCE.
                        if (ListUtils.isEmpty(mPresenter.getCityCarList())) {
                            mPresenter.queryCityCars(poiInfo.city);
                        }
                        if (DistanceUtil.getDistance(fromPoiInfo.location, poiInfo.location) > MIN_COUNT_DISTANCE) {
                            fromPoiInfo = poiInfo;
                            mPresenter.countCars();
                            if (toPoiInfo != null) {
                                mPresenter.queryCityCarsPrice();//计算价格
                            }
                            baiduMap.setOnMapStatusChangeListener(null);
                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(poiInfo.location);
                            baiduMap.animateMapStatus(u);
                            tvFrom.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (baiduMap != null) {
                                        baiduMap.setOnMapStatusChangeListener(SpecialCarActivity.this);
                                    }
                                }
                            }, 600);
                        } else {
                            fromPoiInfo = poiInfo;
                        }
                    }
                }
            } else if (requestCode == REQUEST_CHOICE_TO_LOCATION_CODE) {
                PoiInfo poiInfo = data.getParcelableExtra("poi_info");
                if (poiInfo != null) {
                    // The destination is priced right away if a pickup exists; otherwise pricing
                    // waits for the first pickup.
                    toPoiInfo = poiInfo;
                    tvTo.setText(poiInfo.name);
                    if (fromPoiInfo != null) {
                        mPresenter.queryCityCarsPrice();//计算价格
                    }
                    // A grow-animated marker is added once and moved on later choices, so only one
                    // destination marker exists.
                    if (toMarker == null) {
                        toBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end_location);
                        MarkerOptions options = new MarkerOptions().position(poiInfo.location)
                                .icon(toBitmap)
                                .zIndex(9)
                                .draggable(false);
                        options.animateType(MarkerOptions.MarkerAnimateType.grow);
                        toMarker = (Marker) baiduMap.addOverlay(options);
                    } else {
                        toMarker.setPosition(poiInfo.location);
                    }
                }
            }
        }
    }

    /**
     * 点击将地图重新定位到当前的位置
     */
    @OnClick(R.id.iv_btn_follow_location)
    void followLocation() {
        // Needs a fix. If the map centre is already within 30 m of it, nothing happens.
        if (DisplayUtils.isFastDoubleClick() || locData == null) return;
        LatLng ll = new LatLng(locData.latitude, locData.longitude);
        double distance = DistanceUtil.getDistance(baiduMap.getMapStatus().bound.getCenter(), ll);
        if (distance < 30) return;
        // Clearing the pickup makes the reverse geocode after this move take the first-use path,
        // which sets the city from LocationHelper and recounts cars.
        fromPoiInfo = null;
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        baiduMap.animateMapStatus(u);
    }

    /**
     * 选择上车地点响应事件 打开地址搜索
     */
    @OnClick(R.id.tv_special_car_from)
    void choseFrom() {
        Bundle extras = new Bundle(3);
        extras.putString("order_type", "zhuanche");
        extras.putString("search_hint", "您从哪儿上车");
        if (fromPoiInfo != null) {
            // The current pickup is passed so the search screen can show it.
            extras.putParcelable("show_poi_info", fromPoiInfo);
        }
        startForResult(SearchFromToActivity.class, REQUEST_CHOICE_FROM_LOCATION_CODE, extras);
    }

    /**
     * 选择目的地址 打开地址搜索
     */
    @OnClick(R.id.tv_special_car_to)
    void choseTo() {
        Bundle extras = new Bundle(4);
        extras.putString("order_type", "zhuanche");
        extras.putString("search_hint", "您到哪儿去");

        // The destination search uses the chosen destination's city if one exists, then the
        // pickup's city, then the located city.
        if (toPoiInfo == null) {
            if (fromPoiInfo != null) {
                extras.putString("search_city", fromPoiInfo.city);
            } else {
                extras.putString("search_city", LocationHelper.getInstance().getCityName());
            }
        } else {
            extras.putString("search_city", toPoiInfo.city);
            extras.putParcelable("show_poi_info", toPoiInfo);
        }
        startForResult(SearchFromToActivity.class, REQUEST_CHOICE_TO_LOCATION_CODE, extras);
    }

    /**
     * 点击弹出时间选择框
     */
    @OnClick(R.id.tv_special_car_leave_time)
    void choiceLeaveTime() {
        // Three linked columns: day, hour and minute. Day names come from picker_date_days, each
        // paired with a yyyy-MM-dd date starting at today and advancing one day per entry.
        if (timePickerDialog == null) {
            timePickerDialog = new OptionsPickerView<>(this, "出发时间");
            String[] hoursArray = getResources().getStringArray(R.array.picker_date_hours);
            final ArrayList<String> picker_date_hours = new ArrayList<>(hoursArray.length);
            Collections.addAll(picker_date_hours, hoursArray);
            String[] minutesArrsy = getResources().getStringArray(R.array.picker_date_minutes);
            final ArrayList<String> picker_date_minutes = new ArrayList<>(minutesArrsy.length);
            Collections.addAll(picker_date_minutes, minutesArrsy);

            Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
            int now_hour = calendar.get(Calendar.HOUR_OF_DAY);
            int now_minute = calendar.get(Calendar.MINUTE);

            String[] daysArray = getResources().getStringArray(R.array.picker_date_days);
            int length = daysArray.length;
            final ArrayList<PickerBean> options1Items = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    options1Items.add(new PickerBean(daysArray[i], DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd")));
                } else {
                    calendar.add(Calendar.DATE, 1);
                    options1Items.add(new PickerBean(daysArray[i], DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd")));
                }
            }
            final ArrayList<ArrayList<String>> options2Items = new ArrayList<>(length);

            List<String> list;
            // Today's hours start at the hour-list index equal to the current hour, or the next
            // one from minute 40 on, so the list's indexes must match hours of day. For example,
            // 14:45 starts at index 15 and 14:20 at index 14. "现在" (now) is put in front.
            if (now_minute >= 40) {
                list = picker_date_hours.subList(now_hour + 1, picker_date_hours.size());
            } else {
                list = picker_date_hours.subList(now_hour, picker_date_hours.size());
            }
            ArrayList<String> options2Items_01 = new ArrayList<>(list.size() + 1);
            options2Items_01.add("现在");
            options2Items_01.addAll(list);
            options2Items.add(options2Items_01);
            // Later days get the full hour list; two such entries are added.
            options2Items.add(picker_date_hours);
            options2Items.add(picker_date_hours);

            final ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>(length);
            ArrayList<ArrayList<String>> options3Items_01;//今天各小时可选的分钟数
            int size_01, size_03;

            size_01 = options2Items.get(0).size();
            options3Items_01 = new ArrayList<>(size_01);
            // The leading single "" list pairs with the "现在" row. The loop's first pass (i == 0)
            // therefore fills the minute list of index 1, which is the first real hour.
            ArrayList<String> options3Items_01_01 = new ArrayList<>(1);
            options3Items_01_01.add("");
            options3Items_01.add(options3Items_01_01);
            ArrayList<String> options3Items_01_x;
            for (int i = 0; i < size_01; i++) {
                options3Items_01_x = new ArrayList<>();
                if (i == 0) {
                    // When the first hour is the next one, minutes at or above now − 40 are kept.
                    // For example, 14:45 keeps 05 and later in hour 15. Otherwise minutes at or
                    // above now + 10 are kept, so 14:20 keeps 30 and later in hour 14.
                    if (now_minute >= 40) {
                        for (String minute01 : picker_date_minutes) {
                            int min = StringUtils.toInt(minute01, now_minute + 1);
                            if (min >= now_minute - 40) {
                                options3Items_01_x.add(minute01);
                            }
                        }
                    } else {
                        for (String minute01 : picker_date_minutes) {
                            int min = StringUtils.toInt(minute01, now_minute + 10);
                            if (min >= now_minute + 10) {
                                options3Items_01_x.add(minute01);
                            }
                        }
                    }
                } else {
                    options3Items_01_x.addAll(picker_date_minutes);
                }
                options3Items_01.add(options3Items_01_x);
            }
            options3Items.add(options3Items_01);


            size_03 = options2Items.get(1).size();
            ArrayList<ArrayList<String>> options3Items_03 = new ArrayList<>(size_03);
            ArrayList<ArrayList<String>> options3Items_04 = new ArrayList<>(size_03);
            // A single minute list instance is shared by every hour row of both later days.
            // Changing it would change them all.
            ArrayList<String> options3Items_03_x = new ArrayList<>(picker_date_minutes.size());
            for (int i = 0; i < size_03; i++) {
                options3Items_03_x.clear();
                options3Items_03_x.addAll(picker_date_minutes);
                options3Items_03.add(options3Items_03_x);
                options3Items_04.add(options3Items_03_x);
            }
            options3Items.add(options3Items_03);
            options3Items.add(options3Items_04);

            timePickerDialog.setPicker(options1Items, options2Items, options3Items, true);
            timePickerDialog.setTitle("出发时间");
            timePickerDialog.setLabels(null, "分");
            timePickerDialog.setCyclic(false);

            //设置选择的监听
            timePickerDialog.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {


                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Day 0, hour 0 is "现在": the leave time is cleared and the order is immediate.
                    if (options1 == 0 && option2 == 0) {
                        mPresenter.setLeaveTime("");
                        tvLeaveTime.setText("");
                        btnCallCar.setText("呼叫专车");
                    } else {
                        // Hour and minute are zero-padded and appended to the day's date. For
                        // example, hour 9 and minute 5 give " 09" and ":05", for a value in the
                        // form yyyy-MM-dd HH:mm. The displayed text uses the unpadded numbers.
                        int hour = StringUtils.toInt(options2Items.get(options1).get(option2), 0);
                        String hourStr;
                        if (hour < 10) {
                            hourStr = " 0" + hour;
                        } else {
                            hourStr = " " + hour;
                        }
                        int minute = StringUtils.toInt(options3Items.get(options1).get(option2).get(options3), 0);
                        String minuteStr;
                        if (minute < 10) {
                            minuteStr = ":0" + minute;
                        } else {
                            minuteStr = ":" + minute;
                        }
                        PickerBean pickerBean = options1Items.get(options1);
                        mPresenter.setLeaveTime(pickerBean.getValue() + hourStr + minuteStr);
                        tvLeaveTime.setText(String.format(Locale.US, "%1$s%2$d点%3$d分", pickerBean.getName(), hour, minute));
                        btnCallCar.setText("预约专车");
                    }
                    // The price depends on the departure time, so it is requested again when both
                    // points are known.
                    if (fromPoiInfo != null && toPoiInfo != null) {
                        mPresenter.queryCityCarsPrice();
                    }
                }


            });
        }
        timePickerDialog.show();
    }

    /**
     * 点击查询价格详情
     */
    @SuppressWarnings("ConstantConditions")
    @OnClick(R.id.layout_price_info)
    void lookPriceDetail() {
        List<PriceDetail.Detail> detailList = mPresenter.getChoicedCar().detail;
        // Without price lines or a shown price there is nothing to detail, so the price is
        // requested again instead.
        if (ListUtils.isEmpty(detailList) || tvCostPrice.length() == 0) {
            mPresenter.queryCityCarsPrice();
            return;
        }
        PriceDetail priceDetail = new PriceDetail();
        priceDetail.title = "  合计预估  ";
        ArrayList<PriceDetail.Detail> details = new ArrayList<>(detailList);
        // A positive coupon tag adds a deduction line, and the total becomes price − coupon,
        // rounded to two decimals. Otherwise the total is the plain price.
        float coupon = StringUtils.toFloat(tvCouponTips.getTag());
        if (coupon > 0.0f) {
            priceDetail.price = (float) MathUtils.round(MathUtils.subtract(mPresenter.getChoicedCar().price, coupon), 2);
            PriceDetail.Detail detail = new PriceDetail.Detail();
            detail.display = "红包减免";
            detail.displayPrice = "-￥" + coupon;
            detail.price = coupon;
            details.add(detail);
        } else {
            priceDetail.price = mPresenter.getChoicedCar().price;
        }
        priceDetail.isPre = true;
        priceDetail.partnerPrice = mPresenter.getChoicedCar().partnerPrice;
        priceDetail.detail = details;
        // Posted as a sticky event so the detail screen can read it after it opens.
        EventBus.getDefault().postSticky(priceDetail);
        openActivity(PriceDetailActivity.class);
    }

    /**
     * 点击下单
     */
    @OnClick(R.id.btn_call_zhuanche)
    void placeOrder() {
        if (DisplayUtils.isFastDoubleClick()) return;
        User user = AppContext.getCurrentUser();
        // Logged-out users are sent to login. A "login_success" event then calls placeOrder again
        // through onEvent.
        if (user.isLogin()) {
            mPresenter.placeOrder(user);
        } else {
            openActivity(LoginActivity.class);
        }
    }

    /**
     * 下单开始
     */
    @Override
    public void placeOrderStart() {
        btnCallCar.setEnabled(false);
        showProgressDialog("正在呼叫专车...");
    }

    @Override
    public void placeOrderSuccess(OrderResult result) {
        dismissProgressDialog();
        // Order data for the order screen, built from the result, the chosen car and both points.
        // The date falls back to the leave-time hint when no time was picked.
        SpecialData specialData = new SpecialData();
        specialData.orderId = result.id;
        specialData.orderType = "zhuanche";
        specialData.partnerId = result.partnerId;
        specialData.channel = mPresenter.getChoicedCar().channel;
        specialData.channelName = mPresenter.getChoicedCar().channelName;
        specialData.fromLatLng = fromPoiInfo.location;
        specialData.toLatLng = toPoiInfo.location;

        specialData.fromAddress = fromPoiInfo.name;
        specialData.toAddress = toPoiInfo.name;
        String leaveTime = tvLeaveTime.getText().toString();
        if (TextUtils.isEmpty(leaveTime)) {
            specialData.date = tvLeaveTime.getHint().toString();
        } else {
            specialData.date = tvLeaveTime.getText().toString();
        }
        btnCallCar.setEnabled(true);
        DeviceIdStore.saveChannel(specialData.channel);
        // The selected channel is saved, then the data is posted sticky for the order screen.
        EventBus.getDefault().postSticky(specialData);
        openActivity(SpecialCarOrderActivity.class);
    }

    @Override
    public void placeOrderError(String error) {
        dismissProgressDialog();
        btnCallCar.setEnabled(true);
        // The snackbar action retries the order, repeating the login check.
        showSnackbar(main_content, error, Snackbar.LENGTH_LONG, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
    }

    @Override
    public void reLogin(String message) {
        dismissProgressDialog();
        UiHelper.showToast(message);
        openActivity(LoginActivity.class);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The selected supplier's channel tag is recorded only if more than 10 × 1000 ms have
        // passed since the last onStart.
        if (System.currentTimeMillis() - initTime > 10 * 1000) {//如果在界面上停留超过10秒 那么就记录下此次的运营商
            HorizontalLayout.Item item = suppliersHorizontalLayout.getSelectedItem();
            if (item != null) {
                DeviceIdStore.saveScanSupplier(StringUtils.toString(item.getTag()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown: EventBus, presenter, GeoCoder listener and instance, and running animations.
        // The marker is removed and its bitmap recycled; the two are created together, so a
        // non-null toBitmap implies a marker.
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.stop();
        }
        if (mGeoCoder != null) {
            mGeoCoder.setOnGetGeoCodeResultListener(null);
            mGeoCoder.destroy();
            mGeoCoder = null;
        }
        layoutNearlyCars.animate().cancel();
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator.removeAllUpdateListeners();
            valueAnimator = null;
        }
        if (toBitmap != null) {
            toMarker.remove();
            toMarker = null;
            toBitmap.recycle();
            toBitmap = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(String event) {
        // "login_success" resumes the order started before login. "cancel" clears the destination
        // and pushes the panel down 200dp until showPrice slides it back.
        if ("login_success".equals(event)) {
            placeOrder();
        } else if (TextUtils.equals("cancel", event)) {//清除目的地
            toPoiInfo = null;
            tvTo.setText("");
            if (main_content.getTranslationY() == 0) {
                main_content.setTranslationY(DisplayUtils.dpToPx(200));
                btnFollowLocation.setTranslationY(DisplayUtils.dpToPx(200));
            }
        }
    }
}
