/*
 * Drives the hotel booking screen: it receives the chosen room as a sticky RoomEvent, shows the
 * total, and turns a confirm click into name checks, an optional card guarantee and order
 * placement, all carried out through HotelOrderPresenter. afterViews adds the order-form fragment
 * and creates the presenter, and onEvent and every button handler then rely on both. When a
 * guarantee is needed the activity starts GuaranteeActivity, copies the returned card data into
 * the presenter's card map and swaps in a credit fragment. currentTag records which fragment is
 * showing and decides what the next confirm click does. The presenter reports back through the
 * HomeView callbacks, which hide progress and lead to the payment, success or retry paths.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.hotel.RoomEvent;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.special.PriceDetail;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.PriceDetailActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.ui.order.PaySuccessActivity;
import com.ralrovio.android.prilalio.life.util.ActivityUtils;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public class HotelOrderActivity extends SwipeBackActivity implements HotelOrderContract.HomeView {

    /**
     * Request code for GuaranteeActivity; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_CODE_CREDIT = 0x0b;

    private static final String FRAGMENT_ORDER_TAG = "tag_order";
    private static final String FRAGMENT_CREDIT_TAG = "tag_credit";

    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;

    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;

    private HotelOrderPresenter mPresenter;
    /**
     * Holds either FRAGMENT_ORDER_TAG or FRAGMENT_CREDIT_TAG; it starts as the order tag and
     * switches once card data comes back.
     */
    private String currentTag;
    private HotelOrderFragment hotelOrderFragment;
    private HotelCreditFragment hotelCreditFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated activity is closed instead of restored, so the screen is only built from a
        // fresh sticky RoomEvent. super.onCreate still runs because Android requires it.
        if (savedInstanceState != null) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void afterViews() {

        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);
        //订单页面
        hotelOrderFragment = HotelOrderFragment.newInstance();
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), hotelOrderFragment, R.id.hotel_order_container,
                FRAGMENT_ORDER_TAG);
        currentTag = FRAGMENT_ORDER_TAG;
        // The presenter gets the order fragment as its form view; the credit fragment is handed
        // over later through setCreditView.
        mPresenter = new HotelOrderPresenter(this, hotelOrderFragment);
        ((TextView) findViewById(R.id.tv_price_detail)).setText("房费明细");
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void reLogin(String msg) {
        UIHelper.showToast(msg);
        start(LoginActivity.class);
    }

    @Override
    public void validateNamesSuccess() {

        // Called after validateNames succeeds, which confirmOrder starts for the elong channel.
        // Progress is dismissed here only on the branch that leaves for the guarantee screen; the
        // placeOrder branches leave that to the order callbacks.
        if (mPresenter.getNeedGuaranteePrice() > 0) {
            if (mPresenter.getCreditCard().isEmpty()) {
                dismissProgressDialog();
                Bundle bundle = new Bundle(2);
                bundle.putFloat("guarantee_price", mPresenter.getNeedGuaranteePrice());
                bundle.putString("supplier", mPresenter.getRoomEvent().channel);
                startForResult(GuaranteeActivity.class, REQUEST_CODE_CREDIT, bundle);
            } else mPresenter.placeOrder(-1);
        } else mPresenter.placeOrder(-1);

    }

    @Override
    public void validateNamesError(String msg) {
        dismissProgressDialog();
        UIHelper.showToast(msg);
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
    public void placeOrderSuccess(OrderResult order, int payType) {

        dismissProgressDialog();

        RoomEvent roomEvent = mPresenter.getRoomEvent();

        PreferenceUtil.setOrderSupplier(roomEvent.channel);

        AppManager.getInstance().finishAllOther(MainActivity.class, HotelOrderActivity.class);

        // A payType of 1 or a Prepay rate plan goes to payment, with the order posted as a sticky
        // event for PayOrderActivity to read. Any other case goes straight to the success page
        // with the order's info URL. This screen then finishes either way.
        if (payType == 1 || TextUtils.equals(roomEvent.ratePlan.paymentType, "Prepay")) {
            EventBus.getDefault().postSticky(order);
            start(PayOrderActivity.class);
        } else {
            Bundle args = new Bundle(1);
            args.putString("order_info_url", order.url);
            start(PaySuccessActivity.class, args);
        }

        finish();

    }

    @Override
    public void placeOrderError(int errCode, String msg, final int payType) {

        dismissProgressDialog();

        // Error code 10003 only shows the message in an alert, with no retry action.
        if (10003 == errCode) {

            UIHelper.alert(this, msg);

        } else if (msg.contains("信用卡")) {

            // Clearing the stored card means a later validateNamesSuccess sees an empty map and
            // asks for a card again. The retry action here reopens GuaranteeActivity directly.
            mPresenter.getCreditCard().clear();

            Snackbar.make(btnPlaceOrder, msg, Snackbar.LENGTH_LONG).setAction(R.string.re_try, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle(2);
                    bundle.putString("supplier", mPresenter.getRoomEvent().channel);
                    bundle.putFloat("guarantee_price", mPresenter.getNeedGuaranteePrice());
                    startForResult(GuaranteeActivity.class, REQUEST_CODE_CREDIT, bundle);
                }
            }).show();
        } else {
            // Other errors offer a retry that repeats placeOrder with the same payType, which is
            // why the parameter is final.
            Snackbar.make(btnPlaceOrder, msg, Snackbar.LENGTH_LONG).setAction(R.string.re_try, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.placeOrder(payType);
                }
            }).show();
        }
    }

    @OnClick(R.id.btn_confirm_order)
    void confirmOrder() {

        // A click that isFastDoubleClick reports as a double tap is ignored, so one tap does not
        // submit the order twice.
        if (!ViewUtils.isFastDoubleClick()) {

            // With the credit fragment showing, the card data is already in the presenter, so the
            // order is placed at once: -1 for elong and 0 for other channels.
            if (FRAGMENT_CREDIT_TAG.equals(currentTag)) {

                if ("elong".equals(mPresenter.getRoomEvent().channel)) {
                    mPresenter.placeOrder(-1);
                } else mPresenter.placeOrder(0);

            } else {
                String[] names = hotelOrderFragment.checkData();
                // checkData returns null when the form does not pass, and nothing further happens.
                if (names == null) return;

                RoomEvent roomEvent = mPresenter.getRoomEvent();

                // For elong the presenter checks the names first, and the flow continues in
                // validateNamesSuccess or validateNamesError. Other channels store the names and
                // go straight to the guarantee screen or to placeOrder.
                if ("elong".equals(roomEvent.channel)) mPresenter.validateNames(names);
                else {
                    mPresenter.setCustomerNames(names);
                    if (mPresenter.getNeedGuaranteePrice() > 0) {

                        Bundle bundle = new Bundle(2);
                        bundle.putString("supplier", roomEvent.channel);
                        bundle.putFloat("guarantee_price", mPresenter.getNeedGuaranteePrice());
                        startForResult(GuaranteeActivity.class, REQUEST_CODE_CREDIT, bundle);
                    } else mPresenter.placeOrder(-1);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CREDIT) {

            ArrayMap<String, Object> creditCardMap = mPresenter.getCreditCard();
            // The returned extras overwrite the same keys in the presenter's card map on every
            // guarantee result; CVV is added only when that extra is present.
            creditCardMap.put("Number", data.getStringExtra("credit_no"));
            String cvv = data.getStringExtra("credit_cvv");
            if (cvv != null) creditCardMap.put("CVV", cvv);

            String year = data.getStringExtra("credit_year");
            int month = StringUtils.toInt(data.getStringExtra("credit_month"), 8);
            creditCardMap.put("ExpirationYear", StringUtils.toInt(year, 2016));
            creditCardMap.put("ExpirationMonth", month);
            creditCardMap.put("HolderName", data.getStringExtra("credit_name"));
            creditCardMap.put("IdType", "IdentityCard");
            creditCardMap.put("IdNo", data.getStringExtra("credit_id_no"));

            if ("ctrip".equals(mPresenter.getRoomEvent().channel)) {
                creditCardMap.put("CreditCardType", data.getStringExtra("card_type"));
                // The month is zero-padded in EffectiveDate: with year text y, month 3 gives y-03
                // and month 11 gives y-11.
                if (month < 10) creditCardMap.put("EffectiveDate", year + "-" + "0" + month);
                else creditCardMap.put("EffectiveDate", year + "-" + month);
                creditCardMap.put("CardBankID", data.getStringExtra("bank_id"));
                creditCardMap.put("MobilePhone", data.getStringExtra("credit_phone"));
            }

            // The first card result adds the credit fragment and hides the order fragment; later
            // results reuse it and call init to refresh it.
            if (hotelCreditFragment == null) {

                hotelCreditFragment = HotelCreditFragment.newInstance();
                mPresenter.setCreditView(hotelCreditFragment);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.add(R.id.hotel_order_container, hotelCreditFragment, FRAGMENT_CREDIT_TAG);

                transaction.hide(hotelOrderFragment);

                // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws
                // after instance state is saved, since onActivityResult runs before the activity
                // resumes.
                transaction.commitAllowingStateLoss();

            } else hotelCreditFragment.init();

            // From now on confirmOrder takes the credit branch and places the order directly.
            currentTag = FRAGMENT_CREDIT_TAG;

        }
    }

    public void setNeedPay(String message) {
        tvNeedPay.setText(message);
    }

    public void doChange(RoomEvent orderData) {

        tvNeedPay.setText("￥" + orderData.orderPrice);

        // The checks run in a set order: a needed guarantee takes priority over the payment type.
        // After that, Prepay gets the submit label and anything else gets the pay-at-hotel label.
        if (mPresenter.getNeedGuaranteePrice() > 0) {
            btnPlaceOrder.setText("去担保");
        } else if (TextUtils.equals(orderData.ratePlan.paymentType, "Prepay")) {
            btnPlaceOrder.setText("提交订单");
        } else {
            btnPlaceOrder.setText("到店付");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart is what delivers a pending sticky RoomEvent to onEvent;
        // unregistering in onStop stops events while the screen is not visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.tv_price_detail)
    void priceDetail() {
        if (!ViewUtils.isFastDoubleClick()) {
            RoomEvent roomEvent = mPresenter.getRoomEvent();

            // No details are shown when there is no room event or its rate plan has no nightly
            // rates.
            if (null == roomEvent || null == roomEvent.ratePlan.nightlyRates || roomEvent.ratePlan.nightlyRates.size() == 0) {
                UIHelper.showToast("暂无明细");
                return;
            }

            PriceDetail priceDetail = new PriceDetail();
            priceDetail.title = "  房费明细  ";
            priceDetail.price = roomEvent.orderPrice;

            int size = roomEvent.ratePlan.nightlyRates.size();
            ArrayList<PriceDetail.Detail> detailList = new ArrayList<>();
            // Each night adds one line, read from the JSON date and member fields. For example, a
            // member price of 300 with 2 rooms shows formatPrice(300) followed by " X2".
            for (int i = 0; i < size; i++) {
                JsonObject asJsonObject = roomEvent.ratePlan.nightlyRates.get(i).getAsJsonObject();
                PriceDetail.Detail detail = new PriceDetail.Detail();

                Date date = GsonUtils.fromJson(asJsonObject.get("date"), Date.class);
                detail.display = DateUtil.formatDateTime(date, "yyyy-MM-dd");
                int price = asJsonObject.get("member").getAsInt();
                detail.price = price;
                detail.displayPrice = StringUtils.formatPrice(price) + " X" + roomEvent.rooms;

                detailList.add(detail);
            }

            // Abroad prices with an addition fee get an extra line for the per-night tax, and
            // typeId is set to "-1" on the summary.
            if (roomEvent.ratePlan.isAbroadPrice && roomEvent.ratePlan.additionFee > 0) {
                PriceDetail.Detail detail = new PriceDetail.Detail();
                detail.display = "已包含税费";
                detail.price = roomEvent.ratePlan.additionFee;
                detail.displayPrice = StringUtils.formatPrice(detail.price) + "/每晚";

                detailList.add(detail);

                priceDetail.typeId = "-1";
            }

            priceDetail.detail = detailList;

            // Posted as sticky so PriceDetailActivity can still read it after it starts.
            EventBus.getDefault().postSticky(priceDetail);
            start(PriceDetailActivity.class);
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(RoomEvent orderData) {
        // The total is the average nightly rate times the number of nights; for example, 300 over
        // 2 nights gives 600, shown as ￥600.
        orderData.orderPrice = (orderData.ratePlan.averageRate * orderData.totalDays);
        tvNeedPay.setText("￥" + orderData.orderPrice);
        mPresenter.setRoomEvent(orderData);
        // Removing the sticky event stops it being delivered again, and the form being
        // reinitialised, each time onStart registers.
        EventBus.getDefault().removeStickyEvent(orderData);
        hotelOrderFragment.init();
        // The confirm button and the price-detail link are enabled and shown here, once the room
        // data is in the presenter.
        btnPlaceOrder.setEnabled(true);
        findViewById(R.id.tv_price_detail).setVisibility(View.VISIBLE);
    }
}
