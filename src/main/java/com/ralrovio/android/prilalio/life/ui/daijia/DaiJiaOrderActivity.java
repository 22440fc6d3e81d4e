/*
 * Shows a placed order on a map and tracks it as its status changes. The order id arrives in the
 * intent. While the screen is resumed and the order is not in a stopping state, a timer queries
 * the order every six seconds. Each accepted reply goes to receiveOrder, which centers the map and
 * marks the pickup point on the first reply, then updates the status text, driver card, tips,
 * cancel button and whether back may leave. Pausing stops the timer, and destroying drops the last
 * request subscription. The cancel button asks for confirmation, calls the cancel API and finishes
 * the screen on success.
 */
package com.ralrovio.android.prilalio.life.ui.daijia;

import android.content.DialogInterface;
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

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderDetail;
import com.ralrovio.android.prilalio.life.model.order.UpdateEvent;
import com.ralrovio.android.prilalio.life.ui.base.BaseMapActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.util.SysIntentUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;

import java.util.Locale;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DaiJiaOrderActivity extends BaseMapActivity {
  @BindView(R.id.layout_daijia_order_header)
  View headerView;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.view_status)
  View viewStatus;
  @BindView(R.id.tv_daijia_status)
  TextView tvStatus;
  @BindView(R.id.tv_wait_daijia_tips)
  TextView tvTips;
  @BindView(R.id.btn_cancel_daijia)
  Button btnCancel;
  /**
   * While this is false and a detail has arrived, back shows a dialog instead of leaving. Terminal
   * statuses and a successful cancel set it to true.
   */
  private boolean canBack = false;//是否可以跳出次页

  private BitmapDescriptor fromBitmap;

  private String orderId;
  /**
   * Built once in queryOrderById and subscribed again on every tick, so each poll reuses the same
   * request for orderId.
   */
  private Observable<Result<OrderDetail>> observable;
  private CountDownTimer mTimer;
  /**
   * Holds only the latest poll's subscription. onDestroy and the status 4 / partner 6 branch
   * unsubscribe it.
   */
  private Subscription subscription;

  private final Observer<Result<OrderDetail>> mObserver = new Observer<Result<OrderDetail>>() {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
      L.e(e, e.getMessage());
    }

    @Override
    public void onNext(Result<OrderDetail> response) {
      // Replies with a non-zero code, no data or an empty id are ignored, so the screen keeps its
      // last state until a later poll succeeds. Errors are only logged.
      if (response.code == 0 && response.data != null && !TextUtils.isEmpty(response.data.getId())) {
        receiveOrder(response.data);
      }
    }
  };
  /**
   * Null until the first accepted reply. That null lets receiveOrder run initData exactly once and
   * lets back leave without the dialog.
   */
  private OrderDetail mOrderDetail;

  @Override
  protected int getLayoutId() {
    return R.layout.act_daijia_order;
  }

  @Override
  protected void afterViews() {
    super.afterViews();

    setSupportToolbar(toolbar);
    // A missing order_id leaves orderId empty, and onResume then never starts polling.
    orderId = getIntent().getStringExtra("order_id");
    // Any non-empty order_type shows the querying text until the first reply sets the real status.
    if (!TextUtils.isEmpty(getIntent().getStringExtra("order_type"))) {
      tvStatus.setText("查询中");
    }
  }

  @Override
  protected void init() {
    super.init();

    setSwipeBackEnable(false);
    // 等待动画
    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
    alphaAnimation.setDuration(2000);
    alphaAnimation.setRepeatMode(Animation.REVERSE);
    alphaAnimation.setRepeatCount(Animation.INFINITE);
    viewStatus.setAnimation(alphaAnimation);
    alphaAnimation.start();// 开始动画

    LocationService.getInstance().addListener(this);
  }

  private void initData(OrderDetail orderDetail) {
    // 定位到起点
    LatLng fromPoint = new LatLng(orderDetail.lat, orderDetail.lng);

    MapStatus.Builder builder = new MapStatus.Builder();
    builder.target(fromPoint).zoom(19.0f);
    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

    // These views are looked up here rather than bound. They are filled only once, because
    // receiveOrder calls initData only while mOrderDetail is null.
    TextView tvFromAddr = ButterKnife.findById(this, R.id.tv_from_address);
    tvFromAddr.setText("上车点：" + orderDetail.address);
    TextView tvSupplier = ButterKnife.findById(this, R.id.tv_daijia_supplier);
    tvSupplier.setText(String.format("由 %1$s 贴心为您服务", orderDetail.channelName));

    // 起点图片
    fromBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start_location);
    // 构建MarkerOption
    MarkerOptions markerOptions = new MarkerOptions().position(fromPoint).icon(fromBitmap).zIndex(9).draggable(false);
    // 设置动画
    markerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
    mBaiduMap.addOverlay(markerOptions);// 在地图上添加Marker,并显示
  }

  @Override
  protected void onResume() {
    super.onResume();
    // 轮询订单状态
    if (!TextUtils.isEmpty(orderId) && !(mOrderDetail != null && (mOrderDetail.status == 3 || mOrderDetail.status == 6 || "已取消".equals(mOrderDetail.displayStatus)))) {
      pollOrder();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // With the timer cancelled, no polls run while the screen is hidden, and onResume creates a
    // fresh timer.
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
  }

  @Override
  protected void onDestroy() {
    // Unsubscribing before super.onDestroy stops a late reply from reaching receiveOrder on a
    // screen being destroyed.
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
      subscription = null;
    }
    viewStatus.clearAnimation();
    super.onDestroy();

    if (fromBitmap != null)
      fromBitmap.recycle();
  }

  @Override
  public void onBackPressed() {
    // Back leaves at once before the first detail arrives or once canBack is set. Otherwise a
    // dialog is shown whose button calls finish.
    if (canBack || mOrderDetail == null) {
      super.onBackPressed();
    } else {
      if (!canBack) {
        new AlertDialog.Builder(this).setTitle(R.string.warm_tips).setMessage("退出本页后，还可以从 [ 订单中心 ]  重新进入").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        }).show();
      }
    }
  }

  @OnClick(R.id.btn_cancel_daijia)
  void cancelDriver() {
    // The confirmation appears only once a detail exists. cancelOrder depends on that detail for
    // the id, partner id and channel it sends.
    if (mOrderDetail != null) {
      new AlertDialog.Builder(this)
          .setTitle(R.string.warm_tips)
          .setMessage("要取消订单吗？")
          .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              cancelOrder();
            }
          })
          .setNegativeButton(R.string.no, null)
          .show();
    }
  }

  @OnClick(R.id.iv_btn_call_driver)
  void callDirver() {
    // Falls back to a toast while no detail or no driver has arrived.
    if (mOrderDetail != null && mOrderDetail.driver != null) {
      SysIntentUtil.goDial(this, mOrderDetail.driver.phone);
    } else {
      UIHelper.showToast("抱歉，暂无司机电话~");
    }
  }

  private void cancelOrder() {
    showProgressDialog("正在取消...");
    addSubscriptions(BlmRetrofit.get().getOrderApi()
        .cancelOrder(mOrderDetail.id, mOrderDetail.partnerId, "daijia", mOrderDetail.channel)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Result<Object>>() {
          @Override
          public void call(Result<Object> response) {
            dismissProgressDialog();
            // Only code 0 counts as success. Any other code keeps the screen open so the cancel
            // can be tried again.
            if (response.code == 0) {
              UIHelper.showToast("取消成功");
              viewStatus.clearAnimation();
              // 退出本页
              canBack = true;
              // The UpdateEvent is posted only while AppManager reports MainActivity as existing.
              if (AppManager.getInstance().isExist(MainActivity.class)) {
                EventBus.getDefault().post(new UpdateEvent(true));
              }
              finish();
            } else {
              UIHelper.showToast("取消失败，请重试~");
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            dismissProgressDialog();
            UIHelper.showToast("取消失败，请重试~");
            L.e(throwable, throwable.getMessage());
          }
        }));
  }

  private void receiveOrder(OrderDetail orderDetail) {
    // The first detail centers the map, adds the marker and reveals the cancel button. Later
    // details only update state.
    if (mOrderDetail == null) {
      initData(orderDetail);
      btnCancel.setVisibility(View.VISIBLE);
    }

    mOrderDetail = orderDetail;

    if (!TextUtils.isEmpty(orderDetail.displayStatus))
      tvStatus.setText(orderDetail.displayStatus);

    // Once the header is at 0 this test fails, so the driver card is filled only on the first
    // reply that carries a driver.
    if (orderDetail.driver != null && headerView.getTranslationY() != 0) {
      ViewCompat.animate(headerView).translationY(0).setDuration(600).start();
      SelectableRoundedImageView mIvDrvierPhoto = ButterKnife.findById(this, R.id.iv_driver_photo);
      ImageLoadFactory.display(this, orderDetail.driver.avatar, R.mipmap.img_user_default, mIvDrvierPhoto);
      TextView tvName = ButterKnife.findById(this, R.id.tv_driver_name);
      tvName.setText(orderDetail.driver.name);
      RatingBar rbDrvierLevel = ButterKnife.findById(this, R.id.ratingbar_driver);
      rbDrvierLevel.setRating(orderDetail.driver.level);
      TextView tvDriverCode = ButterKnife.findById(this, R.id.tv_driver_info);
      tvDriverCode.setText(String.format(Locale.CHINA, "工号：%1$s   驾龄：%2$d年", orderDetail.driver.num, orderDetail.driver.age));
    }

    // Branches are tested in order and the first match wins, so partnerStatusCode 1 or 2 outranks
    // status. For example, status 4 with partnerStatusCode 2 still shows the driving tip.
    if (orderDetail.partnerStatusCode == 1) {
      tvTips.setText("司机正向您飞奔而来");
      canBack = false;
    } else if (orderDetail.partnerStatusCode == 2) {
      tvTips.setText("行驶中,注意安全");
      btnCancel.setVisibility(View.INVISIBLE);
      canBack = false;
    } else if (orderDetail.status == 4 || orderDetail.partnerStatusCode == 6) {

      // Both the timer and the live request are stopped here. Status 4 is not among the states
      // onResume checks, so a later resume starts polling again.
      if (mTimer != null) {
        mTimer.cancel();
        mTimer = null;
      }
      if (subscription != null && !subscription.isUnsubscribed()) {
        subscription.unsubscribe();
        subscription = null;
      }

      tvTips.setVisibility(View.INVISIBLE);
      btnCancel.setVisibility(View.INVISIBLE);
      viewStatus.clearAnimation();
      viewStatus.setBackgroundResource(R.drawable.view_oval_gray);

      canBack = true;
      setSwipeBackEnable(true);

    } else if (orderDetail.status == 8 || orderDetail.partnerStatusCode == 7) {

      // Only the timer is cancelled in this branch; the current subscription is left as it is.
      if (mTimer != null) {
        mTimer.cancel();
        mTimer = null;
      }

      tvTips.setVisibility(View.INVISIBLE);
      btnCancel.setVisibility(View.INVISIBLE);
      viewStatus.clearAnimation();
      viewStatus.setBackgroundResource(R.drawable.view_oval_gray);

      canBack = true;
      setSwipeBackEnable(true);

    } else if ("已取消".equals(orderDetail.displayStatus)) {

      // A cancelled display status stops the timer, disables and hides cancel, and suggests trying
      // another service.
      if (mTimer != null) {
        mTimer.cancel();
        mTimer = null;
      }

      btnCancel.setEnabled(false);
      btnCancel.setVisibility(View.INVISIBLE);
      tvTips.setText("换家服务试试~");
      viewStatus.clearAnimation();
      viewStatus.setBackgroundResource(R.drawable.view_oval_gray);

      canBack = true;

      setSwipeBackEnable(true);

    } else if (orderDetail.status == 0) {
      // Status 0 keeps polling running while hiding cancel and showing the manual-handling tip.
      btnCancel.setVisibility(View.INVISIBLE);
      tvTips.setText("已转入人工处理，请稍后~");
    }

  }

  private void pollOrder() {
    //轮询一次/6秒
    mTimer = new CountDownTimer(System.currentTimeMillis(), 6000) {
      @Override
      public void onTick(long l) {
        queryOrderById(orderId);
      }

      @Override
      public void onFinish() {

      }
    }.start();
  }

  private void queryOrderById(String orderId) {
    // The request is created once per activity, so later polls keep querying the orderId from the
    // first call.
    if (observable == null)
      observable = BlmRetrofit.get().getOrderApi().queryOrderById(orderId, "daijia");

    // Each tick replaces subscription, so only the latest one is kept for onDestroy to cancel.
    subscription = observable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(mObserver);
  }
}
