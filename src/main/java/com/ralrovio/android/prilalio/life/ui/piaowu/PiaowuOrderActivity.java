/*
 * Confirmation screen for a ticket order. It receives the ticket as a sticky PiaowuInfo event,
 * shows its details and works out the goods total. Then it either loads a receiver address
 * (receivingStyle 0) or shows name and phone inputs. The work runs through the presenter as a
 * chain: address, then shipping fee, then promotions, with each result triggering the next query.
 * The view writes into the presenter's shared promotion params (amount, channel, count, couponId,
 * activityId) before each queryPromotions call. Placing an order checks the input for the ticket
 * type, calls the presenter, and on success hands the OrderResult to the payment screen through a
 * sticky event.
 */
package com.ralrovio.android.prilalio.life.ui.piaowu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuInfo;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.EditAddressActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.ReceiveAddressActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public class PiaowuOrderActivity extends SwipeBackActivity implements PiaowuOrderContract.View, View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_receiver_address_info)
    TextView tvReceiverAddress;
    @BindView(R.id.tv_receiver_info)
    TextView tvReceiverInfo;
    @BindView(R.id.tv_address_tag)
    TextView tvAddressTag;
    @BindView(R.id.btn_confirm_order)
    Button btnConfirmOrder;
    @BindView(R.id.tv_freight)
    TextView tvFreight;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.tv_coupon_reduce)
    TextView tvCouponReduce;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindView(R.id.et_receiver_name)
    MaterialEditText etReceiverName;
    @BindView(R.id.et_receiver_phone)
    MaterialEditText etReceiverPhone;
    @BindView(R.id.mContentLoadingProgressBar)
    ContentLoadingProgressBar mContentLoadingProgressBar;
    @BindView(R.id.layout_my_coupon)
    View layoutCoupon;
    @BindView(R.id.radio_check_state)
    AppCompatRadioButton radioCheckState;
    @BindView(R.id.tv_promotions_tips)
    TextView tv_promotions_tips;

    @BindView(R.id.layout_promotions)
    View layout_promotions;
    @BindView(R.id.tv_promotions_title)
    TextView tv_promotions_title;

    @BindView(R.id.tv_activity_promotion_reduce)
    TextView tvPromotionReduce;

    /**
     * Goods total, dealPrice times quantity, set in onEvent; the shipping fee is added to it
     * whenever the amount to pay is recomputed.
     */
    private float ticketPrice;
    /**
     * Last shipping fee from showShippingFee; stays 0 until a fee arrives, so tickets without an
     * address pay the goods total only.
     */
    private float shipFee;
    /**
     * Assigned only through setPresenter; afterViews builds the presenter but keeps no reference
     * to it.
     */
    private PiaowuOrderContract.Presenter mPresenter;
    private PiaowuInfo mPiaowuInfo;
    /**
     * Non-null once the empty-address stub has been looked up, so the stub is found and inflated
     * at most once.
     */
    private ViewStub mViewStub;

    @Override
    protected int getLayoutId() {
        return R.layout.act_piaowu_order;
    }

    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);
        new PiaowuOrderPresenter(this);
        // Hidden until a coupon query starts; queryCouponStart shows it again and showPromotions
        // or queryCouponError hide it.
        mContentLoadingProgressBar.hide();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The PiaowuInfo subscriber is sticky, so registering here delivers an event posted before
        // this screen opened, and onEvent fills the page.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop so no events reach the screen while it is stopped;
        // onStart registers it again.
        EventBus.getDefault().unregister(this);
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Lets the presenter end its work before the activity is torn down.
        mPresenter.stop();
        super.onDestroy();
    }

    @Override
    public void setPresenter(@NonNull PiaowuOrderContract.Presenter presenter) {
        // Fails at once on a null presenter instead of at a later call.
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
    public void onError(String error) {
        UIHelper.showToast(error);
    }

    @Override
    public void showAddress(Address address) {
        // Once the no-address stub has been inflated, its title is hidden so it does not sit over
        // the address now shown.
        if (mViewStub != null) {
            findViewById(R.id.tv_add_title).setVisibility(View.INVISIBLE);
        }
        // A gender of 1 shows "女士"; any other value shows "先生".
        tvReceiverInfo.setText(getString(R.string.receiver_info, address.getName(), address.gender == 1 ? "女士" : "先生", address.phone));
        // The tag view is only made visible, never hidden again, so a tag from an earlier address
        // stays visible if the new address has no tag.
        if (!TextUtils.isEmpty(address.tag)) {
            tvAddressTag.setVisibility(View.VISIBLE);
            tvAddressTag.setText(address.tag);
        }
        // Null province and county become empty strings so the format does not print "null"; the
        // other parts are passed as they are.
        tvReceiverAddress.setText(getString(R.string.receiver_address_info,
                address.province == null ? "" : address.province,
                address.city,
                address.county == null ? "" : address.county,
                address.address,
                address.detail
        ));
        // The fee depends on the address, so every address shown starts a fee query, and that
        // query then starts a promotions query.
        mPresenter.queryShippingFee();
    }

    @Override
    public void noAddress() {
        // A ViewStub can be inflated only once and leaves the view tree when inflated, so the
        // cached field keeps repeated calls from looking it up again.
        if (mViewStub == null) {
            mViewStub = (ViewStub) findViewById(R.id.mViewStub);
            if (mViewStub != null) {
                mViewStub.inflate();
            }
        }
    }

    @Override
    public void queryFeeStart() {
        showProgressDialog("查询配送费...");
        // Ordering stays blocked until a fee arrives; only showShippingFee enables the button
        // again after this.
        btnConfirmOrder.setEnabled(false);
    }

    @Override
    public void showShippingFee(float data) {
        dismissProgressDialog();
        btnConfirmOrder.setEnabled(true);
        shipFee = data;
        tvFreight.setText(StringUtils.formatPrice(data));
        // Example: ticketPrice 120.5 and shipFee 10 give 130.5. This becomes the amount to pay and
        // the promotion query amount, so discounts are worked out on goods plus shipping.
        float orderPrice = (float) Arith.round(ticketPrice + shipFee, 2);
        tvNeedPay.setText(StringUtils.formatPrice(orderPrice));
        mPresenter.getPromotionParams().amount = orderPrice;
        mPresenter.queryPromotions();
    }

    @Override
    public void queryFeeError(String error) {
        dismissProgressDialog();
        // An indefinite snackbar whose action retries the fee query; the confirm button stays
        // disabled until a fee is received.
        showSnackbar(toolbar, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.queryShippingFee();
            }
        });
    }

    /**
     * Resets every discount display to neutral before a new promotions answer arrives, so nothing
     * left from the previous answer survives.
     */
    @Override
    public void queryCouponStart() {
        mContentLoadingProgressBar.show();
        layoutCoupon.setEnabled(false);
        tvCoupon.setText("");
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        // Falls back to goods plus shipping with no discount until showPromotions writes the
        // server's payPrice.
        tvNeedPay.setText(StringUtils.formatPrice(Arith.round(ticketPrice + shipFee, 2)));
        if (radioCheckState.getVisibility() != View.INVISIBLE) {
            radioCheckState.setVisibility(View.INVISIBLE);
        }
        if (tv_promotions_tips.getVisibility() == View.VISIBLE) {
            tv_promotions_tips.setVisibility(View.GONE);
        }
        // The promotions row is clickable only when a later "coupon" answer with a mutually
        // exclusive coupon attaches this activity as its listener.
        layout_promotions.setOnClickListener(null);
    }

    @Override
    public void queryCouponError(String error) {
        mContentLoadingProgressBar.hide();
        tvCoupon.setText(error);
        // The coupon row is enabled again so tapping it can retry the query through choseCoupon.
        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        layoutCoupon.setEnabled(true);
    }

    @Override
    public void showPromotions(Promotions promotions) {
        mContentLoadingProgressBar.hide();
        layoutCoupon.setEnabled(true);
        if (promotions == null) {// 没有优惠券可用，所有优惠都不用
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        } else {
            // The activity row is only ever made visible. Later branches test its visibility to
            // decide whether to show tips about the activity.
            if (promotions.activity != null && !promotions.activity.isJsonNull()) {
                if (layout_promotions.getVisibility() != View.VISIBLE) {
                    layout_promotions.setVisibility(View.VISIBLE);
                }
                tv_promotions_title.setText(promotions.activity.get("title").getAsString());
                tv_promotions_title.setFocusable(true);
                tv_promotions_title.requestFocus();
            }
            // The answer's target chooses the branch: "unavailable", "platform", "coupon" or
            // "mixed". Any other value leaves the coupon text as reset by queryCouponStart.
            if ("unavailable".equals(promotions.target)) {// 不满足优惠
                if (promotions.couponNum > 0) {
                    tvCoupon.setText(getString(R.string.coupon_num, promotions.couponNum));
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_red));
                } else {
                    tvCoupon.setText(R.string.no_coupon_use);
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                }
                if (layout_promotions.getVisibility() == View.VISIBLE) {// 优惠框可见
                    tv_promotions_tips.setText(R.string.not_enough);
                    tv_promotions_tips.setVisibility(View.VISIBLE);
                }
            } else if ("platform".equals(promotions.target)) {// 平台活动优惠
                // A mutex of 0 means a coupon may be used together with the platform activity. Any
                // other value means the activity excludes coupons, so the coupon row only reports
                // that.
                if (promotions.activity.get("mutex").getAsInt() == 0) {// 可叠加使用
                    if (promotions.couponNum > 0) {// 有可用优惠券
                        tvCoupon.setText(getString(R.string.coupon_num, promotions.couponNum));
                        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_red));
                    } else {// 没有可用优惠券
                        tvCoupon.setText(R.string.no_coupon_use);
                        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                    }
                } else {// 互斥优惠，不能叠加使用
                    tvCoupon.setText(R.string.not_use_coupon);
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                }
                // In every branch that applies a discount, the amount to pay comes from the
                // server's payPrice, not from local arithmetic.
                float platformPrice = promotions.activity.get("deductionPrice").getAsFloat();
                tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformPrice));
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));
                // The chosen activity id is stored in the shared params so the order and later
                // queries carry it.
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
            } else if ("coupon".equals(promotions.target)) {// 优惠券优惠
                float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(couponPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                // The reduce line reuses the formatted coupon text with a minus sign in front.
                tvCouponReduce.setText("-" + tvCoupon.getText());
                if (layout_promotions.getVisibility() == View.VISIBLE) {// 优惠框可见
                    // When the coupon stacks with the activity, the tip says the activity
                    // threshold is not met. When it is exclusive, the activity is shown unchecked
                    // and the row becomes clickable so the user can drop the coupon.
                    if (promotions.coupon.get("mutex").getAsInt() == 0) {// 可叠加使用
                        tv_promotions_tips.setText(R.string.not_enough);
                        tv_promotions_tips.setVisibility(View.VISIBLE);
                    } else {// 互斥使用
                        tv_promotions_tips.setText(R.string.not_use_promotions);
                        tv_promotions_tips.setVisibility(View.VISIBLE);
                        radioCheckState.setVisibility(View.VISIBLE);
                        radioCheckState.setChecked(false);
                        layout_promotions.setOnClickListener(this);
                    }
                }
                tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            } else if ("mixed".equals(promotions.target)) {// 混合类型
                float platformPrice = promotions.activity.get("deductionPrice").getAsFloat();
                tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformPrice));
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();

                float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(couponPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-" + tvCoupon.getText());
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            }
        }
    }

    /**
     * Only attached in the exclusive-coupon case above. Clearing couponId and querying again drops
     * the coupon so promotions are worked out again without it.
     */
    @Override
    public void onClick(View v) {
        //点击反向选中
        mPresenter.getPromotionParams().couponId = null;
        mPresenter.queryPromotions();
    }

    @Override
    public int getTicketId() {
        // Reads from the PiaowuInfo set by onEvent, so it is only valid after that event has been
        // delivered.
        return mPiaowuInfo.ticketId;
    }

    @Override
    public void placeOrderStart() {
        showProgressDialog();
        btnConfirmOrder.setEnabled(false);
    }

    @Override
    public void placeOrderSuccess(OrderResult result) {
        dismissProgressDialog();
        // Marks the supplier of this order as "xishiqu", the same channel set in the promotion
        // params.
        PreferenceUtil.setOrderSupplier("xishiqu");
        start(MainActivity.class);
        // MainActivity is started first, then the result is posted as a sticky event so
        // PayOrderActivity can receive it after it opens. Finally this screen closes through
        // onBackPressed.
        EventBus.getDefault().postSticky(result);
        start(PayOrderActivity.class);
        onBackPressed();
    }

    @Override
    public void placeOrderError(int code, String error) {
        dismissProgressDialog();
        btnConfirmOrder.setEnabled(true);
        // Code 10003 shows a plain alert with no retry. Other errors get a snackbar whose action
        // calls placeOrder again, which repeats the input checks.
        if (10003 == code) {
            UIHelper.alert(this, error);
        } else {
            showSnackbar(btnConfirmOrder, error, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeOrder();
                }
            });
        }
    }

    @Override
    public void reLogin(String error) {
        dismissProgressDialog();
        UIHelper.showToast(error);
        // The button is enabled again for after login. onLoginEvent then reloads the address if
        // none is set yet.
        btnConfirmOrder.setEnabled(true);
        start(LoginActivity.class);
    }

    @Override
    public String getReceiverName() {
        return etReceiverName.getText().toString();
    }

    @Override
    public String getReceiverPhone() {
        return etReceiverPhone.getText().toString();
    }

    @Override
    public PiaowuInfo getPiaowuInfo() {
        return mPiaowuInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // Request 33 carries the chosen coupon. An empty id is stored as "-1", not null, which
            // onClick uses to clear the coupon. Promotions are then queried again.
            if (requestCode == 33) {
                String couponId = data.getStringExtra("coupon_id");
                if (TextUtils.isEmpty(couponId)) {
                    mPresenter.getPromotionParams().couponId = "-1";
                } else {
                    mPresenter.getPromotionParams().couponId = couponId;
                }
                mPresenter.queryPromotions();
            } else if (requestCode == 8) {
                Address address = data.getParcelableExtra("receive_address");
                if (address != null) {
                    dismissSnackbar();
                    mPresenter.setReceiveAddress(address);
                    showAddress(address);
                }
            }
        }
    }

    @OnClick(R.id.tv_receiver_info)
    void addReceiveAddress() {
        // Without an address the user goes straight to creating one. Otherwise the address list
        // opens with the current address under "receive_address_". Both screens answer under
        // request code 8.
        if (mPresenter.getReceiveAddress() == null) {
            startForResult(EditAddressActivity.class, 8);
        } else {
            Bundle bundle = new Bundle(1);
            bundle.putParcelable("receive_address_", mPresenter.getReceiveAddress());
            startForResult(ReceiveAddressActivity.class, 8, bundle);
        }
    }

    @OnClick(R.id.layout_my_coupon)
    void choseCoupon() {
        // Double taps are ignored. If no promotions have loaded yet, for example after a query
        // error, the tap queries again instead of opening the coupon picker.
        if (!ViewUtils.isFastDoubleClick()) {
            if (mPresenter.getPromotions() == null) {
                mPresenter.queryPromotions();
            } else {
                // Opens the coupon picker with the current params; onActivityResult treats results
                // under request code 33 as the chosen coupon.
                UIHelper.openCoupon(this, mPresenter.getPromotionParams());
            }
        }
    }

    @OnClick(R.id.btn_confirm_order)
    void placeOrder() {
        // For ticketsType 0 an address is required and the dialog leads to creating one under
        // request 8. For other types, double taps are ignored and a name and phone number are
        // required before ordering.
        if (mPiaowuInfo.ticketsType == 0) {
            if (mPresenter.getReceiveAddress() == null) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.warm_tips)
                        .setMessage("请填写收货地址")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startForResult(EditAddressActivity.class, 8);
                            }
                        })
                        .show();
                return;
            }
        } else {
            if (ViewUtils.isFastDoubleClick()) {
                return;
            }
            if (TextUtils.isEmpty(etReceiverName.getText())) {
                UIHelper.showToast("请输入取票人姓名");
                return;
            }
            if (TextUtils.isEmpty(etReceiverPhone.getText())) {
                UIHelper.showToast("请输入取票人手机号");
                return;
            }
        }
        mPresenter.placeOrder();
    }

    @Subscribe(sticky = true)
    public void onEvent(PiaowuInfo event) {
        // The event is removed once consumed, so it is not delivered again at the next onStart
        // after the screen was stopped.
        mPiaowuInfo = event;
        EventBus.getDefault().removeStickyEvent(event);
        ImageLoadFactory.display2(this, mPiaowuInfo.eventImgUrlv, (ImageView) findViewById(R.id.iv_ticket_pic));
        TextView tvTicketName = ButterKnife.findById(this, R.id.tv_ticket_name);
        tvTicketName.setText(mPiaowuInfo.activityName);
        TextView tvDealPrice = ButterKnife.findById(this, R.id.tv_ticket_deal_price);

        // The detail views are appended to, so their layout text works as a label in front of each
        // value.
        tvDealPrice.append(StringUtils.formatPrice(mPiaowuInfo.dealPrice));
        TextView tvFacePrice = ButterKnife.findById(this, R.id.tv_ticket_face_price);
        tvFacePrice.append(StringUtils.formatPrice(mPiaowuInfo.facePrice));
        TextView tvTicketCount = ButterKnife.findById(this, R.id.tv_ticket_count);
        tvTicketCount.append(mPiaowuInfo.quantity + "张");
        TextView tvTicketPerfomance = ButterKnife.findById(this, R.id.tv_ticket_performance);
        tvTicketPerfomance.append(mPiaowuInfo.showTime);
        if (!TextUtils.isEmpty(mPiaowuInfo.seatRow)) {
            TextView tvSeatInfo = ButterKnife.findById(this, R.id.tv_ticket_seat_info);
            tvSeatInfo.append(mPiaowuInfo.seatRow);
        }
        // Example: dealPrice 80 and quantity 3 give ticketPrice 240, which is shown as both the
        // total and the first amount to pay.
        ticketPrice = (float) Arith.round(Arith.mul(mPiaowuInfo.dealPrice, mPiaowuInfo.quantity), 2);
        TextView tvTotalPrice = ButterKnife.findById(this, R.id.tv_total_price);
        tvTotalPrice.setText(StringUtils.formatPrice(ticketPrice));
        tvNeedPay.setText(tvTotalPrice.getText());

        // Channel and count go into the shared params before any promotions query, because both
        // branches below lead to one.
        mPresenter.getPromotionParams().channel = "xishiqu";
        mPresenter.getPromotionParams().count = mPiaowuInfo.quantity;

        // With a fixed address, presenter.start ends in showAddress or noAddress. Without one, the
        // address layout is hidden and promotions are queried at once on the goods total, since no
        // shipping fee applies.
        if (event.receivingStyle == 0) {// 有固定的地址
            mPresenter.start();
        } else {// 无固定收货地址，显示联系人和电话输入框
            findViewById(R.id.layout_receive_address).setVisibility(View.GONE);
            findViewById(R.id.layout_receive_info).setVisibility(View.VISIBLE);
            mPresenter.getPromotionParams().amount = ticketPrice;
            mPresenter.queryPromotions();
        }
        btnConfirmOrder.setEnabled(true);
    }

    @Subscribe
    public void onLoginEvent(String event) {
        // After a successful login the address is reloaded only if none is set yet, so an address
        // already chosen is kept.
        if ("login_success".equals(event) && mPresenter.getReceiveAddress() == null) {
            mPresenter.start();
        }
    }
}
