/*
 * Shows a live special-car (ride) order on a Baidu map and reacts to each change in its status.
 * Order data arrives in one of two ways: a sticky SpecialData event, or an "order_id" intent
 * extra. A 15-second CountDownTimer and a JPush broadcast receiver both re-query the order API,
 * and every successful reply goes through receiveOrder. receiveOrder updates the status text, the
 * driver card and the driver marker, or leaves for the payment, promotion or driver screens. One
 * RoutePlanSearch is shared by the trip-distance query and the later driver-to-user ETA queries,
 * and isRoutePlanDriver tells their results apart. The timer is cancelled in onPause and restarted
 * in onResume.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderDetail;
import com.ralrovio.android.prilalio.life.model.order.UpdateEvent;
import com.ralrovio.android.prilalio.life.model.special.SpecialData;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import prilalio.common.activity.LocationMapActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.location.LocationHelper;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.promotion.ChosePromotionsActivity;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.util.log.ErrorLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Of the route-plan callbacks, only the driving result is acted on; the walking, transit,
 * mass-transit, indoor and biking callbacks are left empty.
 */
public class SpecialCarOrderActivity extends LocationMapActivity implements OnGetRoutePlanResultListener {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.view_status) View viewStatus;
    @BindView(R.id.tv_special_cars_status) TextView tvCarStatus;
    @BindView(R.id.tv_wait_special_cars_tips) TextView tvTips;
    @BindView(R.id.btn_do_special_cars) Button btnDo;
    @BindView(R.id.layout_special_cars_order_header) View headerView;
    @BindView(R.id.tv_yidao_pay_tips) TextView tv_yidao_pay_tips;
    /**
     * Trip endpoints, addresses and ids. It is filled either by the sticky event or, on the first
     * successful query, by receiveOrder from the order detail; null means the trip has not been
     * drawn yet.
     */
    private SpecialData mSpecialData;
    /**
     * The four descriptors are held in fields so that onDestroy can recycle them after the map is
     * gone.
     */
    private BitmapDescriptor fromBitmap;
    private BitmapDescriptor toBitmap;
    private BitmapDescriptor driverBitmap;
    private BitmapDescriptor locBitmap;
    /**
     * When true, back finishes at once. onEvent sets it false for an active order, and completion,
     * payment or a successful cancel set it back to true.
     */
    private boolean canBack = true;
    private RoutePlanSearch mSearch;
    private DrivingRoutePlanOption drivingRoutePlanOption;
    /**
     * False until the first driving result with route lines arrives (the trip from start to
     * destination). After that, every driving result is read as the driver's ETA to the user.
     */
    private boolean isRoutePlanDriver;
    /**
     * Once set, receiveOrder stops opening the promotion or payment screen by itself. This keeps
     * repeated polls in status 2 from opening it again, and doSpecialCars sets it before opening
     * promotions by hand.
     */
    private boolean noPoll = false;
    /**
     * Only created while partnerStatusCode is 1 or 2; it is removed when the code reaches 3.
     */
    private Marker driverMarker;
    private MessageReceiver messageReceiver;
    /**
     * The latest order detail. It stays null until the first successful query, and onBackPressed
     * and doSpecialCars treat null as "no order yet".
     */
    private OrderDetail mOrderDetail;
    /**
     * Repeats the order query; created by pollOrder and cancelled and set to null once the order
     * is finished.
     */
    private CountDownTimer mTimer;

    @Override protected int getLayoutId() {
        return R.layout.act_special_order;
    }

    /**
     * The search is created here with this activity as its listener, so it exists before showTrip
     * or receiveOrder start a driving search.
     */
    @Override protected void initMapView() {
        super.initMapView();
        setupToolbar(toolbar);
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        drivingRoutePlanOption = new DrivingRoutePlanOption();
    }

    /**
     * Starts the pulsing status dot, optionally starts polling, and registers for push messages.
     */
    @Override protected void init() {
        super.init();
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        // Alpha runs 1 → 0.1 over 2 s and reverses forever; several status branches later stop it
        // with clearAnimation.
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        viewStatus.setAnimation(alphaAnimation);
        alphaAnimation.start();
        // With an order id, polling starts before any trip data exists; the first reply then
        // builds mSpecialData and draws the trip.
        String orderId = getIntent().getStringExtra("order_id");
        if (!TextUtils.isEmpty(orderId)) {
            pollOrder(15000L, orderId);
            tvCarStatus.setText("查询中");
        }
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority lets this receiver run ahead of lower-priority receivers for the same
        // ordered broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.action.prilalio_MESSAGE_zhuanche");
        registerReceiver(messageReceiver, filter);
        LocationHelper.getInstance().requestLocation(this);
    }

    /**
     * Centres the map on the arithmetic midpoint of the two endpoints, picks a zoom from their
     * straight-line distance, then adds start and end markers.
     */
    private void setMapStatus() {
        final LatLng fromLatLng = this.mSpecialData.fromLatLng;
        final LatLng toLatLng = this.mSpecialData.toLatLng;
        if (baiduMap != null) {
            // Delayed 150 ms and re-checked inside the runnable, because the map is read again
            // when the runnable actually runs.
            toolbar.postDelayed(new Runnable() {
                @Override public void run() {
                    if (baiduMap != null) {
                        MapStatus.Builder builder = new MapStatus.Builder();
                        builder.target(new LatLng((fromLatLng.latitude + toLatLng.latitude) / 2.0,
                            (fromLatLng.longitude + toLatLng.longitude) / 2.0));
                        double distance = DistanceUtil.getDistance(fromLatLng, toLatLng);
                        // Bands are checked from largest down, so the first threshold exceeded
                        // wins. For example, 5000 m fails >6000 and passes >4000, giving zoom
                        // 14.0; anything up to 500 m gets 17.5.
                        if (distance > 15000.0) {
                            builder.zoom(12.5f);
                        } else if (distance > 12000.0) {
                            builder.zoom(12.8f);
                        } else if (distance > 8000.0) {
                            builder.zoom(13.2f);
                        } else if (distance > 6000.0) {
                            builder.zoom(13.5f);
                        } else if (distance > 4000.0) {
                            builder.zoom(14.0f);
                        } else if (distance > 3000.0) {
                            builder.zoom(14.5f);
                        } else if (distance > 2000.0) {
                            builder.zoom(15.0f);
                        } else if (distance > 1500.0) {
                            builder.zoom(15.5f);
                        } else if (distance > 500.0) {
                            builder.zoom(16.5f);
                        } else {
                            builder.zoom(17.5f);
                        }
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                        // Each call assigns a new descriptor to the field, and only the last one
                        // assigned is recycled in onDestroy.
                        fromBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start_location);
                        MarkerOptions fromMarker = new MarkerOptions().position(fromLatLng)
                            .icon(fromBitmap)
                            .zIndex(9)
                            .draggable(false);
                        fromMarker.animateType(MarkerOptions.MarkerAnimateType.grow);
                        baiduMap.addOverlay(fromMarker);

                        toBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end_location);
                        MarkerOptions toMarker = new MarkerOptions().position(toLatLng)
                            .icon(toBitmap)
                            .zIndex(9)
                            .draggable(false);
                        toMarker.animateType(MarkerOptions.MarkerAnimateType.drop);
                        baiduMap.addOverlay(toMarker);
                    }
                }
            }, 150L);
        }
    }

    /**
     * Draws the trip and starts the first driving search, from start to destination. While
     * isRoutePlanDriver is still false, its result fills tv_drive_info with the total distance.
     */
    private void showTrip() {
        setMapStatus();
        PlanNode fromNode = PlanNode.withLocation(this.mSpecialData.fromLatLng);
        PlanNode toNode = PlanNode.withLocation(this.mSpecialData.toLatLng);
        mSearch.drivingSearch(drivingRoutePlanOption.from(fromNode).to(toNode));
        TextView tvSupplier = (TextView) ButterKnife.findById(this, R.id.tv_special_car_supplier);
        // The channel name and the date come straight from mSpecialData and are shown as given.
        tvSupplier.setText(String.format("由 %1$s 为您贴心服务", mSpecialData.channelName));
        TextView tvTrafficInfo = (TextView) ButterKnife.findById(this, R.id.tv_traffic_info);
        StringBuilder sb = new StringBuilder("出发时间：");
        sb.append(mSpecialData.date)
            .append("\n上车点：")
            .append(this.mSpecialData.fromAddress)
            .append("\n目的地：")
            .append(this.mSpecialData.toAddress);
        tvTrafficInfo.setText(sb);
    }

    /**
     * Registering in onStart is what delivers the sticky SpecialData event to onEvent, as soon as
     * the activity becomes visible.
     */
    @Override protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Restarts polling after a pause, but only while an order is known and partnerStatusCode is
     * below 6; a finished order has already had mTimer set to null.
     */
    @Override protected void onResume() {
        super.onResume();
        if (this.mTimer != null && this.mOrderDetail != null && this.mOrderDetail.partnerStatusCode < 6) {
            this.mTimer.start();
        }
    }

    /**
     * Stops the query ticks while the activity is not in the foreground.
     */
    @Override protected void onPause() {
        if (this.mTimer != null) {
            this.mTimer.cancel();
        }
        super.onPause();
    }

    /**
     * The receiver, the order subscription and the route search are released before
     * super.onDestroy. The search listener is cleared first, so a late result cannot call back
     * into this activity. Bitmaps are recycled last.
     */
    @Override protected void onDestroy() {
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        viewStatus.clearAnimation();
        if (mSearch != null) {
            mSearch.setOnGetRoutePlanResultListener(null);
            mSearch.destroy();
            mSearch = null;
        }
        super.onDestroy();
        if (this.fromBitmap != null) {
            this.fromBitmap.recycle();
        }
        if (this.toBitmap != null) {
            this.toBitmap.recycle();
        }
        if (this.driverBitmap != null) {
            this.driverBitmap.recycle();
        }
        if (this.locBitmap != null) {
            this.locBitmap.recycle();
        }
    }

    /**
     * Back finishes directly while canBack is set or no order detail has arrived yet. Otherwise a
     * notice explains that the order can be reopened from the order centre, and its only button
     * finishes.
     */
    @Override public void onBackPressed() {
        if (this.canBack || this.mOrderDetail == null) {
            finish();
        } else if (!this.canBack) {
            new AlertDialog.Builder(this).setTitle(R.string.warm_tips)
                .setMessage("退出本页后，还可以从 [ 订单中心 ]  重新进入")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
        }
    }

    /**
     * The same button has two roles. In status 2 it pays: without a coupon it opens promotions and
     * marks noPoll; with a coupon it goes to PayOrderActivity and finishes. Otherwise, once trip
     * data exists, it asks for confirmation to cancel. With neither, a tap does nothing.
     */
    @OnClick(R.id.btn_do_special_cars) void doSpecialCars() {
        if (!DisplayUtils.isFastDoubleClick()) {
            if (this.mOrderDetail != null && this.mOrderDetail.status == 2) {
                if (TextUtils.isEmpty(mOrderDetail.couponId)) {
                    noPoll = true;
                    Bundle extras = new Bundle(4);
                    extras.putString("order_id", mOrderDetail.id);
                    extras.putString("order_type", mOrderDetail.orderType);
                    extras.putString("supplier", mOrderDetail.channel);
                    extras.putFloat("order_price", mOrderDetail.price);
                    openActivity(ChosePromotionsActivity.class, extras);
                } else {
                    Bundle extras = new Bundle(3);
                    extras.putString("order_id", this.mOrderDetail.id);
                    extras.putString("order_type", this.mOrderDetail.orderType);
                    extras.putBoolean("is_redirect_to", false);
                    openActivity(PayOrderActivity.class, extras);
                    finish();
                }
            } else if (this.mSpecialData != null) {
                new AlertDialog.Builder(this).setTitle(R.string.warm_tips)
                    .setMessage("要取消订单吗？")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            cancelOrder();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
            }
        }
    }

    /**
     * Dials only when the order detail carries a driver; before a driver is assigned, a toast is
     * shown instead.
     */
    @OnClick(R.id.ib_call_driver) void callDriver() {
        if (this.mOrderDetail != null && this.mOrderDetail.driver != null) {
            BrowserLauncher.dial(this, this.mOrderDetail.driver.phone);
        } else {
            UiHelper.showToast("对不起，司机没留下电话哦~");
        }
    }

    /**
     * Cancels using the ids in mSpecialData, which doSpecialCars checks is non-null before this
     * runs. The request is added through addSubscriptions and its result is handled on the main
     * thread.
     */
    private void cancelOrder() {
        showProgressDialog("正在取消...");
        addSubscriptions(BlmRetrofit.get()
            .getOrderApi()
            .cancelOrder(mSpecialData.orderId, mSpecialData.partnerId, mSpecialData.orderType,
                mSpecialData.channel)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Result<Object>>() {
                @Override public void call(Result<Object> result) {
                    dismissProgressDialog();
                    // Only code 0 counts as success; any other code, and the error callback, just
                    // show a retry toast and leave the order screen as it is.
                    if (result.code == 0) {
                        UiHelper.showToast("取消成功");
                        viewStatus.clearAnimation();
                        if (messageReceiver != null) {
                            unregisterReceiver(messageReceiver);
                            messageReceiver = null;
                        }
                        canBack = true;
                        // The refresh event is only posted when MainActivity is in the activity
                        // stack.
                        if (BaseApplication.getInstance().hasActivity(MainActivity.class)) {
                            EventBus.getDefault().post(new UpdateEvent(true));
                        }
                        // If a driver was already assigned, the driver screen is opened with
                        // cancel_car_state 1 and the string "cancel" is posted; without a driver
                        // the activity simply finishes.
                        if (mOrderDetail != null && mOrderDetail.driver != null) {
                            Bundle extras = new Bundle(2);
                            extras.putParcelable("car_driver", mOrderDetail.driver);
                            extras.putInt("cancel_car_state", 1);
                            openActivity(SpecialCarDriverActivity.class, extras);
                            EventBus.getDefault().post("cancel");
                        }

                        finish();
                    } else {
                        UiHelper.showToast("取消失败，请重试~");
                    }
                }
            }, new Action1<Throwable>() {
                @Override public void call(Throwable throwable) {
                    dismissProgressDialog();
                    UiHelper.showToast("取消失败，请重试~");
                }
            }));
    }

    /**
     * Handles every order reply, from polling and from push-triggered queries. It updates the
     * shared UI, then applies at most one status branch: terminal, finished, payment or one
     * partner step. Finally it builds the trip the first time and moves the driver marker.
     */
    private void receiveOrder(OrderDetail orderDetail) {
        if (!TextUtils.isEmpty(orderDetail.displayStatus)) {
            tvCarStatus.setText(orderDetail.displayStatus);
        }
        btnDo.setVisibility(View.VISIBLE);
        // The arrival sound plays only on the transition from no driver to a driver, and only when
        // a previous detail exists. So it does not play on the first reply, even if a driver is
        // already assigned.
        if (mOrderDetail != null && mOrderDetail.driver == null && orderDetail.driver != null) {
            SoundPool soundPool;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().build();
            } else {
                //noinspection deprecation
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            // Playback starts in the load-complete callback, because a sample cannot be played
            // until it has finished loading.
            soundPool.load(this, R.raw.sound_car, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 0.8f, 0.8f, 100, 0, 1);
                }
            });
        }
        // Stored before the status branches, so the branches below read the new detail through
        // mOrderDetail.
        this.mOrderDetail = orderDetail;
        // The header slides in and is filled only while it is still offset. Once translationY
        // reaches 0, later replies leave the driver card unchanged.
        if (orderDetail.driver != null && headerView.getTranslationY() != 0) {
            tvTips.setText("专车正向您飞奔而来");
            ViewCompat.animate(headerView).translationY(0f).setDuration(600).start();
            SelectableRoundedImageView photo = (SelectableRoundedImageView) ButterKnife.findById(this, R.id.iv_driver_photo);
            ImageLoaderUtils.loadImageWithPlaceholder(this, orderDetail.driver.avatar, R.mipmap.img_user_default, photo);
            TextView name = (TextView) ButterKnife.findById(this, R.id.tv_driver_name);
            name.setText(String.format("%1$s  %2$s", orderDetail.driver.name, orderDetail.driver.carNo));
            TextView car = (TextView) ButterKnife.findById(this, R.id.tv_driver_car);
            car.setText(orderDetail.driver.carName);
            RatingBar ratingBar = (RatingBar) ButterKnife.findById(this, R.id.ratingbar_driver);
            ratingBar.setRating(orderDetail.driver.level);
        }
        // The branches form one else-if chain, with order status checked before partnerStatusCode.
        // For example, status 2 with partnerStatusCode 3 runs only the payment branch. Statuses 8,
        // 5, 6, 7 and -1 all leave for the driver screen with cancel_car_state 2.
        if (orderDetail.status == 8
            || orderDetail.status == 5
            || orderDetail.status == 6
            || orderDetail.status == 7
            || orderDetail.status == -1) {
            Bundle extras = new Bundle(2);
            if (this.mOrderDetail != null && this.mOrderDetail.driver != null) {
                extras.putParcelable("car_driver", this.mOrderDetail.driver);
            }
            extras.putInt("cancel_car_state", 2);
            openActivity(SpecialCarDriverActivity.class, extras);
            finish();
        } else if (orderDetail.status == 4
            || orderDetail.partnerStatusCode == 6) {
            if (this.mTimer != null) {
                this.mTimer.cancel();
                this.mTimer = null;
            }
            tvTips.setText("感谢您的使用!");
            btnDo.setVisibility(View.INVISIBLE);
            viewStatus.clearAnimation();
            viewStatus.setBackgroundResource(R.drawable.view_oval_gray);
            canBack = true;
            if (messageReceiver != null) {
                unregisterReceiver(messageReceiver);
                messageReceiver = null;
            }
        } else if (orderDetail.status == 2) {
            canBack = true;
            this.viewStatus.clearAnimation();
            btnDo.setEnabled(true);
            btnDo.setText("立即付款");
            tvTips.setText("");
            if (!noPoll) {
                noPoll = true;
                if (TextUtils.isEmpty(this.mOrderDetail.couponId)) {
                    Bundle extras = new Bundle(4);
                    extras.putString("order_id", this.mOrderDetail.id);
                    extras.putString("order_type", mOrderDetail.orderType);
                    extras.putString("supplier", mOrderDetail.channel);
                    extras.putFloat("order_price", mOrderDetail.price);
                    openActivity(ChosePromotionsActivity.class, extras);
                } else {
                    Bundle extras = new Bundle(3);
                    extras.putString("order_id", this.mOrderDetail.id);
                    extras.putString("order_type", this.mOrderDetail.orderType);
                    extras.putBoolean("is_redirect_to", false);
                    openActivity(PayOrderActivity.class, extras);
                    finish();
                }
            }
        } else if (orderDetail.partnerStatusCode == 1) {
            this.viewStatus.clearAnimation();
        } else if (orderDetail.partnerStatusCode == 2) {
            this.viewStatus.clearAnimation();
            this.tvTips.setText("专车已就位，请上车");
        } else if (orderDetail.partnerStatusCode == 3) {
            this.viewStatus.clearAnimation();
            btnDo.setVisibility(View.INVISIBLE);
            this.tvTips.setText("祝您旅途愉快!");
            if (this.driverMarker != null) {
                this.driverMarker.remove();
                this.driverMarker = null;
            }
            if (locBitmap == null) {
                locBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_zhuanche_location);
                baiduMap.setMyLocationConfigeration(
                    new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, locBitmap));
            }
        } else if (orderDetail.partnerStatusCode == 7) {
            Bundle extras = new Bundle(2);
            if (mOrderDetail != null && mOrderDetail.driver != null) {
                extras.putParcelable("car_driver", mOrderDetail.driver);
            }
            extras.putInt("cancel_car_state", 3);
            openActivity(SpecialCarDriverActivity.class, extras);
            finish();
        } else if (orderDetail.partnerStatusCode == 4) {
            btnDo.setVisibility(View.INVISIBLE);
            this.tvTips.setText("司机正在确认车费");
            this.viewStatus.clearAnimation();
            viewStatus.setBackgroundResource(R.drawable.view_oval_gray);
        } else if (orderDetail.status == 0) {
            btnDo.setVisibility(View.INVISIBLE);
            this.tvTips.setText("已转入人工处理，请稍后~");
        }
        // Reached on the order_id path: the first reply supplies the endpoints, addresses and ids,
        // and showTrip draws the trip once, since mSpecialData is non-null afterwards.
        if (this.mSpecialData == null) {
            this.mSpecialData = new SpecialData();
            this.mSpecialData.fromLatLng = new LatLng(orderDetail.lat, orderDetail.lng);
            this.mSpecialData.toLatLng = new LatLng(orderDetail.tlat, orderDetail.tlng);
            this.mSpecialData.fromAddress = orderDetail.address;
            this.mSpecialData.toAddress = orderDetail.toAddress;
            this.mSpecialData.channelName = orderDetail.channelName;
            this.mSpecialData.channel = orderDetail.channel;
            this.mSpecialData.orderId = orderDetail.id;
            this.mSpecialData.orderType = orderDetail.orderType;
            this.mSpecialData.partnerId = orderDetail.partnerId;
            this.mSpecialData.date = orderDetail.bookingDate;
            this.showTrip();
        }
        // The driver marker is shown only for partner codes 1 and 2 and a positive driver
        // latitude. It is created once and then moved, always rotated to 140.
        if (orderDetail.driver != null
            && orderDetail.driver.dlat > 0
            && orderDetail.partnerStatusCode > 0
            && orderDetail.partnerStatusCode < 3) {
            LatLng mLatLng = new LatLng(orderDetail.driver.dlat, orderDetail.driver.dlng);
            if (this.driverMarker == null) {
                this.driverBitmap =
                    BitmapDescriptorFactory.fromResource(R.mipmap.ic_zhuanche_location);
                MarkerOptions options = new MarkerOptions().position(mLatLng)
                    .icon(this.driverBitmap)
                    .zIndex(9)
                    .rotate(140)
                    .draggable(false);
                options.animateType(MarkerOptions.MarkerAnimateType.grow);
                this.driverMarker = (Marker) baiduMap.addOverlay(options);
            } else {
                this.driverMarker.setRotate(140);
                this.driverMarker.setPosition(mLatLng);
            }
            // An ETA search from driver to user runs only after the trip-distance result has
            // arrived, while partnerStatusCode is below 2, and once a location fix (locData)
            // exists.
            if (this.isRoutePlanDriver
                && this.locData != null
                && orderDetail.partnerStatusCode < 2) {
                PlanNode fromNode = PlanNode.withLocation(mLatLng);
                PlanNode toNode =
                    PlanNode.withLocation(new LatLng(locData.latitude, locData.longitude));
                mSearch.drivingSearch(drivingRoutePlanOption.from(fromNode).to(toNode));
            }
        }
    }

    @Override public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    /**
     * Ignored once the map is gone or the activity is finishing. The combined checks let only
     * NO_ERROR results reach the branches below.
     */
    @Override public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (baiduMap != null && !this.isFinishing()) {
            if (result != null) {
                if (result.error == SearchResult.ERRORNO.NO_ERROR
                    || result.error != SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                        if (this.isRoutePlanDriver) {
                            // For ETA results, duration is in seconds. Above 120 s it becomes
                            // whole minutes plus one: 300 s gives 300/60+1 = 6 minutes, and 121 s
                            // gives 3 minutes. At 120 s or less, the seconds are shown as they
                            // are.
                            if (mOrderDetail.partnerStatusCode < 2
                                && !ListUtils.isEmpty(result.getRouteLines())) {
                                DrivingRouteLine drivingRouteLine = result.getRouteLines().get(0);
                                String duration;
                                if (drivingRouteLine.getDuration() > 120) {
                                    duration = drivingRouteLine.getDuration() / 60 + 1 + "分钟";
                                } else {
                                    duration = drivingRouteLine.getDuration() + "秒";
                                }
                                tvTips.setText(String.format("预计%1$s到达(约%2$s)", duration,
                                    FormatUtils.formatDistance(drivingRouteLine.getDistance())));
                            }
                        } else if (!ListUtils.isEmpty(result.getRouteLines())) {
                            TextView tvDriveInfo =
                                (TextView) ButterKnife.findById(this, R.id.tv_drive_info);
                            tvDriveInfo.setText(
                                "全程约 " + FormatUtils.formatDistance(result.getRouteLines()
                                    .get(0)
                                    .getDistance()));
                            this.isRoutePlanDriver = true;
                        }
                    }
                }
            }
        }
    }

    @Override public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * The request observable is built once, with the first orderId passed, and is re-subscribed on
     * each later call. Each call also replaces the subscription field that onDestroy unsubscribes.
     */
    private void queryOrderById(String orderId) {
        if (this.observable == null) {
            this.observable = BlmRetrofit.get()
                .getOrderApi()
                .queryOrderById(orderId, "zhuanche");
        }
        this.subscription = this.observable.observeOn(AndroidSchedulers.mainThread())
            .subscribe(mObserver);
    }

    /**
     * millisInFuture is the current epoch time, so the countdown effectively never finishes and
     * onTick fires every time ms. CountDownTimer delivers the first tick right after start, so the
     * first query is immediate. Each call replaces mTimer without cancelling the previous timer.
     */
    private void pollOrder(long time, final String orderId) {
        this.mTimer = new CountDownTimer(System.currentTimeMillis(), time) {
            @Override
            public void onTick(long millisUntilFinished) {
                queryOrderById(orderId);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    private Observable<Result<OrderDetail>> observable;
    private Subscription subscription;
    /**
     * Shared by every queryOrderById call. Errors are only logged, and polling carries on at the
     * next tick. Replies reach receiveOrder only when code is 0 and data is present.
     */
    private final Observer<Result<OrderDetail>> mObserver = new Observer<Result<OrderDetail>>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            ErrorLogger.log(e, e.getMessage());
        }

        @Override
        public void onNext(Result<OrderDetail> result) {
            if (result.code == 0 && result.data != null) {
                receiveOrder(result.data);
            }
        }
    };

    /**
     * Removing the sticky event stops it being redelivered on the next onStart. Setting canBack
     * false makes back ask for confirmation while this order is active.
     */
    @Subscribe(sticky = true) public void onEvent(SpecialData event) {
        this.mSpecialData = event;
        EventBus.getDefault().removeStickyEvent(event);
        btnDo.setVisibility(View.VISIBLE);
        showTrip();
        pollOrder(15000L, mSpecialData.orderId);
        canBack = false;
    }

    /**
     * Reacts to JPush "zhuanche" messages whose extra JSON has a non-empty orderId. Before trip
     * data exists, any such id is queried; after that, only the current order's id is.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String orderType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
                if ("zhuanche".equals(orderType)) {
                    String extraMessage = bundle.getString(JPushInterface.EXTRA_EXTRA);
                    if (Validator.isJsonObject(extraMessage)) {
                        JsonParser jsonParser = new JsonParser();
                        // Parsing only happens after Validator.isJsonObject accepts the extra
                        // string, so non-JSON extras are skipped rather than parsed.
                        JsonObject jsonObject = jsonParser.parse(extraMessage).getAsJsonObject();
                        if (jsonObject != null && jsonObject.has("orderId")) {
                            String orderId = jsonObject.get("orderId").getAsString();
                            if (!TextUtils.isEmpty(orderId)) {
                                if (mSpecialData == null) {
                                    queryOrderById(orderId);
                                } else {
                                    if (orderId.equals(mSpecialData.orderId)) {
                                        queryOrderById(orderId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
