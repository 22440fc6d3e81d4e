/*
 * Builds an order screen from a ViolatePayModel delivered as a sticky EventBus event. It shows the
 * car and fine totals, lists the bills, fills the presenter's Promotions.Params and asks the
 * presenter for promotions. Promotion results return through showPromotions, which writes the
 * chosen coupon and activity ids into those same params. placeOrder hands off to the presenter,
 * and a successful result is passed on as a sticky event before the pay screen opens. Most
 * callbacks dereference the presenter, so it must be set through onSuccess or setPresenter before
 * the event arrives.
 */
package com.prilalio.violatepay;

import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.Router;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.NoScrollListView;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.violatepay.model.BillModel;
import com.prilalio.violatepay.model.ViolatePayModel;
import com.prilalio.violatepay.presenter.OrderContract;
import com.prilalio.violatepay.presenter.OrderPresenterImpl;

import rx.Subscription;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ViolateOrderActivity extends SwipeBackActivity implements View.OnClickListener, OrderContract.OrderView {


  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.mListView)
  NoScrollListView mListView;
  @BindView(R.id.mPromotionLayout)
  PromotionLayout mPromotionLayout;
  @BindView(R.id.tv_coupon_reduce)
  TextView tvCouponReduce;
  @BindView(R.id.tv_activity_promotion_reduce)
  TextView tvPromotionReduce;
  @BindView(R.id.layout_place_order)
  PlaceOrderLayout mPlaceOrderLayout;
  @BindView(R.id.tv_order_amount)
  TextView tvOrderAmount;

  /**
   * Set only through setPresenter, which rejects null; showPromotionLoading, showPromotions,
   * onClick, placeOrder and onEvent all dereference it.
   */
  private OrderContract.OrderPresenter presenter;
  /**
   * Created in onEvent. The footer click handler compares positions against its count, so it must
   * exist before the list can be tapped.
   */
  private BaseListAdapter<BillModel.ViolateBill> billAdapter;

  // 缓存车辆的信息model
  private ViolatePayModel violateModel;

  @Override
  protected int getLayoutId() {
    return R.layout.act_violatepay_order;
  }

  /**
   * The presenter built here is not stored by this method. EventBus registration comes after it
   * because registering delivers any pending sticky ViolatePayModel to onEvent, which needs the
   * presenter.
   */
  @Override
  protected void initView() {
    setupToolbar(toolbar);
    mPromotionLayout.setOnClickListener(this);
    new OrderPresenterImpl(this);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onSuccess(Object o) {
    setPresenter((OrderContract.OrderPresenter) o);
  }

  public void setPresenter(OrderContract.OrderPresenter presenter) {
    this.presenter = Preconditions.checkNotNull(presenter, "Presenter must not be Null ");
  }

  @Override
  public void addSubscription(Subscription... messages) {
    addSubscriptions(messages);
  }

  @Override
  public void showProgress() {
    showLoadingDialog();
  }

  @Override
  public void hideProgress() {
    dismissLoadingDialog();
  }

  @Override
  public void onError(String s) {

  }

  @Override
  public ViolatePayModel getViolatePayModel() {
    return this.violateModel;
  }

  /**
   * While a new promotion result loads, both reductions reset to zero and the payable amount
   * resets to the full params amount, so stale discounts are not shown.
   */
  @Override
  public void showPromotionLoading() {
    mPromotionLayout.showLoading();
    tvCouponReduce.setText("-￥0");
    tvPromotionReduce.setText("-￥0");
    mPlaceOrderLayout.setNeedPay(presenter.getParams().amount);
    mPlaceOrderLayout.setReduce(0.0F);
  }

  @Override
  public void showPromotionError(String message) {
    mPromotionLayout.showError(message);
  }

  @Override
  public void showPromotions(Promotions promotions) {
    // The layout receives the result even when it is null; only a non-null result updates the
    // reductions and params.
    mPromotionLayout.setPromotions(promotions);
    if (null != promotions) {
      // Type 1 applies only the first coupon, type 2 only the first activity, and type 3 both. Any
      // other value leaves the reduction texts and params unchanged. get(0) throws if the matching
      // list is empty.
      switch (CouponTypes.getCouponType(promotions.target)) {
        case 1:
          Promotions.Value coupon = promotions.coupons.get(0);
          tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupon.deductionPrice));
          mPlaceOrderLayout.setNeedPay(promotions.payPrice);
          presenter.getParams().couponId = coupon.id;
          break;
        case 2:
          Promotions.Value activity = promotions.activities.get(0);
          tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activity.deductionPrice));
          mPlaceOrderLayout.setNeedPay(promotions.payPrice);
          presenter.getParams().activityId = activity.id;
          break;
        case 3:
          Promotions.Value coupon1 = promotions.coupons.get(0);
          tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupon1.deductionPrice));
          Promotions.Value activity1 = promotions.activities.get(0);
          tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activity1.deductionPrice));
          mPlaceOrderLayout.setNeedPay(promotions.payPrice);
          presenter.getParams().couponId = coupon1.id;
          presenter.getParams().activityId = activity1.id;
          break;
      }
    }
  }

  /**
   * Quick repeated taps are ignored. The coupon row retries loading while no promotions are held,
   * and otherwise opens coupon selection with the current params. The promotion row drops the
   * chosen coupon id and reloads.
   */
  @Override
  public void onClick(View v) {
    if (!DisplayUtils.isFastDoubleClick()) {
      int id = v.getId();
      if (id == R.id.layout_coupon) {
        if (null == presenter.getPromotions()) {
          presenter.loadPromotions();
        } else {
          UiHelper.startCouponPayActivity(this, presenter.getParams());
        }
      } else if (id == R.id.layout_promotion) {
        presenter.getParams().couponId = null;
        presenter.loadPromotions();
      }
    }
  }

  @OnClick(R.id.btn_place_order)
  public void placeOrder() {
    if (!DisplayUtils.isFastDoubleClick()) {
      // 创建订单
      presenter.placeOrder();
    }
  }

  /**
   * The place-order layout stays disabled until showOrderError re-enables it; a successful result
   * finishes the screen instead.
   */
  @Override
  public void showOrderLoading() {
    showLoadingDialog();
    mPlaceOrderLayout.setEnabled(false);
  }

  @Override
  public void showOrderResult(OrderResult orderResult) {
    // Posted sticky so the pay screen opened next can still receive the result after this activity
    // finishes.
    EventBus.getDefault().postSticky(orderResult);
    Router.openPayOrder();
    finish();
  }

  @Override
  public void showOrderError(String s) {
    UiHelper.showToast(s);
    mPlaceOrderLayout.setEnabled(true);
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onEvent(final ViolatePayModel model) {
    // Removed once consumed so the same model is not delivered again to later sticky subscribers.
    this.violateModel = model;
    EventBus.getDefault().removeStickyEvent(this.violateModel);
    ((TextView) findViewById(R.id.tv_car_phone)).setText(model.carPhone);
    ((TextView) findViewById(R.id.tv_car_engine)).setText(model.engineNo);
    ((TextView) findViewById(R.id.tv_car_vin)).setText(model.vin);
    ((TextView) findViewById(R.id.tv_plate_number)).setText(ViolateUtils.maskPlateNumber(model.plateNumber));
    ((TextView) findViewById(R.id.tv_total_marks)).setText(String.format("%1$s分", model.totalPoint));
    ((TextView) findViewById(R.id.tv_total_fine)).setText(FormatUtils.formatYuan(model.totalFine));
    ((TextView) findViewById(R.id.tv_total_servicefine)).setText(FormatUtils.formatYuan(model.totalServiceFee));
    // Payable total before promotions is fines plus service fees; for example, 200 plus 30 gives
    // 230.
    float amount = (float) MathUtils.add(model.totalFine, model.totalServiceFee);
    final ArrayList<BillModel.ViolateBill> orderList = model.orderList;
    // For example, three bills show 3条 and start collapsed to the first bill, while one or zero
    // bills are listed directly without a footer.
    final int size = orderList.size();
    ((TextView) findViewById(R.id.tv_total_time)).setText(String.format("%1$s条", size));
    if (size > 1) {
      // 添加 footer 视图
      final TextView footerView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_expand_all, null);
      // The footer sits after the adapter's items, so its position equals the adapter count: 1
      // while collapsed, or 3 once three bills are expanded. That is how the item click handler
      // recognises it.
      mListView.addFooterView(footerView);
      // Not activated means collapsed. Each footer tap flips this state and swaps the adapter
      // between the first bill and the full list.
      footerView.setActivated(false);
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          if (position == billAdapter.getCount()) {
            footerView.setActivated(!footerView.isActivated());
            if (footerView.isActivated()) {
              footerView.setText("收起");
              footerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bitmap_arrow_up_2);
              billAdapter.clear();
              billAdapter.addAll(orderList);
            } else {
              footerView.setText("展开全部");
              footerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.mipmap.arrow_down);
              billAdapter.clear();
              billAdapter.addAll(orderList.subList(0, 1));
            }
          }
        }
      });
    }
    // With several bills the list starts with only the first one, matching the collapsed footer.
    billAdapter = new BaseListAdapter<BillModel.ViolateBill>(this, R.layout.item_violate_bill, size > 1 ? orderList
      .subList(0, 1) : orderList) {
      @Override
      protected void bindView(ItemViewHolder holder, BillModel.ViolateBill entity, int position) {
        holder.getTextView(R.id.tv_time).setText(entity.time);
        holder.getTextView(R.id.tv_reason).setText(entity.reason);
        holder.getTextView(R.id.tv_address).setText(entity.address);
        // Each amount line highlights only its number part in orange, for example the 3 in 扣分 3.
        DisplayUtils.highlightTextColor(holder.getTextView(R.id.tv_point), "扣分 " + entity.point, String.valueOf(entity.point),
          android.support.v4.content.ContextCompat.getColor(ViolateOrderActivity.this, R.color.a1_orange));
        DisplayUtils.highlightTextColor(holder.getTextView(R.id.tv_fine), "罚款 " + FormatUtils.formatYuan(entity.fine),
          FormatUtils.formatYuan(entity.fine), android.support.v4.content.ContextCompat.getColor(ViolateOrderActivity.this, R.color
            .a1_orange));
        DisplayUtils.highlightTextColor(holder.getTextView(R.id.tv_agency_fee), "代理费 " + FormatUtils.formatYuan(entity
            .serviceFee), FormatUtils.formatYuan(entity.serviceFee),
          android.support.v4.content.ContextCompat.getColor(ViolateOrderActivity.this, R.color.a1_orange));
        // INVISIBLE keeps the status text's space in the row, while GONE removes the choose
        // button's space entirely.
        holder.getTextView(R.id.tv_status).setVisibility(View.INVISIBLE);
        holder.getView(R.id.btn_choose).setVisibility(View.GONE);
      }
    };
    mListView.setAdapter(billAdapter);
    // These params feed both loadPromotions and the coupon screen opened from onClick; count is
    // the number of bills and amount is the total computed above.
    Promotions.Params params = presenter.getParams();
    params.count = size;
    params.channel = model.channel;
    params.amount = amount;
    params.userId = model.userId;
    params.orderType = "weizhang";
    tvOrderAmount.setText(FormatUtils.formatYuan(amount));
    // 载入优惠，金额
    presenter.loadPromotions();
    mPlaceOrderLayout.setEnabled(true);
  }

}
