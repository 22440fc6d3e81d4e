/*
 * Runs the food order confirmation screen, which prices a cart and submits it through a presenter
 * while showing the result. A sticky Cart event starts the presenter; it reports an address
 * (showAddress or noAddress), each of which asks for the cart totals. doShopCarSuccess then lists
 * items and extras and, for online-paid restaurants, queries promotions, whose answer goes through
 * queryCouponStart to showPromotions or queryCouponError. Picked coupons, addresses and remarks
 * come back through onActivityResult and feed the same presenter calls. The confirm button leads
 * to placeOrderStart and then placeOrderSuccess, placeOrderError or reLogin.
 */
package com.ralrovio.android.prilalio.life.ui.food;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.food.Cart;
import com.ralrovio.android.prilalio.life.model.food.Food;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.model.food.ShopCar;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.RemarkActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.EditAddressActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.ReceiveAddressActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.ui.order.PaySuccessActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.ArrayList;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

/**
 * Serves as the view for FoodOrderContract and also as the click listener attached to the
 * promotions row in the coupon branch of showPromotions.
 */
public class FoodOrderActivity extends SwipeBackActivity implements FoodOrderContract.View, View.OnClickListener {

    /**
     * Assigned only through setPresenter, never from the constructor call in afterViews, so every
     * later call relies on that callback having run.
     */
    private FoodOrderContract.Presenter mPresenter;

    /**
     * Intent extra key under which the launching screen passes the Restaurant parcel that
     * afterViews reads.
     */
    public static final String RESTAURANT = "_restaurant_";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private Restaurant restaurant;

    @BindView(R.id.tv_promotions_tips)
    TextView tv_promotions_tips;

    @BindView(R.id.radio_check_state)
    AppCompatRadioButton radioCheckState;

    @BindView(R.id.mContentLoadingProgressBar)
    ContentLoadingProgressBar mContentLoadingProgressBar;

    @BindView(R.id.tv_promotions_title)
    TextView tv_promotions_title;

    @BindView(R.id.layout_promotions)
    View layout_promotions;

    @BindView(R.id.tv_receiver_info)
    TextView tvReceiverInfo;

    @BindView(R.id.tv_address_tag)
    TextView tvAddressTag;

    @BindView(R.id.tv_receiver_address_info)
    TextView tvReceiverAddress;

    @BindView(R.id.layout_my_coupon)
    View layoutCoupon;

    @BindView(R.id.tv_coupon)
    TextView tvCoupon;

    @BindView(R.id.layout_food_menu)
    LinearLayout foodMenu;

    @BindView(R.id.layout_extra_list)
    LinearLayout layoutExtra;

    @BindView(R.id.tv_coupon_reduce)
    TextView tvCouponReduce;

    @BindView(R.id.tv_activity_promotion_reduce)
    TextView tvPromotionReduce;

    @BindView(R.id.tv_food_send_time)
    TextView tvSendTime;

    @BindView(R.id.tv_food_invoice)
    TextView tvInvoice;

    @BindView(R.id.tv_food_remark)
    TextView tvRemark;

    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;

    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;

    @BindView(R.id.tv_food_restaurant)
    TextView tvRestaurant;

    /**
     * Non-null only after noAddress has found and inflated the add-address placeholder;
     * showAddress uses it to tell whether that placeholder is on screen.
     */
    private ViewStub mViewStub;

    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    private AlertDialog invoiceDialog, sendTimesDialog;

    /**
     * Stays null unless the restaurant has at least two delivery times; a null value makes the
     * send-time row show a toast instead of a picker.
     */
    private String[] timesArray = null;

    @Override
    protected int getLayoutId() {
        return R.layout.act_food_order;
    }

    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);
        Intent intent = getIntent();
        //noinspection ConstantConditions
        restaurant = intent.getParcelableExtra(RESTAURANT);
        // Builds the send-time choices from adjacent pairs of restaurant times, with a fixed first
        // entry in slot 0. For example {"11:00","11:30","12:00"} gives {first entry, "11:00 -
        // 11:30", "11:30 - 12:00"}, the same length as the input.
        String[] array = restaurant.deliverTimes;
        if (array != null && array.length > 1) {
            timesArray = new String[array.length];
            timesArray[0] = "尽快送达";
            int len = array.length;
            for (int i = 0; i < len; i++) {
                // The last time has no successor, so the loop fills slots 1 to len-1 and leaves
                // none empty.
                if (i < len - 1) {
                    timesArray[i + 1] = array[i] + " - " + array[i + 1];
                }
            }
        }
        new FoodOrderPresenter(this);
        TextView paymentWay = ButterKnife.findById(this, R.id.tv_payment_way);
        TextView paymentWayTips = ButterKnife.findById(this, R.id.tv_payment_way_tips);
        // isOnlinePaid 1 means online payment; any other value is treated as cash on delivery,
        // which hides the coupon and promotion rows because promotions are only queried for online
        // payment.
        if (restaurant.isOnlinePaid == 1) {
            paymentWay.setText("在线支付");
            paymentWayTips.setText("(商家只支持在线支付)");
        } else {
            paymentWay.setText("货到付款");
            paymentWayTips.setText("(商家只支持货到付款)");
            findViewById(R.id.layout_my_coupon).setVisibility(View.GONE);
            findViewById(R.id.rl_promotions).setVisibility(View.GONE);
        }
        tvRestaurant.setText(restaurant.name);
        // The coupon row stays disabled until a promotion query ends in showPromotions or
        // queryCouponError.
        layoutCoupon.setEnabled(false);
    }

    @Override
    public void setPresenter(@NonNull FoodOrderContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void showAddress(Address address) {
        // A non-null stub means the add-address placeholder was inflated earlier, so its title is
        // hidden once a real address arrives.
        if (mViewStub != null) {
            TextView tvAddTitle = (TextView) findViewById(R.id.tv_add_title);
            tvAddTitle.setVisibility(View.INVISIBLE);
        }
        // gender 1 selects one salutation and every other value selects the other; a null province
        // or county is shown as an empty string.
        tvReceiverInfo.setText(getString(R.string.receiver_info, address.getName(), address.gender == 1 ? "女士" : "先生", address.phone));
        // An empty tag leaves the tag view's visibility as it was.
        if (!TextUtils.isEmpty(address.tag)) {
            tvAddressTag.setVisibility(View.VISIBLE);
            tvAddressTag.setText(address.tag);
        }
        tvReceiverAddress.setText(getString(R.string.receiver_address_info, address.province == null ? "" : address.province, address.city, address.county == null ? "" : address.county, address.address, address.detail));
        // Each address shown, including one chosen in onActivityResult, triggers a fresh cart
        // request, so totals and promotions are recomputed for it.
        mPresenter.doShopCar();
    }

    @Override
    public void noAddress() {
        //显示添加地址
        if (mViewStub == null) {
            mViewStub = (ViewStub) findViewById(R.id.mViewStub);
            if (mViewStub != null) {
                mViewStub.inflate();
            }
        }
        mPresenter.doShopCar();
    }

    @Override
    public void doShopCarFail(String message) {
        UIHelper.showToast(message);
        // Without a priced cart the screen cannot continue, so it closes after the message.
        finish();
    }

    @Override
    public void doShopCarSuccess() {
        // Invoice is offered only when the restaurant allows it and the cart price reaches
        // invoiceMinAmount. With a minimum of 50 and a price of 42 the row is disabled and shows
        // the minimum; with a price of 60 a click opens the invoice dialog.
        if (restaurant.isInvoice == 1) {
            if (restaurant.invoiceMinAmount > mPresenter.getShopCar().price) {
                tvInvoice.setText(String.format("未满%1$s元", restaurant.invoiceMinAmount));
                findViewById(R.id.layout_food_invoice).setEnabled(false);
                findViewById(R.id.label_food_invoice).setEnabled(false);
            } else {
                tvInvoice.setText("不需要发票");
                findViewById(R.id.layout_food_invoice).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addInvoice();
                    }
                });
            }
        } else {
            tvInvoice.setText("商家不支持开发票");
            findViewById(R.id.layout_food_invoice).setEnabled(false);
            findViewById(R.id.label_food_invoice).setEnabled(false);
        }
        // Clearing first keeps repeated calls, one per address change, from stacking duplicate
        // rows.
        foodMenu.removeAllViewsInLayout();
        LayoutInflater mInflater = getLayoutInflater();
        for (ShopCar.ShopFood food : mPresenter.getShopCar().group) {
            View itemView = mInflater.inflate(R.layout.view_item_group, foodMenu, false);
            TextView name = (TextView) itemView.findViewById(R.id.item_tv_left);
            name.setText(food.name);
            TextView quantityAndPrice = (TextView) itemView.findViewById(R.id.item_tv_middle);
            quantityAndPrice.setText("x" + food.quantity);
            TextView allPrice = (TextView) itemView.findViewById(R.id.item_tv_right);
            // Line total is quantity times unit price rounded to two places, e.g. 3 × 12.5 gives
            // 37.5.
            allPrice.setText(StringUtils.formatPrice(Arith.round(food.quantity * food.price, 2)));
            foodMenu.addView(itemView);
        }
        if (ListUtils.isEmpty(mPresenter.getShopCar().extra)) {
            // With no extras the whole extras section is hidden and the list layout is left as it
            // was.
            findViewById(R.id.layout_extra).setVisibility(View.GONE);
        } else {
            layoutExtra.removeAllViewsInLayout();
            for (ShopCar.Extra extra : mPresenter.getShopCar().extra) {
                View itemView = mInflater.inflate(R.layout.view_item_extra, layoutExtra, false);
                TextView name = (TextView) itemView.findViewById(R.id.tv_extra_left);
                name.setText(extra.name);
                if (TextUtils.isEmpty(extra.description)) {
                    itemView.findViewById(R.id.tv_extra_bottom).setVisibility(View.GONE);
                } else {
                    TextView bottom = (TextView) itemView.findViewById(R.id.tv_extra_bottom);
                    bottom.setText(extra.description);
                }
                TextView right = (TextView) itemView.findViewById(R.id.tv_extra_right);
                String price;
                float allPrice = (float) Arith.round(extra.quantity * extra.price, 2);
                // Positive totals show as a plain price; zero or negative totals get a leading
                // minus with the absolute value, so a -3 reduction shows as "-" plus the formatted
                // 3.
                if (allPrice > 0) {
                    price = StringUtils.formatPrice(allPrice);
                } else {
                    price = "-" + StringUtils.formatPrice(Math.abs(allPrice));
                }
                right.setText(price);
                layoutExtra.addView(itemView);
            }
        }
        String price = StringUtils.formatPrice(mPresenter.getShopCar().price);
        tvNeedPay.setText(price);
        // The order button is enabled here, once the cart has been priced.
        btnPlaceOrder.setEnabled(true);
        if (restaurant.isOnlinePaid == 1) {
            // Promotions are only requested for online payment, so cash-on-delivery orders end
            // here.
            mPresenter.queryPromotions();
        }
    }

    @Override
    public void queryCouponStart() {
        // Resets the display to the undiscounted cart price while a query runs, so stale
        // reductions from an earlier result never show beside a new total.
        mContentLoadingProgressBar.show();
        layoutCoupon.setEnabled(false);
        tvCoupon.setText("");
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        String payPrice = StringUtils.formatPrice(mPresenter.getShopCar().price);
        tvNeedPay.setText(payPrice);
        if (radioCheckState.getVisibility() != View.INVISIBLE) {
            radioCheckState.setVisibility(View.INVISIBLE);
        }
        if (tv_promotions_tips.getVisibility() == View.VISIBLE) {
            tv_promotions_tips.setVisibility(View.GONE);
        }
    }

    @Override
    public void queryCouponError(String message) {
        mContentLoadingProgressBar.hide();
        tvCoupon.setText(message);
        // Re-enabling the row lets a tap retry, since onClickListener queries again while the
        // presenter holds no promotions.
        layoutCoupon.setEnabled(true);
    }

    @Override
    public void showPromotions(Promotions promotions) {
        mContentLoadingProgressBar.hide();
        layoutCoupon.setEnabled(true);
        // A null result means nothing applies; the coupon row then shows the no-coupon text in
        // gray.
        if (promotions == null) {
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        } else {
            // When an activity object is present its title is shown and focused, and the
            // promotions row is made visible if hidden. Later branches check that visibility to
            // decide whether to show tips.
            if (promotions.activity != null && !promotions.activity.isJsonNull()) {
                if (layout_promotions.getVisibility() != View.VISIBLE) {
                    layout_promotions.setVisibility(View.VISIBLE);
                }
                tv_promotions_title.setText(promotions.activity.get("title").getAsString());
                tv_promotions_title.setFocusable(true);
                tv_promotions_title.requestFocus();
            }
            // target picks how the discounts combine: none usable, platform activity only, coupon
            // only, or both ("mixed").
            if ("unavailable".equals(promotions.target)) {
                if (promotions.couponNum > 0) {
                    tvCoupon.setText(getString(R.string.coupon_num, promotions.couponNum));
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_red));
                } else {
                    tvCoupon.setText(R.string.no_coupon_use);
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                }
                if (layout_promotions.getVisibility() == View.VISIBLE) {
                    tv_promotions_tips.setText(R.string.not_enough);
                    tv_promotions_tips.setVisibility(View.VISIBLE);
                }
            } else if ("platform".equals(promotions.target)) {
                // In the platform branch, mutex 0 still lets coupons be counted and offered; any
                // other value shows that coupons cannot be used with this activity.
                if (promotions.activity.get("mutex").getAsInt() == 0) {
                    if (promotions.couponNum > 0) {
                        tvCoupon.setText(getString(R.string.coupon_num, promotions.couponNum));
                        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_red));
                    } else {
                        tvCoupon.setText(R.string.no_coupon_use);
                        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                    }
                } else {
                    tvCoupon.setText(R.string.not_use_coupon);
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                }
                float platformPrice = promotions.activity.get("deductionPrice").getAsFloat();
                tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformPrice));
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));
                // The chosen activity id is stored in the presenter's promotion params so that
                // placing the order uses it.
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
            } else if ("coupon".equals(promotions.target)) {
                // The coupon reduction text reuses the formatted coupon amount with a leading
                // minus.
                float price = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(price));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-" + tvCoupon.getText());
                if (layout_promotions.getVisibility() == View.VISIBLE) {
                    // Here coupon mutex 0 only adds a not-enough tip. Any other value shows an
                    // unchecked radio and makes the promotions row clickable, routing to onClick,
                    // which drops the coupon and queries again.
                    if (promotions.coupon.get("mutex").getAsInt() == 0) {
                        tv_promotions_tips.setText(R.string.not_enough);
                        tv_promotions_tips.setVisibility(View.VISIBLE);
                    } else {
                        tv_promotions_tips.setText(R.string.not_use_promotions);
                        tv_promotions_tips.setVisibility(View.VISIBLE);
                        radioCheckState.setVisibility(View.VISIBLE);
                        radioCheckState.setChecked(false);
                        layout_promotions.setOnClickListener(this);
                    }
                }
                tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            } else if ("mixed".equals(promotions.target)) {
                float platformPrice = promotions.activity.get("deductionPrice").getAsFloat();
                tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformPrice));
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
                float price = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(price));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-" + tvCoupon.getText());
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            }
        }
    }

    /**
     * Reached only from the promotions row set up in the coupon branch; clearing couponId before
     * querying lets the next result come back without that coupon.
     */
    @Override
    public void onClick(View v) {
        mPresenter.getPromotionParams().couponId = null;
        mPresenter.queryPromotions();
    }

    @Override
    public void reLogin(String message) {
        UIHelper.showToast(message);
        // Re-enabled so the order can be resubmitted after login; onLoginEvent then tells the
        // presenter the login succeeded.
        btnPlaceOrder.setEnabled(true);
        start(LoginActivity.class);
    }

    @Override
    public String getDeliverTime() {
        // Only text longer than 7 characters counts as a chosen time; "11:00 - 11:30" (13
        // characters) is returned, while the 4-character first entry gives an empty string.
        String time = tvSendTime.getText().toString();
        return time.length() > 7 ? time : "";
    }

    @Override
    public Restaurant getRestaurant() {
        return restaurant;
    }

    @Override
    public String getRemark() {
        return tvRemark.getText().toString();
    }

    /**
     * The dialog and its edit text are created once, so the presenter's invoice title prefills the
     * field only on the first show; later shows keep whatever the field holds.
     */
    private void addInvoice() {
        if (invoiceDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_nick_name, null);
            final MaterialEditText editText = (MaterialEditText) view.findViewById(R.id.et_nick);
            editText.setHint("个人或公司全称");
            editText.setText(mPresenter.getInvoice());
            editText.setSelection(editText.length());
            invoiceDialog = new AlertDialog.Builder(this).setTitle("发票抬头").setView(view).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.setInvoice(editText.getText().toString());
                    tvInvoice.setText(mPresenter.getInvoice());
                }
            }).setNegativeButton("不需要发票", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing no invoice clears the presenter's title to null and restores the
                    // default label.
                    mPresenter.setInvoice(null);
                    tvInvoice.setText("不需要发票");
                }
            }).create();
        }
        invoiceDialog.show();
    }

    @Override
    public void placeOrderStart() {
        showProgressDialog();
        btnPlaceOrder.setEnabled(false);
    }

    @Override
    public void placeOrderSuccess(OrderResult result) {
        //成功后清空缓存的购物车
        ArrayList<Food> foodArrayList = RestaurantActivity.restaurantMap.remove(String.valueOf(restaurant.id));
        if (foodArrayList != null) {
            foodArrayList.clear();
        }
        // Local broadcast carrying the restaurant id, sent before leaving this screen.
        Intent intent = new Intent("com.action.prilalio_FOOD");
        intent.putExtra("restaurant_id", restaurant.id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        dismissProgressDialog();
        PreferenceUtil.setOrderSupplier("ele");
        if (restaurant.isOnlinePaid == 1) {
            start(MainActivity.class);
            // The result is posted sticky before PayOrderActivity starts, so that screen can
            // receive it when it subscribes later.
            EventBus.getDefault().postSticky(result);
            // 在线支付 跳转到 付款界面
            start(PayOrderActivity.class);
        } else {
            // 跳转到支付结果显示页面
            Bundle accounts = new Bundle(1);
            accounts.putString("order_info_url", result.url);
            start(MainActivity.class);
            start(PaySuccessActivity.class, accounts);
        }
        // Closes this screen in both branches after the next screens are started.
        finish();
    }

    @Override
    public void placeOrderError(int code, String message) {
        dismissProgressDialog();
        btnPlaceOrder.setEnabled(true);
        // Code 10003 gets a blocking alert with no retry; any other error gets a snackbar whose
        // action calls placeOrder again.
        if (10003 == code) {
            UIHelper.alert(this, message);
        } else {
            showSnackbar(toolbar, message, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.placeOrder();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 8 for address screens, 7 for the remark screen, both started in
        // onClickListener; 33 delivers a coupon_id extra.
        switch (requestCode) {
            case 33:
                if (resultCode == RESULT_OK) {
                    String couponId = data.getStringExtra("coupon_id");
                    // An empty coupon id is stored as "-1" rather than null, which is what onClick
                    // stores, before the promotions are queried again.
                    if (TextUtils.isEmpty(couponId)) {
                        mPresenter.getPromotionParams().couponId = "-1";
                    } else {
                        mPresenter.getPromotionParams().couponId = couponId;
                    }
                    mPresenter.queryPromotions();
                }
                break;
            case 8:
                if (resultCode == RESULT_OK) {
                    Address address = data.getParcelableExtra("receive_address");
                    if (address != null) {
                        // The address goes to the presenter before showAddress, since showAddress
                        // re-requests the cart for it.
                        mPresenter.setReceiveAddress(address);
                        showAddress(address);
                    }
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    tvRemark.setText(data.getStringExtra("new_remark"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration starts at the first onStart and lasts until onDestroy, so Cart and login
        // events posted while another screen covers this one are still delivered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.btn_confirm_order, R.id.layout_receive_address, R.id.layout_my_coupon, R.id.layout_food_remark, R.id.layout_food_send_time})
    void onClickListener(View v) {
        // Clicks that come too quickly after the previous one are dropped, which keeps double taps
        // from placing an order twice.
        if (!ViewUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.layout_receive_address:
                    // Without a saved address the edit screen opens; otherwise the list screen
                    // opens with the current address preselected. Both return through request code
                    // 8.
                    if (mPresenter.getReceiveAddress() == null) {
                        startForResult(EditAddressActivity.class, 8);
                    } else {
                        Bundle bundle = new Bundle(1);
                        bundle.putParcelable("receive_address_", mPresenter.getReceiveAddress());
                        startForResult(ReceiveAddressActivity.class, 8, bundle);
                    }
                    break;
                case R.id.layout_my_coupon:
                    // If no promotion result is held yet, tapping retries the query instead of
                    // opening the coupon picker.
                    if (mPresenter.getPromotions() == null) {
                        mPresenter.queryPromotions();
                    } else {
                        UIHelper.openCoupon(FoodOrderActivity.this, mPresenter.getPromotionParams());
                    }
                    break;
                case R.id.btn_confirm_order:
                    // An address is required before an order can be placed.
                    if (mPresenter.getReceiveAddress() == null) {
                        UIHelper.showToast("请添加收货地址");
                        return;
                    }
                    // Online payment submits at once; cash on delivery asks for confirmation
                    // first.
                    if (restaurant.isOnlinePaid == 1) {
                        mPresenter.placeOrder();
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.warm_tips)
                                .setMessage("该商家仅支持货到付款，要下单吗？")
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mPresenter.placeOrder();
                                    }
                                })
                                .setNegativeButton(R.string.no, null).show();
                    }
                    break;
                case R.id.layout_food_remark:
                    // An existing remark is passed along so the remark screen can edit it; the
                    // result returns under request code 7.
                    if (tvRemark.length() > 0) {
                        Bundle bundle = new Bundle(1);
                        bundle.putString("_remark", tvRemark.getText().toString());
                        startForResult(RemarkActivity.class, 7, bundle);
                    } else {
                        startForResult(RemarkActivity.class, 7);
                    }
                    break;
                case R.id.layout_food_send_time:
                    if (timesArray == null) {
                        UIHelper.showToast("尽快送达哦~");
                        return;
                    }
                    if (sendTimesDialog == null) {
                        sendTimesDialog = new AlertDialog.Builder(this).setTitle("选择送达时间").setItems(timesArray, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picked row's text becomes the send time that getDeliverTime
                                // later reads.
                                tvSendTime.setText(timesArray[which]);
                            }
                        }).create();
                    }
                    sendTimesDialog.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cart entry point: the sticky cart is handed to the presenter and removed so it is not
     * delivered again, and only then does the presenter start loading.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Cart cart) {
        mPresenter.setCart(cart);
        EventBus.getDefault().removeStickyEvent(cart);
        mPresenter.start();
    }

    @Subscribe
    public void onLoginEvent(String event) {
        // Only the "login_success" string is handled; every other String event is ignored.
        if ("login_success".equals(event)) {
            mPresenter.loginSuccess();
        }
    }
}
