/*
 * Confirms a train ticket order. The trip arrives as a sticky TrainOrder event on the EventBus.
 * The user then picks passengers, a contact and at most one insurance, and the order is submitted
 * through the presenter. The activity acts as the presenter's view: it reports passenger count and
 * amount in the promotion params, asks for promotion queries, and redraws prices when promotions,
 * insurance or errors come back. Several places recompute the amount due from shared state:
 * mTrainOrder's orderPrice and count, insurancePrice, and the deduction amounts stored as tags on
 * tvCouponReduce and tvPromotionReduce. Most methods dereference mTrainOrder, so they rely on that
 * event having been delivered.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.train;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.TicketPassengerAdapter;
import com.ralrovio.android.prilalio.life.listener.OnDeleteListener;
import com.ralrovio.android.prilalio.life.model.Passenger;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.ticket.TrainOrder;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.StatementActivity;
import com.ralrovio.android.prilalio.life.ui.common.passenger.PassengerActivity;
import com.ralrovio.android.prilalio.life.ui.main.CommonWebActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.ui.tickets.ScheduleTableDialog;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;
import org.calbenor.widget.NoScrollListView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

/**
 * Acts as the presenter's view and as the listener for several sources: the contact picker button
 * in MobileLayout, passenger deletion from the adapter, clicks on insurance names and the
 * promotion row, and the insurance switches.
 */
public class TrainOrderActivity extends SwipeBackActivity implements TrainOrderContract.View,
        MobileLayout.OnChoiceContactListener, OnDeleteListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.tv_train_tickets_count)
    TextView tvTicketCount;
    @BindView(R.id.tv_ticket_order_price)
    TextView tvTicketPrice;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.tv_ticket_fee)
    TextView tvTicketFee;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindView(R.id.mMobileLayout)
    MobileLayout mMobileLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;
    @BindView(R.id.layout_my_coupon)
    View layoutCoupon;
    @BindView(R.id.layout_promotions)
    View layout_promotions;
    @BindView(R.id.radio_check_state)
    AppCompatRadioButton radioCheckState;
    @BindView(R.id.tv_promotions_title)
    TextView tv_promotions_title;
    @BindView(R.id.tv_promotions_tips)
    TextView tv_promotions_tips;
    @BindView(R.id.mContentLoadingProgressBar)
    ContentLoadingProgressBar mContentLoadingProgressBar;
    @BindView(R.id.layout_insurance)
    LinearLayout layout_insurance;
    @BindView(R.id.tv_coupon_reduce)
    TextView tvCouponReduce;
    @BindView(R.id.tv_activity_promotion_reduce)
    TextView tvPromotionReduce;

    @BindView(R.id.et_train_contact_name)
    MaterialEditText etContactName;

    @BindView(R.id.lv_passenger)
    NoScrollListView lvPassenger;

    @BindView(R.id.tv_from_station_name)
    TextView tvFromStationName;
    @BindView(R.id.tv_to_station_name)
    TextView tvToStationName;
    @BindView(R.id.tv_leave_time)
    TextView tvLeaveTime;
    @BindView(R.id.tv_leave_date)
    TextView tvLeaveDate;
    @BindView(R.id.tv_use_time)
    TextView tvUseTime;
    @BindView(R.id.tv_to_time)
    TextView tvToTime;
    @BindView(R.id.tv_to_date)
    TextView tvToDate;
    @BindView(R.id.tv_train_seat_label)
    TextView tvSeatName;
    @BindView(R.id.tv_train_ticket_from)
    TextView tvTicketFrom;

    /**
     * Holds the chosen passengers; its count becomes mTrainOrder.count and drives the ticket
     * total, the fee display and the insurance multiplier.
     */
    private TicketPassengerAdapter mAdapter;

    /**
     * Matched in onActivityResult to read the passengers returned by PassengerActivity.
     */
    public static final int REQUEST_CODE_ADD_PASSENGER = 10;
    /**
     * Assigned only in setPresenter; every query, order and promotion parameter goes through it.
     */
    private TrainOrderContract.Presenter mPresenter;

    /**
     * Per-person price of the selected insurance, 0 when none is selected; every total multiplies
     * it by mTrainOrder.count.
     */
    private float insurancePrice;

    /**
     * Set once from the first sticky TrainOrder event; carries the unit price, count, order price,
     * insurance codes, passenger ids and contact fields read by the presenter.
     */
    private TrainOrder mTrainOrder;

    /**
     * Built lazily on the first schedule click and reused afterwards.
     */
    private ScheduleTableDialog scheduleTableDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.act_train_order;
    }

    @Override
    protected void afterViews() {

        setSupportToolbar(toolbar);

        // Kept disabled until showPromotions or onError re-enables it, so the coupon row cannot be
        // opened before a promotion result exists.
        layoutCoupon.setEnabled(false);
        mContentLoadingProgressBar.hide();

        // mPresenter.start() below dereferences mPresenter, which is only assigned through
        // setPresenter.
        new TrainOrderPresenter(this);

        mMobileLayout.setChoiceContactListener(this);

        tvTicketFrom.setText("铁友出票");

        mAdapter = new TicketPassengerAdapter(this);
        lvPassenger.setAdapter(mAdapter);

        mAdapter.setOnDeleteListener(this);

        mPresenter.start();
    }

    @Override
    public void setPresenter(@NonNull TrainOrderContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        mContentLoadingProgressBar.show();
        layoutCoupon.setEnabled(false);
        tvCoupon.setText("");
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");

        tvCouponReduce.setTag(null);
        tvPromotionReduce.setTag(null);

        // Shows the undiscounted amount while waiting. The 5 matches the fee displayed as ￥5 in
        // changeOrderInfo. Example: orderPrice 200, insurance 20, count 2 gives 200 + 5 + 40 =
        // 245.00.
        float orderPrice = (float) Arith.round(mTrainOrder.orderPrice + 5f + insurancePrice * mTrainOrder.count, 2);
        tvNeedPay.setText(StringUtils.formatPrice(orderPrice));
        if (radioCheckState.getVisibility() != View.INVISIBLE) {
            radioCheckState.setVisibility(View.INVISIBLE);
        }

        if (tv_promotions_tips.getVisibility() == View.VISIBLE) {
            tv_promotions_tips.setVisibility(View.GONE);
        }
        // The promotion row only becomes clickable again in the coupon branch of showPromotions.
        layout_promotions.setOnClickListener(null);

    }

    @Override
    public void hideProgress() {
        mContentLoadingProgressBar.hide();
    }


    @Override
    public void onError(String error) {
        tvCoupon.setText(error);
        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));

        layoutCoupon.setEnabled(true);
    }

    @Override
    public void showInsurance(JsonArray jsonArray) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        int size = jsonArray.size();

        for (int i = 0; i < size; i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            View view = mInflater.inflate(R.layout.item_layout_insurance, layout_insurance, false);
            // The first row starts selected; changeOrderInfo turns on the switch of any selected
            // row once passengers exist.
            if (i == 0) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            ImageView icon = (ImageView) view.findViewById(R.id.iv_insurance);
            final TextView tvName = (TextView) view.findViewById(R.id.tv_insurance_name);

            TextView tvDetail = (TextView) view.findViewById(R.id.tv_insurance_detail);
            TextView tvPrice = (TextView) view.findViewById(R.id.tv_insurance_price);

            icon.setImageResource(R.mipmap.ic_huoche_baoxian);

            String name = jsonObject.get("name").getAsString();
            tvName.setText(name);

            tvDetail.setText(jsonObject.get("brief").getAsString());
            float price = jsonObject.get("price").getAsFloat();
            // With 3 passengers the first row reads price plus "/人x3". changeOrderInfo later
            // rewrites whatever follows the last "x".
            if ((i == 0) && (mTrainOrder.count > 0)) {
                insurancePrice = price;

                tvPrice.setText(StringUtils.formatPrice(price) + "/人x" + mTrainOrder.count);
            } else {
                tvPrice.setText(StringUtils.formatPrice(price) + "/人");
            }
            // onClick finds the JSON through the name view's parent, so the name view must sit
            // directly under the row view that carries the tag.
            tvName.setOnClickListener(this);

            view.setTag(jsonObject);

            layout_insurance.addView(view);
        }

        // The shown total is only recomputed when the first insurance was priced. It subtracts
        // whatever coupon and promotion deductions are still stored in the tags.
        if (insurancePrice > 0) {
            float orderPrice = (float) Arith.round(mTrainOrder.orderPrice + 5f + insurancePrice * mTrainOrder.count
                    - ObjectUtils.toFloat(tvCouponReduce.getTag())
                    - ObjectUtils.toFloat(tvPromotionReduce.getTag()), 2);

            tvNeedPay.setText(StringUtils.formatPrice(orderPrice));
        }
    }

    @Override
    public void showPromotions(Promotions promotions) {
        layoutCoupon.setEnabled(true);

        if (promotions == null) {
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        } else {
            JsonObject jsonObject = promotions.activity;
            // The promotion block is shown whenever an activity object is present, whatever the
            // target.
            if ((jsonObject != null) && (!jsonObject.isJsonNull())) {
                if (layout_promotions.getVisibility() != View.VISIBLE) {
                    layout_promotions.setVisibility(View.VISIBLE);
                }
                tv_promotions_title.setText(promotions.activity.get("title").getAsString());
                tv_promotions_title.setFocusable(true);
                tv_promotions_title.requestFocus();
            }

            // Neither discount applies: coupon count or a no-coupon message, plus a not-enough tip
            // if the promotion block is visible.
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

                // mutex 0 keeps the coupon count visible next to the platform discount; any other
                // value shows the not-use-coupon message.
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
                // The tag keeps the numeric deduction so insurance toggles can subtract it without
                // parsing the text.
                tvPromotionReduce.setTag(platformPrice);

                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);

                // The server's payPrice already includes the discounts, so only insurance is
                // added. Example: payPrice 195, insurance 20 for 2 people gives 235.00.
                float orderPrice = (float) Arith.round(promotions.payPrice + insurancePrice * mTrainOrder.count, 2);

                tvNeedPay.setText(StringUtils.formatPrice(orderPrice));

                // Stores the applied activity in the shared params read by later presenter calls.
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();

            } else if ("coupon".equals(promotions.target)) {
                // Only the coupon applies; its amount goes into the coupon text and into the
                // coupon reduce tag.
                float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(couponPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-" + tvCoupon.getText());
                tvCouponReduce.setTag(couponPrice);

                if (layout_promotions.getVisibility() == View.VISIBLE) {
                    if (promotions.coupon.get("mutex").getAsInt() == 0) {
                        tv_promotions_tips.setText(R.string.not_enough);
                        tv_promotions_tips.setVisibility(View.VISIBLE);
                    } else {
                        tv_promotions_tips.setText(R.string.not_use_promotions);
                        tv_promotions_tips.setVisibility(View.VISIBLE);

                        radioCheckState.setVisibility(View.VISIBLE);
                        radioCheckState.setChecked(false);
                        // This is the only path that makes the promotion row clickable; its click
                        // drops the coupon and re-queries.
                        layout_promotions.setOnClickListener(this);
                    }

                }

                float orderPrice = (float) Arith.round(promotions.payPrice + insurancePrice * mTrainOrder.count, 2);
                tvNeedPay.setText(StringUtils.formatPrice(orderPrice));

                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();

            } else if ("mixed".equals(promotions.target)) {

                // Both discounts apply: the activity and coupon amounts and ids are all stored,
                // and the total comes from payPrice.
                float platformPrice = promotions.activity.get("deductionPrice").getAsFloat();
                tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformPrice));
                tvPromotionReduce.setTag(platformPrice);

                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);

                float orderPrice = (float) Arith.round(promotions.payPrice + insurancePrice * mTrainOrder.count, 2);
                tvNeedPay.setText(StringUtils.formatPrice(orderPrice));

                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();

                float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(couponPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-" + tvCoupon.getText());
                tvCouponReduce.setTag(couponPrice);

                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_promotions) {
            // Clearing couponId before querying asks for the promotion without the coupon.
            mPresenter.getPromotionParams().couponId = null;
            mPresenter.queryPromotions();
        } else {
            // The row tag holds the insurance JSON. Its name builds the title, and its detail
            // array is converted to String[] for StatementActivity.
            JsonObject jsonObject = (JsonObject) (((View) v.getParent()).getTag());
            Bundle bundle = new Bundle(2);
            bundle.putString("title", jsonObject.get("name").getAsString() + "说明");
            bundle.putStringArray("statement", GsonUtils.fromJson(jsonObject.get("detail"), String[].class));
            start(StatementActivity.class, bundle);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View parentView = (View) buttonView.getParent();
        parentView.setSelected(isChecked);

        JsonObject jsonObject = (JsonObject) parentView.getTag();
        final String code = jsonObject.get("code").getAsString();

        if (isChecked) {

            insurancePrice = jsonObject.get("price").getAsFloat();

            // mTrainOrder.insurance is created on first use and always holds just the one chosen
            // code.
            if (mTrainOrder.insurance == null) {
                mTrainOrder.insurance = new ArrayList<>(layout_insurance.getChildCount());
                mTrainOrder.insurance.add(code);
            } else {
                mTrainOrder.insurance.clear();
                mTrainOrder.insurance.add(code);
            }

            for (int i = 0; i < layout_insurance.getChildCount(); i++) {
                View view = layout_insurance.getChildAt(i);

                if (view == parentView) {
                    continue;
                }

                SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switch_insurance);
                if (switchCompat.isChecked()) {
                    // The listener is detached while other switches are turned off. Otherwise each
                    // one would call back into this method, set insurancePrice to 0 and clear the
                    // list just filled.
                    switchCompat.setOnCheckedChangeListener(null);
                    view.setSelected(false);
                    switchCompat.setChecked(false);
                    switchCompat.setOnCheckedChangeListener(this);
                }
            }
        } else {
            insurancePrice = 0;

            mTrainOrder.insurance.clear();
        }

        // Example: orderPrice 200, insurance 20, count 2, coupon tag 10, promotion tag 0 gives 200
        // + 5 + 40 - 10 - 0 = 235.00.
        float payPrice = (float) Arith.round(mTrainOrder.orderPrice + 5f + insurancePrice * mTrainOrder.count
                - ObjectUtils.toFloat(tvCouponReduce.getTag())
                - ObjectUtils.toFloat(tvPromotionReduce.getTag()), 2);
        tvNeedPay.setText(StringUtils.formatPrice(payPrice));
    }


    @Override
    public void reLogin(String error) {
        UIHelper.showToast(error);
        btnPlaceOrder.setEnabled(true);

        start(LoginActivity.class);
    }

    @Override
    public TrainOrder getTrainOrder() {
        return mTrainOrder;
    }

    @Override
    public void placeOrderStart() {
        btnPlaceOrder.setEnabled(false);
        showProgressDialog("抢票中...");
    }

    @Override
    public void placeOrderSuccess(OrderResult result) {
        dismissProgressDialog();
        PreferenceUtil.setOrderSupplier("tieyou");
        EventBus.getDefault().postSticky(result);
        start(MainActivity.class);
        start(PayOrderActivity.class);
        onBackPressed();
    }

    @Override
    public void placeOrderError(int code, String error) {
        dismissProgressDialog();
        btnPlaceOrder.setEnabled(true);

        if (10003 == code) {
            UIHelper.alert(this, error);
        } else {
            Snackbar.make(toolbar, error, Snackbar.LENGTH_LONG)
                    .setAction(R.string.re_try, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mPresenter.placeOrder();
                        }
                    })
                    .show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the request sent by onChoiceContact.
        if (requestCode == 1 &&
                resultCode == RESULT_OK) {
            Uri contactData = data.getData();

            ContentResolver contentResolver = getContentResolver();
            Cursor cursor = null;
            Cursor phone = null;
            try {
                cursor = contentResolver.query(contactData, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex("display_name"));

                    // The contact id selects that contact's rows in the phone table; only the
                    // first number found is used.
                    String contactId = cursor.getString(cursor.getColumnIndex("_id"));

                    phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                                    + contactId,
                            null, null);

                    if (phone != null && phone.moveToFirst()) {
                        String phoneNo = phone.getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        // The name is filled in only together with a non-empty number, so the two
                        // fields stay consistent.
                        if (!TextUtils.isEmpty(phoneNo)) {
                            mMobileLayout.setMobile(phoneNo);
                            etContactName.setText(name);
                        }
                    }
                }
            } finally {
                // Both cursors are closed in finally, even when a query or lookup throws.
                IOUtils.closeQuietly(phone, cursor);
            }
        } else if (requestCode == REQUEST_CODE_ADD_PASSENGER &&
                resultCode == RESULT_OK) {
            // The returned selection replaces the whole list. An empty or missing selection leaves
            // the current passengers unchanged.
            ArrayList<Passenger> passengerArrayList = data.getParcelableArrayListExtra("choiced_passengers");
            if (!ListUtils.isEmpty(passengerArrayList)) {
                mAdapter.clear();
                mAdapter.addAll(passengerArrayList);
                changeOrderInfo();
            }
        } else if (requestCode == 33 &&
                resultCode == RESULT_OK) {

            // An empty coupon id is sent as "-1" rather than left empty before re-querying.
            final String couponId = data.getStringExtra("coupon_id");
            if (TextUtils.isEmpty(couponId)) {
                mPresenter.getPromotionParams().couponId = "-1";
            } else {
                mPresenter.getPromotionParams().couponId = couponId;
            }
            mPresenter.queryPromotions();
        }
    }

    /**
     * Recomputes everything that depends on the passenger count. With passengers it also fills the
     * promotion params and starts a new query.
     */
    private void changeOrderInfo() {
        int passengerCount = mAdapter.getCount();

        mTrainOrder.count = passengerCount;

        // Zero passengers: prices and discounts are cleared, insurance is reset, and every switch
        // is disabled until a passenger is added.
        if (passengerCount == 0) {
            mTrainOrder.orderPrice = 0;

            tvNeedPay.setText("￥---");
            tvTicketPrice.setText("￥0");
            tvTicketCount.setText("0张");
            tvCoupon.setText("");
            tvCouponReduce.setText("￥0");
            tvPromotionReduce.setText("￥0");

            tvCouponReduce.setTag(null);
            tvPromotionReduce.setTag(null);

            layoutCoupon.setEnabled(true);

            tvTicketFee.setText("￥0");

            insurancePrice = 0;
            if (mTrainOrder.insurance != null) {
                mTrainOrder.insurance.clear();
            }
            int count = layout_insurance.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View view = layout_insurance.getChildAt(i);
                    TextView tvPrice = (TextView)view.findViewById(R.id.tv_insurance_price);
                    String text = tvPrice.getText().toString();
                    // With no passengers the "x<count>" suffix is cut off and every switch is
                    // disabled, so no insurance can be chosen until a passenger is added. Text
                    // without an "x" has no suffix and is left as it is.
                    if (text.contains("x")) {
                        text = text.substring(0, text.lastIndexOf("x"));
                        tvPrice.setText(text);
                    }

                    SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switch_insurance);
                    switchCompat.setOnCheckedChangeListener(null);
                    switchCompat.setChecked(false);
                    switchCompat.setEnabled(false);
                }
            }
        } else {

            // Example: unit price 150.5 and 2 passengers give 301.00 through Arith.mul, rounded to
            // two places.
            float orderPrice = (float)Arith.round(Arith.mul(mTrainOrder.price, passengerCount), 2);
            mTrainOrder.orderPrice = orderPrice;

            tvTicketCount.setText(passengerCount + "张");
            tvTicketPrice.setText(StringUtils.formatPrice(orderPrice));
            tvCoupon.setText("");
            tvTicketFee.setText("￥5");

            int count = layout_insurance.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View view = layout_insurance.getChildAt(i);
                    TextView tvPrice = (TextView)view.findViewById(R.id.tv_insurance_price);
                    String text = tvPrice.getText().toString();
                    // Replaces the old count after the last "x"; for example "…x2" becomes "…x3".
                    // Text with no "x" gets the suffix appended.
                    if (text.contains("x")) {
                        text = text.substring(0, text.lastIndexOf("x") + 1);
                        tvPrice.setText(text + mTrainOrder.count);
                    } else {
                        tvPrice.setText(text + "x" + mTrainOrder.count);
                    }

                    SwitchCompat switchCompat = (SwitchCompat) view.findViewById(R.id.switch_insurance);
                    // Reattaches the listener that the zero-passenger branch removed.
                    switchCompat.setOnCheckedChangeListener(this);
                    switchCompat.setEnabled(true);
                    // If the selected row's switch was off, checking it fires onCheckedChanged,
                    // which restores insurancePrice and the insurance code.
                    if (view.isSelected()) {
                        switchCompat.setChecked(true);
                    }
                }
            }

            mPresenter.getPromotionParams().count = passengerCount;
            // The amount sent for promotions is the fee plus the ticket total; for example 301
            // gives 306.
            mPresenter.getPromotionParams().amount = 5 + orderPrice;

            mPresenter.queryPromotions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart delivers the sticky TrainOrder to onEvent; onStop unregisters to
        // match.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDelete(int position) {
        mAdapter.remove(position);
        //删除第一位乘客后，若新的第一位不是成人则清空列表，否则其余非成人乘客沿用其证件信息.
        final List<Passenger> allPassengers = mAdapter.getAll();
        if (allPassengers.size() > 0 && position == 0) {
            Passenger _passenger = allPassengers.get(0);
            if(_passenger.type!=1) {
                mAdapter.clear();
            } else {
                    for (Passenger passenger : allPassengers) {
                        if(passenger.type!=1) {
                            passenger.cardType = _passenger.cardType;
                            passenger.idCard = _passenger.idCard;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
            }
        }

        // Runs in every case, including after the list was cleared, so the count and prices always
        // match the adapter.
        changeOrderInfo();
    }

    @Override
    public void onChoiceContact() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1);
    }


    @OnClick({R.id.tv_add_passenger, R.id.btn_confirm_order, R.id.tv_ticket_info,
            R.id.layout_my_coupon, R.id.layout_train_time_schedule})
    void onClickListener(View view) {
        // Ignores rapid repeated taps on any of these views.
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_add_passenger:
                Intent intent = new Intent(this, PassengerActivity.class);
                // The current list goes along as an extra only when it is not empty.
                if (!ListUtils.isEmpty(mAdapter.getAll())) {
                    intent.putExtra("selected_passengers", mAdapter.getAll());
                }
                startActivityForResult(intent, REQUEST_CODE_ADD_PASSENGER);
                break;
            case R.id.btn_confirm_order:
                // Checks run in order: passengers, then mobile, then contact name. The first
                // failure shows a message and stops the order.
                if (mAdapter.getCount() == 0) {
                    UIHelper.showToast("请添加乘车人~");
                    return;
                }

                if (TextUtils.isEmpty(mMobileLayout.getMobile())) {
                    UIHelper.showToast("请填写联系人手机号~");
                    mMobileLayout.requestFocus();
                    return;
                }

                if (etContactName.length() == 0) {
                    etContactName.setError("请填写联系人~");
                    etContactName.requestFocus();
                    return;
                }

                mTrainOrder.contactPhone = mMobileLayout.getMobile();
                mTrainOrder.contactName = etContactName.getText().toString();

                // Only passenger ids are sent with the order.
                final ArrayList<String> passenger = new ArrayList<>(mAdapter.getCount());
                for (Passenger _passenger : mAdapter.getAll()) {
                    passenger.add(_passenger.getId());
                }

                if (!ListUtils.isEmpty(passenger)) {
                    mTrainOrder.passenger = passenger;
                }

                // When there are more passengers than mTrainOrder.yupiao, a dialog asks for
                // confirmation before placing the order.
                if (mAdapter.getCount() > mTrainOrder.yupiao) {
                    new AlertDialog.Builder(this).setTitle(R.string.warm_tips)
                            .setMessage(R.string.train_ticket_not_enough)
                            .setPositiveButton(R.string.go_on_rub_train, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPresenter.placeOrder();
                        }
                    }).setNegativeButton(R.string.no, null).show();
                } else {

                    mPresenter.placeOrder();
                }
                break;
            case R.id.tv_ticket_info:
                Bundle bundle = new Bundle(1);
                bundle.putString("common_web_url", "http://web.company.example/static/explain/huoche.html");
                start(CommonWebActivity.class, bundle);
                break;
            case R.id.layout_my_coupon:

                // Without a promotion result the row re-queries; with one it opens the coupon
                // screen using the current params.
                if (mPresenter.getPromotions() == null) {
                    mPresenter.queryPromotions();
                } else {
                    UIHelper.openCoupon(this, mPresenter.getPromotionParams());
                }
                break;
            case R.id.layout_train_time_schedule:
                //显示运行时刻表.

                if (scheduleTableDialog == null) {
                    scheduleTableDialog = new ScheduleTableDialog(this,
                            mTrainOrder.from,
                            mTrainOrder.to,
                            mTrainOrder.leaveDate,
                            mTrainOrder.trainNumber);
                }
                // The dialog was built with the order's stations, leave date and train number on
                // the first click.
                scheduleTableDialog.show();
                break;
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(TrainOrder event) {
        if (mTrainOrder == null) {
            mTrainOrder = event;
            EventBus.getDefault().removeStickyEvent(event);
            setTitle(mTrainOrder.trainNumber + "  " + mTrainOrder.seatName);

            tvNeedPay.setText("¥---");
            tvTicketPrice.setText("¥0");
            tvTicketCount.setText("0张");
            btnPlaceOrder.setEnabled(true);

            tvFromStationName.setText(mTrainOrder.from);
            tvToStationName.setText(mTrainOrder.to);

            tvLeaveTime.setText(mTrainOrder.startTime);
            tvLeaveDate.setText(mTrainOrder.fromDate);
            tvUseTime.setText(mTrainOrder.useTimeStr);
            tvToTime.setText(mTrainOrder.endTime);
            tvToDate.setText(mTrainOrder.toDate);

            // Prefills the contact mobile from the order's userPhone.
            mMobileLayout.setMobile(mTrainOrder.userPhone);

            tvSeatName.setText(mTrainOrder.seatName);

            PreferenceUtil.setOrderSupplier("tieyou");
        }
    }
}
