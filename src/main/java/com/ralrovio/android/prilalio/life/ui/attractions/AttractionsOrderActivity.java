/*
 * Drives the ticket-order screen for one attraction product, from choosing a date and a quantity
 * to placing the order. Setup starts when EventBus delivers a sticky Product.Good to onEvent,
 * which fills the form, sets the start price and count, and builds the presenter's order params,
 * including the nested "product" map. The date tiles, the calendar result, the count stepper and
 * the coupon result all recompute orderPrice, write it into both the presenter's params and its
 * promotion params, and call queryPromotions. The presenter answers through showProgress,
 * showPromotions, hideProgress and onError. onPlaceOrder checks the visible contact fields, adds
 * booker and traveller maps, and calls placeOrder; placeOrderSuccess and placeOrderError handle
 * the outcome.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.model.attrations.Product;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.ChoiceCalendarActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.ui.order.PaySuccessActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.ObjectUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.VerificationUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;
import com.ralrovio.android.prilalio.life.widget.calendar.CalendarAdapter;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

/**
 * 景点门票
 */
public class AttractionsOrderActivity extends SwipeBackActivity implements AttractionsOrderContract.View, MobileLayout.OnChoiceContactListener, View.OnClickListener {

    /**
     * Views injected by ButterKnife from act_attractions_order. Most handlers below assume these
     * are bound, so they must not run before the layout is inflated.
     */
    @BindView(R.id.mContentLoadingProgressBar) ContentLoadingProgressBar mContentLoadingProgressBar;
    @BindView(R.id.layout_promotions) View layout_promotions;
    @BindView(R.id.layout_my_coupon) View layoutCoupon;
    @BindView(R.id.btn_confirm_order) Button btnPlaceOrder;

    /**
     * Three date tiles: today, tomorrow and more dates. Each has an indicator view; handlers keep
     * exactly one indicator visible and one tile selected.
     */
    @BindView(R.id.layout_today) View layout_today;
    @BindView(R.id.layout_tomorrow) View layout_tomorrow;
    @BindView(R.id.layout_more_day) View layout_more_day;
    @BindView(R.id.view_today_choosed) View view_today_choosed;
    @BindView(R.id.view_tomorrow_choosed) View view_tomorrow_choosed;
    @BindView(R.id.view_more_choosed) View view_more_choosed;
    @BindView(R.id.tv_goods_price) TextView tvPrice;
    @BindView(R.id.tv_need_pay) TextView tvNeedPay;
    @BindView(R.id.mIncAndDecButton) IncAndDecButton mIncAndDecButton;
    @BindView(R.id.tv_ticket_count_price) TextView tvTicketCountPrice;
    @BindView(R.id.tv_promotions_tips) TextView tv_promotions_tips;
    @BindView(R.id.radio_check_state) AppCompatRadioButton radioCheckState;
    @BindView(R.id.layout_name) View layout_name;
    @BindView(R.id.layout_mobile) View layout_mobile;
    @BindView(R.id.layout_email) View layout_email;
    @BindView(R.id.layout_id_card) View layout_id_card;
    @BindView(R.id.et_contact_name) MaterialEditText etName;
    @BindView(R.id.mMobileLayout) MobileLayout mMobileLayout;
    @BindView(R.id.et_email) MaterialEditText etEmail;
    @BindView(R.id.et_id_card) MaterialEditText etIdCard;
    @BindView(R.id.tv_coupon) TextView tvCoupon;
    @BindView(R.id.tv_coupon_reduce) TextView tvCouponReduce;
    @BindView(R.id.tv_promotions_title) TextView tv_promotions_title;
    @BindView(R.id.tv_activity_promotion_reduce) TextView tvPromotionReduce;
    @BindView(R.id.tv_more_date) TextView tvMoreDate;
    @BindView(R.id.tv_attractions_price_tomorrow_label) TextView tvTommorrowLabel;
    @BindView(R.id.tv_attractions_price_today_label) TextView tvTodayLabel;
    @BindView(R.id.tv_attractions_price_more_date) TextView tv_price_more_date;

    /**
     * Assigned only in setPresenter; the presenter built in afterViews is not kept anywhere else
     * in this class.
     */
    private AttractionsOrderContract.Presenter mPresenter;

    /**
     * Null until the first sticky Good arrives in onEvent, then never replaced. Click handlers
     * dereference it without a check.
     */
    private Product.Good mGood;
    /**
     * The entry of mGood.prices for the visit date currently chosen. Its sellPrice and stock drive
     * every price and count calculation.
     */
    private Product.Price mPrice;
    /**
     * Total before discounts, quantity times sellPrice. It is copied into params "price" and
     * promotionParams.amount whenever it changes, and showProgress displays it while promotions
     * reload.
     */
    private float orderPrice;

    @Override
    protected int getLayoutId() {
        return R.layout.act_attractions_order;
    }

    @Override
    protected void afterViews() {
        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportToolbar(toolbar);

        // Tapping the contact button in the mobile field calls onChoiceContact, which opens the
        // system contact picker.
        mMobileLayout.setChoiceContactListener(this);

        // The presenter object is created here, but this line discards the reference. mPresenter
        // is set only through setPresenter.
        new AttractionsOrderPresenter(this);

    }

    /**
     * Three request codes are handled here: 1 for the contact picker, 153 for the date calendar,
     * and 33 for a result carrying "coupon_id". Any other code, or a result other than RESULT_OK,
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            ContentResolver resolver = getContentResolver();
            Cursor contactCursor = null;
            Cursor phoneCursor = null;
            try {
                // First read the chosen contact's display name and _ID, then query the phone table
                // by that ID. Only the first phone row is used.
                contactCursor = resolver.query(uri, null, null, null, null);
                if (contactCursor != null && contactCursor.moveToFirst()) {
                    String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));//获取姓名
                    String contactId = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));//获取联系人ID
                    phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                            null,
                            null);
                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                        String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // The name is copied only together with a non-empty number, so a contact
                        // with no phone leaves both fields unchanged.
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            mMobileLayout.setMobile(phoneNumber);
                            etName.setText(name);
                        }
                    }
                }
            } finally {
                // The finally block closes both cursors even if a query threw or found no row.
                IOUtils.closeQuietly(phoneCursor, contactCursor);
            }
        } else if (resultCode == RESULT_OK && 153 == requestCode) {
            String choicedate = data.getStringExtra("choice_result_date");
            // The "product" map is created in onEvent. This branch assumes it already exists in
            // the presenter params.
            ArrayMap<String, Object> _productMap = (ArrayMap<String, Object>) mPresenter.getParams().get("product");
            String currentChosedate = ObjectUtils.toString(_productMap.get("visitDate"));
            // Picking the date that is already active changes nothing and triggers no promotion
            // query.
            if (!choicedate.equals(currentChosedate)) {

                // If no price entry matches the returned date, mPrice keeps its previous value,
                // and visitDate is set back to that older date.
                for (Product.Price price : mGood.prices) {
                    if (choicedate.equals(price.date)) {
                        mPrice = price;
                        break;
                    }
                }
                _productMap.put("visitDate", mPrice.date);

                // A positive stock below the current count lowers the count to the stock; a stock
                // of zero or less counts as no limit. For example, count 5 with stock 3 sets count
                // 3, quantity 3, and orderPrice = 3 × sellPrice.
                if (mPrice.stock > 0 && mPrice.stock < mIncAndDecButton.getCount()) {
                    mIncAndDecButton.setCount((int) mPrice.stock);

                    ((ArrayMap<String, Object>)mPresenter.getParams().get("product")).put("quantity",mPrice.stock);

                    orderPrice = mPrice.stock * mPrice.sellPrice;
                } else {
                    orderPrice = mIncAndDecButton.getCount() * mPrice.sellPrice;
                }
                tvNeedPay.setText(StringUtils.formatPrice(orderPrice));
                // The promotion params are updated before queryPromotions so the query sees the
                // new count and amount.
                mPresenter.getPromotionParams().count = mIncAndDecButton.getCount();
                mPresenter.getPromotionParams().amount = orderPrice;
                mPresenter.getParams().put("price", orderPrice);
                mPresenter.queryPromotions();

                // The date's midnight decides which tile to highlight. Each of the first two cases
                // returns early so the later cases do not override it.
                final long todayTime = DateUtil.ParseDate(mPrice.date + " 00:00:00").getTime();
                if (DateUtils.isToday(todayTime)) {
                    layout_today.setSelected(true);
                    layout_tomorrow.setSelected(false);
                    tvMoreDate.setText("更多日期");

                    view_today_choosed.setVisibility(View.VISIBLE);
                    layout_more_day.setSelected(false);
                    view_today_choosed.setVisibility(View.VISIBLE);
                    view_tomorrow_choosed.setVisibility(View.INVISIBLE);
                    view_more_choosed.setVisibility(View.INVISIBLE);
                    return;
                }
                // The date is not today, so its midnight less than a day from now means tomorrow.
                // At 10:00, tomorrow's midnight is 14 hours away and selects this tile; the next
                // day's midnight is 38 hours away and falls through to more dates.
                if (todayTime - System.currentTimeMillis() < DateUtils.DAY_IN_MILLIS) {
                    layout_tomorrow.setSelected(true);
                    layout_today.setSelected(false);
                    tvMoreDate.setText("更多日期");

                    view_tomorrow_choosed.setVisibility(View.VISIBLE);
                    layout_more_day.setSelected(false);
                    view_today_choosed.setVisibility(View.INVISIBLE);
                    view_tomorrow_choosed.setVisibility(View.VISIBLE);
                    view_more_choosed.setVisibility(View.INVISIBLE);
                    return;
                }


                // Any later date selects the more-dates tile and shows that date with its own
                // price.
                layout_today.setSelected(false);
                layout_tomorrow.setSelected(false);
                tvMoreDate.setText(mPrice.date);
                view_more_choosed.setVisibility(View.VISIBLE);

                tv_price_more_date.setText(StringUtils.formatPrice(mPrice.sellPrice));

                layout_more_day.setSelected(true);
                view_today_choosed.setVisibility(View.INVISIBLE);
                view_tomorrow_choosed.setVisibility(View.INVISIBLE);
                view_more_choosed.setVisibility(View.VISIBLE);
            }

        } else if (requestCode == 33 && resultCode == RESULT_OK) {
            // An empty id stores "-1" as the coupon; any non-empty id is stored as returned.
            // Either way promotions are queried again.
            String couponId = data.getStringExtra("coupon_id");
            if (TextUtils.isEmpty(couponId)) {
                mPresenter.getPromotionParams().couponId = "-1";

            } else {
                mPresenter.getPromotionParams().couponId = couponId;
            }
            mPresenter.queryPromotions();
        }
    }

    @Override
    public void setPresenter(@NonNull AttractionsOrderContract.Presenter presenter) {
        // checkNotNull keeps a null presenter from being stored; it backs the @NonNull contract.
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        // Subscriptions are passed to the base activity to manage along with its own.
        addSubscriptions(subscriptions);
    }

    /**
     * While promotions reload, the screen goes back to the undiscounted state: no reductions, the
     * full orderPrice, and the coupon row disabled so the picker cannot open mid-query.
     */
    @Override
    public void showProgress() {
        mContentLoadingProgressBar.show();
        layoutCoupon.setEnabled(false);
        tvCoupon.setText("");

        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        tvNeedPay.setText(StringUtils.formatPrice(orderPrice));

        // The toggle, the tips and the promotion-row click are cleared here. showPromotions turns
        // them back on only for targets that need them.
        if (radioCheckState.getVisibility() != View.INVISIBLE) {
            radioCheckState.setVisibility(View.INVISIBLE);
        }
        if (tv_promotions_tips.getVisibility() == View.VISIBLE) {
            tv_promotions_tips.setVisibility(View.GONE);
        }
        layout_promotions.setOnClickListener(null);
    }

    @Override
    public void hideProgress() {
        // Re-enables the coupon row that showProgress disabled.
        mContentLoadingProgressBar.hide();
        layoutCoupon.setEnabled(true);
    }

    @Override
    public void onError(String error) {
        // The error text is shown in the coupon row, and the row is re-enabled so a tap can retry
        // through choseCoupon.
        tvCoupon.setText(error);
        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        layoutCoupon.setEnabled(true);
    }

    @Override
    public float getOrderPrice() {
        return orderPrice;
    }

    /**
     * The branches follow promotions.target: "unavailable" applies nothing, "platform" applies the
     * activity discount, "coupon" applies a coupon, and "mixed" applies both. A null result only
     * reports that no coupon applies.
     */
    @Override
    public void showPromotions(Promotions promotions) {
        if (promotions == null) {
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        } else {
            // The promotion row is shown whenever an activity exists, whatever the target. The
            // later branches check this visibility before showing tips.
            if (promotions.activity != null && !promotions.activity.isJsonNull()) {
                if (layout_promotions.getVisibility() != View.VISIBLE) {
                    layout_promotions.setVisibility(View.VISIBLE);
                }

                tv_promotions_title.setText(promotions.activity.get("title").getAsString());

                tv_promotions_title.setFocusable(true);
                tv_promotions_title.requestFocus();
            }
            // With nothing applied, the coupon row shows how many coupons exist, or that none can
            // be used.
            if ("unavailable".equals(promotions.target)) {
                if (promotions.couponNum > 0) {
                    tvCoupon.setText(getString(R.string.coupon_num, promotions.couponNum));
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_red));
                } else {
                    tvCoupon.setText(R.string.no_coupon_use);
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                }
                // The tips appear only when an activity row is present to explain.
                if (layout_promotions.getVisibility() == View.VISIBLE) {
                    tv_promotions_tips.setText(R.string.not_enough);
                    tv_promotions_tips.setVisibility(View.VISIBLE);
                }
            } else if ("platform".equals(promotions.target)) {
                // The activity's mutex flag decides coupon use: 0 lets coupons still be offered,
                // and any other value means a coupon cannot be combined with this activity.
                int mutex = promotions.activity.get("mutex").getAsInt();
                if (mutex == 0) {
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
                // The applied activity id is stored in the promotion params so later queries carry
                // it.
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
            } else if ("coupon".equals(promotions.target)) {
                float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(couponPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));

                tvCouponReduce.setText("-" + tvCoupon.getText());
                if (layout_promotions.getVisibility() == View.VISIBLE) {
                    // Here mutex is read from the coupon. A nonzero value shows an unchecked
                    // toggle and makes the promotion row clickable, so onClick can drop the coupon
                    // and take the activity instead.
                    int mutex = promotions.coupon.get("mutex").getAsInt();
                    if (mutex == 0) {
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
                // The applied coupon id is stored so the next query and the order keep it.
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            } else if ("mixed".equals(promotions.target)) {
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
     * This listener is attached only to the promotion row in the coupon branch of showPromotions.
     * Clearing couponId to null and querying again lets the server pick the activity.
     */
    @Override
    public void onClick(View v) {
        mPresenter.getPromotionParams().couponId = null;
        mPresenter.queryPromotions();
    }

    /**
     * The order button is re-enabled because placeOrderStart disabled it before login ran out.
     */
    @Override
    public void reLogin(String error) {
        UIHelper.showToast(error);
        btnPlaceOrder.setEnabled(true);
        start(LoginActivity.class);
    }

    /**
     * The button stays disabled to stop a second submission until reLogin or placeOrderError turns
     * it back on.
     */
    @Override
    public void placeOrderStart() {
        btnPlaceOrder.setEnabled(false);
        showProgressDialog("抢票中...");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void placeOrderSuccess(OrderResult result) {
        dismissProgressDialog();
        if (result.price > 0) {
            EventBus.getDefault().postSticky(result);
            start(MainActivity.class);
            start(PayOrderActivity.class);
        } else {
            Bundle bundle = new Bundle(1);
            bundle.putString("order_info_url", result.url);
            start(MainActivity.class);
            start(PaySuccessActivity.class, bundle);
        }
        PreferenceUtil.setOrderSupplier(mGood.supplier);
        finish();
    }

    /**
     * Code 10003 shows a blocking alert. Any other code shows a snackbar whose action calls
     * placeOrder again with the params as they stand.
     */
    @Override
    public void placeOrderError(int code, String error) {
        dismissProgressDialog();
        btnPlaceOrder.setEnabled(true);
        if (10003 == code) {
            UIHelper.alert(this, error);
        } else {
            showSnackbar(btnPlaceOrder, error, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.placeOrder();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here is what delivers the sticky Good to onEvent, so setup happens on the
        // first onStart, not in afterViews.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistering in onStop matches registering in onStart, so later sticky posts are not
        // delivered while the screen is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before the base teardown.
        mPresenter.stop();
        super.onDestroy();
    }

    @Override
    public void onChoiceContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 1 is the one handled in onActivityResult.
        startActivityForResult(contactPickerIntent, 1);
    }

    /**
     * Tapping the tile that is already selected does nothing. The today tile is enabled only when
     * prices[0] is today, so index 0 is the right entry here.
     */
    @OnClick(R.id.layout_today)
    void todayPrice() {
        if (!layout_today.isSelected()) {
            layout_tomorrow.setSelected(false);
            layout_today.setSelected(true);
            tvMoreDate.setText("更多日期");

            view_more_choosed.setVisibility(View.INVISIBLE);
            view_today_choosed.setVisibility(View.VISIBLE);
            view_tomorrow_choosed.setVisibility(View.INVISIBLE);

            mPrice = mGood.prices.get(0);
            float sellPrice = mPrice.sellPrice;
            tvPrice.setText(StringUtils.formatPrice(sellPrice));

            // The same clamp as in the calendar branch: a positive stock below the count lowers
            // the count to the stock.
            if (mPrice.stock > 0 && mPrice.stock < mIncAndDecButton.getCount()) {
                mIncAndDecButton.setCount((int) mPrice.stock);

                ((ArrayMap<String, Object>) mPresenter.getParams().get("product")).put("quantity", mPrice.stock);
                orderPrice = mPrice.stock * mPrice.sellPrice;
            } else {
                orderPrice = mIncAndDecButton.getCount() * mPrice.sellPrice;
            }

            tvNeedPay.setText(StringUtils.formatPrice(orderPrice));
            mPresenter.getPromotionParams().count = mIncAndDecButton.getCount();
            mPresenter.getPromotionParams().amount = orderPrice;
            // queryPromotions runs before visitDate and price are written to params; the promotion
            // query uses the promotion params set just above.
            mPresenter.queryPromotions();

            ((ArrayMap<String, Object>) mPresenter.getParams().get("product")).put("visitDate", mPrice.date);
            mPresenter.getParams().put("price", orderPrice);

        }
    }

    /**
     * When the today tile is enabled, prices[0] is today and tomorrow is index 1. Otherwise
     * onEvent disabled today, and prices[0] is tomorrow.
     */
    @OnClick(R.id.layout_tomorrow)
    void tomorrowPrice() {
        if (!layout_tomorrow.isSelected()) {
            tvMoreDate.setText("更多日期");

            view_more_choosed.setVisibility(View.INVISIBLE);
            view_today_choosed.setVisibility(View.INVISIBLE);
            view_tomorrow_choosed.setVisibility(View.VISIBLE);

            if (layout_today.isEnabled()) {
                layout_today.setSelected(false);
                mPrice = mGood.prices.get(1);
            } else {
                mPrice = mGood.prices.get(0);
            }

            layout_more_day.setSelected(false);
            layout_tomorrow.setSelected(true);
            tvPrice.setText(StringUtils.formatPrice(mPrice.sellPrice));

            // A positive stock below the current count lowers the count, as in the other date
            // handlers.
            if (mPrice.stock > 0 && mPrice.stock < mIncAndDecButton.getCount()) {
                mIncAndDecButton.setCount((int) mPrice.stock);

                ((ArrayMap<String, Object>) mPresenter.getParams().get("product")).put("quantity", mPrice.stock);
                orderPrice = mPrice.stock * mPrice.sellPrice;
            } else {
                orderPrice = mIncAndDecButton.getCount() * mPrice.sellPrice;
            }

            tvNeedPay.setText(StringUtils.formatPrice(orderPrice));
            mPresenter.getPromotionParams().count = mIncAndDecButton.getCount();
            mPresenter.getPromotionParams().amount = orderPrice;
            mPresenter.queryPromotions();

            ((ArrayMap<String, Object>) mPresenter.getParams().get("product")).put("visitDate", mPrice.date);
            mPresenter.getParams().put("price", orderPrice);
        }
    }

    /**
     * Every price is turned into a calendar cell, and the current date is marked as chosen. The
     * list goes to ChoiceCalendarActivity as a sticky event, and the choice comes back under
     * request code 153.
     */
    @OnClick(R.id.layout_more_day)
    void moreDatePrice() {

        if (!ViewUtils.isFastDoubleClick()) {
            Calendar calendar = Calendar.getInstance();

            ArrayList<CalendarAdapter.DayParams> dayParamList = new ArrayList<>(mGood.prices.size());
            for (Product.Price price : mGood.prices) {
                calendar.setTime(DateUtil.ParseDate(price.date + " 00:00:00"));
                // Calendar.MONTH is zero-based, so January is passed as 0; the cell takes the
                // value as given.
                CalendarAdapter.DayParams dayParams = new CalendarAdapter.DayParams(
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.DAY_OF_WEEK),
                        StringUtils.formatPrice(price.sellPrice)
                );
                if (mPrice.date.equals(price.date)) {
                    dayParams.setChoiced(true);
                }
                dayParamList.add(dayParams);
            }
            EventBus.getDefault().postSticky(dayParamList);


            startForResult(ChoiceCalendarActivity.class, 153);
        }
    }

    @OnClick(R.id.tv_attractions_notices)
    void showNotices() {
        if (!ViewUtils.isFastDoubleClick()) {
            // BookingNoticeActivity reads the product from this sticky event, and the "is_special"
            // flag goes in the bundle.
            EventBus.getDefault().postSticky(mGood);
            Bundle bundle = new Bundle(1);
            bundle.putBoolean("is_special", true);
            start(BookingNoticeActivity.class, bundle);
        }
    }

    @OnClick(R.id.layout_my_coupon)
    void choseCoupon() {
        if (!ViewUtils.isFastDoubleClick()) {
            // Before promotions have loaded, or after a failed load, a tap retries the query
            // instead of opening the coupon picker.
            if (mPresenter.getPromotions() == null) {
                mPresenter.queryPromotions();
            } else {
                UIHelper.openCoupon(this, mPresenter.getPromotionParams());
            }
        }
    }

    @OnClick(R.id.btn_confirm_order)
    void onPlaceOrder() {
        if (!ViewUtils.isFastDoubleClick()) {
            // Only fields the user can see (isShown) are checked and sent. The first failed check
            // shows a message and returns before anything reaches the presenter.
            final ArrayMap<String, Object> bookerMap = new ArrayMap<>(3);
            if (layout_name.isShown()) {
                if (!VerificationUtils.matcherRealName(etName.getText().toString())) {
                    UIHelper.showToast("请填写真实姓名~");
                    return;
                }
                bookerMap.put("name", etName.getText().toString());
            }
            if (layout_mobile.isShown()) {
                String mobile = mMobileLayout.getMobile();
                if (!VerificationUtils.matcherPhoneNum(mobile)) {
                    UIHelper.showToast("请填写正确的手机号~");
                    return;
                }
                bookerMap.put("mobile", mobile);
            }
            if (layout_email.isShown()) {
                if (!VerificationUtils.matcherEmail(etEmail.getText().toString())) {
                    UIHelper.showToast("请填写邮箱地址~");
                    return;
                }
                bookerMap.put("email", etEmail.getText().toString());
            }
            // An ID card number is sent as the booker's idCardNo and again below as the
            // traveller's credential.
            if (layout_id_card.isShown()) {
                if (!VerificationUtils.matcherIdentityCard(etIdCard.getText().toString())) {
                    etIdCard.setError("请填写真实的身份证号");
                    etIdCard.requestFocus();
                    return;
                }
                bookerMap.put("idCardNo", etIdCard.getText().toString());
            }
            mPresenter.getParams().put("booker", bookerMap);

            final ArrayMap<String, Object> travellerMap = new ArrayMap<>();
            if (layout_id_card.isShown()) {
                if (!VerificationUtils.matcherIdentityCard(etIdCard.getText().toString())) {
                    etIdCard.setError("请填写真实的身份证号");
                    etIdCard.requestFocus();
                    return;
                }
                travellerMap.put("credentialsType", "ID_CARD");
                travellerMap.put("credentials", etIdCard.getText().toString());
            }
            // In the traveller settings, any field whose value is not "TRAV_NUM_NO" is copied into
            // the traveller map.
            if (mGood.traveller != null) {
                if (mGood.traveller.has("mobile") && !"TRAV_NUM_NO".equals(mGood.traveller.get("mobile").getAsString()))
                    travellerMap.put("mobile", mMobileLayout.getMobile());
                if (mGood.traveller.has("name") && !"TRAV_NUM_NO".equals(mGood.traveller.get("name").getAsString()))
                    travellerMap.put("name", etName.getText().toString());
                if (mGood.traveller.has("enName") && !"TRAV_NUM_NO".equals(mGood.traveller.get("enName").getAsString()))
                    travellerMap.put("enName", "jamie");
                if (mGood.traveller.has("email") && !"TRAV_NUM_NO".equals(mGood.traveller.get("email").getAsString()))
                    travellerMap.put("email", layout_email.isShown() ? etEmail.getText().toString() : "service@mail.example");

                if (!travellerMap.isEmpty()) {
                    // The "name" setting picks the shape: "TRAV_NUM_ONE" sends one traveller, and
                    // "TRAV_NUM_ALL" sends one per ticket. For a count of 3, the array holds the
                    // same map instance three times.
                    if (mGood.traveller.has("name") && "TRAV_NUM_ONE".equals(mGood.traveller.get("name").getAsString())) {
                        mPresenter.getParams().put("travellers", new Object[]{travellerMap});
                    } else if (mGood.traveller.has("name") && "TRAV_NUM_ALL".equals(mGood.traveller.get("name").getAsString())) {
                        Object[] array = new Object[mIncAndDecButton.getCount()];
                        for (int i = 0; i < mIncAndDecButton.getCount(); i++) {
                            array[i] = travellerMap;
                        }
                        mPresenter.getParams().put("travellers", array);
                    }
                }
            }

            // The presenter sends the params built above and across the screen's lifetime.
            mPresenter.placeOrder();
        }
    }

    /**
     * Sticky delivery can happen on each registration, so the null check makes only the first Good
     * set up the screen. Removing the sticky event stops it being delivered again.
     */
    @Subscribe(sticky = true)
    public void onEvent(Product.Good good) {
        if (mGood == null) {
            mGood = good;
            EventBus.getDefault().removeStickyEvent(good);

            TextView tvGoodsName = ButterKnife.findById(this, R.id.tv_goods_name);
            tvGoodsName.setText(good.name);

            TextView tvSupplier = ButterKnife.findById(this, R.id.tv_supplier);
            // Only two supplier codes get a label. For any other code, the text stays as the
            // layout sets it.
            if ("lvmama".equals(mGood.supplier)) {
                tvSupplier.setText("驴妈妈  出票");
            } else if ("tongcheng".equals(mGood.supplier)) {
                tvSupplier.setText("同程旅游   出票");
            }
            // With no notice data, the notices link is hidden.
            if (good.notice == null || good.notice.isJsonNull())
                ButterKnife.findById(this, R.id.tv_attractions_notices).setVisibility(View.GONE);

            // The first price is the default date, so the list must not be empty here.
            mPrice = good.prices.get(0);
            tvPrice.setText(StringUtils.formatPrice(mPrice.sellPrice));
            tv_price_more_date.setText(tvPrice.getText());

            TextView tvTodayPrice = ButterKnife.findById(this, R.id.tv_attractions_price_today);
            TextView tvTomorrowPrice = ButterKnife.findById(this, R.id.tv_attractions_price_tomorrow);

            // 如果今日有票
            long ticketTime = DateUtil.ParseDate(mPrice.date + " 00:00:00").getTime();
            // When prices[0] is today, today is selected, and the tomorrow tile depends on whether
            // a second entry falls within a day.
            if (DateUtils.isToday(ticketTime)) {
                layout_today.setSelected(true);
                view_today_choosed.setVisibility(View.VISIBLE);
                view_tomorrow_choosed.setVisibility(View.INVISIBLE);
                view_more_choosed.setVisibility(View.INVISIBLE);

                tvTodayPrice.setText(tvPrice.getText());
                // 明天有票
                Product.Price _price = good.prices.size() > 1 ? good.prices.get(1) : null;
                // With no second entry, Long.MAX_VALUE keeps the difference far above a day, so
                // _price is read only when it is non-null.
                ticketTime = _price == null ? Long.MAX_VALUE : DateUtil.ParseDate(_price.date + " 00:00:00").getTime();
                if (ticketTime - System.currentTimeMillis() < DateUtils.DAY_IN_MILLIS) {

                    tvTomorrowPrice.setText(StringUtils.formatPrice(_price.sellPrice));
                } else {// 更多日期
                    layout_tomorrow.setEnabled(false);
                    tvTomorrowPrice.setEnabled(false);
                    tvTommorrowLabel.setEnabled(false);
                    tvTomorrowPrice.setText("不可订");
                }
            } // 今日无票
            else { // 明日有票
                // prices[0] is not today. Its midnight less than a day away makes it tomorrow, so
                // today is disabled and tomorrow is selected.
                if (ticketTime - System.currentTimeMillis() < DateUtils.DAY_IN_MILLIS) {
                    layout_today.setEnabled(false);
                    tvTodayPrice.setText("不可订");
                    tvTodayPrice.setEnabled(false);
                    tvTodayLabel.setEnabled(false);

                    layout_tomorrow.setSelected(true);
                    view_tomorrow_choosed.setVisibility(View.VISIBLE);
                    tvTomorrowPrice.setText(tvPrice.getText());
                } else {
                    // The first bookable date is later than tomorrow, so both tiles are disabled
                    // and the more-dates tile shows that date.
                    layout_today.setEnabled(false);
                    tvTodayPrice.setText("不可订");
                    tvTodayLabel.setEnabled(false);
                    tvTodayPrice.setEnabled(false);
                    layout_tomorrow.setEnabled(false);
                    tvTomorrowPrice.setText("不可订");
                    tvTommorrowLabel.setEnabled(false);
                    tvTomorrowPrice.setEnabled(false);
                    layout_more_day.setSelected(true);
                    tvMoreDate.setText(mPrice.date);
                    view_more_choosed.setVisibility(View.VISIBLE);
                }
            }

            // The user is read without a null check. Its id and channel go into the promotion
            // params used by every queryPromotions call.
            User user = AppContext.getCurrentUser();

            Promotions.Params promotionParams = mPresenter.getPromotionParams();
            promotionParams.userId = user.getId();
            promotionParams.orderType = "menpiao";
            promotionParams.channel = mGood.supplier;

            mMobileLayout.setMobile(user.getPhone());
            etName.setText(user.getNickname());

            // Each count change recomputes orderPrice, refreshes promotions, and updates quantity
            // and price in the order params.
            mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {

                @Override
                public void onIncrement(final View v, int count) {
                    // The stock limit is checked before the maximum, and a stock of zero or less
                    // means no limit. With stock 4, stepping to 5 snaps back to 4 and disables the
                    // increase button.
                    if (mPrice.stock > 0 && count > mPrice.stock) {

                        mIncAndDecButton.setCount((int) mPrice.stock);
                        mIncAndDecButton.incEnable(false);
                        UIHelper.centerToast("库存不足~");

                    } else if (count > mGood.maximum) {
                        mIncAndDecButton.setCount(mGood.maximum);
                        mIncAndDecButton.incEnable(false);
                        UIHelper.centerToast("不能再订更多了~");
                    } else {
                        mIncAndDecButton.decEnable(true);
                        // Rounded to 2 decimals, so with sellPrice 12.5 and count 3 the total is
                        // 37.5.
                        orderPrice = (float) Arith.round(mPrice.sellPrice * count, 2);
                        tvNeedPay.setText(StringUtils.formatPrice(orderPrice));

                        // The raw float is printed with %s rather than formatPrice, giving for
                        // example "3张           37.5".
                        tvTicketCountPrice.setText(String.format(Locale.CHINA, "%d张           %s", count, orderPrice));

                        promotionParams.count = count;
                        promotionParams.amount = orderPrice;
                        mPresenter.queryPromotions();

                        ((ArrayMap<String, Object>) mPresenter.getParams().get("product")).put("quantity", count);
                        mPresenter.getParams().put("price", orderPrice);

                    }
                }

                @Override
                public void onDecrement(int count) {
                    // A count below the minimum snaps back to the minimum and disables the
                    // decrease button; any valid decrease re-enables the increase button.
                    if (count < mGood.minimum) {
                        mIncAndDecButton.setCount(mGood.minimum);
                        mIncAndDecButton.decEnable(false);

                        UIHelper.centerToast(mGood.minimum + "张起订");
                    } else {

                        mIncAndDecButton.incEnable(true);
                        orderPrice = (float) Arith.round(mPrice.sellPrice * count, 2);
                        tvNeedPay.setText(StringUtils.formatPrice(orderPrice));

                        tvTicketCountPrice.setText(String.format(Locale.CHINA, "%d张           %s", count, orderPrice));

                        promotionParams.count = count;
                        promotionParams.amount = orderPrice;
                        mPresenter.queryPromotions();

                        ((ArrayMap<String, Object>) mPresenter.getParams().get("product")).put("quantity", count);
                        mPresenter.getParams().put("price", orderPrice);
                    }

                }
            });
            // The start count is the minimum, unless a positive stock is smaller. With minimum 2
            // and stock 1, the count starts at 1 and orderPrice is 1 × sellPrice.
            if (mPrice.stock > 0 && mPrice.stock < mGood.minimum) {
                mIncAndDecButton.setCount((int) mPrice.stock);
                orderPrice = (float) Arith.round(mPrice.stock * mPrice.sellPrice, 2);
            } else {
                mIncAndDecButton.setCount(mGood.minimum);
                orderPrice = (float) Arith.round(mPrice.sellPrice * mGood.minimum, 2);
            }


            // The count starts at its lowest allowed value, so decrease starts disabled.
            mIncAndDecButton.decEnable(false);
            tvNeedPay.setText(StringUtils.formatPrice(orderPrice));

            tvTicketCountPrice.setText(String.format(Locale.CHINA, "%d张           %s", mIncAndDecButton.getCount(), orderPrice));
            promotionParams.count = mIncAndDecButton.getCount();
            promotionParams.amount = orderPrice;


            // A booker key set to false hides that field; a missing key or a true value leaves it
            // shown. Hidden fields are skipped in onPlaceOrder.
            if (mGood.booker != null) {
                if (mGood.booker.has("name") && !mGood.booker.get("name").getAsBoolean())
                    layout_name.setVisibility(View.GONE);
                if (mGood.booker.has("mobile") && !mGood.booker.get("mobile").getAsBoolean())
                    layout_mobile.setVisibility(View.GONE);
                if (mGood.booker.has("email") && !mGood.booker.get("email").getAsBoolean())
                    layout_email.setVisibility(View.GONE);
            }
            // The ID card field is hidden when there are no traveller settings or when credentials
            // is "TRAV_NUM_NO".
            if (mGood.traveller == null || "TRAV_NUM_NO".equals(mGood.traveller.get("credentials").getAsString())) {
                layout_id_card.setVisibility(View.GONE);
            }

            // The first promotion query uses the count and amount set just above.
            mPresenter.queryPromotions();

            // The top-level order fields. The "product" map is added below and changed later by
            // the date handlers and the stepper.
            ArrayMap<String, Object> params = mPresenter.getParams();

            params.put("userId", user.getId());
            params.put("userPhone", user.getPhone());
            params.put("customerUserId", user.getId());

            params.put("scenicId", mGood.scenicId);
            params.put("scenicName", mGood.scenicName);
            params.put("goodsName", mGood.name);
            params.put("price", orderPrice);
            params.put("channel", mGood.supplier);


            // Only the first rule is read. canChange is sent as 1 or 0, and changeAheadTime is
            // sent only when the rule has an isChange key.
            if (mGood.rules != null && mGood.rules.size() > 0) {
                JsonObject rule = mGood.rules.get(0).getAsJsonObject();
                if (rule.has("isChange")) {
                    params.put("canChange", rule.get("isChange").getAsBoolean() ? 1 : 0);
                    if (rule.has("aheadTime"))
                        params.put("changeAheadTime", rule.get("aheadTime").getAsString());
                }
            }

            // The nested map other handlers fetch as "product" to update quantity and visitDate.
            ArrayMap<String, Object> productMap = new ArrayMap<>(4);
            productMap.put("productId", mGood.productId);
            productMap.put("goodsId", mGood.id);
            productMap.put("quantity", mIncAndDecButton.getCount());
            productMap.put("visitDate", mPrice.date);

            params.put("product", productMap);
            // The order button is enabled only after all params above are in place.
            btnPlaceOrder.setEnabled(true);
        }


    }
}
