/*
 * Builds the order-confirmation screen for the goods checked in FreshActivity's shared
 * selectCommodities list, and passes user actions on to a FreshOrderContract presenter whose
 * callbacks update the views. afterViews copies each checked commodity into a CheckedCommodity
 * row, sums the quantities and line totals, creates and starts the presenter, and seeds its
 * promotion parameters with the item count. After that, each address shown starts a delivery-fee
 * query. Its result replaces the displayed total with the server's payment fee, starts a
 * promotions query and refills a nine-day delivery-date picker. showPromotions then renders the
 * reductions according to the returned target. A successful order removes the checked goods from
 * the shared list and opens the main and payment screens.
 */
package com.ralrovio.android.prilalio.life.ui.fresh;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.Adapter;
import com.ralrovio.android.prilalio.life.adapter.base.ViewHolder;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.fresh.CheckedCommodity;
import com.ralrovio.android.prilalio.life.model.fresh.Commodity;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.EditAddressActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.ReceiveAddressActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.pickerview.PickerViewDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.calbenor.materialedittext.MaterialEditText;
import org.calbenor.widget.ContentLoadingProgressBar;
import org.calbenor.widget.NoScrollListView;

import rx.Subscription;

public class FreshOrderActivity extends SwipeBackActivity implements FreshOrderContract.View, View.OnClickListener {

    /**
     * Views bound by ButterKnife's BindView; they are used in afterViews and in every presenter
     * callback, so they must be bound before any of those run.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.mContentLoadingProgressBar) ContentLoadingProgressBar mContentLoadingProgressBar;
    @BindView(R.id.mListView) NoScrollListView mListView;
    @BindView(R.id.layout_delivery_date) View layout_delivery_date;
    @BindView(R.id.tv_shengxian_total_price) TextView tvTotalPrice;
    @BindView(R.id.tv_shengxian_deliver_fee) TextView tvDeliverFee;
    @BindView(R.id.tv_deliver_date) TextView tvDeliverDate;
    @BindView(R.id.tv_shengxian_invoice) TextView tvInvoice;
    @BindView(R.id.tv_address_tag) TextView tvAddressTag;
    @BindView(R.id.tv_receiver_info) TextView tvReceiverInfo;
    @BindView(R.id.tv_receiver_address_info) TextView tvReceiverAddress;
    @BindView(R.id.btn_confirm_order) Button btnPlaceOrder;
    @BindView(R.id.layout_my_coupon) View layoutCoupon;
    @BindView(R.id.tv_coupon) TextView tvCoupon;
    @BindView(R.id.tv_coupon_reduce) TextView tvCouponReduce;
    @BindView(R.id.tv_activity_promotion_reduce) TextView tvPromotionReduce;
    @BindView(R.id.tv_need_pay) TextView tvNeedPay;
    @BindView(R.id.layout_promotions) View layout_promotions;
    @BindView(R.id.radio_check_state) AppCompatRadioButton radioCheckState;
    @BindView(R.id.tv_promotions_title) TextView tv_promotions_title;
    @BindView(R.id.tv_promotions_tips) TextView tv_promotions_tips;

    /**
     * Stays null until noAddress inflates the empty-address stub; showAddress treats a non-null
     * value as a sign that stub content exists and hides its title.
     */
    private ViewStub mViewStub;
    /**
     * Holds the rows built in afterViews; getCheckedCommodity hands exactly these rows to the
     * presenter when it needs the ordered goods.
     */
    private Adapter<CheckedCommodity> mAdapter;

    private FreshOrderContract.Presenter mPresenter;

    /**
     * Created lazily on the first showDeliverInfo; until then a tap on the delivery-date row does
     * nothing.
     */
    private PickerViewDialog<String> datePickerDialog;
    /**
     * The server's delivery date followed by the next eight days; it is cleared and refilled on
     * each fee result, and the picker's listener reads it by index.
     */
    private ArrayList<String> deliverDateList;
    private AlertDialog invoiceDialog;
    /**
     * First the client-side sum of line totals from afterViews, then overwritten by the server's
     * paymentFee in showDeliverInfo; queryCouponStart resets the need-pay text to this value.
     */
    private float totalPrice;

    @Override protected int getLayoutId() {
        return R.layout.act_fresh_order;
    }

    @Override protected void afterViews() {
        setSupportToolbar(toolbar);
        mContentLoadingProgressBar.hide();
        ArrayList<CheckedCommodity> checkedCommodities = new ArrayList<>();

        // Counts pieces, not product lines: two of one item and three of another give 5, which
        // becomes the promotion parameter count.
        int shopCount = 0;
        for (Commodity commodity : FreshActivity.selectCommodities) {
            if (commodity.isChecked) {
                CheckedCommodity checkedCommodity = new CheckedCommodity();
                checkedCommodity.commodityName = commodity.commodityName;
                checkedCommodity.commodityCode = commodity.commodityCode;
                checkedCommodity.commodityId = commodity.commodityId;
                checkedCommodity.num = commodity.shopCount;
                checkedCommodity.price = commodity.price;
                checkedCommodity.spec = commodity.spec;
                shopCount += commodity.shopCount;
                // Only the first picture's picUrl is used; a missing list, missing key or JSON
                // null leaves picUrl null, and bindData then shows the placeholder image.
                if (commodity.commodityPicList != null && commodity.commodityPicList.size() > 0) {
                    JsonElement picUrl = commodity.commodityPicList.get(0).getAsJsonObject().get("picUrl");
                    if (picUrl != null && !picUrl.isJsonNull()) {
                        checkedCommodity.picUrl = picUrl.getAsString();
                    }
                }
                // Line total is quantity times unit price through Arith.mul, e.g. 3 × 12.5 = 37.5;
                // the float totalPrice accumulates these and is rounded only for display.
                checkedCommodity.totalFee = Arith.mul(commodity.shopCount, commodity.price);
                checkedCommodities.add(checkedCommodity);
                totalPrice += checkedCommodity.totalFee;
            }
        }
        // Rounded to two decimals before formatting; need-pay starts as the same text and is
        // replaced once delivery info arrives.
        tvTotalPrice.setText(StringUtils.formatPrice(Arith.round(totalPrice, 2)));
        tvNeedPay.setText(tvTotalPrice.getText());

        mAdapter = new Adapter<CheckedCommodity>(this, R.layout.item_fresh_order_list, checkedCommodities) {
            @Override protected void bindData(@NonNull ViewHolder holder, @NonNull CheckedCommodity item, int position) {
                // Only values that ImageLoadFactory accepts as a URI are fetched; anything else,
                // null included, loads the local placeholder straight away. The activity tag
                // groups these Picasso requests under this screen.
                if (ImageLoadFactory.isUri(item.picUrl)) {
                    Picasso.with(FreshOrderActivity.this)
                            .load(item.picUrl)
                            .placeholder(R.mipmap.empty_img)
                            .error(R.mipmap.empty_img)
                            .resizeDimen(R.dimen.dimen_100dp, R.dimen.hotel_list_height)
                            .centerCrop()
                            .tag(FreshOrderActivity.this)
                            .into(holder.getImage(R.id.iv_fresh_goods_photo));
                } else {
                    Picasso.with(FreshOrderActivity.this).load(R.mipmap.empty_img)
                            .into(holder.getImage(R.id.iv_fresh_goods_photo));
                }
                holder.getText(R.id.tv_fresh_goods_name).setText(item.commodityName);
                holder.getText(R.id.tv_fresh_goods_price).setText(StringUtils.formatPrice(item.price));
                holder.getText(R.id.tv_fresh_goods_spec).setText(item.spec);
                holder.getText(R.id.tv_fresh_goods_count).setText("x" + item.num);
            }
        };

        // Keeps the non-scrolling list from taking focus, so it does not claim focus away from the
        // views around it.
        mListView.setFocusable(false);
        mListView.setAdapter(mAdapter);
        // mPresenter is only assigned in setPresenter, so the next line relies on the presenter's
        // construction having called it; the count must be set before start runs its queries.
        new FreshOrderPresenter(this);
        mPresenter.getPromotionParams().count = shopCount;
        mPresenter.start();
        btnPlaceOrder.setText("结算");
        // The delivery-date row is routed through this class's onClick rather than a ButterKnife
        // binding, so it shares dispatch with the promotions row.
        layout_delivery_date.setOnClickListener(this);
    }

    @Override public void setPresenter(@NonNull FreshOrderContract.Presenter presenter) {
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

    @Override public void onError(String error) {

    }

    @Override public ArrayList<CheckedCommodity> getCheckedCommodity() {
        return mAdapter.getAll();
    }

    /**
     * Re-enables the order button so the user can try again after logging in.
     */
    @Override public void reLogin(String error) {
        UIHelper.showToast(error);
        btnPlaceOrder.setEnabled(true);
        start(LoginActivity.class);
    }

    @Override public void showAddress(Address address) {
        if (mViewStub != null) {
            findViewById(R.id.tv_add_title).setVisibility(View.INVISIBLE);
        }
        // A gender of 1 picks one honorific and any other value the other; the string resources
        // format name, honorific and phone.
        tvReceiverInfo.setText(getString(R.string.receiver_info, address.getName(), address.gender == 1 ? "女士" : "先生", address.phone));
        if (!TextUtils.isEmpty(address.tag)) {
            tvAddressTag.setVisibility(View.VISIBLE);
            tvAddressTag.setText(address.tag);
        }
        // Null province and county become empty strings; city, address and detail are passed as
        // they are.
        tvReceiverAddress.setText(getString(R.string.receiver_address_info, address.province == null ? "" : address.province,
                address.city, address.county == null ? "" : address.county, address.address, address.detail));
        // Every displayed address triggers a fresh fee query, so changing the address refreshes
        // the fee, delivery dates and promotions in turn.
        mPresenter.queryDeliverFee();
    }

    @Override public void noAddress() {
        // A ViewStub inflates only once and findViewById no longer finds it afterwards, so the
        // field caches it and later calls skip inflation.
        if (mViewStub == null) {
            mViewStub = (ViewStub) findViewById(R.id.mViewStub);
            if (mViewStub != null) {
                mViewStub.inflate();
            }
        }
    }

    /**
     * Order and date selection stay disabled until showDeliverInfo re-enables them;
     * queryDeliverFail only dismisses the progress dialog, so they stay disabled until a retried
     * query succeeds.
     */
    @Override public void queryDeliverStart() {
        showProgressDialog("查询配送费...");
        btnPlaceOrder.setEnabled(false);
        layout_delivery_date.setEnabled(false);
    }

    @Override public void showDeliverInfo(JsonObject data) {
        dismissProgressDialog();
        btnPlaceOrder.setEnabled(true);
        layout_delivery_date.setEnabled(true);
        // postFee falls back to 0 when absent or JSON null; deliveryDate and paymentFee are read
        // without such checks, so the response must contain both.
        float postFee = 0.0f;
        if (data.has("postFee") && !data.get("postFee").isJsonNull()) {
            postFee = data.get("postFee").getAsFloat();
        }
        tvDeliverFee.setText(StringUtils.formatPrice(postFee));

        String deliverDate = data.get("deliveryDate").getAsString();
        tvDeliverDate.setText(deliverDate);

        totalPrice = data.get("paymentFee").getAsFloat();
        tvNeedPay.setText(StringUtils.formatPrice(totalPrice));

        // The promotion amount must reflect the server's payment fee before queryPromotions runs,
        // because that query is issued immediately after.
        mPresenter.getPromotionParams().amount = totalPrice;

        mPresenter.queryPromotions();

        // The list is reused across fee results so the picker listener, which reads the field,
        // always indexes the current dates.
        if (deliverDateList == null) {
            deliverDateList = new ArrayList<>(9);
        } else {
            deliverDateList.clear();
        }
        deliverDateList.add(deliverDate);
        Calendar calendar = Calendar.getInstance();
        // Slashes become dashes and a midnight time is appended so DateUtil.ParseDate can read the
        // date; eight one-day steps, formatted back with slashes, give nine entries in all.
        calendar.setTime(DateUtil.ParseDate(deliverDate.replaceAll("/", "-") + " 00:00:00"));
        for (int i = 0; i < 8; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            deliverDateList.add(DateUtil.formatDateTime(calendar.getTime(), "yyyy/M/d"));
        }
        // The dialog and its listener are created once; setPicker then swaps in the refilled list
        // on every fee result.
        if (datePickerDialog == null) {
            datePickerDialog = new PickerViewDialog<>(this, "选择配送日期");
            datePickerDialog.setOnoptionsSelectListener(new PickerViewDialog.OnOptionsSelectListener() {
                @Override public void onOptionsSelect(int options1, int option2, int options3) {
                    tvDeliverDate.setText(deliverDateList.get(options1));
                }
            });
        }
        datePickerDialog.setPicker(deliverDateList);
        datePickerDialog.setCyclic(false);
    }

    @Override public void queryDeliverFail(int code, final String error) {
        dismissProgressDialog();
        // For code 102 an alert is shown whose button opens the address flow; any other code gets
        // an indefinite snackbar whose action repeats the fee query.
        if (102 == code) {
            new AlertDialog.Builder(this).setTitle(R.string.warm_tips)
                    .setMessage(error)
                    .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            addReceiveAddress();
                        }
                    })
                    .show();
        } else {
            showSnackbar(btnPlaceOrder, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    mPresenter.queryDeliverFee();
                }
            });
        }
    }

    /**
     * Resets the coupon and promotion display before each query: clears the coupon text, zeroes
     * both reductions, shows totalPrice as need-pay, hides the radio and tips, and drops the
     * promotions row's click listener, so no earlier choice remains on screen.
     */
    @Override public void queryCouponStart() {
        mContentLoadingProgressBar.show();
        layoutCoupon.setEnabled(false);
        tvCoupon.setText("");
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        tvNeedPay.setText(StringUtils.formatPrice(totalPrice));
        if (radioCheckState.getVisibility() != View.INVISIBLE) {
            radioCheckState.setVisibility(View.INVISIBLE);
        }
        if (tv_promotions_tips.getVisibility() == View.VISIBLE) {
            tv_promotions_tips.setVisibility(View.GONE);
        }
        layout_promotions.setOnClickListener(null);
    }

    @Override public void queryCouponError(String error) {
        mContentLoadingProgressBar.hide();
        tvCoupon.setText(error);
        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        layoutCoupon.setEnabled(true);
    }

    @Override public void showPromotions(Promotions promotions) {
        mContentLoadingProgressBar.hide();
        layoutCoupon.setEnabled(true);
        // A null result means no coupon or activity can be used; otherwise the activity title is
        // shown whenever an activity object is present, and target selects one of four layouts.
        if (promotions == null) {//不可用
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        } else {
            if (promotions.activity != null
                    && !promotions.activity.isJsonNull()) {
                if (layout_promotions.getVisibility() != View.VISIBLE) {
                    layout_promotions.setVisibility(View.VISIBLE);
                }
                tv_promotions_title.setText(promotions.activity.get("title").getAsString());
                tv_promotions_title.setFocusable(true);
                tv_promotions_title.requestFocus();
            }
            // unavailable: shows the coupon count in red when above zero, else the no-coupon text;
            // the not-enough tip appears only if the promotions row is visible.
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

            } else if ("platform".equals(promotions.target)) {//活动可用
                // platform: a mutex of 0 means coupons can still be combined, so their count is
                // shown; any other value shows the not-use-coupon text. activity must be present
                // on this path.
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

                // The platform deduction fills the promotion reduction, the radio is shown
                // checked, need-pay comes from the server's payPrice, and the activity id is
                // stored for the order.
                float platformPrice = promotions.activity.get("deductionPrice").getAsFloat();
                tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformPrice));
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
            } else if ("coupon".equals(promotions.target)) {//优惠券可用
                // coupon: the coupon deduction is shown in orange and mirrored with a minus sign
                // in the coupon-reduction line.
                float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(StringUtils.formatPrice(couponPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-" + tvCoupon.getText());
                if (layout_promotions.getVisibility() == View.VISIBLE) {
                    // A coupon mutex of 0 only shows the not-enough tip; otherwise the activity is
                    // shown unchecked and the promotions row becomes clickable so the user can
                    // switch back to it.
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
                // need-pay comes from payPrice and the coupon id is stored for the order;
                // activityId is not changed here.
                tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            } else if ("mixed".equals(promotions.target)) {
                // mixed: both the activity and the coupon apply, so both reductions are shown and
                // both ids are stored; payPrice covers the combined result.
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

    @Override public void onClick(View v) {
        if (v.getId() == R.id.layout_promotions) {
            // Clearing couponId and querying again lets the presenter recompute promotions without
            // the coupon; this listener is only attached in the coupon-with-mutex case.
            mPresenter.getPromotionParams().couponId = null;
            mPresenter.queryPromotions();
        } else if (R.id.layout_delivery_date == v.getId()) {
            // Dates can only be picked once an address exists, and the picker exists only after
            // the first delivery info.
            if (mPresenter.getReceiveAddress() == null) {
                UIHelper.showToast("请添加配送地址~");
            } else if (datePickerDialog != null) {
                datePickerDialog.show();
            }
        }
    }

    /**
     * Both values are read from what the TextViews currently show, so what the user sees is what
     * the presenter submits.
     */
    @Override public String getDeliveryDate() {
        return tvDeliverDate.getText().toString();
    }

    @Override public String getInvoice() {
        return tvInvoice.getText().toString();
    }

    @Override public void placeOrderStart() {
        showProgressDialog("正在下单...");
        btnPlaceOrder.setEnabled(false);
    }

    @Override public void placeOrderSuccess(OrderResult result) {
        dismissProgressDialog();
        // Records a supplier marker in preferences before leaving the screen.
        PreferenceUtil.setOrderSupplier("yiguo");
        // The iterator's remove avoids a ConcurrentModificationException while dropping every
        // ordered item from the shared list; unchecked items stay for the next visit.
        Iterator<Commodity> iterator = FreshActivity.selectCommodities.iterator();
        while (iterator.hasNext()) {
            Commodity commodity = iterator.next();
            if (commodity.isChecked) {
                iterator.remove();
            }
        }
        // The main screen is started first and the payment screen second, so payment sits on top
        // of main with this screen finished.
        start(MainActivity.class);
        Bundle extras = new Bundle(2);
        extras.putString("order_id", result.id);
        extras.putString("order_type", result.orderType);
        start(PayOrderActivity.class, extras);
        finish();
    }

    @Override public void placeOrderError(int code, String error) {
        dismissProgressDialog();
        btnPlaceOrder.setEnabled(true);
        // Code 10003 shows a plain alert; other codes get a snackbar whose action calls placeOrder
        // again, which re-runs the double-click and address checks.
        if (10003 == code) {
            UIHelper.alert(this, error);
        } else {
            showSnackbar(toolbar, error, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    placeOrder();
                }
            });
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A coupon result with an empty coupon_id stores the marker "-1" instead of an id;
            // either way promotions are queried again with the new choice.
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

    /**
     * With no address the editor opens; otherwise the address list opens with the current address
     * under the "receive_address_" key. Both use request code 8.
     */
    @OnClick(R.id.layout_receive_address) void addReceiveAddress() {
        if (mPresenter.getReceiveAddress() == null) {
            startForResult(EditAddressActivity.class, 8);
        } else {
            Bundle extras = new Bundle(1);
            extras.putParcelable("receive_address_", mPresenter.getReceiveAddress());
            startForResult(ReceiveAddressActivity.class, 8, extras);
        }
    }

    @OnClick(R.id.tv_shengxian_invoice) void addInvoice() {
        // The dialog is built once, so the edit field is prefilled from tvInvoice only on first
        // open; confirm copies the typed title into tvInvoice and the negative button clears it.
        if (invoiceDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_nick_name, null);
            final MaterialEditText invoiceEdit = (MaterialEditText) dialogView.findViewById(R.id.et_nick);
            invoiceEdit.setHint("个人或公司全称");
            invoiceEdit.setText(tvInvoice.getText());
            invoiceEdit.setSelection(invoiceEdit.length());
            invoiceDialog = new AlertDialog.Builder(this)
                    .setTitle("发票抬头")
                    .setView(dialogView)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            tvInvoice.setText(invoiceEdit.getText());
                        }
                    })
                    .setNegativeButton("不需要发票", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            tvInvoice.setText("");
                        }
                    })
                    .create();
        }
        invoiceDialog.show();
    }

    @OnClick(R.id.layout_my_coupon) void choseCoupon() {
        // Ignores rapid repeat taps; if promotions have not loaded yet, it queries them instead of
        // opening the coupon chooser with incomplete parameters.
        if (!ViewUtils.isFastDoubleClick()) {
            if (mPresenter.getPromotions() == null) {
                mPresenter.queryPromotions();
            } else {
                UIHelper.openCoupon(this, mPresenter.getPromotionParams());
            }
        }
    }

    @OnClick(R.id.btn_confirm_order) void placeOrder() {
        if (!ViewUtils.isFastDoubleClick()) {
            // Without an address the order is not sent; the alert's button opens the address
            // editor with request code 8, whose result onActivityResult handles.
            if (mPresenter.getReceiveAddress() == null) {
                new AlertDialog.Builder(this).setTitle(R.string.warm_tips)
                        .setMessage("请填写收货地址")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                startForResult(EditAddressActivity.class, 8);
                            }
                        })
                        .show();
            } else {
                mPresenter.placeOrder();
            }
        }
    }

    @Override protected void onDestroy() {
        // The presenter is stopped before the base class tears down the activity.
        mPresenter.stop();
        super.onDestroy();
    }
}
