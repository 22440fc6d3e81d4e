/*
 * Shows the live progress of one ride order. It reads the order id and type from the launching
 * intent, then fetches the order detail on a 15-second timer and again whenever the matching
 * broadcast arrives. Each successful response goes through applyOrderDetail. That method updates
 * the status text, reveals the driver card once a driver appears and draws the route markers on
 * the first response. It stops polling when the order waits for payment or has been cancelled. The
 * timer pauses in onPause and restarts in onResume only while partnerStatusCode is below 6.
 * Cancelling runs through a confirm dialog and CancelReasonActivity, whose OK result closes this
 * screen.
 */
package com.prilalio.usecar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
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
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.support.Router;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.utils.TextUtils;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prilalio.usecar.jiesongji.CancelReasonActivity;
import com.joooonho.SelectableRoundedImageView;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 行程详情
 */
@Route(path = "/zhuanche/stroke")
public class MyStrokeActivity extends LocationMapActivity {

    /**
     * Registered in init and unregistered in onDestroy; it is set to null afterwards so it is
     * never unregistered twice.
     */
    private OrderStatusReceiver receiver;
    /**
     * 起点和终点图标
     */
    private BitmapDescriptor startIcon;
    private BitmapDescriptor endIcon;
    /**
     * 司机标记
     */
    private BitmapDescriptor driverIcon;
    private BitmapDescriptor carIcon;
    /**
     * The last successfully fetched order. It stays null until the first response, and
     * applyOrderDetail uses that null to spot the first render and a newly assigned driver.
     */
    private OrderDetail orderDetail;

    /**
     * 获取订单详情
     */
    private Observable<Result<OrderDetail>> orderRequest;
    /**
     * Holds only the most recent subscription from queryOrder; onDestroy unsubscribes it if it is
     * still active.
     */
    private Subscription subscription;

    /**
     * Null when polling never started or after stopPolling, so onResume cannot restart a poll that
     * was deliberately stopped.
     */
    private CountDownTimer pollTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_stroke;
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.layout_my_stroke_header)
    View headerView;
    @BindView(R.id.view_order_status)
    View viewStatus;
    @BindView(R.id.tv_order_status)
    TextView tvStatus;
    @BindView(R.id.tv_car_order_tips)
    TextView tvTips;
    @BindView(R.id.btn_do_order)
    Button btnDo;
    @BindView(R.id.tv_car_order_intro)
    TextView tvIntro;

    @Override
    protected void initMapView() {
        super.initMapView();
        initToolbar(toolbar);
    }

    @Override
    protected void init() {
        super.init();

        setGestureEnabled(false);

        // The status dot fades between full and 10% opacity over 2 s each way, reversing forever
        // until onDestroy clears it.
        AlphaAnimation statusAnim = new AlphaAnimation(1, 0.1f);
        statusAnim.setDuration(2000L);
        statusAnim.setRepeatMode(Animation.REVERSE);
        statusAnim.setRepeatCount(Animation.INFINITE);
        viewStatus.setAnimation(statusAnim);
        statusAnim.start();

        receiver = new OrderStatusReceiver();
        IntentFilter filter = new IntentFilter("com.action.prilalio_MESSAGE_zhuanche");
        // The receiver's high priority puts it early among ordered broadcasts; any intent with
        // this action triggers a query, whatever its extras.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(receiver, filter);

        orderId = getIntent().getStringExtra("order_id");
        orderType = getIntent().getStringExtra("order_type");

        // Without an order id nothing is fetched and no timer exists, so onResume never starts
        // polling either.
        if (!TextUtils.isEmpty(orderId)) {
            tvStatus.setText("查询中");
            // The timer calls onTick right away on start, so the first query runs at once and then
            // every 15000 ms.
            startPolling(15000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after init on the first launch, but orderDetail is still null
        // then, so the timer is not started twice. start() restarts the same timer from the
        // beginning.
        if (pollTimer != null && orderDetail != null && orderDetail.partnerStatusCode < 6) {
            pollTimer.start();
        }
    }

    @Override
    protected void onPause() {
        if (pollTimer != null) {
            // Ticks stop while the screen is hidden; the timer object is kept so onResume can
            // restart it.
            pollTimer.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // Drops the in-flight request so orderSubscriber does not touch views after the activity
        // is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }

        viewStatus.clearAnimation();

        super.onDestroy();

        // The marker bitmaps exist only if renderOrder's delayed runnable ran, hence the null
        // checks.
        if (startIcon != null) {
            startIcon.recycle();
        }

        if (endIcon != null) {
            endIcon.recycle();
        }

        if (driverIcon != null) {
            driverIcon.recycle();
        }

        if (carIcon != null) {
            carIcon.recycle();
        }
    }

    private class OrderStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast on the filtered action fetches the order immediately, on top of the
            // timer ticks.
            queryOrder();
        }
    }

    /**
     * 取消订单
     */
    final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This dialog only asks for confirmation; the cancellation itself happens in
            // CancelReasonActivity, launched with request code 20.
            new AlertDialog.Builder(MyStrokeActivity.this)
                    .setMessage("确定要取消叫车吗？")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MyStrokeActivity.this, CancelReasonActivity.class);
                            intent.putExtra("order_id", orderId);
                            intent.putExtra("order_type", orderType);
                            startActivityForResult(intent, 20);
                        }
                    }).setNegativeButton(R.string.no, null).show();
        }
    };

    private String orderId;
    private String orderType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request code 20 shows the notice, and its button closes this
        // screen.
        if (resultCode == RESULT_OK && requestCode == 20) {
            new AlertDialog.Builder(MyStrokeActivity.this)
                    .setMessage("取消成功！已支付的费用将退到您的支付账户")
                    .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }


    /**
     * Runs once, on the first applied detail. It reads lat/lng as the pickup and tlat/tlng as the
     * destination from the orderDetail field, so the field must be set first.
     */
    private void renderOrder() {

        final LatLng start = new LatLng(orderDetail.lat, orderDetail.lng);
        final LatLng end = new LatLng(orderDetail.tlat, orderDetail.tlng);

        if (baiduMap != null) {
            // The map work runs 150 ms later, and baiduMap is checked again inside because it may
            // have been cleared by then.
            toolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (baiduMap != null) {
                        MapStatus.Builder builder = new MapStatus.Builder();
                        // Centres the camera on the plain average of the two coordinates.
                        builder.target(new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2));
                        // 画出起点终点必须在同一个屏幕
                        double distance = DistanceUtil.getDistance(start, end);
                        // Picks a zoom level from the distance in metres, using strict
                        // comparisons. For example, 5000 m fails > 6000 but passes > 4000, giving
                        // 14; exactly 500 m falls through to 17.5.
                        if (distance > 15000) {
                            builder.zoom(12.5f);
                        } else if (distance > 12000) {
                            builder.zoom(12.8f);
                        } else if (distance > 8000) {
                            builder.zoom(13.2f);
                        } else if (distance > 6000) {
                            builder.zoom(13.5f);
                        } else if (distance > 4000) {
                            builder.zoom(14f);
                        } else if (distance > 3000) {
                            builder.zoom(14.5f);
                        } else if (distance > 2000) {
                            builder.zoom(15f);
                        } else if (distance > 1500) {
                            builder.zoom(15.5f);
                        } else if (distance > 500) {
                            builder.zoom(16.5f);
                        } else {
                            builder.zoom(17.5f);
                        }
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                        // The icons are kept in fields so onDestroy can recycle them; both markers
                        // sit at zIndex 9 and cannot be dragged.
                        startIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start_location);
                        MarkerOptions oStart = new MarkerOptions().position(start)
                                .icon(startIcon).zIndex(9).draggable(false);
                        oStart.animateType(MarkerOptions.MarkerAnimateType.grow);
                        baiduMap.addOverlay(oStart);

                        endIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end_location);
                        MarkerOptions oEnd = new MarkerOptions().position(end)
                                .icon(endIcon).zIndex(9).draggable(false);
                        oEnd.animateType(MarkerOptions.MarkerAnimateType.drop);
                        baiduMap.addOverlay(oEnd);
                    }
                }
            }, 150);
        }

        //展示有用的信息
        TextView tvPrice = (TextView) ButterKnife.findById(this, R.id.tv_car_prepay_price);
        // The price comes from FormatUtils.formatYuan applied to orderPrice.
        tvPrice.setText(FormatUtils.formatYuan(orderDetail.orderPrice));

        TextView tvSupplier = (TextView) ButterKnife.findById(this, R.id.tv_car_supplier);
        tvSupplier.setText(String.format("由 %1$s 为您贴心服务", orderDetail.channelName));

        TextView tvInfo = (TextView) ButterKnife.findById(this, R.id.tv_my_stroke_info);
        StringBuilder builder = new StringBuilder();
        // Joins pickup time, pickup address and destination with newlines, with no trailing
        // newline.
        builder.append("上车时间：").append(orderDetail.bookingDate).append("\n");
        builder.append("上车点：").append(orderDetail.address).append("\n");
        builder.append("目的地：").append(orderDetail.toAddress);
        tvInfo.setText(builder);
    }

    /**
     * 刷新订单状态
     */
    private void applyOrderDetail(OrderDetail orderDetail) {

        // A blank displayStatus leaves the previous text in place, such as the "查询中" set in init.
        if (!TextUtils.isEmpty(orderDetail.displayStatus)) {
            tvStatus.setText(orderDetail.displayStatus);
        }

        //已派单
        if (this.orderDetail != null && this.orderDetail.driver == null && orderDetail.driver != null) {

            // The arrival sound plays only when one response had no driver and the next one has a
            // driver. If the very first response already has a driver, no sound plays.
            SoundPool pool;
            // Uses SoundPool.Builder on API 21 and above, and otherwise the older constructor with
            // one stream on the music stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                pool = builder.build();
            } else {
                pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            pool.load(this, R.raw.sound_car, 1);
            // Playback waits for loading to finish; it plays at 0.8 volume on both channels, with
            // no loop and normal rate.
            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundPool.play(sampleId, 0.8f, 0.8f, 100, 0, 1);
                }
            });
        }

        //已经准备出车么
        if (orderDetail.driver != null && headerView.getTranslationY() != 0) {

            // A nonzero translation marks the header as still hidden. Once it slides to 0, later
            // responses skip this block, so the driver fields are not refreshed again.
            tvTips.setText("专车正向您飞奔而来");
            ViewCompat.animate(headerView).translationY(0).setDuration(600).start();

            SelectableRoundedImageView ivDriver = (SelectableRoundedImageView) ButterKnife.findById(this, R.id.iv_driver_photo);
            ImageLoaderUtils.loadImageWithPlaceholder(this, orderDetail.driver.avatar, R.mipmap.img_user_default, ivDriver);

            TextView tvDriverName = (TextView) ButterKnife.findById(this, R.id.tv_driver_name);
            tvDriverName.setText(String.format("%1$s  %2$s", orderDetail.driver.name, orderDetail.driver.carNo));

            TextView tvDriverCarInfo = (TextView) ButterKnife.findById(this, R.id.tv_driver_car_info);
            tvDriverCarInfo.setText(orderDetail.driver.carName);

            RatingBar ratingBar = (RatingBar) ButterKnife.findById(this, R.id.ratingbar_driver);
            ratingBar.setRating(orderDetail.driver.level);

            // The click reads the newest orderDetail field at click time, not the response that
            // built this listener.
            View.OnClickListener callDriverClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyStrokeActivity.this.orderDetail != null && MyStrokeActivity.this.orderDetail.driver != null && !TextUtils.isEmpty(MyStrokeActivity.this.orderDetail.driver.phone)) {
                        BrowserLauncher.callPhone(MyStrokeActivity.this, MyStrokeActivity.this.orderDetail.driver.phone);
                    } else {
                        UiHelper.showToast("对不起，司机没留下电话哦~");
                    }
                }
            };
            findViewById(R.id.iv_btn_call_driver).setOnClickListener(callDriverClickListener);
        }

        //首次展示运单
        if (this.orderDetail == null) {
            // The field is assigned before renderOrder because renderOrder reads it.
            this.orderDetail = orderDetail;
            renderOrder();
        } else {
            this.orderDetail = orderDetail;
        }

        // 待支付
        if (this.orderDetail.status == 2) {
            // Status 2 stops polling and shows the payment panel; paying hands the order to the
            // router with the same id and type, then closes this screen.
            stopPolling();
            tvTips.setText("请立即支付叫车");

            findViewById(R.id.layout_pay_order).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_cancel_order).setOnClickListener(cancelClickListener);
            findViewById(R.id.tv_pay_now).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Router.openOrder(orderId, orderType);

                    finish();
                }
            });
        } else if (orderDetail.status == 11) {
            // Status 11 also stops polling, then shows the cancelled notice, whose button closes
            // the screen.
            stopPolling();
            tvTips.setText("已支付的费用将退到您的支付账户");
            new AlertDialog.Builder(this)
                    .setMessage("取消成功！已支付的费用将退到您的支付账户")
                    .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }

    /**
     * 开始轮询
     */
    private void startPolling(long interval) {
        // The total duration is the current epoch time in ms, a span of decades, so in practice
        // the timer ticks every interval until it is cancelled.
        pollTimer = new CountDownTimer(System.currentTimeMillis(), interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                queryOrder();
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * 停止轮询
     */
    private void stopPolling() {
        // Setting the field to null is what keeps onResume from starting polling again.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    private void queryOrder() {
        // The request Observable is built once and cached, so orderId and orderType are fixed at
        // the first query.
        if (orderRequest == null) {
            orderRequest = ApiClient.of().getOrderApi().getOrderDetail(orderId, orderType)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        // Each call resubscribes the same cached Observable with the same Observer (each subscribe wraps it anew). A
        // new request is made per poll tick or broadcast, and the field keeps only the latest
        // Subscription.
        subscription = orderRequest.subscribe(orderSubscriber);
    }

    /**
     * One observer shared by all subscriptions. Errors are only logged, so a failed poll leaves
     * the screen unchanged until the next tick or broadcast.
     */
    private final Observer<Result<OrderDetail>> orderSubscriber = new Observer<Result<OrderDetail>>() {

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            ErrorLogger.log(e, e.getMessage());
        }

        @Override
        public void onNext(Result<OrderDetail> result) {
            handleResult(result);
        }

        public void handleResult(Result<OrderDetail> result) {
            // Responses with a nonzero code or no data are ignored.
            if (result.code == 0 && result.data != null) {
                applyOrderDetail(result.data);
            }
        }
    };
}
