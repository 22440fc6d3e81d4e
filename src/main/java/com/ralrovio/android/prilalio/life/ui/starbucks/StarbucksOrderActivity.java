/*
 * Shows the order confirmation screen for the coffee items the user checked and drives a chain of
 * presenter queries before an order can be placed. afterViews copies the checked entries of the
 * shared StarBucksActivity.selectCoffee list into orderItems, sums their prices and starts the
 * presenter. The presenter's callbacks run in sequence: showDeliverTime triggers queryDeliverFee,
 * showDeliverFee stores the order amount and triggers queryPromotions, and showPromotions sets the
 * discount and the amount due. The tip bar, address, remark, coupon and time pickers feed back
 * into that chain. The static StarBucksActivity.receiveAddress is read and written here, and a
 * successful order removes the ordered items from selectCoffee.
 */
package com.ralrovio.android.prilalio.life.ui.starbucks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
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

import com.appyvet.rangebar.RangeBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.starbucks.CoffeeCar;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.RemarkActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.EditAddressActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.pickerview.PickerViewDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.calbenor.widget.ContentLoadingProgressBar;
import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

/**
 * Starbucks order activity.
 */
public class StarbucksOrderActivity extends SwipeBackActivity implements StarbucksOrderContract.View, View.OnClickListener {

    /**
     * ButterKnife injects these views by id; afterViews and the presenter callbacks read and write
     * them directly.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.mContentLoadingProgressBar) ContentLoadingProgressBar mContentLoadingProgressBar;
    @BindView(R.id.mRangeBar) RangeBar mRangeBar;
    @BindView(R.id.tv_shop_name) TextView tvShopName;
    @BindView(R.id.tv_total_price) TextView tvTotalPrice;
    @BindView(R.id.tv_need_pay) TextView tvNeedPay;
    @BindView(R.id.tv_remark) TextView tvRemark;
    @BindView(R.id.tv_deliver_date) TextView tvDeliverDate;
    @BindView(R.id.layout_delivery_date) View layout_delivery_date;
    @BindView(R.id.tv_deliver_fee) TextView tvDeliverFee;
    @BindView(R.id.tv_deliver_distance) TextView tvDeliverDistance;
    @BindView(R.id.tv_promotions_title) TextView tv_promotions_title;
    @BindView(R.id.tv_promotions_tips) TextView tv_promotions_tips;
    @BindView(R.id.tv_coupon_reduce) TextView tvCouponReduce;
    @BindView(R.id.tv_activity_promotion_reduce) TextView tvPromotionReduce;
    @BindView(R.id.btn_confirm_order) Button btnConfirmOrder;
    @BindView(R.id.tv_receiver_address_info) TextView tvReceiverAddress;
    @BindView(R.id.tv_receiver_info) TextView tvReceiverInfo;
    @BindView(R.id.tv_address_tag) TextView tvAddressTag;
    @BindView(R.id.tv_tips_fee) TextView tvTipsFee;
    @BindView(R.id.tv_coupon) TextView tvCoupon;
    @BindView(R.id.layout_promotions) View layout_promotions;
    @BindView(R.id.radio_check_state) AppCompatRadioButton radioCheckState;
    @BindView(R.id.layout_my_coupon) View layoutCoupon;

    /**
     * Built on the first selectDeliverTime call and reused, so its options stay those of the
     * deliver times present at that moment.
     */
    private PickerViewDialog<String> timePickerDialog;
    /**
     * Assigned only in setPresenter; afterViews uses it right after constructing the presenter, so
     * that constructor must have called setPresenter.
     */
    private StarbucksOrderContract.Presenter mPresenter;

    /**
     * Holds only the checked items; the presenter reads it through getOrderItems, and onDestroy
     * clears it and sets it to null.
     */
    private ArrayList<CoffeeCar> orderItems = new ArrayList<>();
    private ViewStub mViewStub;
    /**
     * Tip amount taken from the range bar's right pin value; it stays 0 until the bar is moved.
     */
    private float mTipsFee = 0;
    /**
     * totalPrice is the sum of the rounded line prices, computed once in afterViews; reduceValue
     * is the discount currently applied, reset to 0 by queryCouponStart and set by showPromotions.
     */
    private float totalPrice, reduceValue = 0;

    @Override protected int getLayoutId() {
        return R.layout.act_coffee_order;
    }

    /** {@inheritDoc} */
    @Override protected void afterViews() {
        setSupportToolbar(toolbar);
        mContentLoadingProgressBar.hide();
        // The new presenter is not kept here; it is reached only through mPresenter, which it sets
        // through setPresenter.
        new StarbucksOrderPresenter(this);
        mRangeBar.setDrawTicks(false);
        // Puts the tip pin on the first tick when the screen opens.
        mRangeBar.setSeekPinByIndex(0);
        // The amount due is recomputed locally as deliver fee + item total + tip - discount, for
        // example 5 + 30 + 2 - 3 = 34.00.
        mRangeBar.setOnRangeBarChangeListener((rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue) -> {
            mTipsFee = StringUtils.toFloat(rightPinValue);
            tvTipsFee.setText("￥" + rightPinValue);
            tvNeedPay.setText(StringUtils.formatPrice(Arith.round(mPresenter.getDeliverFee() + totalPrice + mTipsFee - reduceValue, 2)));
        });
        // Takes the shop name from the first selected item's merchant, so selectCoffee must not be
        // empty here or get(0) throws.
        tvShopName.setText(StarBucksActivity.selectCoffee.get(0).merchant.get("name").getAsString());

        int shopCount = 0;//小计商品数量
        LinearLayout layout_coffee_list = ButterKnife.findById(this, R.id.layout_coffee_list);
        LayoutInflater mInflater = LayoutInflater.from(this);
        int colorBlack = ContextCompat.getColor(this, R.color.a1_black);
        // Unchecked entries are skipped; they stay in selectCoffee and are not ordered.
        for (CoffeeCar coffeeCar : StarBucksActivity.selectCoffee) {
            if (coffeeCar.isChecked) {
                orderItems.add(coffeeCar);
                View itemView = mInflater.inflate(R.layout.item_coffe_order_list, layout_coffee_list, false);
                TextView tvName = (TextView) itemView.findViewById(R.id.tv_good_name);
                ViewUtils.setTextSpanColor(tvName, coffeeCar.title, coffeeCar.productName, colorBlack);
                TextView tvCount = (TextView) itemView.findViewById(R.id.tv_good_count);
                tvCount.setText("x" + coffeeCar.count);
                TextView tvPrice = (TextView) itemView.findViewById(R.id.tv_good_price);
                // Line price is (price + diffPrice) * count rounded to two decimals; price 28,
                // diffPrice 3 and count 2 give 62.00.
                float price = (float) Arith.round((coffeeCar.price + coffeeCar.diffPrice) * coffeeCar.count, 2);
                tvPrice.setText(StringUtils.formatPrice(price));
                layout_coffee_list.addView(itemView);
                totalPrice += price;
                shopCount += coffeeCar.count;
            }
        }
        tvTotalPrice.setText(StringUtils.formatPrice(totalPrice));
        // The item count must be stored in the promotion params before start so that later
        // promotion queries carry it.
        mPresenter.getPromotionParams().count = shopCount;
        if (StarBucksActivity.receiveAddress != null) showAddress(StarBucksActivity.receiveAddress);
        else noAddress();
        // Started last because the presenter can read orderItems and the promotion params filled
        // in above.
        mPresenter.start();
    }

    private void showAddress(Address address) {
        // A non-null mViewStub means noAddress inflated the add-address placeholder; INVISIBLE
        // hides its title but keeps the layout space.
        if (mViewStub != null) findViewById(R.id.tv_add_title).setVisibility(View.INVISIBLE);
        // The salutation is one of two strings, chosen by whether gender equals 1.
        tvReceiverInfo.setText(getString(R.string.receiver_info, address.getName(), address.gender == 1 ? "女士" : "先生",
                address.phone));
        if (!TextUtils.isEmpty(address.tag)) {
            tvAddressTag.setVisibility(View.VISIBLE);
            tvAddressTag.setText(address.tag);
        }
        // A null province or county is replaced by an empty string so the formatted address does
        // not contain the word null.
        tvReceiverAddress.setText(getString(R.string.receiver_address_info, address.province == null ? "" : address
                .province, address.city, address.county == null ? "" : address.county, address.address, address.detail));
        // On the first call from afterViews the date text is still empty, so the fee query waits
        // for showDeliverTime; later address changes requery the fee at once.
        if (tvDeliverDate.length() > 0) mPresenter.queryDeliverFee();
    }

    private void noAddress() {
        // The stub is inflated once; keeping it in mViewStub stops repeat calls from looking it up
        // again after inflation has replaced it.
        if (mViewStub == null) {
            mViewStub = (ViewStub) findViewById(R.id.mViewStub);
            if (mViewStub != null) mViewStub.inflate();
        }
    }

    @Override public void setPresenter(@NonNull StarbucksOrderContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override public void showProgress() {
        showProgressDialog();
    }

    @Override public void hideProgress() {
        dismissProgressDialog();
    }

    /**
     * Puts the error into the delivery date field, so that field is no longer empty; the retry
     * action restarts the whole presenter chain.
     */
    @Override public void onError(String error) {
        tvDeliverDate.setText(error);
        Snackbar.make(btnConfirmOrder, error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.re_try, v -> mPresenter
                .start()).show();
    }

    @Override public ArrayList<CoffeeCar> getOrderItems() {
        return orderItems;
    }

    /**
     * Confirm stays disabled and the fee, distance and amount due stay blank until showDeliverFee
     * succeeds.
     */
    @Override public void queryDeliverFeeStart() {
        btnConfirmOrder.setEnabled(false);
        tvDeliverFee.setText("");
        tvDeliverDistance.setText("");
        tvNeedPay.setText("");
    }

    @Override public void queryDeliverFeeFail(int code, String message) {
        // Code 1 opens a dialog whose button leads to the address editor; any other code offers a
        // retry of the fee query.
        if (1 == code) {
            new AlertDialog.Builder(this).setTitle(R.string.warm_tips).setMessage(message).setPositiveButton(R.string
                    .i_know, (dialog, which) -> addReceiveAddress()).show();
        } else Snackbar.make(btnConfirmOrder, message, Snackbar.LENGTH_INDEFINITE).setAction(R.string.re_try, v ->
                mPresenter.queryDeliverFee()).show();
    }

    @Override public void showDeliverTime(JsonArray deliverTimes) {
        // Shows the first day and its first time slot, or a fallback label when that day has no
        // slots; deliverTimes must hold at least one entry.
        JsonObject deliver = deliverTimes.get(0).getAsJsonObject();
        JsonArray deliverTime = deliver.get("deliverTime").getAsJsonArray();
        tvDeliverDate.setText(deliver.get("deliverDate").getAsString() + " " + (deliverTime.size() > 0 ? deliverTime
                .get(0).getAsString() : "尽快送"));

        // The fee can only be queried once an address is known, so without one the chain stops
        // here.
        if (StarBucksActivity.receiveAddress != null) mPresenter.queryDeliverFee();
    }

    @Override public void showDeliverFee(float deliverFee, float deliverDistance) {
        btnConfirmOrder.setEnabled(true);
        tvDeliverFee.setText(StringUtils.formatPrice(deliverFee));
        // Distance arrives in kilometres and is rounded to whole metres: 1.2346 km gives 1234.6 +
        // 0.5 = 1235.1, cast to 1235.
        tvDeliverDistance.setText(String.format("(%1$s)", StringUtils.formatDistance((int) (deliverDistance * 1000 + 0.5))));
        // Promotions are priced on items plus deliver fee, for example 30 + 5 = 35.00, so every
        // successful fee query is followed by a promotion query.
        mPresenter.getPromotionParams().amount = (float) Arith.round(totalPrice + deliverFee, 2);
        mPresenter.queryPromotions();
    }

    @Override public String getDeliverTime() {
        // The order's deliver time is read straight from this text, so it is whatever
        // showDeliverTime, the picker or onError last wrote.
        return tvDeliverDate.getText().toString();
    }

    @Override public String getRemark() {
        return tvRemark.getText().toString();
    }

    @Override public float getTipFee() {
        return mTipsFee;
    }

    @Override public void queryCouponStart() {
        mContentLoadingProgressBar.show();
        layoutCoupon.setEnabled(false);
        tvCoupon.setText("");
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        // The discount is cleared and the amount due shown without it until showPromotions
        // supplies the new result.
        reduceValue = 0;
        tvNeedPay.setText(StringUtils.formatPrice(Arith.round(mPresenter.getDeliverFee() + totalPrice + mTipsFee, 2)));
        if (radioCheckState.getVisibility() != View.INVISIBLE) radioCheckState.setVisibility(View.INVISIBLE);
        if (tv_promotions_tips.getVisibility() == View.VISIBLE) tv_promotions_tips.setVisibility(View.GONE);
        // The promotion row has no click handler while loading; showPromotions may set one again.
        layout_promotions.setOnClickListener(null);
    }

    @Override public void queryCouponError(String error) {
        mContentLoadingProgressBar.hide();
        tvCoupon.setText(error);
        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        // Re-enables the coupon row so the user can still open the coupon screen after a failed
        // query.
        layoutCoupon.setEnabled(true);
    }

    @Override public void showPromotions(Promotions promotions) {
        mContentLoadingProgressBar.hide();
        layoutCoupon.setEnabled(true);
        // A null result means neither coupon nor activity; reduceValue is not changed in this
        // branch.
        if (promotions == null) {
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        } else {
            // When an activity exists, its row is shown and its title is given focus.
            if (promotions.activity != null && !promotions.activity.isJsonNull()) {
                if (layout_promotions.getVisibility() != View.VISIBLE) layout_promotions.setVisibility(View.VISIBLE);
                tv_promotions_title.setText(promotions.activity.get("title").getAsString());
                tv_promotions_title.setFocusable(true);
                tv_promotions_title.requestFocus();
            }
            // With target unavailable nothing is applied and reduceValue is not changed; the row
            // only shows how many coupons exist, if any.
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
                // mutex 0 lets the coupon count still show beside the activity; any other value
                // shows the coupon as not usable.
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
                // The activity discount becomes reduceValue, while the amount due here is the
                // server's payPrice plus the tip, for example 32 + 2 = 34.00.
                reduceValue = promotions.activity.get("deductionPrice").getAsFloat();
                tvPromotionReduce.setText("-" + StringUtils.formatPrice(reduceValue));
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                tvNeedPay.setText(StringUtils.formatPrice(Arith.round(promotions.payPrice + mTipsFee, 2)));
                // Storing the activity id lets later queries and the order carry this activity.
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
            } else if ("coupon".equals(promotions.target)) {
                // With target coupon the coupon discount becomes reduceValue and is shown both in
                // the coupon row and as the coupon reduction.
                reduceValue = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(reduceValue));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-" + tvCoupon.getText());
                if (layout_promotions.getVisibility() == View.VISIBLE) {
                    // If the coupon's mutex is non-zero, the activity is offered instead: the
                    // radio is shown unchecked and tapping the row runs onClick.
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
                tvNeedPay.setText(StringUtils.formatPrice(Arith.round(promotions.payPrice + mTipsFee, 2)));
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            } else if ("mixed".equals(promotions.target)) {
                // With target mixed both the activity and the coupon apply, and their ids are
                // stored in the promotion params.
                float platformPrice = promotions.activity.get("deductionPrice").getAsFloat();
                tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformPrice));
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                tvNeedPay.setText(StringUtils.formatPrice(Arith.round(promotions.payPrice + mTipsFee, 2)));
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();

                float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(couponPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-" + tvCoupon.getText());
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();

                // The combined discount is what the tip listener subtracts, for example 5 + 3 = 8.
                reduceValue = platformPrice + couponPrice;
            }
        }
    }

    @Override public void placeOrderStart() {
        showProgressDialog();
        // Disabled so a second order cannot be sent while this one runs; the error and relogin
        // callbacks enable it again.
        btnConfirmOrder.setEnabled(false);
    }

    @Override public void placeOrderSuccess(OrderResult result) {
        dismissProgressDialog();
        // Stores the supplier string as it stands in preferences.
        PreferenceUtil.setOrderSupplier("linqu");
        // For each ordered item, the first entry in the shared selection with the same title is
        // removed; the break keeps it to one removal per item.
        for (CoffeeCar orderCoffer : orderItems) {
            Iterator<CoffeeCar> iterator = StarBucksActivity.selectCoffee.iterator();
            while (iterator.hasNext()) {
                CoffeeCar coffeeCar = iterator.next();
                if (TextUtils.equals(orderCoffer.title, coffeeCar.title)) {
                    iterator.remove();
                    break;
                }
            }
        }
        start(MainActivity.class);
        // Posted sticky so a subscriber that registers later, such as the pay screen started next,
        // still receives the order result.
        EventBus.getDefault().postSticky(result);
        start(PayOrderActivity.class);
        finish();
    }

    @Override public void placeOrderError(String error) {
        dismissProgressDialog();
        btnConfirmOrder.setEnabled(true);
        // The retry runs placeOrder, which repeats the double-click, deliver-time and login
        // checks.
        showSnackbar(btnConfirmOrder, error, Snackbar.LENGTH_LONG, v -> placeOrder());
    }

    @Override public void reLogin(String error) {
        dismissProgressDialog();
        UIHelper.showToast(error);
        btnConfirmOrder.setEnabled(true);
        start(LoginActivity.class);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results returned with RESULT_OK are handled; cancelled screens leave the state
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 33) {
                String couponId = data.getStringExtra("coupon_id");
                // An empty coupon id is stored as "-1" before promotions are queried again.
                if (TextUtils.isEmpty(couponId)) mPresenter.getPromotionParams().couponId = "-1";
                else mPresenter.getPromotionParams().couponId = couponId;
                mPresenter.queryPromotions();
            } else if (requestCode == 8) {
                Address address = data.getParcelableExtra("receive_address");
                if (address != null) {
                    StarBucksActivity.receiveAddress = address;
                    showAddress(address);
                }
            } else if (requestCode == 7) {
                tvRemark.setText(data.getStringExtra("new_remark"));
            }
        }
    }

    @Override protected void onDestroy() {
        // After this getOrderItems returns null, so the presenter must not read it once the screen
        // is destroyed.
        orderItems.clear();
        orderItems = null;
        super.onDestroy();
    }

    /**
     * chose coupon.
     */
    @OnClick(R.id.layout_my_coupon) void choseCoupon() {
        // Fast repeated taps are ignored.
        if (!ViewUtils.isFastDoubleClick()) {
            // Starts a promotion query when none has been loaded yet, but opens the coupon screen
            // in any case with the current params.
            if (mPresenter.getPromotions() == null) mPresenter.queryPromotions();
            UIHelper.openCoupon(this, mPresenter.getPromotionParams());
        }
    }

    /**
     * edit remark.
     */
    @OnClick(R.id.layout_remark) void addRemark() {
        // The current remark is passed on only when there is text, so the remark screen can
        // prefill it.
        if (tvRemark.length() > 0) {
            Bundle extras = new Bundle(1);
            extras.putString("_remark", tvRemark.getText().toString());
            startForResult(RemarkActivity.class, 7, extras);
        } else {
            startForResult(RemarkActivity.class, 7);
        }
    }

    /**
     * show tips help.
     */
    @OnClick(R.id.fl_tips_help) void showTipsHelp() {
        new AlertDialog.Builder(this).setTitle("关于小费")
                .setMessage("支付小费后配送员会更及时接单，得到更优质的服务。付小费，让小邻哥飞起来吧！")
                .setNegativeButton(R.string.i_know, null).show();
    }

    @Override public void onClick(View v) {
        // Only the promotions row uses this listener; clearing couponId and querying again lets
        // the activity apply instead of the coupon.
        if (v.getId() == R.id.layout_promotions) {
            mPresenter.getPromotionParams().couponId = null;
            mPresenter.queryPromotions();
        }
    }

    /**
     * add receive address.
     */
    @OnClick(R.id.layout_add_receive_address) void addReceiveAddress() {
        Address receiveAddress = StarBucksActivity.receiveAddress;
        // An existing address is opened for editing; with no address a new one is added.
        Bundle extras = new Bundle(2);
        // The order type tag goes to the address editor with every request.
        extras.putString("order_type", "coffee");
        if (receiveAddress != null) extras.putParcelable("_receive_address", receiveAddress);
        // Request code 8 is handled in onActivityResult.
        startForResult(EditAddressActivity.class, 8, extras);
    }

    /**
     * select deliver time.
     */
    @OnClick(R.id.layout_delivery_date) void selectDeliverTime() {
        if (!ViewUtils.isFastDoubleClick()) {
            final JsonArray deliverTimes = mPresenter.getDeliverTimes();
            // Nothing opens until the presenter has loaded deliver times.
            if (deliverTimes != null) {
                if (timePickerDialog == null) {
                    timePickerDialog = new PickerViewDialog<>(this, "配送时间");
                    int size = deliverTimes.size();
                    final ArrayList<String> picker_date = new ArrayList<>(size);
                    // item2 holds one list of time slots per date, in the same order as
                    // picker_date.
                    final ArrayList<ArrayList<String>> item2 = new ArrayList<>(size);
                    final Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    for (int i = 0; i < size; i++) {
                        JsonObject jsonObject = deliverTimes.get(i).getAsJsonObject();
                        picker_date.add(jsonObject.get("deliverDate").getAsString());
                        // The TypeToken lets Gson read each deliverTime JSON array into a list of
                        // strings.
                        ArrayList<String> timeList = GsonUtils.fromArray(jsonObject.get("deliverTime"), type);
                        item2.add(timeList);
                    }
                    timePickerDialog.setPicker(picker_date, item2, true);
                    timePickerDialog.setCyclic(false);
                    timePickerDialog.setOnoptionsSelectListener((options1, option2, options3) -> {
                        ArrayList<String> times = item2.get(options1);
                        // A second index outside the day's slots, as on a day with no slots, falls
                        // back to the same label that showDeliverTime uses.
                        String time = option2 >= 0 && option2 < times.size() ? times.get(option2) : "尽快送";
                        tvDeliverDate.setText(picker_date.get(options1) + " " + time);
                        // A new delivery time can change the fee, so the fee and promotion chain
                        // runs again.
                        mPresenter.queryDeliverFee();
                    });
                }
                timePickerDialog.show();
            }
        }
    }

    /**
     * place order.
     */
    @OnClick(R.id.btn_place_order) void placeOrder() {
        if (!ViewUtils.isFastDoubleClick()) {
            // Without deliver times the fee query is sent again and a toast is shown, so no order
            // is sent.
            if (mPresenter.getDeliverTimes() == null) {
                mPresenter.queryDeliverFee();
                UIHelper.showToast("获取配送时间~");
            } else {
                // A logged-out user is sent to the login screen instead of ordering.
                if (AppContext.getCurrentUser().isLogin()) mPresenter.placeOrder();
                else start(LoginActivity.class);
            }
        }
    }
}
