/*
 * Runs the one-way flight booking form: it takes the chosen flight from a sticky EventBus
 * FlightEvent, lets the user pick passengers and a contact, toggles insurance add-ons and shows
 * the amount due after coupons and platform promotions. The activity is the view half of
 * AircraftOrderContact. The presenter reads the shared AircraftOrder through getAircraftOrder and
 * reports back through showProgress, showPromotions, onError and the placeOrder callbacks.
 * AircraftOrder is filled in stages: flight fields in onEvent, price totals in changeOrderInfo,
 * passengers and contact when the order is confirmed. Discount amounts and the amount due are kept
 * as Float tags on tvCouponReduce, tvPromotionReduce and tvNeedPay, and each recomputation reads
 * those tags rather than parsing the text.
 */
package com.ralrovio.android.prilalio.life.ui.tickets.aircraft;

import android.app.Activity;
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
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.TicketPassengerAdapter;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.OnDeleteListener;
import com.ralrovio.android.prilalio.life.model.Passenger;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.model.special.PriceDetail;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.AircraftOrder;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.FlightEvent;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.PriceDetailActivity;
import com.ralrovio.android.prilalio.life.ui.common.StatementActivity;
import com.ralrovio.android.prilalio.life.ui.common.passenger.PassengerActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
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
 * The activity implements several listener interfaces itself, so one instance handles insurance
 * switch toggles (onCheckedChanged), clicks on the promotion row and insurance names (onClick),
 * system contact picking (onChoiceContact) and passenger deletion (onDelete).
 */
public class AircraftOrderActivity extends SwipeBackActivity implements AircraftOrderContact.View, MobileLayout.OnChoiceContactListener, OnDeleteListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Request code passed to PassengerActivity; onActivityResult matches it to read the returned
     * "choiced_passengers" list.
     */
    public static final int REQUEST_CODE_ADD_PASSENGER = 10;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mContentLoadingProgressBar)
    ContentLoadingProgressBar mContentLoadingProgressBar;
    @BindView(R.id.mMobileLayout)
    MobileLayout mMobileLayout;
    @BindView(R.id.lv_passenger)
    NoScrollListView lvPassenger;
    @BindView(R.id.tv_ticket_order_price)
    TextView tvTicketPrice;
    @BindView(R.id.tv_aircraft_ticket_count)
    TextView tvTicketCount;
    @BindView(R.id.tv_coupon_reduce)
    TextView tvCouponReduce;
    @BindView(R.id.tv_activity_promotion_reduce)
    TextView tvPromotionReduce;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;
    @BindView(R.id.tv_price_detail)
    TextView tvPriceDetail;
    @BindView(R.id.et_aircraft_contact_name)
    MaterialEditText etContactName;
    @BindView(R.id.layout_insurance)
    LinearLayout layout_insurance;
    @BindView(R.id.layout_promotions)
    View layout_promotions;
    @BindView(R.id.layout_my_coupon)
    View layoutCoupon;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.tv_promotions_tips)
    TextView tv_promotions_tips;
    /**
     * Shows whether the platform promotion is applied. showProgress makes it INVISIBLE while
     * promotions reload, and showPromotions shows it checked when the activity is applied or
     * unchecked when only the coupon is.
     */
    @BindView(R.id.radio_check_state)
    AppCompatRadioButton radioCheckState;
    @BindView(R.id.tv_promotions_title)
    TextView tv_promotions_title;


    /**
     * Assigned only in setPresenter, which the presenter uses to register itself with this view.
     */
    private AircraftOrderContact.Presenter mPresenter;
    private TicketPassengerAdapter mAdapter;

    private FlightEvent mFlightEvent;

    /**
     * Sum of the per-person prices of the insurance items counted as selected. Wherever the amount
     * due is computed it is multiplied by mAircraftOrder.count; for example, items at 20 and 30
     * with 2 passengers add (20+30)*2 = 100.
     */
    private float insurancePrice;

    /**
     * Passenger counts by type (type 1 adult, type 2 child, any other value infant).
     * changeOrderInfo recounts them, and the price detail breakdown reuses them.
     */
    private int aduCount;
    private int chdCount;
    private int infCount;

    /**
     * Order object shared with the presenter. Its price holds the fare total before insurance and
     * discounts, and its count holds the number of passengers.
     */
    private AircraftOrder mAircraftOrder = new AircraftOrder();

    @Override
    protected int getLayoutId() {
        return R.layout.act_aircraft_order;
    }

    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);
        layoutCoupon.setEnabled(false);
        mContentLoadingProgressBar.hide();
        // mPresenter is assigned only in setPresenter, so this construction must have delivered
        // the presenter by the time start() is called below.
        new AircraftOrderPresenter(this);
        mMobileLayout.setChoiceContactListener(this);

        mAdapter = new TicketPassengerAdapter(this);
        lvPassenger.setAdapter(mAdapter);
        mAdapter.setOnDeleteListener(this);
        mPresenter.start();
    }

    @Override
    public void setPresenter(@NonNull AircraftOrderContact.Presenter presenter) {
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
        // The undiscounted amount due is the fare total plus per-person insurance times the
        // passenger count, rounded to 2 decimals. For example, price 1200, insurancePrice 30 and
        // count 2 give 1260.00. The float is also stored as a tag so showInsurance and the price
        // detail can read it back.
        float mustPay = (float) Arith.round(mAircraftOrder.price + insurancePrice * mAircraftOrder.count, 2);
        tvNeedPay.setText(StringUtils.formatPrice(mustPay));
        tvNeedPay.setTag(mustPay);
        if (radioCheckState.getVisibility() != View.INVISIBLE) {
            radioCheckState.setVisibility(View.INVISIBLE);
        }
        if (tv_promotions_tips.getVisibility() == View.VISIBLE) {
            tv_promotions_tips.setVisibility(View.GONE);
        }
        // Detaches the promotion row so it can't trigger another query while one is pending.
        // showPromotions re-attaches it only in the coupon-only case where the coupon excludes the
        // activity.
        layout_promotions.setOnClickListener(null);
    }

    @Override
    public void hideProgress() {
        mContentLoadingProgressBar.hide();
    }

    @Override
    public void onError(String resultMessage) {
        tvCoupon.setText(resultMessage);
        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        layoutCoupon.setEnabled(true);
    }

    @Override
    public AircraftOrder getAircraftOrder() {
        return mAircraftOrder;
    }

    @Override
    public void showPromotions(Promotions promotions) {
        final float mustPay;
        layoutCoupon.setEnabled(true);
        // A null result means no promotion data, so the row just says no coupon can be used.
        if (promotions == null) {
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        } else {
            // 显示平台活动
            if (promotions.activity != null && !promotions.activity.isJsonNull()) {
                // The activity row is only ever made visible here. The later branches check that
                // visibility to decide whether to show tips next to it.
                if (layout_promotions.getVisibility() != View.VISIBLE) {
                    layout_promotions.setVisibility(View.VISIBLE);
                }
                tv_promotions_title.setText(promotions.activity.get("title").getAsString());
                tv_promotions_title.setFocusable(true);
                tv_promotions_title.requestFocus();
            }
            //不可使用
            if ("unavailable".equals(promotions.target)) {
                // When coupons exist but can't apply, their count is shown in red; otherwise a
                // gray no-coupon text is shown.
                if (promotions.couponNum > 0) {
                    tvCoupon.setText(getString(R.string.coupon_num, promotions.couponNum));
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_red));
                } else {
                    tvCoupon.setText(R.string.no_coupon_use);
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                }
                // The "not enough" tip only appears when an activity row was shown above.
                if (layout_promotions.getVisibility() == View.VISIBLE) {
                    tv_promotions_tips.setText(R.string.not_enough);
                    tv_promotions_tips.setVisibility(View.VISIBLE);
                }
            }
            //只能使用活动
            else if ("platform".equals(promotions.target)) {
                // With the activity's mutex equal to 0, the coupon count is still offered; any
                // other value replaces it with the not_use_coupon text.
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
                // The activity discount goes to both the text and the tag. The tag is what
                // onCheckedChanged subtracts and what the price detail lists as the promotion
                // line.
                float platformReduce = promotions.activity.get("deductionPrice").getAsFloat();
                tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformReduce));
                tvPromotionReduce.setTag(platformReduce);
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                // payPrice already has the discount applied, so only insurance is added on top.
                // For example, payPrice 1100, insurancePrice 30 and count 2 give 1160.00.
                mustPay = (float) Arith.round(promotions.payPrice + insurancePrice * mAircraftOrder.count, 2);
                tvNeedPay.setText(StringUtils.formatPrice(mustPay));
                tvNeedPay.setTag(mustPay);
                // Stores the applied activity id in the presenter's query params, so the next
                // queryPromotions call carries it.
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
            }
            //只能使用赠券
            else if ("coupon".equals(promotions.target)) {
                // The coupon's deduction drives the coupon row text, the coupon reduce line and
                // its tag together.
                float deductionPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(deductionPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                // Prefixes "-" to the formatted amount just set, so the reduce line always matches
                // the coupon row.
                tvCouponReduce.setText("-" + tvCoupon.getText());
                tvCouponReduce.setTag(deductionPrice);
                if (layout_promotions.getVisibility() == View.VISIBLE) {
                    // When the coupon's mutex is not 0, the activity row gets an unchecked radio
                    // and becomes clickable. Tapping it goes to onClick, which clears couponId and
                    // re-queries, so the next result can apply the activity instead of the coupon.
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
                mustPay = (float) Arith.round(promotions.payPrice + insurancePrice * mAircraftOrder.count, 2);
                tvNeedPay.setText(StringUtils.formatPrice(mustPay));
                tvNeedPay.setTag(mustPay);
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            }
            //活动与赠券同时使用
            else if ("mixed".equals(promotions.target)) {
                // Both discounts apply. Each gets its own text and tag, both ids go into the
                // params, and payPrice already covers both deductions.
                float platformReduce = promotions.activity.get("deductionPrice").getAsFloat();
                tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformReduce));
                tvPromotionReduce.setTag(platformReduce);
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();

                float deductionPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(deductionPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-" + tvCoupon.getText());
                tvCouponReduce.setTag(deductionPrice);
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
                mustPay = (float) Arith.round(promotions.payPrice + insurancePrice * mAircraftOrder.count, 2);
                tvNeedPay.setText(StringUtils.formatPrice(mustPay));
                tvNeedPay.setTag(mustPay);
            }
        }
    }

    @Override
    public void showInsurance(JsonArray insurances) {
        LayoutInflater mInflater = LayoutInflater.from(this);
        int count = insurances.size();
        for (int index = 0; index < count; index++) {
            JsonObject item = insurances.get(index).getAsJsonObject();
            View itemView = mInflater.inflate(R.layout.item_layout_insurance, layout_insurance, false);
            // The selected flag records that the insurance is wanted. changeOrderInfo turns this
            // flag into a checked switch once there are passengers.
            itemView.setSelected(true);
            ImageView iv_icon = (ImageView) itemView.findViewById(R.id.iv_insurance);
            TextView tv_insurance_name = (TextView) itemView.findViewById(R.id.tv_insurance_name);
            TextView tv_insurance_detail = (TextView) itemView.findViewById(R.id.tv_insurance_detail);
            TextView tv_insurance_price = (TextView) itemView.findViewById(R.id.tv_insurance_price);
            String insuranceName = item.get("name").getAsString();
            // The two recognised insurance names get dedicated icons; any other name gets the
            // generic insurance icon.
            if ("航空意外险".equals(insuranceName)) {
                iv_icon.setImageResource(R.mipmap.ic_hangkong_yiwaixian);
            } else if ("延误取消险".equals(insuranceName)) {
                iv_icon.setImageResource(R.mipmap.ic_yanwu_xian);
            } else {
                iv_icon.setImageResource(R.mipmap.ic_baoxian);
            }
            tv_insurance_name.setText(insuranceName);
            tv_insurance_detail.setText(item.get("brief").getAsString());
            float price = item.get("price").getAsFloat();
            // The label format "<price>/人x<count>" matters. changeOrderInfo cuts labels at their
            // last "x" to replace or remove the count, so the "x" must stay the last one in the
            // text.
            if (mAircraftOrder.count > 0) {
                insurancePrice += price;
                tv_insurance_price.setText(StringUtils.formatPrice(price) + "/人x" + mAircraftOrder.count);
            } else {
                tv_insurance_price.setText(StringUtils.formatPrice(price) + "/人");
            }
            tv_insurance_name.setOnClickListener(this);
            itemView.setTag(item);
            layout_insurance.addView(itemView);
        }
        // Adds insurance for every passenger to the amount due already held in the tag. For
        // example, a tag of 1100, insurancePrice 30 and count 2 give 1160.00. With no passengers
        // the count is 0 and insurancePrice stays 0, so nothing changes.
        if (insurancePrice > 0) {
            final float mustPay = (float) Arith.round(ObjectUtils.toFloat(tvNeedPay.getTag()) + (insurancePrice * mAircraftOrder.count), 2);
            tvNeedPay.setText(StringUtils.formatPrice(mustPay));
            tvNeedPay.setTag(mustPay);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View parentView = (View) buttonView.getParent();
        parentView.setSelected(isChecked);
        JsonObject insurance = (JsonObject) parentView.getTag();
        String code = insurance.get("code").getAsString();
        // The insurance code list is created on the first check, sized to the number of rows. The
        // contains check keeps a code from being added twice when a switch is turned on again.
        if (isChecked) {
            insurancePrice += insurance.get("price").getAsFloat();
            if (mAircraftOrder.insurance == null) {
                mAircraftOrder.insurance = new ArrayList<>(layout_insurance.getChildCount());
                mAircraftOrder.insurance.add(code);
            } else if (!mAircraftOrder.insurance.contains(code)) {
                mAircraftOrder.insurance.add(code);
            }
        } else {
            // Unchecking subtracts that insurance's per-person price and drops its code from the
            // order.
            insurancePrice -= insurance.get("price").getAsFloat();
            mAircraftOrder.insurance.remove(code);
        }
        // Recomputed from scratch rather than by adjusting the tag: fare total plus insurance for
        // everyone, minus the coupon and promotion tags. For example, price 1200, insurancePrice
        // 50, count 2, coupon 30 and promotion 20 give 1200+100-30-20 = 1250.00.
        final float mustPay = (float) Arith.round(mAircraftOrder.price + insurancePrice * mAircraftOrder.count
                - ObjectUtils.toFloat(tvCouponReduce.getTag())
                - ObjectUtils.toFloat(tvPromotionReduce.getTag()), 2);
        tvNeedPay.setText(StringUtils.formatPrice(mustPay));
        tvNeedPay.setTag(mustPay);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_promotions) {
            // Clearing couponId before re-querying drops the coupon from the next promotion query.
            mPresenter.getPromotionParams().couponId = null;
            mPresenter.queryPromotions();
        } else {
            // The name view's parent is the inflated row, whose tag is the insurance JSON. Its
            // "detail" array becomes the statement lines, titled with the insurance name plus a
            // suffix.
            JsonObject item = (JsonObject) ((View) v.getParent()).getTag();
            Bundle bundle = new Bundle(2);
            bundle.putString("title", item.get("name").getAsString() + "说明");
            bundle.putStringArray("statement", GsonUtils.fromJson(item.get("detail"), String[].class));
            start(StatementActivity.class, bundle);
        }
    }

    @Override
    public void reLogin(String message) {
        UIHelper.showToast(message);
        btnPlaceOrder.setEnabled(true);
        start(LoginActivity.class);
    }

    @Override
    public void placeOrderStart() {
        // Disabling the button blocks duplicate submissions. placeOrderError and reLogin turn it
        // back on.
        btnPlaceOrder.setEnabled(false);
        showProgressDialog("抢票中...");
    }

    @Override
    public void placeOrderSuccess(OrderResult orderResult) {
        dismissProgressDialog();
        PreferenceUtil.setOrderSupplier("zhenlv");
        EventBus.getDefault().postSticky(orderResult);
        start(MainActivity.class);
        start(PayOrderActivity.class);
        finish();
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
                        public void onClick(View v) {
                            mPresenter.placeOrder();
                        }
                    }).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ADD_PASSENGER) {
            ArrayList<Passenger> passengers = data.getParcelableArrayListExtra("choiced_passengers");
            // An empty or missing returned list is ignored, leaving the current passengers and
            // totals unchanged.
            if (!ListUtils.isEmpty(passengers)) {
                mAdapter.clear();
                mAdapter.addAll(passengers);
                changeOrderInfo();
            }
            // Returns early so the contact and coupon checks below are skipped for the passenger
            // result.
            return;
        }
        // 从联系人列表选取联系人
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Uri contactData = data.getData();
            ContentResolver resolver = getContentResolver();
            Cursor cursor = null;
            Cursor phones = null;
            try {
                // The first query reads the picked contact's display name and _ID. The second
                // query finds phone rows whose CONTACT_ID equals that id. Only the first phone row
                // is used, and name and phone are filled in together only when the number is
                // non-empty.
                cursor = resolver.query(contactData, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String ID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ID, null, null);
                    if (phones != null && phones.moveToFirst()) {
                        String phoneNo = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (!TextUtils.isEmpty(phoneNo)) {
                            mMobileLayout.setMobile(phoneNo);
                            etContactName.setText(contactName);
                        }
                    }
                }
            } finally {
                // Runs on every path out of the try, so both cursors are released even if a query
                // or column read throws.
                IOUtils.closeQuietly(phones, cursor);
            }
        }

        // An empty coupon_id is stored as the marker "-1" rather than null. Promotions are then
        // re-queried with the new choice.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            String couponId = data.getStringExtra("coupon_id");
            if (TextUtils.isEmpty(couponId)) {
                mPresenter.getPromotionParams().couponId = "-1";
            } else {
                mPresenter.getPromotionParams().couponId = couponId;
            }
            mPresenter.queryPromotions();
        }
    }

    /**
     * Recomputes everything that depends on the passenger list: type counts, fare totals,
     * insurance labels and switches, and contact defaults; then it re-queries promotions. With no
     * passengers it resets every price, tag and label, strips the count from the insurance labels
     * and disables the switches, and returns without a query.
     */
    private void changeOrderInfo() {
        layoutCoupon.setEnabled(true);
        aduCount = 0;
        chdCount = 0;
        infCount = 0;
        // count follows the adapter size. Both the zero check below and every insurance
        // multiplication use it.
        mAircraftOrder.count = mAdapter.getCount();
        if (mAircraftOrder.count == 0) {
            btnPlaceOrder.setEnabled(false);
            tvPriceDetail.setVisibility(View.INVISIBLE);
            mAircraftOrder.price = 0;
            mAircraftOrder.totalOrderPrice = 0;
            mAircraftOrder.orderSettlePrice = 0;
            insurancePrice = 0;
            tvTicketCount.setText("0张");
            tvTicketPrice.setText("¥0");
            tvNeedPay.setText("¥---");
            tvNeedPay.setTag(null);
            tvCoupon.setText("");
            tvCouponReduce.setText("￥0");
            tvPromotionReduce.setText("￥0");
            tvCouponReduce.setTag(null);
            tvPromotionReduce.setTag(null);
            if (mAircraftOrder.insurance != null) {
                mAircraftOrder.insurance.clear();
            }
            int count = layout_insurance.getChildCount();
            if (count > 0) {
                for (int index = 0; index < count; index++) {
                    View itemView = layout_insurance.getChildAt(index);
                    TextView tv_insurance_price = (TextView) itemView.findViewById(R.id.tv_insurance_price);
                    String priceTips = tv_insurance_price.getText().toString();
                    // Cuts each label at its last "x", so "<price>/人x2" becomes "<price>/人". The
                    // "x" is added back by the non-empty path below.
                    priceTips = priceTips.substring(0, priceTips.lastIndexOf("x"));
                    tv_insurance_price.setText(priceTips);
                    SwitchCompat switch_insurance = (SwitchCompat) itemView.findViewById(R.id.switch_insurance);
                    // The listener is removed before setChecked(false) so that turning the
                    // switches off doesn't call onCheckedChanged and push insurancePrice below the
                    // 0 it was just reset to. Rows keep their selected flag, so adding passengers
                    // again turns the same switches back on.
                    switch_insurance.setOnCheckedChangeListener(null);
                    switch_insurance.setChecked(false);
                    switch_insurance.setEnabled(false);
                }
            }
            return;
        }
        // The order button and price detail link are re-enabled only on the change from an empty
        // list, which is when they were turned off.
        if (!btnPlaceOrder.isEnabled()) {
            btnPlaceOrder.setEnabled(true);
            tvPriceDetail.setVisibility(View.VISIBLE);
        }
        for (Passenger _passenger : mAdapter.getAll()) {
            if (_passenger.type == 1) {
                aduCount += 1;
            } else if (_passenger.type == 2) {
                chdCount += 1;
            } else {
                infCount += 1;
            }
        }
        // Totals are reset before summing so a passenger type that is no longer present leaves
        // nothing behind.
        mAircraftOrder.price = 0;
        mAircraftOrder.totalOrderPrice = 0;
        mAircraftOrder.orderSettlePrice = 0;
        if (aduCount > 0) {
            // Per adult, price adds settlement, airport fee and fuel tax; totalOrderPrice uses the
            // ticket price, and orderSettlePrice uses settlement alone. For example, settlement
            // 800, airportFee 50, fuelTax 0 and 2 adults give price 1700 and orderSettlePrice
            // 1600.
            mAircraftOrder.price = (mFlightEvent.aduPriceInfo.settlement + mFlightEvent.aduPriceInfo.airportFee + mFlightEvent.aduPriceInfo.fuelTax) * aduCount;
            mAircraftOrder.totalOrderPrice = mFlightEvent.aduPriceInfo.ticketPrice * aduCount;
            mAircraftOrder.orderSettlePrice = mFlightEvent.aduPriceInfo.settlement * aduCount;
        }
        if (chdCount > 0) {
            // Child and infant fares are added in the same way from their own price info, so mixed
            // lists sum each type at its own rate.
            mAircraftOrder.price += ((mFlightEvent.chdPriceInfo.settlement + mFlightEvent.chdPriceInfo.airportFee + mFlightEvent.chdPriceInfo.fuelTax) * chdCount);
            mAircraftOrder.totalOrderPrice += mFlightEvent.chdPriceInfo.ticketPrice * chdCount;
            mAircraftOrder.orderSettlePrice += mFlightEvent.chdPriceInfo.settlement * chdCount;
        }
        if (infCount > 0) {
            mAircraftOrder.price += ((mFlightEvent.infPriceInfo.settlement + mFlightEvent.infPriceInfo.airportFee + mFlightEvent.infPriceInfo.fuelTax) * infCount);
            mAircraftOrder.totalOrderPrice += mFlightEvent.infPriceInfo.ticketPrice * infCount;
            mAircraftOrder.orderSettlePrice += mFlightEvent.infPriceInfo.settlement * infCount;
        }
        // Each total is rounded to 2 decimals only when positive. The ticket price label is
        // updated only then too.
        if (mAircraftOrder.price > 0) {
            mAircraftOrder.price = (float) Arith.round(mAircraftOrder.price, 2);
            tvTicketPrice.setText(StringUtils.formatPrice(mAircraftOrder.price));
        }
        if (mAircraftOrder.totalOrderPrice > 0) {
            mAircraftOrder.totalOrderPrice = (float) Arith.round(mAircraftOrder.totalOrderPrice, 2);
        }
        if (mAircraftOrder.orderSettlePrice > 0) {
            mAircraftOrder.orderSettlePrice = (float) Arith.round(mAircraftOrder.orderSettlePrice, 2);
        }
        tvTicketCount.setText(mAircraftOrder.count + "张");
        // The first passenger becomes the default contact. Its id card number is kept in the name
        // field's tag, and the confirm handler later sends it as the contact's credentialCode.
        Passenger passenger = mAdapter.getItem(0);
        etContactName.setText(passenger.getName());
        etContactName.setTag(passenger.idCard);
        mMobileLayout.setMobile(passenger.phone);

        int count = layout_insurance.getChildCount();
        if (count > 0) {
            for (int index = 0; index < count; index++) {
                View itemView = layout_insurance.getChildAt(index);
                TextView tv_insurance_price = (TextView) itemView.findViewById(R.id.tv_insurance_price);
                String priceTips = tv_insurance_price.getText().toString();
                // Labels that already have an "x" get the count after it replaced; labels stripped
                // by the empty case get "x<count>" appended. For example, "<price>/人x2" with 3
                // passengers becomes "<price>/人x3".
                if (priceTips.contains("x")) {
                    priceTips = priceTips.substring(0, priceTips.lastIndexOf("x") + 1);
                    tv_insurance_price.setText(priceTips + mAircraftOrder.count);
                } else {
                    tv_insurance_price.setText(priceTips + "x" + mAircraftOrder.count);
                }
                SwitchCompat switch_insurance = (SwitchCompat) itemView.findViewById(R.id.switch_insurance);
                switch_insurance.setOnCheckedChangeListener(this);
                switch_insurance.setEnabled(true);
                // Rows still marked selected get their switch turned on. With the listener
                // attached, a switch that was off fires onCheckedChanged, which adds that price
                // and code.
                if (itemView.isSelected()) {
                    switch_insurance.setChecked(true);
                }
            }
        }
        // Runs last because the promotion result depends on the new totals. Its response arrives
        // through showProgress and showPromotions.
        mPresenter.queryPromotions();
    }

    @OnClick({R.id.btn_confirm_order, R.id.tv_add_passenger, R.id.tv_price_detail, R.id.layout_my_coupon, R.id.tv_aircraft_info})
    void onClickListener(View v) {
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_aircraft_info:
                if (mFlightEvent != null) {
                    new FlightPriceDialog(this, mFlightEvent, null).show();
                }
                break;
            case R.id.tv_add_passenger:
                // Current passengers are sent to the picker. The child and infant flags are only
                // put in the bundle, as false, when the flight has no price info for that type.
                Bundle bundle = new Bundle(3);
                if (!mAdapter.isEmpty()) {
                    bundle.putParcelableArrayList("selected_passengers", mAdapter.getAll());
                }
                if (mFlightEvent.chdPriceInfo == null) {
                    bundle.putBoolean("can_book_chd", false);
                }
                if (mFlightEvent.infPriceInfo == null) {
                    bundle.putBoolean("can_book_inf", false);
                }
                startForResult(PassengerActivity.class, REQUEST_CODE_ADD_PASSENGER, bundle);
                break;
            case R.id.tv_price_detail:
                if (mAdapter.isEmpty()) {
                    UIHelper.showToast("请添加乘客");
                    return;
                }
                // Builds a line-item breakdown from the flight's per-type prices, the checked
                // insurance switches and the two discount tags. It is posted sticky so
                // PriceDetailActivity can receive it after it starts.
                PriceDetail priceDetail = new PriceDetail();
                priceDetail.title = " 费用明细 ";
                // The header total is the amount due as stored in tvNeedPay's tag, not recomputed
                // from the lines below.
                priceDetail.price = ObjectUtils.toFloat(tvNeedPay.getTag());
                ArrayList<PriceDetail.Detail> details = new ArrayList<>();
                if (aduCount > 0 && mFlightEvent.aduPriceInfo != null) {
                    PriceDetail.Detail orderSettlePrice = new PriceDetail.Detail();
                    orderSettlePrice.display = "成人票价";
                    orderSettlePrice.price = mFlightEvent.aduPriceInfo.settlement;
                    orderSettlePrice.displayPrice = StringUtils.formatPrice(mFlightEvent.aduPriceInfo.settlement) + "X" + aduCount + "人";
                    details.add(orderSettlePrice);
                }
                if (chdCount > 0) {
                    PriceDetail.Detail orderSettlePrice = new PriceDetail.Detail();
                    orderSettlePrice.display = "儿童票价";
                    orderSettlePrice.price = 1.0f;
                    orderSettlePrice.displayPrice = StringUtils.formatPrice(mFlightEvent.chdPriceInfo.settlement) + "X" + chdCount + "人";
                    details.add(orderSettlePrice);
                }
                if (infCount > 0) {
                    PriceDetail.Detail orderSettlePrice = new PriceDetail.Detail();
                    orderSettlePrice.display = "婴儿票价";
                    orderSettlePrice.price = 1.0f;
                    orderSettlePrice.displayPrice = StringUtils.formatPrice(mFlightEvent.infPriceInfo.settlement) + "X" + infCount + "人";
                    details.add(orderSettlePrice);
                }
                // When positive, the airport fee and fuel tax lines show the adult figure times
                // the adult count. When zero, they show zero times the total passenger count.
                if (mFlightEvent.aduPriceInfo != null) {
                    if (mFlightEvent.aduPriceInfo.airportFee > 0) {
                        PriceDetail.Detail orderDepartureFee = new PriceDetail.Detail();
                        orderDepartureFee.display = "机场建设费";
                        orderDepartureFee.price = mFlightEvent.aduPriceInfo.airportFee;
                        orderDepartureFee.displayPrice = StringUtils.formatPrice(mFlightEvent.aduPriceInfo.airportFee) + "X" + aduCount + "份";
                        details.add(orderDepartureFee);
                    } else {
                        PriceDetail.Detail orderDepartureFee = new PriceDetail.Detail();
                        orderDepartureFee.display = "机场建设费";
                        orderDepartureFee.price = 1.0f;
                        orderDepartureFee.displayPrice = "￥0X" + (aduCount + chdCount + infCount) + "份";
                        details.add(orderDepartureFee);
                    }
                    if (mFlightEvent.aduPriceInfo.fuelTax > 0) {
                        PriceDetail.Detail orderFuelTax = new PriceDetail.Detail();
                        orderFuelTax.display = "燃油附加费";
                        orderFuelTax.price = mFlightEvent.aduPriceInfo.fuelTax;
                        orderFuelTax.displayPrice = StringUtils.formatPrice(mFlightEvent.aduPriceInfo.fuelTax) + "X" + aduCount + "份";
                        details.add(orderFuelTax);
                    } else {
                        PriceDetail.Detail orderFuelTax = new PriceDetail.Detail();
                        orderFuelTax.display = "燃油附加费";
                        orderFuelTax.price = 1.0f;
                        orderFuelTax.displayPrice = "￥0X" + (aduCount + chdCount + infCount) + "份";
                        details.add(orderFuelTax);
                    }
                }
                // Insurance lines come from each switch's checked state, not from the selected
                // flag. Each is priced per person times the total passenger count.
                if (insurancePrice > 0) {
                    int count = layout_insurance.getChildCount();
                    for (int index = 0; index < count; index++) {
                        View itemView = layout_insurance.getChildAt(index);
                        SwitchCompat switch_insurance = (SwitchCompat) itemView.findViewById(R.id.switch_insurance);
                        if (switch_insurance.isChecked()) {
                            JsonObject insurance = (JsonObject) itemView.getTag();
                            float price = insurance.get("price").getAsFloat();
                            PriceDetail.Detail fuelDetail = new PriceDetail.Detail();
                            fuelDetail.display = insurance.get("name").getAsString();
                            fuelDetail.price = price;
                            fuelDetail.displayPrice = StringUtils.formatPrice(price) + "X" + (aduCount + chdCount + infCount) + "份";
                            details.add(fuelDetail);
                        }
                    }
                }
                // Each discount is listed as one negative unit, and only when its tag holds a
                // positive amount.
                float couponValue = ObjectUtils.toFloat(tvCouponReduce.getTag());
                if (couponValue > 0) {
                    PriceDetail.Detail couponDetail = new PriceDetail.Detail();
                    couponDetail.display = "红包抵扣";
                    couponDetail.price = -couponValue;
                    couponDetail.displayPrice = "-¥" + couponValue + "X1份";
                    details.add(couponDetail);
                }
                float platformValue = ObjectUtils.toFloat(tvPromotionReduce.getTag());
                if (platformValue > 0) {
                    PriceDetail.Detail platformDetail = new PriceDetail.Detail();
                    platformDetail.display = "活动优惠";
                    platformDetail.price = -platformValue;
                    platformDetail.displayPrice = "-¥" + platformValue + "X1份";
                    details.add(platformDetail);
                }

                priceDetail.detail = details;
                EventBus.getDefault().postSticky(priceDetail);
                start(PriceDetailActivity.class);
                break;
            case R.id.btn_confirm_order:
                // Validation checks passengers, then the contact mobile, then the contact name.
                // Each failure returns before mAircraftOrder is touched.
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
                AircraftOrder.Contactor contactor = new AircraftOrder.Contactor();
                contactor.name = etContactName.getText().toString();
                contactor.phone = mMobileLayout.getMobile();
                contactor.credentialCode = ObjectUtils.toString(etContactName.getTag());

                // The passenger list is rebuilt from scratch on every confirm, so repeated taps or
                // retries don't duplicate entries.
                mAircraftOrder.passengers.clear();
                for (Passenger passenger : mAdapter.getAll()) {
                    AircraftOrder.Passenger order = new AircraftOrder.Passenger();
                    order.name = passenger.getName();
                    // Types 1, 2 and 3 map to "ADU", "CHD" and "INF", and each passenger gets a
                    // copy of that type's fares. The credential type is fixed to "NI", with the
                    // passenger's id card as the code.
                    if (passenger.type == 1) {
                        order.passengerType = "ADU";
                        order.facePrice = mFlightEvent.aduPriceInfo.ticketPrice;
                        order.settlePrice = mFlightEvent.aduPriceInfo.settlement;
                        order.airportFee = mFlightEvent.aduPriceInfo.airportFee;
                        order.fuelTax = mFlightEvent.aduPriceInfo.fuelTax;
                        order.extraFee = mFlightEvent.aduPriceInfo.extraFee;
                    }
                    if (passenger.type == 2) {
                        order.passengerType = "CHD";
                        order.facePrice = mFlightEvent.chdPriceInfo.ticketPrice;
                        order.settlePrice = mFlightEvent.chdPriceInfo.settlement;
                        order.airportFee = mFlightEvent.chdPriceInfo.airportFee;
                        order.fuelTax = mFlightEvent.chdPriceInfo.fuelTax;
                        order.extraFee = mFlightEvent.chdPriceInfo.extraFee;
                    }
                    if (passenger.type == 3) {
                        order.passengerType = "INF";
                        order.facePrice = mFlightEvent.infPriceInfo.ticketPrice;
                        order.settlePrice = mFlightEvent.infPriceInfo.settlement;
                        order.airportFee = mFlightEvent.infPriceInfo.airportFee;
                        order.fuelTax = mFlightEvent.infPriceInfo.fuelTax;
                        order.extraFee = mFlightEvent.infPriceInfo.extraFee;
                    }
                    order.credentialType = "NI";
                    order.credentialCode = passenger.idCard;
                    order.birthday = passenger.bornDate;
                    order.phone = passenger.phone;
                    mAircraftOrder.passengers.add(order);
                }
                mAircraftOrder.contactor = contactor;
                mAircraftOrder.userId = mFlightEvent.userId;
                mAircraftOrder.userPhone = mFlightEvent.mobile;

                // When more tickets are requested than restSeatNumber, the user must confirm
                // before the order is placed. The negative button just dismisses the dialog.
                if (mAircraftOrder.count > mFlightEvent.cabin.restSeatNumber) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.warm_tips).setMessage(R.string.feiji_ticket_not_enough).setPositiveButton(R.string.go_on_buy_jipiao, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPresenter.placeOrder();
                        }
                    }).setNegativeButton(R.string.no, null);
                    builder.show();
                    return;
                }
                mPresenter.placeOrder();
                break;
            case R.id.layout_my_coupon:
                // With no promotion result yet, a query is started, but the coupon screen opens
                // immediately with the current params either way.
                if (mPresenter.getPromotions() == null) {
                    mPresenter.queryPromotions();
                }
                UIHelper.openCoupon(this, mPresenter.getPromotionParams());
                break;
            default:
                break;
        }
    }

    @Override
    public void onChoiceContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onDelete(int position) {
        mAdapter.remove(position);
        List<Passenger> passengers = mAdapter.getAll();
        if (passengers.size() > 0 && position == 0) {
            Passenger _passenger = passengers.get(0);
            if (_passenger.type != 1) {
                mAdapter.clear();
            } else {
                for (Passenger passenger : passengers) {
                    if (passenger.type != 1) {
                        passenger.cardType = _passenger.cardType;
                        passenger.idCard = _passenger.idCard;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        changeOrderInfo();
    }

    @Subscribe(sticky = true)
    public void onEvent(FlightEvent flightEvent) {
        if (mFlightEvent == null) {
            this.mFlightEvent = flightEvent;
            EventBus.getDefault().removeStickyEvent(flightEvent);

            setTitle(String.format("%1$s - %2$s", mFlightEvent.fromCity, mFlightEvent.toCity));

            TextView tvLeaveTime = ButterKnife.findById(this, R.id.tv_leave_time);
            // Drops the first 11 characters of fromDate and shows the rest; toDate is cut the same
            // way below.
            tvLeaveTime.setText(mFlightEvent.flight.fromDate.substring(11, mFlightEvent.flight.fromDate.length()));

            TextView tvFromAirport = ButterKnife.findById(this, R.id.tv_from_airport);
            tvFromAirport.setText(mFlightEvent.flight.fromAirportName);
            if (!TextUtils.isEmpty(mFlightEvent.flight.fromTower)) {
                tvFromAirport.append(mFlightEvent.flight.fromTower);
            }
            TextView tvToAirport = ButterKnife.findById(this, R.id.tv_to_airport);
            tvToAirport.setText(mFlightEvent.flight.toAirportName);
            if (!TextUtils.isEmpty(mFlightEvent.flight.toTower)) {
                tvToAirport.append(mFlightEvent.flight.toTower);
            }
            TextView tvToTime = ButterKnife.findById(this, R.id.tv_to_time);
            tvToTime.setText(mFlightEvent.flight.toDate.substring(11, mFlightEvent.flight.toDate.length()));

            TextView tvFlightDuration = ButterKnife.findById(this, R.id.tv_flight_duration);
            tvFlightDuration.setText(String.format("历时%1$s", mFlightEvent.flight.flightDuration));

            TextView tvFlightDate = ButterKnife.findById(this, R.id.tv_flight_date);
            tvFlightDate.setText(mFlightEvent.leaveDateTime);

            TextView tvFlightInfo = ButterKnife.findById(this, R.id.tv_flight_info);
            // A shared flight shows both the marketing and operating airline icons, and the shared
            // label is highlighted in blue inside the flight info text.
            if (mFlightEvent.flight.isShare) {
                findViewById(R.id.layout_real_flight).setVisibility(View.VISIBLE);
                ImageView ivAirlineIcon = ButterKnife.findById(this, R.id.iv_airline_icon);
                ImageView ivRealAirlineIcon = ButterKnife.findById(this, R.id.iv_real_airline_icon);
                ImageLoadFactory.display(this, mFlightEvent.flight.airlineIcon, ivAirlineIcon);
                ImageLoadFactory.display(this, mFlightEvent.flight.realAirlineIcon, ivRealAirlineIcon);
                ViewUtils.setTextSpanColor(tvFlightInfo, mFlightEvent.flight.airline + mFlightEvent.flight.flightNo + "  共享航班  |  " + mFlightEvent.flight.planeModel, "共享航班", ContextCompat.getColor(this, R.color.color_blue));
                TextView tvRealFlightInfo = ButterKnife.findById(this, R.id.tv_real_flight_info);
                tvRealFlightInfo.setText(mFlightEvent.flight.realAirline + mFlightEvent.flight.realFlightNo);
            } else {
                ImageView ivAirlineIcon = ButterKnife.findById(this, R.id.iv_airline_icon);
                ImageLoadFactory.display(this, mFlightEvent.flight.airlineIcon, ivAirlineIcon);
                tvFlightInfo.setText(mFlightEvent.flight.airline + mFlightEvent.flight.flightNo + "  |  " + mFlightEvent.flight.planeModel);
            }

            // The stops text is set only when present; otherwise the view keeps its layout text.
            if (mFlightEvent.stops != null && mFlightEvent.stops.length() > 0) {
                TextView tvFlightStops = ButterKnife.findById(this, R.id.tv_flight_stops);
                tvFlightStops.setText(mFlightEvent.stops);
            }

            TextView tvTicketFrom = ButterKnife.findById(this, R.id.tv_aircraft_ticket_from);

            // The ticket source label is set only for the two supplier values checked here. Any
            // other value leaves the layout default.
            if (TextUtils.equals("qunar", mFlightEvent.supplier)) {
                tvTicketFrom.setText("去哪儿  出票");
            } else if (TextUtils.equals("zhenlv", mFlightEvent.supplier)) {
                tvTicketFrom.setText("真旅网  出票");
            }

            TextView tvSeatType = ButterKnife.findById(this, R.id.tv_aircraft_seat_type);
            tvSeatType.setText(mFlightEvent.cabin.cabinRankDetail);

            mMobileLayout.setMobile(mFlightEvent.mobile);
            tvNeedPay.setText("¥---");

            // The supplier becomes the order channel, and the range type is set to one-way ("OW")
            // here.
            mAircraftOrder.channel = mFlightEvent.supplier;
            mAircraftOrder.flightRangeType = "OW";
            mAircraftOrder.facePrice = mFlightEvent.cabin.facePrice;
            mAircraftOrder.policyId = mFlightEvent.aduPriceInfo.policyId;
            mAircraftOrder.policyType = mFlightEvent.aduPriceInfo.policyType;
            // The child policy id falls back to an empty string when the flight has no child price
            // info.
            mAircraftOrder.chdPolicyId = mFlightEvent.chdPriceInfo == null ? "" : mFlightEvent.chdPriceInfo.policyId;

            AircraftOrder.OrderFlight orderFlight = new AircraftOrder.OrderFlight();
            orderFlight.flightNo = mFlightEvent.flight.flightNo;
            // A sub-cabin code takes priority over the main cabin code when present.
            if (mFlightEvent.cabin.subCabinCode != null) {
                orderFlight.cabinCode = mFlightEvent.cabin.subCabinCode;
            } else {
                orderFlight.cabinCode = mFlightEvent.cabin.cabinCode;
            }
            orderFlight.cabinRank = mFlightEvent.cabin.cabinRank;
            orderFlight.fromAirport = mFlightEvent.flight.fromAirport;
            orderFlight.toAirport = mFlightEvent.flight.toAirport;
            orderFlight.fromTower = mFlightEvent.flight.fromTower;
            orderFlight.toTower = mFlightEvent.flight.toTower;
            orderFlight.fromDate = mFlightEvent.flight.fromDate;
            orderFlight.toDate = mFlightEvent.flight.toDate;
            orderFlight.planeModel = mFlightEvent.flight.planeModel;
            orderFlight.airportFee = mFlightEvent.flight.airportFee;
            orderFlight.fuelTax = mFlightEvent.flight.fuelTax;
            orderFlight.cabinRankDetail = mFlightEvent.cabin.cabinRankDetail;
            mAircraftOrder.orderFlights.add(orderFlight);
            // totalOrderPrice starts at one adult ticket price. changeOrderInfo overwrites it once
            // passengers are added.
            mAircraftOrder.totalOrderPrice = mFlightEvent.aduPriceInfo.ticketPrice;
            PreferenceUtil.setOrderSupplier("zhenlv");
        }
    }

}
