/*
 * Builds and submits a train ticket order: a TrainOrder arrives as a sticky EventBus event, the
 * user picks passengers, at most one insurance option and promotions, and the payable total on
 * PlaceOrderLayout is kept in step with each change. Picking passengers runs refreshOrderPrice,
 * which stores the count in the presenter's params and asks the presenter to load promotions; the
 * presenter answers through showProgress, showPromotions, showItems and the order callbacks. The
 * total is order price plus a per-ticket fee and the per-person insurance, times the count, less
 * any reductions. Every price method reads trainOrder, so the sticky event must be handled before
 * them.
 */
package com.prilalio.ticket.train;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.activity.StatementActivity;
import prilalio.common.activity.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.listener.OnDeleteListener;
import prilalio.common.model.Passenger;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.Promotions;
import prilalio.common.support.CouponTypes;
import prilalio.common.support.Router;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.StringUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.widget.NoScrollListView;
import prilalio.common.widget.PlaceOrderLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import prilalio.common.widget.mobile.MobileLayout;
import prilalio.common.widget.view.PromotionLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.ticket.PassengerAdapter;
import com.prilalio.ticket.R;
import com.prilalio.ticket.R2;
import com.prilalio.ticket.train.model.TrainOrder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/huoche/order") public class TrainOrderActivity extends SwipeBackActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, OnDeleteListener, TrainOrderContract.TrainOrderView {
    @BindView(2131493354) MobileLayout mMobileLayout;
    @BindView(2131493042) NoScrollListView lvPassenger;
    @BindView(2131493696) PromotionLayout mPromotionLayout;
    @BindView(R2.id.layout_insurance) LinearLayout layout_insurance;
    @BindView(R2.id.toolbar) Toolbar toolbar;
    @BindView(R2.id.tv_ticket_count) TextView tvTicketCount;
    @BindView(R2.id.tv_ticket_price) TextView tvTicketPrice;
    @BindView(R2.id.tv_coupon_reduce) TextView tvCouponReduce;
    @BindView(R2.id.tv_promotion_reduce) TextView tvPromotionReduce;
    @BindView(R2.id.tv_ticket_fee) TextView tvTicketFee;
    @BindView(R2.id.tv_to_date) TextView tvToDate;
    @BindView(R2.id.tv_leave_date) TextView tvLeaveDate;
    @BindView(R2.id.tv_train_use_time) TextView tvUseTime;
    @BindView(R2.id.tv_from_station_name) TextView tvFromStationName;
    @BindView(R2.id.tv_to_station_name) TextView tvToStationName;
    @BindView(R2.id.tv_leave_time) TextView tvLeaveTime;
    @BindView(R2.id.tv_to_time) TextView tvToTime;
    @BindView(R2.id.tv_seat_name) TextView tvSeatName;
    @BindView(R2.id.tv_ticket_from) TextView tvTicketFrom;
    @BindView(2131493274) MaterialEditText etContactName;
    @BindView(R2.id.place_order_layout) PlaceOrderLayout placeOrderLayout;

    /**
     * Assigned only through setPresenter; holds the request params (count, amount, couponId,
     * activityId) and the last loaded promotions.
     */
    private TrainOrderContract.TrainOrderPresenter presenter;
    /**
     * Stays null until the first sticky TrainOrder event; later events leave it unchanged.
     */
    private TrainOrder trainOrder;
    private PassengerAdapter passengerAdapter;
    /**
     * Built on the first tap of the schedule row and then reused for the same train.
     */
    private TrainScheduleDialog scheduleDialog;
    /**
     * Per-person price of the selected insurance, or 0 when none is selected; price sums multiply
     * it by trainOrder.count.
     */
    private float insurancePrice;

    /**
     * Goes through bindPresenter, so a null presenter is rejected by checkNotNull.
     */
    @Override public void setPresenter(TrainOrderContract.TrainOrderPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override protected int getLayoutId() {
        return R.layout.act_train_order;
    }

    @Override protected void initViews() {
        initToolbar(toolbar);
        mPromotionLayout.setOnClickListener(this);

        // The field is assigned only in setPresenter, and presenter.start() reads it two lines
        // later, so this construction has to lead to that call.
        new TrainOrderPresenter(this);
        tvTicketFrom.setText("铁友出票");
        passengerAdapter = new PassengerAdapter(this);
        lvPassenger.setAdapter(passengerAdapter);
        passengerAdapter.setDeleteListener(this);
        presenter.start();
    }

    public void bindPresenter(TrainOrderContract.TrainOrderPresenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * Forwards the presenter's Rx subscriptions to the base activity's addSubscriptions.
     */
    @Override public void addSubscription(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    /**
     * Clears the shown coupon and promotion reductions and their tags, then shows the undiscounted
     * total, e.g. orderPrice 200, count 2, insurance 20 gives 200 + (5 + 20) × 2 = 250 with a
     * reduction of 0.
     */
    @Override public void showProgress() {
        mPromotionLayout.reset();
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        tvCouponReduce.setTag(null);
        tvPromotionReduce.setTag(null);
        // 5.0F is the service fee charged per ticket
        float needPay = (float) MathUtils.round(
                trainOrder.orderPrice + (5.0F + insurancePrice)
                        * trainOrder.count, 2);
        placeOrderLayout.setNeedPay(needPay);
        placeOrderLayout.setReduce(0);
    }

    public void onPromotionEmpty() {

    }

    @Override public void onError(String s) {
        mPromotionLayout.showError(s);
    }

    /**
     * Adds one row per insurance JSON object, with the object as the row's tag so the click and
     * switch handlers can read its name, code, price and detail.
     */
    @Override public void showItems(JsonArray insurances) {
        layout_insurance.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0, size = insurances.size(); i < size; i++) {
            JsonObject insurance = insurances.get(i).getAsJsonObject();
            View layout = inflater.inflate(R.layout.item_layout_insurance, layout_insurance, false);

            // Only the first row starts selected; refreshOrderPrice later checks the switch of
            // each selected row once passengers exist.
            if (i == 0) {
                layout.setSelected(true);
            } else {
                layout.setSelected(false);
            }

            ImageView iv_icon = (ImageView) layout.findViewById(R.id.iv_insurance);
            TextView tv_name = (TextView) layout.findViewById(R.id.tv_insurance_name);
            TextView tv_detail = (TextView) layout.findViewById(R.id.tv_insurance_detail);
            TextView tv_price = (TextView) layout.findViewById(R.id.tv_insurance_price);

            iv_icon.setImageResource(R.mipmap.ic_huoche_baoxian);
            tv_name.setText(insurance.get("name").getAsString());
            tv_detail.setText(insurance.get("brief").getAsString());
            float price = insurance.get("price").getAsFloat();
            // The first option's price becomes insurancePrice only when there are tickets, and its
            // label gets the "x count" suffix that refreshOrderPrice later rewrites or strips.
            if (i == 0 && trainOrder.count > 0) {
                insurancePrice = price;
                tv_price.setText(
                        String.format(Locale.CHINA, "%s/人x%s", FormatUtils.formatYuan(price),
                                trainOrder.count));
            } else {
                tv_price.setText(String.format(Locale.CHINA, "%s/人", FormatUtils.formatYuan(price)));
            }

            tv_name.setOnClickListener(this);
            layout.setTag(insurance);
            layout_insurance.addView(layout);
        }

        // Recomputes the total with the new insurance price, less the reductions kept as tags on
        // the two reduce labels, e.g. orderPrice 100, count 1, insurance 10 gives 100 + 15 × 1 =
        // 115 before reductions.
        if (insurancePrice > 0) {
            float needPay = (float) MathUtils.round(trainOrder.orderPrice
                    + (5.0F + insurancePrice) * trainOrder.count
                    - StringUtils.toFloat(tvCouponReduce.getTag())
                    - StringUtils.toFloat(tvPromotionReduce.getTag()), 2);
            placeOrderLayout.setNeedPay(needPay);
        }
    }

    /**
     * The layout gets the data even when it is null; only non-null data changes the labels and
     * params. Type 1 applies the first coupon, type 2 the first activity, and type 3 both. The
     * payable amount is taken directly from data.payPrice.
     */
    @Override public void showPromotions(Promotions data) {
        mPromotionLayout.setPromotions(data);
        if (data != null) {
            switch (CouponTypes.getCouponType(data.target)) {
                case 1:
                    Promotions.Value coupon = data.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupon.deductionPrice));
                    placeOrderLayout.setNeedPay(data.payPrice);
                    placeOrderLayout.setReduce(coupon.deductionPrice);
                    // Storing the id in the presenter's params makes the chosen coupon part of
                    // later promotion loads and the placed order.
                    presenter.getParams().couponId = coupon.id;
                    break;
                case 2:
                    Promotions.Value activity = data.activities.get(0);
                    tvPromotionReduce.setText("-" + FormatUtils.formatYuan(activity.deductionPrice));
                    placeOrderLayout.setNeedPay(data.payPrice);
                    placeOrderLayout.setReduce(activity.deductionPrice);
                    presenter.getParams().activityId = activity.id;
                    break;
                case 3:
                    Promotions.Value coupons = data.coupons.get(0);
                    tvCouponReduce.setText("-" + FormatUtils.formatYuan(coupons.deductionPrice));
                    Promotions.Value activities = data.activities.get(0);
                    tvPromotionReduce.setText(
                            "-" + FormatUtils.formatYuan(activities.deductionPrice));
                    placeOrderLayout.setNeedPay(data.payPrice);
                    // With both kinds, the reduction shown is their rounded sum, e.g. a coupon of
                    // 10 and an activity of 5.5 show 15.5.
                    placeOrderLayout.setReduce((float) MathUtils.round(
                            coupons.deductionPrice + activities.deductionPrice, 2));
                    presenter.getParams().couponId = coupons.id;
                    presenter.getParams().activityId = activities.id;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Taps that DisplayUtils reports as fast double clicks are dropped, so no request starts
     * twice.
     */
    @Override public void onClick(View v) {
        if (!DisplayUtils.isFastDoubleClick()) {
            if (v.getId() == R.id.layout_coupon) {
                if (passengerAdapter.isEmpty()) {
                    UiHelper.showToast("请添加乘客~");
                    return;
                }
                // Promotions are loaded first if none are held yet; once loaded, the coupon screen
                // opens with the current params.
                if (presenter.getPromotions() == null) {
                    presenter.loadPromotions();
                } else {
                    UiHelper.startCouponPayActivity(this, presenter.getParams());
                }
            } else if (v.getId() == R.id.layout_promotion) {
                // Clearing couponId before reloading leaves the coupon choice to the promotion
                // load.
                presenter.getParams().couponId = null;
                presenter.loadPromotions();
            } else {
                // Any other click comes from an insurance name. Its JSON is the tag on the parent
                // row set in showItems.
                JsonObject insurance = (JsonObject) ((View) v.getParent()).getTag();
                // The statement screen gets the option's name plus "说明" as its title and the
                // "detail" JSON as a string array.
                Intent intent = new Intent(this, StatementActivity.class);
                intent.putExtra("title", insurance.get("name").getAsString() + "说明");
                intent.putExtra("statement",
                        GsonUtils.fromJson(insurance.get("detail"), String[].class));
                startActivity(intent);
            }
        }
    }

    /**
     * Makes the insurance switches act as a single choice. Checking one stores its price, replaces
     * trainOrder.insurance with its code alone and turns the others off. Unchecking sets the price
     * to 0 and empties the list.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View layout = (View) buttonView.getParent();
        layout.setSelected(isChecked);
        JsonObject insurance = (JsonObject) layout.getTag();
        String code = insurance.get("code").getAsString();
        if (isChecked) {
            insurancePrice = insurance.get("price").getAsFloat();
            if (trainOrder.insurance == null) {
                trainOrder.insurance = new ArrayList<>(layout_insurance.getChildCount());
                trainOrder.insurance.add(code);
            } else {
                trainOrder.insurance.clear();
                trainOrder.insurance.add(code);
            }

            for (int index = 0; index < layout_insurance.getChildCount(); index++) {
                View insuranceLayout = layout_insurance.getChildAt(index);
                if (insuranceLayout != layout) {
                    SwitchCompat sc = (SwitchCompat) insuranceLayout.findViewById(
                            R.id.switch_insurance);
                    if (sc.isChecked()) {
                        // The listener is removed while other switches are unchecked, so this
                        // method is not re-entered for them and does not zero the price just set.
                        sc.setOnCheckedChangeListener(null);
                        insuranceLayout.setSelected(false);
                        sc.setChecked(false);
                        sc.setOnCheckedChangeListener(this);
                    }
                }
            }
        } else {
            insurancePrice = 0;
            trainOrder.insurance.clear();
        }
        // Without promotions the total is rebuilt from the formula. With them, insurance is added
        // to the server's payPrice, e.g. payPrice 190, insurance 20, count 2 gives 230.
        if (presenter.getPromotions() == null) {
            float needPay = (float) MathUtils.round(
                    trainOrder.orderPrice + (5.0F + insurancePrice)
                            * trainOrder.count, 2);
            placeOrderLayout.setNeedPay(needPay);
        } else {
            float needPay = (float) MathUtils.round(
                    presenter.getPromotions().payPrice + insurancePrice * trainOrder.count, 2);
            placeOrderLayout.setNeedPay(needPay);
        }
    }

    @Override public void showMessage(String msg) {
        UiHelper.showToast(msg);
        // The button is re-enabled, since clearErrors disabled it before the request.
        placeOrderLayout.setEnabled(true);
        Router.login();
    }

    @Override public TrainOrder getOrder() {
        return trainOrder;
    }

    /**
     * Disables the order button and shows a progress message before the request; showOrderError
     * and showMessage enable the button again.
     */
    @Override public void clearErrors() {
        placeOrderLayout.setEnabled(false);
        showProgress("抢票中...");
    }

    /**
     * The result is posted sticky, so the pay screen opened next can still receive it after it
     * registers; this screen then closes.
     */
    @Override public void showOrderResult(OrderResult result) {
        DeviceIdStore.setCategory("tieyou");
        dismissProgress();
        EventBus.getDefault().postSticky(result);
        Router.openPayOrder();
        onBackPressed();
    }

    @Override public void showOrderError(int errCode, String msg) {
        dismissProgress();
        placeOrderLayout.setEnabled(true);
        // Error code 10003 shows an alert and finishes the screen. Any other code shows a snackbar
        // whose retry action calls placeOrder again with the current trainOrder.
        if (10003 == errCode) {
            UiHelper.showAlertAndFinish(this, msg);
        } else {
            Snackbar.make(toolbar, msg, Snackbar.LENGTH_LONG)
                    .setAction(R.string.re_try, new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            presenter.placeOrder();
                        }
                    })
                    .show();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick leaves passengers, contact and
        // coupon as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri uri;
        switch (requestCode) {
            case 40: // picked contact
                uri = data.getData();
                // The first row's display name fills the contact name field, and the cursor is
                // handed to mMobileLayout.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    mMobileLayout.setCursor(cursor);
                    etContactName.setText(name);
                }
                break;
            case 6: // chosen passengers
                ArrayList<Passenger> passengers =
                        data.getParcelableArrayListExtra("chose_passengers");
                // An empty or missing list keeps the current passengers and prices.
                if (!ListUtils.isEmpty(passengers)) {
                    passengerAdapter.clear();
                    passengerAdapter.addAll(passengers);
                    refreshOrderPrice();
                }

                break;
            case 33: // chosen coupon
                String couponId = data.getStringExtra("coupon_id");
                // An empty coupon id is stored as "-1" rather than null before promotions are
                // reloaded.
                if (TextUtils.isEmpty(couponId)) {
                    presenter.getParams().couponId = "-1";
                } else {
                    presenter.getParams().couponId = couponId;
                }
                presenter.loadPromotions();
                break;
        }
    }

    /**
     * Brings every price, label and insurance switch in line with the passenger count. With no
     * passengers it zeroes the amounts, drops the insurance selection and disables the switches.
     * Otherwise it recomputes the prices, relabels and enables the switches, sets the presenter's
     * count and amount and reloads promotions.
     */
    private void refreshOrderPrice() {
        int count = passengerAdapter.getCount();
        trainOrder.count = count;

        mPromotionLayout.clear();
        if (count == 0) {
            trainOrder.orderPrice = 0;
            placeOrderLayout.setNeedPay(0);
            tvTicketPrice.setText("￥0");
            tvTicketCount.setText("0张");
            tvCouponReduce.setText("￥0");
            tvPromotionReduce.setText("￥0");
            tvCouponReduce.setTag(null);
            tvPromotionReduce.setTag(null);
            tvTicketFee.setText("￥0");

            // Clearing the insurance here stops later totals from adding a price with no tickets
            // to cover.
            insurancePrice = 0;
            if (trainOrder.insurance != null) {
                trainOrder.insurance.clear();
            }

            int insuranceCount = layout_insurance.getChildCount();
            if (insuranceCount > 0) {
                for (int index = 0; index < insuranceCount; index++) {
                    View insuranceLayout = layout_insurance.getChildAt(index);
                    TextView tvInsurancePrice =
                            (TextView) insuranceLayout.findViewById(R.id.tv_insurance_price);
                    String priceS = tvInsurancePrice.getText().toString();
                    // This strips the "x count" suffix from labels that carry an "x", which is
                    // added while the count was positive.
                    if (priceS.contains("x")) {
                        tvInsurancePrice.setText(priceS.substring(0, priceS.lastIndexOf("x")));
                    }
                    SwitchCompat sc = (SwitchCompat) insuranceLayout.findViewById(
                            R.id.switch_insurance);
                    // The listener is detached before unchecking, so onCheckedChanged does not run
                    // and the row keeps its selected state for when passengers return.
                    sc.setOnCheckedChangeListener(null);
                    sc.setChecked(false);
                    sc.setEnabled(false);
                }
            }
        } else {
            // Ticket price times count, rounded to two places, e.g. price 120.5 and count 3 give
            // 361.5, with a service fee label of 3 × 5 = 15.
            float orderPrice =
                    (float) MathUtils.round(MathUtils.multiply(trainOrder.price, count), 2);
            trainOrder.orderPrice = orderPrice;
            tvTicketCount.setText(String.format(Locale.CHINA, "%d张", count));
            tvTicketPrice.setText(FormatUtils.formatYuan(orderPrice));
            tvTicketFee.setText(FormatUtils.formatYuan(count * 5));
            int insuranceCount = layout_insurance.getChildCount();
            if (insuranceCount > 0) {
                for (int index = 0; index < insuranceCount; index++) {
                    View insuranceLayout = layout_insurance.getChildAt(index);
                    TextView tvInsurancePrice =
                            (TextView) insuranceLayout.findViewById(R.id.tv_insurance_price);
                    String priceS = tvInsurancePrice.getText().toString();
                    // A label that already has a count keeps the text up to its "x" and gets the
                    // new count, e.g. one ending "/人x2" becomes "/人x 3" for count 3; a label with
                    // no count gets "x" and the count added.
                    if (priceS.contains("x")) {
                        String priceP = priceS.substring(0, priceS.lastIndexOf("x") + 1);
                        tvInsurancePrice.setText(
                                String.format(Locale.CHINA, "%1$s %2$d", priceP, trainOrder.count));
                    } else {
                        tvInsurancePrice.setText(priceS + "x" + trainOrder.count);
                    }

                    SwitchCompat sc = (SwitchCompat) insuranceLayout.findViewById(
                            R.id.switch_insurance);
                    // The listener is attached before checking, so a selected row whose switch was
                    // off runs onCheckedChanged, which sets insurancePrice and the total.
                    sc.setOnCheckedChangeListener(this);
                    sc.setEnabled(true);
                    if (insuranceLayout.isSelected()) {
                        sc.setChecked(true);
                    }
                }
            }

            presenter.getParams().count = count;
            // The amount sent for promotions is ticket price plus fee per ticket, without
            // insurance, e.g. (120.5 + 5) × 3 = 376.5.
            presenter.getParams().amount =
                    (float) MathUtils.round((trainOrder.price + 5.0F)
                            * count, 2);
            presenter.loadPromotions();
        }
    }

    /**
     * Registering makes EventBus deliver the sticky TrainOrder to onEvent; the subscription is
     * removed in onStop.
     */
    @Override protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * When the first passenger is removed and a passenger of another type is now first, the whole
     * list is cleared. If the new first passenger has type 1, each passenger of another type
     * copies its card type and id number. Prices are then recomputed either way.
     */
    @Override public void onDelete(int position) {
        passengerAdapter.remove(position);

        List<Passenger> passengers = passengerAdapter.getItems();
        if (passengers.size() > 0 && position == 0) {
            Passenger adult = passengers.get(0);
            if (adult.type != 1) {
                passengerAdapter.clear();
            } else {
                for (Passenger passenger : passengers) {
                    if (passenger.type != 1) {
                        passenger.cardType = adult.cardType;
                        passenger.idCard = adult.idCard;
                    }
                }
                passengerAdapter.notifyDataSetChanged();
            }
        }
        refreshOrderPrice();
    }

    /**
     * Routes the bound views' taps; fast double clicks are ignored as in onClick.
     */
    @OnClick void onClickListener(View v) {
        if (!DisplayUtils.isFastDoubleClick()) {
            int id = v.getId();
            if (id == R.id.layout_train_time_schedule) {
                if (scheduleDialog == null) {
                    scheduleDialog = new TrainScheduleDialog(this, trainOrder.from, trainOrder.to,
                            trainOrder.leaveDate, trainOrder.trainNumber);
                }
                scheduleDialog.show();
            } else if (id == R.id.tv_ticket_info) {
                Router.openCommonWeb("https://tickets.example/static/explain/huoche.html");
            } else if (id == R.id.tv_add_passenger) {
                // The current passengers go to the list screen as the preselection, and request
                // code 6 brings the choice back to onActivityResult.
                Postcard postcard = ARouter.getInstance().build("/passenger/list");
                if (!ListUtils.isEmpty(passengerAdapter.getItems())) {
                    postcard.withObject("selected_passengers", passengerAdapter.getItems());
                }
                postcard.navigation(this, 6);
            } else if (id == R.id.btn_place_order) {
                // Checks run in order: passengers, then a valid phone number, then a contact name;
                // the first failure shows a toast and focuses the field.
                if (passengerAdapter.isEmpty()) {
                    UiHelper.showToast("请添加乘客~");
                    return;
                }
                if (!Validator.isPhoneNumber(mMobileLayout.getMobile())) {
                    UiHelper.showToast("请填写联系人手机号~");
                    Preconditions.showSoftKeyboard(this,
                            mMobileLayout.focusEditText(true));
                } else if (etContactName.length() == 0) {
                    UiHelper.showToast("请填写联系人姓名~");
                    etContactName.requestFocus();
                    Preconditions.showSoftKeyboard(this, etContactName);
                } else {
                    trainOrder.contactPhone = mMobileLayout.getMobile();
                    trainOrder.contactName = etContactName.getText().toString();
                    // The list is reused across attempts and refilled with the ids of the
                    // passengers now in the adapter.
                    if (trainOrder.passenger == null) { //保存乘客
                        trainOrder.passenger = new ArrayList<>(passengerAdapter.getCount());
                    } else {
                        trainOrder.passenger.clear();
                    }
                    for (Passenger passenger : passengerAdapter.getItems()) {
                        trainOrder.passenger.add(passenger.getId());
                    }
                    // When more passengers are chosen than yupiao, the order is placed only after
                    // the user confirms the dialog; the negative button does nothing.
                    if (passengerAdapter.getCount() > trainOrder.yupiao) {
                        new AlertDialog.Builder(this).setTitle(R.string.warm_tips)
                                .setMessage(R.string.train_ticket_not_enough)
                                .setPositiveButton(R.string.go_on_rub_train, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        presenter.placeOrder();
                                    }
                                })
                                .setNegativeButton(R.string.no, null)
                                .show();
                    } else {
                        presenter.placeOrder();
                    }
                }
            }
        }
    }

    /**
     * Only the first order is taken. Posting it again keeps it as the sticky TrainOrder and sends
     * it to this subscriber once more, where the null check ignores it.
     */
    @Subscribe(sticky = true) public void onEvent(TrainOrder order) {
        if (trainOrder == null) {
            trainOrder = order;
            EventBus.getDefault().postSticky(trainOrder);
            tvTicketPrice.setText("¥0");
            tvTicketCount.setText("0张");
            placeOrderLayout.setEnabled(true);

            tvFromStationName.setText(trainOrder.from);
            tvToStationName.setText(trainOrder.to);
            tvLeaveTime.setText(trainOrder.startTime);
            tvLeaveDate.setText(trainOrder.fromDate);
            tvUseTime.setText(trainOrder.useTimeStr);
            tvToTime.setText(trainOrder.endTime);
            tvToDate.setText(trainOrder.toDate);

            mMobileLayout.setMobile(trainOrder.userPhone);
            tvSeatName.setText(trainOrder.seatName);
            DeviceIdStore.setCategory("tieyou");
        }
    }
}
