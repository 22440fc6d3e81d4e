/*
 * Drives the hotel order flow with a single bottom button whose action depends on currentTag. In
 * the order step the button validates guests and either opens GuaranteeActivity with request 11
 * when the guarantee price is positive, or submits at once. Card data from request 11 fills the
 * presenter's credit map, shows HotelCreditFragment in place of the order fragment and switches to
 * the credit step, where the next press submits. The presenter reports back through the HomeView
 * callbacks: success closes other pages and opens payment or the success page, and failure offers
 * a retry matching its cause.
 */
package com.prilalio.hotel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import prilalio.common.activity.PriceDetailActivity;
import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.PriceDetail;
import prilalio.common.model.order.OrderResult;
import prilalio.common.support.Router;
import prilalio.common.util.AppState;
import prilalio.common.util.ArrayUtils;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.PayPages;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.PlaceOrderLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.hotel.model.RoomEvent;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import rx.Subscription;

/**
 * Order screen: receives the chosen room as a sticky RoomEvent, gathers guests, goes through the
 * credit guarantee step when needed, and submits the order through HotelOrderPresenterImpl.
 */
@Route(path = "/jiudian/order")
public class HotelOrderActivity extends SwipeBackActivity implements HotelContracts.HomeView {
    /**
     * Gets its handler and is enabled in onEvent, once a room has arrived.
     */
    PlaceOrderLayout placeOrderLayout;
    private HotelOrderFragment orderFragment;
    private HotelCreditFragment creditFragment;
    private HotelOrderPresenterImpl orderController;
    /**
     * Holds "tag_order" until card data has arrived and "tag_credit" after that; the button click
     * uses it to choose between validating guests and submitting.
     */
    private String currentTag;

    @Override
    protected int getLayoutId() {
        return R.layout.act_hotel_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A restored instance is closed instead of being rebuilt
        if (savedInstanceState != null) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setToolbar((Toolbar) findViewById(R.id.toolbar));
        orderFragment = HotelOrderFragment.newInstance();
        AppState.addFragment(getSupportFragmentManager(), orderFragment, R.id.hotel_order_container, "tag_order");
        currentTag = "tag_order";
        // Built after the order fragment exists, because the presenter is handed that fragment as
        // its view.
        orderController = new HotelOrderPresenterImpl(this, orderFragment);
        placeOrderLayout = (PlaceOrderLayout) findViewById(R.id.layout_place_order);
    }

    @Override
    public void addSubscription(Subscription... subscriptions) {
        bindSubscriptions(subscriptions);
    }

    @Override
    public void showError(String msg) {
        // Every error reported through this callback shows the message and then opens login.
        UiHelper.showToast(msg);
        Router.login();
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        dismissProgress();
    }

    @Override
    public void onOrderSuccess(OrderResult result, int payType) {
        dismissProgress();
        RoomEvent roomEvent = orderController.getRoomEvent();
        DeviceIdStore.saveChannel(roomEvent.channel);
        BaseApplication.getInstance().finishActivitiesExcept(PayPages.getPages(), HotelOrderActivity.class);
        if (payType == 1 || TextUtils.equals(roomEvent.ratePlan.paymentType, "Prepay")) {
            EventBus.getDefault().postSticky(result);
            Router.openPayOrder();
        } else {
            Router.openPaySuccess(result.url);
        }
        finish();
    }

    @Override
    public void onOrderFailed(int code, String display, final int payType) {
        dismissProgress();
        // Code 10003 shows an alert and closes the screen; there is no retry.
        if (10003 == code) {
            UiHelper.showAlertAndFinish(this, display);
        } else if (display.contains("信用卡")) {
            // Card failures clear the stored card fields so that a retry, which reopens the
            // guarantee screen with request 11, starts from fresh card input.
            orderController.getCreditParams().clear();
            Snackbar.make(placeOrderLayout, display, Snackbar.LENGTH_LONG).setAction(R.string.re_try, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle(2);
                    bundle.putString("supplier", orderController.getRoomEvent().channel);
                    bundle.putFloat("guarantee_price", orderController.getGuaranteePrice());
                    startForResult(GuaranteeActivity.class, 11, bundle);
                }
            }).show();
        } else {
            Snackbar.make(placeOrderLayout, display, Snackbar.LENGTH_LONG).setAction(R.string.re_try, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Other failures retry the submission with the same pay type that failed.
                    orderController.selectPayType(payType);
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Request 40 is passed to the order fragment, and request
        // 11 carries the card entered on the guarantee screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 40) {
                orderFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 11) {
                ArrayMap<String, Object> mCreditParams = orderController.getCreditParams();
                mCreditParams.put("Number", data.getStringExtra("credit_no"));
                mCreditParams.put("CVV", data.getStringExtra("credit_cvv"));
                String year = data.getStringExtra("credit_year");
                // The month is parsed with a fallback of 8; the year is kept as a raw string for
                // EffectiveDate and parsed only for ExpirationYear.
                int month = FormatUtils.parseIntOrDefault(data.getStringExtra("credit_month"), 8);
                mCreditParams.put("ExpirationYear", FormatUtils.parseIntOrDefault(year, 2017));
                mCreditParams.put("ExpirationMonth", month);
                mCreditParams.put("HolderName", data.getStringExtra("credit_name"));
                mCreditParams.put("IdType", "IdentityCard");
                mCreditParams.put("IdNo", data.getStringExtra("credit_id_no"));
                // The ctrip channel needs extra fields. EffectiveDate pads one-digit months: year
                // "2030" with month 3 gives "2030-03", and month 11 gives "2030-11".
                if ("ctrip".equals(orderController.getRoomEvent().channel)) {
                    mCreditParams.put("CreditCardType", data.getStringExtra("card_type"));
                    if (month < 10) {
                        mCreditParams.put("EffectiveDate", year + "-0" + month);
                    } else {
                        mCreditParams.put("EffectiveDate", year + "-" + month);
                    }
                    mCreditParams.put("CardBankID", data.getStringExtra("bank_id"));
                    mCreditParams.put("MobilePhone", data.getStringExtra("credit_phone"));
                }
                // The first card entry adds the credit fragment over the hidden order fragment.
                // commitAllowingStateLoss is used because this callback can run after the state
                // has been saved, where a plain commit would throw. Later entries only re-init the
                // existing fragment.
                if (creditFragment == null) {
                    creditFragment = HotelCreditFragment.newInstance();
                    orderController.attachCreditView(creditFragment);
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(R.id.hotel_order_container, creditFragment, "tag_credit");
                    transaction.hide(orderFragment);
                    transaction.commitAllowingStateLoss();
                } else {
                    creditFragment.init();
                }
                // From now on the button submits instead of validating guests.
                currentTag = "tag_credit";
            }
        }
    }

    /**
     * Shows the amount to pay and the discount on the bottom bar.
     */
    public void setPriceValues(float placeOrderMoney, float orderReduce) {
        placeOrderLayout.setNeedPay(placeOrderMoney);
        placeOrderLayout.setReduce(orderReduce);
    }

    /**
     * The button reads as the guarantee label when a guarantee price is due, and as place-order
     * otherwise.
     */
    public void updatePayInfo(RoomEvent event) {
        placeOrderLayout.setNeedPay(event.orderPrice);
        if (orderController.getGuaranteePrice() > 0) {
            placeOrderLayout.setButtonText("去担保");
        } else {
            placeOrderLayout.setButtonText(R.string.now_place_order);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart delivers any pending sticky RoomEvent at once; the matching
        // unregister is in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(RoomEvent event) {
        // The order price is the average nightly rate times the nights, for example 300 × 2 = 600;
        // the room count is not part of it.
        event.orderPrice = event.ratePlan.averageRate * event.totalDays;
        placeOrderLayout.setNeedPay(event.orderPrice);

        // The presenter takes the event first, the sticky copy is removed so that it is handled
        // once, and only then is the order fragment initialised.
        orderController.setRoomEvent(event);
        // The sticky event is consumed once it has been taken over
        EventBus.getDefault().removeStickyEvent(event);
        orderFragment.init();

        placeOrderLayout.setEnabled(true);
        placeOrderLayout.setOnClickListener(placeOrderClickListener);
        bindRoomPriceDetail();
    }

    /**
     * Labels the detail entry and opens a per-night breakdown when it is tapped. Without a room,
     * or with no nightly rates, it only shows a toast.
     */
    private void bindRoomPriceDetail() {
        placeOrderLayout.setDetailLabel("房费明细").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isFastDoubleClick()) {
                    RoomEvent event = orderController.getRoomEvent();
                    if (event == null || event.ratePlan.nightlyRates == null || event.ratePlan.nightlyRates.size() == 0) {
                        UiHelper.showToast("暂无明细");
                        return;
                    }
                    PriceDetail priceDetail = new PriceDetail();
                    priceDetail.title = "  房费明细  ";
                    priceDetail.price = event.orderPrice;
                    int size = event.ratePlan.nightlyRates.size();
                    ArrayList<PriceDetail.Detail> details = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        JsonObject object = event.ratePlan.nightlyRates.get(i).getAsJsonObject();
                        PriceDetail.Detail detail = new PriceDetail.Detail();
                        // Each night's entry is a JSON object with a date, shown as yyyy-MM-dd,
                        // and an integer member price.
                        Date date = GsonUtils.fromJson(object.get("date"), Date.class);
                        detail.display = DateUtils2.format(date, "yyyy-MM-dd");
                        int member = object.get("member").getAsInt();
                        detail.price = member;
                        // The price stays per night for one room, and the text adds the room
                        // count: member 280 with 2 rooms shows the formatted 280 followed by "
                        // X2".
                        detail.displayPrice = FormatUtils.formatYuan(member) + " X" + event.rooms;
                        details.add(detail);
                    }
                    priceDetail.detail = details;
                    // Sticky so that PriceDetailActivity can read it after it starts.
                    EventBus.getDefault().postSticky(priceDetail);
                    PriceDetailActivity.start(HotelOrderActivity.this);
                }
            }
        });
    }

    private final View.OnClickListener placeOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!DisplayUtils.isFastDoubleClick()) {
                // In the credit step the elong channel submits with pay type -1 and the other
                // channels with 0.
                if ("tag_credit".equals(currentTag)) {
                    if ("elong".equals(orderController.getRoomEvent().channel)) {
                        orderController.selectPayType(-1);
                    } else {
                        orderController.selectPayType(0);
                    }
                } else {
                    // Guest names come from the fragment's validation, and a result of size zero
                    // stops the click.
                    String[] guests = orderFragment.validateOrderInput();
                    if (ArrayUtils.size(guests) == 0) {
                        return;
                    } else {
                        orderController.setGuestNames(guests);
                        // A positive guarantee price sends the supplier and amount to
                        // GuaranteeActivity under request 11, which onActivityResult handles;
                        // otherwise the order is submitted with pay type -1.
                        if (orderController.getGuaranteePrice() > 0) {
                            Bundle bundle = new Bundle(2);
                            bundle.putString("supplier", orderController.getRoomEvent().channel);
                            bundle.putFloat("guarantee_price", orderController.getGuaranteePrice());
                            startForResult(GuaranteeActivity.class, 11, bundle);
                        } else {
                            orderController.selectPayType(-1);
                        }
                    }
                }
            }
        }
    };

    void confirmOrder() {
        // Goes through the same listener, so the double-click guard and the step logic apply here
        // too.
        placeOrderClickListener.onClick(placeOrderLayout);
    }

    public static void startOrder(Context context) {
        // Navigates by the same path this class declares in its Route annotation.
        ARouter.getInstance().build("/jiudian/order").navigation(context);
    }
}
