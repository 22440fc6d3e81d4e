/*
 * Tracks one existing order on a map. The order id arrives as an intent extra, and a
 * CountDownTimer started in onResume fetches the order status every six seconds through one shared
 * observer. updateOrderStatus applies each accepted result to the header, status text, tips and
 * cancel button. The first accepted result also draws the pickup marker, and an ended or cancelled
 * result stops polling and sets orderClosed, which decides how back navigation behaves. Polling
 * stops in onPause and restarts in onResume unless the stored order is already finished.
 */
package com.prilalio.daijia;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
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

import prilalio.common.activity.LocationMapActivity;
import prilalio.common.api.ApiClient;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderDetail;
import com.ralrovio.android.prilalio.life.model.order.UpdateEvent;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.AppState;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.joooonho.SelectableRoundedImageView;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

@Route(path = "/daijia/order")
public class DaiJiaOrderActivity extends LocationMapActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.layout_daijia_order_header)
    View headerView;
    @BindView(R.id.view_status)
    View viewStatus;
    @BindView(R.id.tv_daijia_status)
    TextView tvStatus;
    @BindView(R.id.tv_wait_daijia_tips)
    TextView tvTips;
    @BindView(R.id.btn_cancel_daijia)
    Button btnCancel;

    /**
     * Drives status polling and is null whenever polling is stopped, so onPause and the
     * end-of-order branches null it after cancelling.
     */
    private CountDownTimer pollTimer;

    private String orderId;
    /**
     * Last accepted order, null until the first valid poll; that null decides whether the pickup
     * marker gets drawn, whether back exits silently and whether cancelling is offered.
     */
    private OrderDetail orderDetail;
    /**
     * Set once the order has ended or been cancelled, letting back navigation exit without the
     * warning dialog.
     */
    private boolean orderClosed = false;

    /**
     * Holds the latest status request so it can be released in onDestroy or when the order ends.
     */
    private Subscription subscription;
    /**
     * Kept in a field so onDestroy can recycle the marker bitmap.
     */
    private BitmapDescriptor startMarkerIcon;
    /**
     * Built on the first poll and reused, with each later tick subscribing to the same observable
     * again.
     */
    private Observable<Result<OrderDetail>> orderObservable;

    @Override
    protected int getLayoutId() {
        return R.layout.act_daijia_order;
    }

    @Override
    protected void initMapView() {
        super.initMapView();
        setSupportActionBar(toolbar);
        // Without an order id, onResume never starts polling and the screen stays in its initial
        // state.
        orderId = getIntent().getStringExtra("order_id");
        // When the caller passes no order type, the status line shows a querying placeholder until
        // the first accepted poll replaces it.
        if (!getIntent().hasExtra("order_type")) {
            tvStatus.setText("查询中");
        }
    }

    @Override
    protected void init() {
        super.init();
        // Map gestures stay off while the order is active and are re-enabled only when
        // updateOrderStatus sees the order end or get cancelled.
        setGestureEnabled(false);
        // Pulses the status dot from full to 10% opacity over 2000 ms, reversing forever; the
        // end-of-order branches clear it and grey the dot.
        AlphaAnimation animation = new AlphaAnimation(1, 0.1f);
        animation.setDuration(2000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        viewStatus.setAnimation(animation);
        animation.start();
    }

    /**
     * 绘制上车点标记
     *
     * @param orderDetail 订单详情信息
     */
    private void drawPickupMarker(OrderDetail orderDetail) {
        LatLng posituon = new LatLng(orderDetail.lat, orderDetail.lng);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Centres the map on the pickup point at zoom level 19 with an animated camera move.
        builder.target(posituon).zoom(19.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        final TextView tvAddress = (TextView) findViewById(R.id.tv_from_address);
        tvAddress.setText("上车点：" + orderDetail.address);
        TextView tvSupplier = (TextView) findViewById(R.id.tv_daijia_supplier);
        String human = String.format("由 %1$s 贴心为您服务", orderDetail.channelName);
        tvSupplier.setText(human);

        // The descriptor goes into a field rather than a local so onDestroy can recycle it; zIndex
        // 9 places the marker above overlays with a lower zIndex.
        startMarkerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start_location);
        MarkerOptions startOption = new MarkerOptions().position(posituon).icon(startMarkerIcon).zIndex(9).draggable(false);
        startOption.animateType(MarkerOptions.MarkerAnimateType.grow);
        baiduMap.addOverlay(startOption);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling resumes only with a usable order id and either no order yet or one whose status
        // is neither 3 nor 6 and whose display status is not the cancelled text. For example, a
        // stored status of 6 leaves the timer off after returning to the screen.
        if (!TextUtils.isEmpty(orderId) && (null == orderDetail ||
                (orderDetail.status != 3 && orderDetail.status != 6 && !"已取消".equals(orderDetail.displayStatus)))) {
            startStatusPolling();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is in the background; onResume builds a new timer.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the pending status request before teardown, so a late result does not reach
        // views that are going away.
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        viewStatus.clearAnimation();
        super.onDestroy();
        // The icon exists only if drawPickupMarker ran, hence the null check.
        if (null != startMarkerIcon)
            startMarkerIcon.recycle();
    }

    @Override
    public void onBackPressed() {
        // Leaving is silent when the order is closed or no order data has loaded yet. Otherwise a
        // dialog says the order can be reopened from the order center, and only its button
        // finishes the activity.
        boolean orderFinish = orderClosed || orderDetail == null;
        if (orderFinish) {
            super.onBackPressed();
        } else if (!orderClosed) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warm_tips)
                    .setMessage("退出本页后，还可以从 [ 订单中心 ]  重新进入")
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }

    @OnClick(R.id.btn_cancel_daijia)
    void cancelDriver() {
        // Guards cancelOrder, which reads the id, partner and channel fields from orderDetail.
        if (orderDetail != null) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warm_tips)
                    .setMessage("要取消订单吗？")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelOrder();
                        }
                    }).setNegativeButton(R.string.no, null).show();
        }
    }

    @OnClick(R.id.iv_btn_call_driver)
    void callDirver() {
        // The driver is null until one is assigned, so a call before then only shows a no-phone
        // toast.
        if (orderDetail != null && orderDetail.driver != null) {
            BrowserLauncher.callPhone(this, orderDetail.driver.phone);
        } else {
            UiHelper.showToast("抱歉，暂无司机电话~");
        }
    }

    /**
     * 开始取消订单操作
     */
    private void cancelOrder() {
        showLoadingDialog("正在取消...");
        // The cancel request names the order by id, a fixed order type, partner and channel, all
        // taken from the latest polled detail.
        ArrayMap<String, String> params = new ArrayMap<>(4);
        params.put("id", orderDetail.id);
        params.put("orderType", "daijia");
        params.put("partnerId", orderDetail.partnerId);
        params.put("channel", orderDetail.channel);
        addSubscription(ApiClient.getInstance().getOrderApi().cancelOrder(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Object>>() {
                    @Override
                    public void call(Result<Object> result) {
                        hideLoadingDialog();
                        // Only code 0 counts as success: the dot stops pulsing, the order is
                        // marked closed, logged-in users get an UpdateEvent so order lists
                        // refresh, and the screen finishes. Any other code or a thrown error
                        // leaves the order open with a retry toast.
                        if (result.code == 0) {
                            UiHelper.showToast("取消成功");
                            viewStatus.clearAnimation();
                            orderClosed = true;
                            if (AppState.isLoggedIn()) {// 刷新订单列表
                                EventBus.getDefault().post(new UpdateEvent(true));
                            }
                            DaiJiaOrderActivity.this.finish();
                        } else {
                            UiHelper.showToast("取消失败，请重试~");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        hideLoadingDialog();
                        UiHelper.showToast("取消失败，请重试~");
                        ErrorLogger.log(t, t.getMessage());
                    }
                }));
    }

    private void updateOrderStatus(OrderDetail newOrder) {
        // Checking for null before the assignment below makes the marker and cancel button appear
        // exactly once, on the first accepted result.
        if (orderDetail == null) {//第一次拉到数据时画上车点标志
            drawPickupMarker(newOrder);
            btnCancel.setVisibility(View.VISIBLE);
        }
        orderDetail = newOrder;

        if (!TextUtils.isEmpty(newOrder.displayStatus)) {
            tvStatus.setText(newOrder.displayStatus);
        }

        // A non-zero header offset acts as the not-yet-shown flag. The header slides to 0 over 600
        // ms and is filled with the driver's photo, name, rating, job number and years of driving,
        // and later polls skip this block because the offset is then 0.
        if (newOrder.driver != null && headerView.getTranslationY() != 0) {//已派司机
            ViewCompat.animate(headerView).translationY(0).setDuration(600).start();
            SelectableRoundedImageView headPhoto = (SelectableRoundedImageView) findViewById(R.id.iv_driver_photo);
            ImageLoaderUtils.loadImageWithPlaceholder(this, newOrder.driver.avatar, R.mipmap.img_user_default, headPhoto);
            TextView tvName = (TextView) findViewById(R.id.tv_driver_name);
            tvName.setText(newOrder.driver.name);
            RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar_driver);
            ratingBar.setRating(newOrder.driver.level);
            TextView tvDriverInfo = (TextView) findViewById(R.id.tv_driver_info);
            tvDriverInfo.setText(String.format(Locale.CHINA, "工号：%1$s   驾龄：%2$d年", newOrder.driver.num, newOrder.driver.age));
        }

        // Branches are tested in order with partnerStatusCode checked first. So a result with
        // partnerStatusCode 2 and status 4 is treated as in progress: the cancel button hides and
        // polling continues.
        if (newOrder.partnerStatusCode == 1) {
            tvTips.setText("司机正向您飞奔而来");
            orderClosed = false;
        } else if (newOrder.partnerStatusCode == 2) {
            tvTips.setText("行驶中,注意安全");
            btnCancel.setVisibility(View.INVISIBLE);
            orderClosed = false;
        } else if (newOrder.status == 4 || newOrder.partnerStatusCode == 6) {
            // 订单结束 - 停止轮询
            if (null != pollTimer) {
                // Status 4 or partner code 6 ends the order. Besides stopping the timer, this
                // branch drops the status subscription, hides tips and cancel, greys the dot,
                // marks the order closed and re-enables map gestures.
                pollTimer.cancel();
                pollTimer = null;
            }
            if (null != subscription && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscription = null;
            }
            tvTips.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);
            viewStatus.clearAnimation();
            viewStatus.setBackgroundResource(R.drawable.oval_gray);
            orderClosed = true;
            setGestureEnabled(true);
        } else if (newOrder.status == 8 || newOrder.partnerStatusCode == 7) {
            // 订单结束
            if (null != pollTimer) {
                // Status 8 or partner code 7 ends the order the same way but leaves the current
                // subscription as it is.
                pollTimer.cancel();
                pollTimer = null;
            }
            tvTips.setVisibility(View.INVISIBLE);
            btnCancel.setVisibility(View.INVISIBLE);
            viewStatus.clearAnimation();
            viewStatus.setBackgroundResource(R.drawable.oval_gray);
            orderClosed = true;
            setGestureEnabled(true);
        } else if ("已取消".equals(newOrder.displayStatus)) {
            // 已取消
            if (null != pollTimer) {
                pollTimer.cancel();
                pollTimer = null;
            }
            // A cancelled display status disables and hides the cancel button and suggests trying
            // another service; onResume checks this same text so it does not restart polling.
            btnCancel.setEnabled(false);
            btnCancel.setVisibility(View.INVISIBLE);
            tvTips.setText("换家服务试试~");
            viewStatus.clearAnimation();
            viewStatus.setBackgroundResource(R.drawable.oval_gray);
            orderClosed = true;
            setGestureEnabled(true);
        } else if (newOrder.status == 0) {
            // 转人工处理 - 隐藏取消按钮
            btnCancel.setVisibility(View.INVISIBLE);
            // Status 0 hides cancel and shows a manual-handling tip, but keeps polling and leaves
            // orderClosed unchanged.
            tvTips.setText("已转入人工处理，请稍后~");
        }
    }

    private void startStatusPolling() {
        // millisInFuture is the current epoch time in milliseconds, far longer than any screen
        // stays open, so the timer in effect never finishes. It ticks every 6000 ms, and
        // CountDownTimer runs the first tick right after start, so the first fetch happens at
        // once.
        pollTimer = new CountDownTimer(System.currentTimeMillis(), 6000) {

            @Override
            public void onTick(long l) {
                fetchOrderStatus(orderId);
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * One observer shared by every poll; errors are only logged, so a failed poll changes nothing
     * and the next tick tries again.
     */
    private final Observer<Result<OrderDetail>> orderSubscriber = new Observer<Result<OrderDetail>>() {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable t) {
            ErrorLogger.log(t, t.getMessage());
        }

        @Override
        public void onNext(Result<OrderDetail> result) {
            handleOrderDetail(result);
        }

        public void handleOrderDetail(Result<OrderDetail> result) {
            // Results are accepted only with code 0, non-null data and a non-empty id; anything
            // else is dropped without touching the screen.
            if (result.code == 0 && result.data != null && !TextUtils.isEmpty(result.data.getId())) {
                updateOrderStatus(result.data);
            }
        }
    };

    /**
     * 查询订单状态
     *
     * @param orderId 订单id
     */
    private void fetchOrderStatus(String orderId) {
        // Created on the first call from that call's orderId and reused by every later call.
        if (orderObservable == null) {
            orderObservable = ApiClient.getInstance().getOrderApi().getOrderStatus(orderId, "daijia");
        }
        // Each call replaces subscription with the newest request, so onDestroy and the end branch
        // release the latest one.
        subscription = orderObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderSubscriber);
    }
}
