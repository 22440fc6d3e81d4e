/*
 * Builds the takeaway order screen around a presenter that prices the cart, loads promotions and
 * places the order, calling back into the view methods here. The restaurant comes from the intent,
 * and the cart arrives as a sticky EventBus event that hands it to the presenter and starts it.
 * Every address outcome prices the cart again through createCart, and onCartCreated asks for
 * promotions only for online-paid restaurants. Chosen coupon and activity ids are written into the
 * presenter's promotion params. When the order is placed, the presenter reads the address, remark,
 * delivery time and invoice back from the views. Success clears the restaurant's saved selection,
 * broadcasts the change and routes to payment or the success page.
 */
package com.prilalio.food;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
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
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.PlaceOrderLayout;
import prilalio.common.widget.ReceiveAddressLayout;
import prilalio.common.widget.view.PromotionLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.food.model.Cart;
import com.prilalio.food.model.ChoiceFood;
import com.prilalio.food.model.Restaurant;
import com.prilalio.food.model.ShopCar;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * 外卖订单页: the cart posted as a sticky event by the menu (or by "order again") is priced on the
 * server for the contact address, then promotions, delivery time, invoice and remark are chosen
 * and the order is placed.
 */
@Route(path = "/waimai/order")
public class FoodOrderActivity extends SwipeBackActivity implements FoodOrderContract.View2, View.OnClickListener {

    /**
     * Set through setPresenter, which rejects null; every callback below assumes it is already
     * set.
     */
    private FoodOrderContract.Presenter presenter;
    /**
     * Read from the "_restaurant" extra in setupViews, which dereferences it at once, so the
     * intent must carry it. Its deliveryTimes, isOnlinePaid, invoice and invoiceMinAmount decide
     * what the screen offers.
     */
    private Restaurant restaurant;

    private Toolbar toolbar;
    private ReceiveAddressLayout mReceiveAddressLayout;
    private LinearLayout foodMenu;
    private LinearLayout layoutExtra;
    private PromotionLayout mPromotionLayout;
    private TextView tvCouponReduce;
    private TextView tvPromotionReduce;
    private TextView tvSendTime;
    private TextView tvInvoice;
    private TextView tvRemark;
    private PlaceOrderLayout placeOrderLayout;

    /**
     * Both dialogs are built on first use and then reused, so the invoice dialog's text field
     * keeps its last typed text between openings.
     */
    private AlertDialog invoiceDialog, sendTimesDialog;
    /**
     * Stays null when the restaurant lists fewer than two delivery slots; the send-time row then
     * only shows a toast.
     */
    private String[] timesArray = null;

    @Override
    protected int getLayoutId() {
        return R.layout.act_food_order;
    }

    @Override
    protected void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        mReceiveAddressLayout = (ReceiveAddressLayout) findViewById(R.id.mReceiveAddressLayout);
        foodMenu = (LinearLayout) findViewById(R.id.layout_food_menu);
        layoutExtra = (LinearLayout) findViewById(R.id.layout_extra_list);
        mPromotionLayout = (PromotionLayout) findViewById(R.id.mPromotionLayout);
        tvCouponReduce = (TextView) findViewById(R.id.tv_coupon_reduce);
        tvPromotionReduce = (TextView) findViewById(R.id.tv_activity_promotion_reduce);
        tvSendTime = (TextView) findViewById(R.id.tv_food_send_time);
        tvInvoice = (TextView) findViewById(R.id.tv_food_invoice);
        tvRemark = (TextView) findViewById(R.id.tv_food_remark);
        placeOrderLayout = (PlaceOrderLayout) findViewById(R.id.PlaceOrderLayou);

        restaurant = getIntent().getParcelableExtra("_restaurant");
        // The delivery slots become ranges after the "as soon as possible" entry: slots
        // {"12:00","12:30","13:00"} give {"尽快送达","12:00 - 12:30","12:30 - 13:00"}.
        String[] array = restaurant.deliveryTimes;
        if (array != null && array.length > 1) {
            // Same length as the slots: n slots give n - 1 ranges plus the leading entry.
            timesArray = new String[array.length];
            timesArray[0] = "尽快送达";
            for (int i = 0; i < array.length - 1; i++) {
                timesArray[i + 1] = array[i] + " - " + array[i + 1];
            }
        }

        ((TextView) findViewById(R.id.tv_food_restaurant)).setText(restaurant.restaurantName);
        TextView paymentWay = (TextView) findViewById(R.id.tv_payment_way);
        TextView paymentWayTips = (TextView) findViewById(R.id.tv_payment_way_tips);
        // Cash-on-delivery restaurants take no coupon or promotion.
        if (restaurant.isOnlinePaid == 1) {
            paymentWay.setText("在线支付");
            paymentWayTips.setText("(商家只支持在线支付)");
        } else {
            paymentWay.setText("货到付款");
            paymentWayTips.setText("(商家只支持货到付款)");
            mPromotionLayout.setVisibility(View.GONE);
        }

        mPromotionLayout.setOnClickListener(this);
        placeOrderLayout.setOnClickListener(this);
        findViewById(R.id.layout_food_send_time).setOnClickListener(this);
        findViewById(R.id.layout_food_remark).setOnClickListener(this);

        // Must come before the register call below, because registering can deliver the sticky
        // cart at once and onEvent uses the presenter.
        new CartPresenter(this);
        // The cart arrives as a sticky event during registration and starts the presenter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setPresenter(FoodOrderContract.Presenter presenter) {
        // checkNotNull makes a null presenter fail here rather than at the first callback that
        // uses it.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Cart cart) {
        presenter.setCart(cart);
        // Removing the sticky event keeps any later registration, such as a new instance of this
        // screen, from receiving the same cart again.
        EventBus.getDefault().removeStickyEvent(cart);
        // start follows setCart so the cart is in place when the presenter begins.
        presenter.start();
    }

    @Subscribe
    public void onLoginEvent(String event) {
        if ("login_success".equals(event)) {
            presenter.initUser();
        }
    }

    @Override
    public void onError(String message) {
        // Failures reported here show only in the promotion area; the amounts already shown stay
        // as they are.
        mPromotionLayout.showLoadFailed(message);
    }

    @Override
    public void showAddress(Address address) {
        // Every address outcome prices the cart again, since the delivery fee follows the address.
        mReceiveAddressLayout.setAddress(address);
        presenter.createCart();
    }

    @Override
    public void showNoAddress() {
        // Pricing still runs with no address; the null address check in onClick is what stops the
        // order.
        mReceiveAddressLayout.showNoAddress();
        presenter.createCart();
    }

    @Override
    public Address getAddress() {
        // onClick treats a null result here as "no address" and refuses to place the order.
        return mReceiveAddressLayout.getAddress();
    }

    @Override
    public void showNullError(String message) {
        UiHelper.showToast(message);
        // Re-enables the button that showOrderProgress disabled before sending the user to log in.
        placeOrderLayout.setEnabled(true);
        Router.login();
    }

    @Override
    public void onCartCreated() {
        ShopCar shopCar = presenter.getShopCar();
        // 0: no invoice; 1: invoice at any amount; 2: invoice only from invoiceMinAmount on.
        View invoiceLayout = findViewById(R.id.layout_food_invoice);
        if (restaurant.invoice == 0) {
            tvInvoice.setText("商家不支持开发票");
            invoiceLayout.setEnabled(false);
        } else if (restaurant.invoice == 2 && restaurant.invoiceMinAmount > shopCar.price) {
            tvInvoice.setText(String.format("未满%1$s元", FormatUtils.trimFloatZeros(restaurant.invoiceMinAmount)));
            invoiceLayout.setEnabled(false);
        } else {
            tvInvoice.setText(TextUtils.isEmpty(presenter.getInvoice()) ? "不需要发票" : presenter.getInvoice());
            invoiceLayout.setEnabled(true);
            invoiceLayout.setOnClickListener(this);
        }

        // Rows are removed first because the cart is priced again on each address change.
        LayoutInflater inflater = getLayoutInflater();
        foodMenu.removeAllViews();
        if (shopCar.group != null) {
            for (ShopCar.ShopFood food : shopCar.group) {
                // Each line total is quantity times unit price, rounded to two places: 3 x 2.35
                // gives 7.05.
                View itemView = inflater.inflate(R.layout.view_item_group, foodMenu, false);
                ((TextView) itemView.findViewById(R.id.item_tv_left)).setText(food.name);
                ((TextView) itemView.findViewById(R.id.item_tv_middle)).setText("x" + food.quantity);
                ((TextView) itemView.findViewById(R.id.item_tv_right)).setText(
                        FormatUtils.formatYuanDouble(MathUtils.round(food.quantity * food.price, 2)));
                foodMenu.addView(itemView);
            }
        }
        layoutExtra.removeAllViews();
        if (!ListUtils.isEmpty(shopCar.extra)) {
            for (ShopCar.Extra extra : shopCar.extra) {
                // Example: quantity 1 at -3.5 rounds to -3.5 and shows a "-" before the formatted
                // 3.5. A total of exactly zero also takes the minus branch, since only values
                // above zero skip it.
                View itemView = inflater.inflate(R.layout.view_item_extra, layoutExtra, false);
                ((TextView) itemView.findViewById(R.id.tv_extra_left)).setText(extra.name);
                TextView bottom = (TextView) itemView.findViewById(R.id.tv_extra_bottom);
                // Rows without a description hide the second line instead of leaving it blank.
                if (TextUtils.isEmpty(extra.description)) {
                    bottom.setVisibility(View.GONE);
                } else {
                    bottom.setText(extra.description);
                }
                // A negative total (a discount) is shown as "-" and its absolute value.
                float allPrice = (float) MathUtils.round(extra.quantity * extra.price, 2);
                ((TextView) itemView.findViewById(R.id.tv_extra_right)).setText(allPrice > 0
                        ? FormatUtils.formatYuan(allPrice) : "-" + FormatUtils.formatYuan(Math.abs(allPrice)));
                layoutExtra.addView(itemView);
            }
        }

        // The display starts from the bare cart price with no reduction. showPromotions replaces
        // both values once promotions arrive, and cash-on-delivery orders keep them as they are.
        placeOrderLayout.setNeedPay(shopCar.price);
        placeOrderLayout.setReduce(0);
        placeOrderLayout.setEnabled(true);
        // Promotions are priced on the cart, so they are asked for only now.
        if (restaurant.isOnlinePaid == 1) {
            presenter.loadPromotions();
        }
    }

    @Override
    public void onCartCreateFailed(int code, String message) {
        UiHelper.showToast(message);
        // Without a priced cart there is nothing to order, so the screen closes after the toast.
        finish();
    }

    @Override
    public void showPromotionsLoading() {
        mPromotionLayout.showLoading();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        // Resetting to the cart price keeps a discount from an earlier load from showing while the
        // new promotions load.
        placeOrderLayout.setNeedPay(presenter.getShopCar().price);
        placeOrderLayout.setReduce(0);
    }

    @Override
    public void showPromotions(Promotions data) {
        mPromotionLayout.setPromotions(data);
        // A null result only updates the layout; the zeroed amounts from showPromotionsLoading
        // stay in effect. Type codes other than 1 to 3 change nothing.
        if (data != null) {
            // 1 coupon, 2 activity, 3 both; the chosen ids go with the order.
            switch (CouponTypes.getCouponType(data.target)) {
                case 1:
                    // Only the first coupon or activity is applied, and the total shown is the
                    // server's payPrice rather than the cart price minus the reduction.
                    Promotions.Value coupon = data.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupon.deductionPrice));
                    placeOrderLayout.setNeedPay(data.payPrice);
                    placeOrderLayout.setReduce(coupon.deductionPrice);
                    presenter.getPromotionParams().couponId = coupon.id;
                    break;
                case 2:
                    Promotions.Value activity = data.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activity.deductionPrice));
                    placeOrderLayout.setNeedPay(data.payPrice);
                    placeOrderLayout.setReduce(activity.deductionPrice);
                    presenter.getPromotionParams().activityId = activity.id;
                    break;
                // Example: a coupon of 5 and an activity of 3.2 show a combined reduction of 8.2.
                // Rounding removes float error from the sum.
                case 3:
                    Promotions.Value coupon2 = data.coupons.get(0);
                    Promotions.Value activity2 = data.activities.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupon2.deductionPrice));
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activity2.deductionPrice));
                    placeOrderLayout.setNeedPay(data.payPrice);
                    placeOrderLayout.setReduce((float) MathUtils.round(coupon2.deductionPrice + activity2.deductionPrice, 2));
                    presenter.getPromotionParams().couponId = coupon2.id;
                    presenter.getPromotionParams().activityId = activity2.id;
                    break;
            }
        }
    }

    @Override
    public void showOrderProgress() {
        showProgressMessage("正在下单...");
        // Disabled so a second tap cannot place a duplicate order; onOrderFailed and showNullError
        // enable it again.
        placeOrderLayout.setEnabled(false);
    }

    @Override
    public Restaurant getRestaurant() {
        return restaurant;
    }

    @Override
    public String getRemark() {
        return tvRemark.getText().toString();
    }

    @Override
    public String getDeliveryTime() {
        // The label is sent exactly as displayed, so with no slot picked it is whatever text the
        // row started with.
        return tvSendTime.getText().toString();
    }

    @Override
    public void onOrderSuccess(OrderResult result) {
        // The restaurant's saved cart is emptied and the lists are told so.
        ArrayList<ChoiceFood> choiceFoods = RestaurantActivity.choiceFoods.remove(String.valueOf(restaurant.restaurantId));
        if (choiceFoods != null) {
            choiceFoods.clear();
        }
        Intent intent = new Intent("com.action.prilalio_FOOD");
        intent.putExtra("restaurant_id", restaurant.restaurantId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        dismissProgressDialog();
        DeviceIdStore.saveChannel("ele");
        if (restaurant.isOnlinePaid == 1) {
            // 在线支付: the pay screen takes the order from the sticky event.
            EventBus.getDefault().postSticky(result);
            Router.onOrderPlaced();
        } else {
            // Cash on delivery needs no online payment, so the screen goes straight to the success
            // page with the result's url.
            Router.openPaySuccess(result.url);
        }
        finish();
    }

    @Override
    public void onOrderFailed(int code, String message) {
        dismissProgressDialog();
        placeOrderLayout.setEnabled(true);
        // 10003 only informs; other failures offer to place the order again.
        if (10003 == code) {
            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.confirm, null).show();
        } else {
            // The snackbar action places the order again with the presenter's current state.
            showSnackbar(toolbar, message, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.placeOrder();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too close together are dropped, which keeps double taps from placing
        // orders or opening dialogs twice.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_place_order) {
            if (getAddress() == null) {
                UiHelper.showToast("请添加收货地址");
            } else if (restaurant.isOnlinePaid == 1) {
                presenter.placeOrder();
            } else {
                // Cash-on-delivery orders ask for confirmation first; cancelling does nothing.
                new AlertDialog.Builder(this)
                        .setMessage("该商家仅支持货到付款，要下单吗？")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                presenter.placeOrder();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
            }
        } else if (id == R.id.layout_coupon) {
            // If no promotions are held yet, for example after a failed load, the tap loads them
            // instead of opening the coupon page.
            if (presenter.getPromotions() == null) {
                presenter.loadPromotions();
            } else {
                UiHelper.startCouponPayActivity(this, presenter.getPromotionParams());
            }
        } else if (id == R.id.layout_promotion) {
            // Giving up the coupon lets the activity apply.
            presenter.getPromotionParams().couponId = null;
            presenter.loadPromotions();
        } else if (id == R.id.layout_food_remark) {
            Router.openRemarkEdit(this, tvRemark.getText().toString());
        } else if (id == R.id.layout_food_send_time) {
            if (timesArray == null) {
                UiHelper.showToast("尽快送达哦~");
                return;
            }
            // Built once; timesArray never changes after setupViews, so the cached dialog always
            // lists the current ranges.
            if (sendTimesDialog == null) {
                sendTimesDialog = new AlertDialog.Builder(this).setTitle("选择送达时间").setItems(timesArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked label itself becomes the value that getDeliveryTime sends
                        // with the order.
                        tvSendTime.setText(timesArray[which]);
                    }
                }).create();
            }
            sendTimesDialog.show();
        } else if (id == R.id.layout_food_invoice) {
            addInvoice();
        }
    }

    /**
     * Opens the invoice-title dialog. Confirm stores the typed title in the presenter and shows
     * it, while the negative button sets the title to null and shows the no-invoice text.
     */
    private void addInvoice() {
        if (invoiceDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_nick_name, null);
            final MaterialEditText editText = (MaterialEditText) view.findViewById(R.id.et_nick);
            editText.setHint("个人或公司全称");
            editText.setText(presenter.getInvoice());
            // Puts the cursor after any title already entered.
            editText.setSelection(editText.length());
            invoiceDialog = new AlertDialog.Builder(this).setTitle("发票抬头").setView(view).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.setInvoice(editText.getText().toString());
                    tvInvoice.setText(presenter.getInvoice());
                }
            }).setNegativeButton("不需要发票", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.setInvoice(null);
                    tvInvoice.setText("不需要发票");
                }
            }).create();
        }
        invoiceDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave every field unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PayCouponActivity.REQUEST_CODE_COUPON) {
                // An empty coupon id means "no coupon", sent as "-1".
                String couponId = data.getStringExtra("coupon_id");
                presenter.getPromotionParams().couponId = TextUtils.isEmpty(couponId) ? "-1" : couponId;
                // A new coupon choice takes effect only through a fresh promotions load, which
                // calls back into showPromotions.
                presenter.loadPromotions();
            } else if (requestCode == 4) {
                Address address = data.getParcelableExtra("receive_address");
                if (address != null) {
                    showAddress(address);
                }
            } else if (requestCode == 3) {
                tvRemark.setText(data.getStringExtra("new_remark"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in setupViews, so a destroyed screen receives no more cart or
        // login events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
