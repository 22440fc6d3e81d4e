/*
 * Builds the checkout screen for the coffee cart, which is read from the static
 * `CoffeeActivity.cartItems` and `CoffeeActivity.selectedAddress`, and hands all loading to a
 * `CoffeeOrderContract.Presenter`. `initView` sums the goods total and then calls
 * `presenter.start()`. From there the callbacks chain: `showDeliverTime` may call
 * `queryDeliverFee`, `showDeliverFee` calls `loadPromotions`, and `showPromotions` or
 * `resetPromotion` follow. The amount due is the delivery fee plus the goods total plus the tip,
 * minus any reduction. That sum is spread over `totalPrice`, `tipsFee` and `reduceAmount` here and
 * over `presenter.getParams()`, so every place that recomputes it must read the same fields.
 */
package com.prilalio.coffee;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.model.Address;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.promotion.PayCouponActivity;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.Router;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.ReceiveAddressLayout;
import prilalio.common.widget.pickerview.OptionsPickerView;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.appyvet.rangebar.RangeBar;
import com.prilalio.coffee.model.CoffeeCar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.Subscription;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers this screen under the router path that `launch` builds.
 */
@Route(path = "/coffee/order")
public class CoffeeOrderActivity extends SwipeBackActivity implements View.OnClickListener, CoffeeOrderContract.View {

    @BindView(R2.id.toolbar)
    Toolbar toolbar;
    @BindView(R2.id.mReceiveAddressLayout)
    ReceiveAddressLayout mReceiveAddressLayout;
    @BindView(R2.id.tv_deliver_date)
    TextView tvDeliverDate;
    @BindView(R2.id.tv_remark)
    TextView tvRemark;
    @BindView(R2.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R2.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R2.id.tv_deliver_fee_coffee)
    TextView tvDeliverFee;
    @BindView(R2.id.tv_deliver_distance_coffee)
    TextView tvDeliverDistance;
    @BindView(R2.id.mRangeBar_coffee)
    RangeBar mRangeBar;
    @BindView(R2.id.tv_tips_fee_coffee)
    TextView tvTipsFee;
    @BindView(R2.id.mPromotionLayout)
    PromotionLayout mPromotionLayout;
    @BindView(R2.id.tv_coupon_reduce)
    TextView tvCouponReduce;
    @BindView(R2.id.tv_activity_promotion_reduce)
    TextView tvPromotionReduce;
    @BindView(R2.id.layout_place_order)
    PlaceOrderLayout placeOrderLayout;

    /**
     * Set only through `setPresenter`; most handlers below dereference it without a null check.
     */
    private CoffeeOrderContract.Presenter presenter;
    /**
     * Tip in yuan, parsed from the range bar's right pin; it is added on top of every amount due
     * shown.
     */
    private float tipsFee = 0;
    /**
     * Deduction from the promotion currently applied. Only the tip listener subtracts it, because
     * the other amount-due paths use the server's `payPrice`.
     */
    private float reduceAmount = 0;
    /**
     * Sum of the rounded line prices, built up in `initView`; it accumulates, so running that loop
     * twice would double it.
     */
    private float totalPrice = 0;
    /**
     * Built lazily on the first tap of the delivery date row, then reused, so its options stay
     * those of the first delivery-times array.
     */
    private OptionsPickerView<String> deliverDatePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.act_coffee_order;
    }

    @Override
    protected void initView() {
        initToolbar(toolbar);
        mPromotionLayout.setOnClickListener(this);
        // `presenter` must already be assigned once this returns, since `getParams()` is called on
        // it further down in `initView`.
        new CoffeeOrderPresenter(this);
        mRangeBar.setDrawTicks(false);
        // Starts the tip at the first pin value.
        mRangeBar.setSeekPinByIndex(0);
        mRangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Recomputes the amount due whenever the tip moves. For example, fee 6, goods 42,
                // tip 5 and reduction 3 gives 6 + 42 + 5 − 3 = 50.
                tipsFee = FormatUtils.parseFloat(rightPinValue);
                tvTipsFee.setText("￥" + rightPinValue);
                placeOrderLayout.setNeedPay((float) MathUtils.round(presenter.getDeliverFee() + totalPrice + tipsFee
                        - reduceAmount, 2));
            }
        });
        // The shop name comes from the first cart item, so the cart must not be empty when this
        // screen opens.
        tvShopName.setText(CoffeeActivity.cartItems.get(0).merchant.get("name").getAsString());

        LinearLayout orderListLayout = (LinearLayout) findViewById(R.id.layout_coffee_list);
        LayoutInflater inflater = LayoutInflater.from(this);
        int totalCount = 0;
        int colorOrange = ContextCompat.getColor(this, R.color.a1_black);

        for (CoffeeCar coffe : CoffeeActivity.cartItems) {
            View orderItem = inflater.inflate(R.layout.item_coffe_order_list, orderListLayout, false);
            DisplayUtils.highlightTextColor((TextView) orderItem.findViewById(R.id.tv_good_name),
                    coffe.title, coffe.productName, colorOrange);
            ((TextView) orderItem.findViewById(R.id.tv_good_count)).setText("x" + coffe.count);
            TextView price = (TextView) orderItem.findViewById(R.id.tv_good_price);
            // Line price is (unit price + price difference) × count, rounded to 2 decimals; for
            // example (18 + 3) × 2 = 42.
            float priceValue = (float) MathUtils.round((coffe.price + coffe.diffPrice) * coffe.count, 2);
            price.setText(FormatUtils.formatYuan(priceValue));
            orderListLayout.addView(orderItem);
            totalPrice += priceValue;
            totalCount += coffe.count;
        }
        tvTotalPrice.setText(FormatUtils.formatYuan(totalPrice));
        // The item count feeds the order parameters sent by the presenter.
        presenter.getParams().count = totalCount;

        if (CoffeeActivity.selectedAddress != null) {
            showReceiveAddress(CoffeeActivity.selectedAddress);
        } else {
            mReceiveAddressLayout.showNoAddress();
        }

        // The address row opens the edit screen only when an address exists; the chosen address
        // comes back under request code 4 in `onActivityResult`.
        mReceiveAddressLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (CoffeeActivity.selectedAddress != null) {
                    ARouter.getInstance()
                            .build("/address/edit")
                            .withString("order_type", "coffee")
                            .withParcelable("_receive_address", CoffeeActivity.selectedAddress)
                            .navigation(CoffeeOrderActivity.this, 4);
                }
            }
        });

        // Starts loading the delivery times, which leads to the `showDeliverTime` callback.
        presenter.start();
    }

    /**
     * Shows the address and re-queries the fee, but only once the date field holds text, because
     * the first query is made from `showDeliverTime`.
     */
    private void showReceiveAddress(Address address) {
        mReceiveAddressLayout.setAddress(address);
        if (tvDeliverDate.length() > 0) {
            // refresh the delivery fee for the new address
            presenter.queryDeliverFee();
        }
    }

    @Override
    public void setPresenter(CoffeeOrderContract.Presenter presenter) {
        // Rejects a null presenter through `checkNotNull`.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscription(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    @Override
    public void onError(String errorMessage) {
        // The error text is written into the date field, so `getDeliverDate` returns it until a
        // time is shown again. Retry reruns the whole load through `start()`.
        tvDeliverDate.setText(errorMessage);
        Snackbar.make(placeOrderLayout, errorMessage, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.re_try, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.start();
                    }
                }).show();
    }

    @Override
    public void resetOrderView() {
        placeOrderLayout.setEnabled(false);
        tvDeliverFee.setText("");
        tvDeliverDistance.setText("");
        placeOrderLayout.setNeedPay(0);
    }

    @Override
    public void showErrorDialog(int errorType, String errorMessage) {
        // Type 1 opens a dialog whose button triggers the address row's click, which navigates
        // only when an address exists; any other type offers a retry of the fee query.
        if (1 == errorType) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warm_tips)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mReceiveAddressLayout.performClick();
                        }
                    }).show();
        } else {
            Snackbar.make(placeOrderLayout, errorMessage, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.re_try, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.queryDeliverFee();
                        }
                    }).show();
        }
    }

    @Override
    public void showDeliverTime(JsonArray data) {
        // Defaults to the first day and its first time slot; a day with no slots uses the fixed
        // fallback label. The array must contain at least one day.
        JsonObject first = data.get(0).getAsJsonObject();
        JsonArray times = first.get("deliverTime").getAsJsonArray();
        String deliverTime = times.size() > 0 ? times.get(0).getAsString() : "尽快送";
        String deliverDate = first.get("deliverDate").getAsString() + " " + deliverTime;
        tvDeliverDate.setText(deliverDate);

        // Without an address the fee waits until `showReceiveAddress` runs after an address is
        // picked.
        if (CoffeeActivity.selectedAddress != null) {
            // an address is already chosen, so the delivery fee can be queried
            presenter.queryDeliverFee();
        }
    }

    @Override
    public void showDeliverFee(float fee, float distance) {
        // Ordering is enabled only once a fee is known.
        placeOrderLayout.setEnabled(true);
        tvDeliverFee.setText(FormatUtils.formatYuan(fee));
        // Converts kilometres to metres, rounded half up; for example 1.2345 km becomes 1234.5 +
        // 0.5, truncated to 1235.
        int distanceMeter = (int) (distance * 1000 + 0.5);
        tvDeliverDistance.setText(String.format("(%1$s)", FormatUtils.formatDistance(distanceMeter)));
        // The amount sent for the promotion lookup is goods plus fee, without the tip; for example
        // 42 + 6 = 48.
        presenter.getParams().amount = (float) MathUtils.round(totalPrice + fee, 2);
        presenter.loadPromotions();
    }

    @Override
    public String getDeliverDate() {
        // Returns the shown "date time" text, which `showDeliverTime` or the picker builds.
        return tvDeliverDate.getText().toString();
    }

    @Override
    public String getRemark() {
        return tvRemark.getText().toString();
    }

    @Override
    public float getTipsFee() {
        return tipsFee;
    }

    @Override
    public void resetPromotion() {
        mPromotionLayout.reset();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        reduceAmount = 0;
        placeOrderLayout.setNeedPay((float) MathUtils.round(presenter.getDeliverFee() + totalPrice + tipsFee, 2));
        placeOrderLayout.setReduce(0);
    }

    @Override
    public void showPromotionError(String message) {
        mPromotionLayout.showError(message);
    }

    @Override
    public void showPromotions(Promotions promotionList) {
        // The layout receives the list even when it is null, and the cases below run only for a
        // non-null list. Case 1 applies the first coupon, case 2 the first activity, and case 3
        // both. Any other type leaves the amounts as they were.
        mPromotionLayout.setPromotions(promotionList);
        if (promotionList != null) {
            switch (CouponTypes.getCouponType(promotionList.target)) {
                case 1:
                    Promotions.Value coupon = promotionList.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupon.deductionPrice));
                    // The server's `payPrice` excludes the tip because the amount sent had none,
                    // so the tip is added back here.
                    placeOrderLayout.setNeedPay(promotionList.payPrice + tipsFee);
                    placeOrderLayout.setReduce(coupon.deductionPrice);
                    reduceAmount = coupon.deductionPrice;
                    presenter.getParams().couponId = coupon.id;
                    break;
                case 2:
                    Promotions.Value activity = promotionList.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activity.deductionPrice));
                    placeOrderLayout.setNeedPay(promotionList.payPrice + tipsFee);
                    placeOrderLayout.setReduce(activity.deductionPrice);
                    reduceAmount = activity.deductionPrice;
                    presenter.getParams().activityId = activity.id;
                    break;
                case 3:
                    Promotions.Value couponValue = promotionList.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(couponValue.deductionPrice));
                    Promotions.Value activityValue = promotionList.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activityValue.deductionPrice));
                    placeOrderLayout.setNeedPay(promotionList.payPrice + tipsFee);
                    // The combined reduction is rounded; for example a coupon of 5 and an activity
                    // of 3.5 give 8.5.
                    float deduction = (float) MathUtils.round(couponValue.deductionPrice + activityValue.deductionPrice, 2);
                    placeOrderLayout.setReduce(deduction);
                    reduceAmount = deduction;
                    presenter.getParams().couponId = couponValue.id;
                    presenter.getParams().activityId = activityValue.id;
                    break;
            }
        }
    }

    @Override
    public void onPlacingOrder() {
        // Disables the button so a second order cannot start while this one is in flight.
        showProgress();
        placeOrderLayout.setEnabled(false);
    }

    @Override
    public void onOrderSuccess(OrderResult order) {
        hideProgress();
        DeviceIdStore.record("linqu");
        CoffeeActivity.cartItems.clear();
        EventBus.getDefault().postSticky(order);
        Router.onOrderPlaced();
        finish();
    }

    @Override
    public void showOrderError(String message) {
        hideProgress();
        placeOrderLayout.setEnabled(true);
        showSnackbar(placeOrderLayout, message, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });
    }

    @Override
    public void onNotLoggedIn(String message) {
        hideProgress();
        UiHelper.showToast(message);
        placeOrderLayout.setEnabled(true);
        Router.login();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PayCouponActivity.REQUEST_CODE_COUPON) {
                String couponId = data.getStringExtra("coupon_id");
                // An empty or missing coupon id is stored as "-1", while a tap on the promotion
                // row stores null instead; the reload then reprices.
                if (TextUtils.isEmpty(couponId)) {
                    presenter.getParams().couponId = "-1";
                } else {
                    presenter.getParams().couponId = couponId;
                }
                presenter.loadPromotions();
            } else if (requestCode == 4) {
                Address address = (Address) data.getParcelableExtra("receive_address");
                // A missing address keeps the current one.
                if (address != null) {
                    CoffeeActivity.selectedAddress = address;
                    showReceiveAddress(address);
                }
            } else if (requestCode == 3) {
                String remark = data.getStringExtra("new_remark");
                tvRemark.setText(remark);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated fast taps are dropped. The coupon row loads promotions if none are loaded yet,
        // and otherwise opens the coupon screen with the current order parameters.
        if (!DisplayUtils.isFastDoubleClick()) {
            if (view.getId() == R.id.layout_coupon) {
                if (presenter.getPromotions() == null) {
                    presenter.loadPromotions();
                } else {
                    UiHelper.startCouponPayActivity(this, presenter.getParams());
                }
            } else if (view.getId() == R.id.layout_promotion) {
                // Clears the coupon choice before reloading so the lookup is not tied to a chosen
                // coupon.
                presenter.getParams().couponId = null;
                presenter.loadPromotions();
            }
        }
    }

    @OnClick({R2.id.layout_remark, R2.id.view_coffee_help, R2.id.layout_delivery_date})
    void onClickListener(View view) {
        int id = view.getId();
        if (id == R.id.layout_remark) {
            Router.openRemarkEdit(this, tvRemark.getText().toString());
        } else if (id == R.id.view_coffee_help) {
            new AlertDialog.Builder(this)
                    .setTitle("关于小费")
                    .setMessage("支付小费后配送员会更及时接单，得到更优质的服务。付小费，让小邻哥飞起来吧！")
                    .setNegativeButton(R.string.i_know, null)
                    .show();
        } else if (id == R.id.layout_delivery_date) {
            // The picker opens only after delivery times have loaded.
            JsonArray dayArray = presenter.getDeliverTimes();
            if (dayArray != null) {
                if (deliverDatePicker == null) {
                    deliverDatePicker = new OptionsPickerView<>(this, "配送日期");
                    int dateSize = dayArray.size();
                    final ArrayList<String> dateList = new ArrayList<>(dateSize);
                    final ArrayList<ArrayList<String>> timeList = new ArrayList<>(dateSize);
                    // The `TypeToken` keeps the `ArrayList<String>` generic type so Gson can turn
                    // each day's `deliverTime` array into a list.
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    for (int i = 0; i < dateSize; i++) {
                        JsonObject dayObj = dayArray.get(i).getAsJsonObject();
                        dateList.add(dayObj.get("deliverDate").getAsString());
                        timeList.add((ArrayList<String>) GsonUtils.fromJson(dayObj.get("deliverTime"), type));
                    }
                    deliverDatePicker.setPicker(dateList, timeList, true);
                    deliverDatePicker.setCyclic(false);
                    deliverDatePicker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            ArrayList<String> times = timeList.get(options1);
                            // An out-of-range slot index, such as on a day with no slots, falls
                            // back to the same label that `showDeliverTime` uses.
                            String time = option2 >= 0 && option2 < times.size() ? times.get(option2) : "尽快送";
                            tvDeliverDate.setText(dateList.get(options1) + " " + time);
                            // A new date re-queries the fee, which in turn reloads promotions.
                            presenter.queryDeliverFee();
                        }
                    });
                }
                deliverDatePicker.show();
            }
        }
    }

    @OnClick(R2.id.btn_place_order)
    void placeOrder() {
        if (presenter.getDeliverTimes() == null) {
            presenter.queryDeliverFee();
            UiHelper.showToast("获取配送时间~");
        } else {
            presenter.placeOrder();
        }
    }

    /**
     * Opens this screen through the router path declared on the class.
     */
    public static void launch(Context context) {
        ARouter.getInstance().build("/coffee/order").navigation(context);
    }
}
