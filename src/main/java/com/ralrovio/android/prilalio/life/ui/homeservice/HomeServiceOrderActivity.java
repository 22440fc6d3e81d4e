/*
 * Runs an order confirmation screen for a home-service item whose details come from the launching
 * Intent's extras. afterViews copies those extras into a Bundle that then holds the live order
 * state, adds rows that depend on the order type, creates the presenter and seeds its promotion
 * parameters before calling start. The presenter reports back through the contract's View methods:
 * a shown address triggers a delivery query, the returned time slots enable the order button, and
 * promotion queries refresh the discount rows. Results from the address, remark, attach and coupon
 * screens update the Bundle or the parameters and then re-query promotions. placeOrder validates
 * the form, hands off to the presenter, and on success opens the payment screen.
 */
package com.ralrovio.android.prilalio.life.ui.homeservice;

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
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.homeservice.FlowerAttach;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.ui.common.RemarkActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.EditAddressActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.ReceiveAddressActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.ui.order.PayOrderActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.pickerview.PickerViewDialog;
import com.ralrovio.android.prilalio.life.widget.view.IncAndDecButton;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.calbenor.widget.ContentLoadingProgressBar;

import rx.Subscription;

/**
 * Acts as the contract's View and also as a click listener. That listener is registered only on
 * the promotions row, and only when the chosen coupon cannot be combined with the activity.
 */
public class HomeServiceOrderActivity extends SwipeBackActivity implements HomeServiceOrderContract.View, View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.mContentLoadingProgressBar)
    ContentLoadingProgressBar mContentLoadingProgressBar;

    @BindView(R.id.layout_my_coupon)
    View layoutCoupon;

    @BindView(R.id.iv_service_photo)
    ImageView ivServicePhoto;

    @BindView(R.id.tv_service_name)
    TextView tvServiceName;

    @BindView(R.id.tv_service_detail)
    TextView tvServiceDetail;

    @BindView(R.id.tv_service_count)
    TextView tvServiceCount;

    @BindView(R.id.tv_service_price)
    TextView tvServicePrice;

    /**
     * Assigned only for "xianhua" orders whose hasAttaches extra is 1, so they stay null on every
     * other path. The attach result handler relies on reaching them only through that row.
     */
    private TextView tvAttach, tvAttachPrice;

    /**
     * tvDateTime is assigned for every order type in afterViews, while tvRemark is assigned only
     * for "xianhua". The remark result (request 7) can only come from the remark row, which exists
     * only in that case.
     */
    private TextView tvDateTime, tvRemark;

    @BindView(R.id.tv_receiver_info)
    TextView tvReceiverInfo;

    @BindView(R.id.tv_address_tag)
    TextView tvAddressTag;

    @BindView(R.id.tv_receiver_address_info)
    TextView tvReceiverAddress;

    @BindView(R.id.tv_coupon)
    TextView tvCoupon;

    @BindView(R.id.tv_coupon_reduce)
    TextView tvCouponReduce;

    @BindView(R.id.tv_supplier_name)
    TextView tvSupplierName;

    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;

    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;

    @BindView(R.id.btn_confirm_order)
    Button btnPlaceOrder;

    @BindView(R.id.layout_promotions)
    View layout_promotions;

    @BindView(R.id.tv_promotions_title)
    TextView tv_promotions_title;
    @BindView(R.id.tv_promotions_tips)
    TextView tv_promotions_tips;

    @BindView(R.id.tv_activity_promotion_reduce)
    TextView tvPromotionReduce;

    @BindView(R.id.radio_check_state)
    AppCompatRadioButton radioCheckState;

    /**
     * Stays null until noAddress inflates the empty-address stub. Once set, it stays non-null,
     * which stops a second inflate and tells showAddress to hide the stub's title.
     */
    private ViewStub mViewStub;

    private HomeServiceOrderContract.Presenter mPresenter;

    private String orderType;

    /**
     * Starts as the launching extras and is then mutated as order state: serviceTime, remark and
     * attaches are put or removed here. getBundle hands this same object to the presenter.
     */
    private Bundle bundle;

    /**
     * Holds the last selection returned by AttachActivity. It is sent back on the next open so
     * that screen can show the current choice. It is null before the first result.
     */
    private ArrayList<FlowerAttach> attachList;

    /**
     * Built lazily on the first tap after slots arrive. showDateTime sets it back to null so that
     * new slots produce a new picker.
     */
    private PickerViewDialog<String> timePickerDialog;
    /**
     * Null until showDateTime receives slots whose first entry has a date. Each element is an
     * object with a "date" string and a "time" array of strings.
     */
    private JsonArray dateTimes;

    @Override
    protected int getLayoutId() {
        return R.layout.act_home_service_order;
    }

    /**
     * The order matters: the views are set up first, then the presenter is constructed, then its
     * params are filled in, and only then is start called. This way the first query the presenter
     * runs already sees the count, amount, type, channel and user.
     */
    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);
        // The bar stays hidden until queryCouponStart shows it while a promotion query runs.
        mContentLoadingProgressBar.hide();
        this.bundle = getIntent().getExtras();
        orderType = bundle.getString("order_type");
        ImageLoadFactory.display2(this, bundle.getString("categoryIcon"), ivServicePhoto);
        tvServiceName.setText(bundle.getString("categoryName"));

        LayoutInflater mInflater = getLayoutInflater();

        // One-pixel-high, full-width params with a 16dp left margin. The same params object is
        // reused for every divider line added below.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);

        LinearLayout layout_add_view = ButterKnife.findById(this, R.id.layout_add_view);
        if (TextUtils.equals(orderType, "xianhua")) {
            tvServiceDetail.setText(bundle.getString("introduction"));
            tvServiceCount.setText(StringUtils.formatPrice(bundle.getFloat("price")));
            // For this type the price goes into the count view, and a "period" extra, when
            // present, takes over the price view with an orange background.
            if (bundle.containsKey("period")) {
                tvServicePrice.setText(bundle.getString("period"));
                tvServicePrice.setBackgroundResource(R.drawable.shape_rectangle_orange);
            }
            // 附加产品
            if (bundle.getInt("hasAttaches") == 1) {
                // 显示附加产品价格栏
                findViewById(R.id.layout_attach_goods_price).setVisibility(View.VISIBLE);
                tvAttachPrice = ButterKnife.findById(this, R.id.tv_attach_price);
                // 附加产品按钮
                View viewAttaches = mInflater.inflate(R.layout.layout_preference, layout_add_view, false);
                TextView tvPreferenceLabel = (TextView) viewAttaches.findViewById(R.id.tv_preference_label);
                tvPreferenceLabel.setText("附加产品");
                tvAttach = (TextView) viewAttaches.findViewById(R.id.tv_preference);
                tvAttach.setHint("请选择附加产品(玻璃花瓶)");
                viewAttaches.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle extra = new Bundle(4);
                        extra.putString("order_type", orderType);
                        extra.putString("supplier", bundle.getString("supplier"));
                        extra.putString("categoryId", bundle.getString("categoryId"));
                        // On the first open attachList is null and no list is sent. After that,
                        // the previous selection travels back so AttachActivity can start from it.
                        if (attachList != null) {
                            extra.putParcelableArrayList("attach_list", attachList);
                        }
                        // The reply is handled in onActivityResult under REQUEST_ADD_ATTACH, which
                        // recomputes the attach price and the order amount.
                        startForResult(AttachActivity.class, AttachActivity.REQUEST_ADD_ATTACH, extra);
                    }
                });

                layout_add_view.addView(viewAttaches);

                // 添加分割线
                View view_divider_line = mInflater.inflate(R.layout.view_divider_line, layout_add_view, false);
                layout_add_view.addView(view_divider_line, layoutParams);
            }
        } else if (TextUtils.equals(orderType, "jiadianqingxi")) {
            tvServicePrice.setText(StringUtils.formatPrice(bundle.getFloat("price")));
            tvServiceCount.setText("x1");

            // 购买数量
            View viewIncAndDecButton = mInflater.inflate(R.layout.layout_inc_and_decbutton, layout_add_view, false);
            TextView tvCountLabel = (TextView) viewIncAndDecButton.findViewById(R.id.tv_count_label);
            tvCountLabel.setText("购买数量");
            // The stepper starts at 1 with decrement disabled, so the quantity cannot be lowered
            // below 1 from this control.
            final IncAndDecButton mIncAndDecButton = (IncAndDecButton) viewIncAndDecButton.findViewById(R.id.mIncAndDecButton);
            mIncAndDecButton.setCount(1);
            mIncAndDecButton.decEnable(false);
            mIncAndDecButton.setOnIncOrDecChangeListener(new IncAndDecButton.OnIncOrDecChangeListener() {
                @Override
                public void onIncrement(View v, int count) {
                    // Reaching 2 on an increment means the count just left 1, so decrement is
                    // turned back on. For example, going from 1 to 2 enables it, and going from 2
                    // to 3 leaves it as is.
                    if (count == 2) {
                        mIncAndDecButton.decEnable(true);
                    }
                    // Each change writes the count and the amount into the promotion params before
                    // re-querying, so the discounts match the new total. For example, a price of
                    // 19.9 with a count of 3 gives 59.7, rounded to two places by Arith.round.
                    mPresenter.getPromotionParams().count = count;
                    float orderPrice = (float) Arith.round((bundle.getFloat("price") * count), 2);
                    mPresenter.getPromotionParams().amount = orderPrice;

                    tvServiceCount.setText("x" + count);
                    tvTotalPrice.setText(StringUtils.formatPrice(orderPrice));
                    mPresenter.queryPromotions();
                }

                @Override
                public void onDecrement(int count) {
                    // Dropping back to 1 disables decrement again, keeping the stepper's lower
                    // bound at 1.
                    if (count == 1) {
                        mIncAndDecButton.decEnable(false);
                    }
                    mPresenter.getPromotionParams().count = count;
                    float orderPrice = (float) Arith.round((bundle.getFloat("price") * count), 2);
                    mPresenter.getPromotionParams().amount = orderPrice;

                    tvServiceCount.setText("x" + count);
                    tvTotalPrice.setText(StringUtils.formatPrice(orderPrice));
                    mPresenter.queryPromotions();
                }
            });

            layout_add_view.addView(viewIncAndDecButton);

            // 添加分割线
            View view_divider_line = mInflater.inflate(R.layout.view_divider_line, layout_add_view, false);
            layout_add_view.addView(view_divider_line, layoutParams);
        } else {
            tvServicePrice.setText(StringUtils.formatPrice(bundle.getFloat("price")));
            tvServiceCount.setText("x1");
        }

        // 服务时间
        View viewDateTime = mInflater.inflate(R.layout.layout_preference, layout_add_view, false);
        tvDateTime = (TextView) viewDateTime.findViewById(R.id.tv_preference);
        TextView tvDateTimeLabel = (TextView) viewDateTime.findViewById(R.id.tv_preference_label);
        viewDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until slots have arrived, a tap never opens a picker. It either asks for a
                // service address or triggers queryDeliverInfo, whose result reaches showDateTime,
                // and then returns.
                if (dateTimes == null) {
                    if (mPresenter.getReceiveAddress() == null) {
                        UIHelper.showToast("请添加服务地址");
                    } else {
                        mPresenter.queryDeliverInfo();
                    }
                    return;
                }

                // The picker is built on first use after slots arrive, from the dateTimes held at that moment.
                if (timePickerDialog == null) {
                    timePickerDialog = new PickerViewDialog<>(HomeServiceOrderActivity.this, "服务时间");
                    final ArrayList<String> pickerDates;
                    final ArrayList<ArrayList<String>> pickerTimes;

                    // pickerDates and pickerTimes are parallel lists: index i of both comes from
                    // element i of dateTimes. This is why options1 can index both of them in the
                    // select listener.
                    final int size = dateTimes.size();
                    pickerDates = new ArrayList<>(size);
                    pickerTimes = new ArrayList<>(size);
                    final Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    for (int i = 0; i < size; i++) {
                        JsonObject jsonObject = dateTimes.get(i).getAsJsonObject();
                        pickerDates.add(jsonObject.get("date").getAsString());
                        // The "time" array of each slot is turned into an ArrayList<String>
                        // through the TypeToken type built just above.
                        ArrayList<String> times = GsonUtils.fromArray(jsonObject.get("time"), type);
                        pickerTimes.add(times);
                    }

                    timePickerDialog.setPicker(pickerDates, pickerTimes, true);
                    timePickerDialog.setCyclic(false);
                    timePickerDialog.setOnoptionsSelectListener(new PickerViewDialog.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3) {
                            // The text is built as the date, a space, then the chosen time, for
                            // example date D and time T give "D T". The same text is stored as
                            // serviceTime in the Bundle for the order.
                            tvDateTime.setText(String.format("%1$s %2$s", pickerDates.get(options1), pickerTimes.get(options1).get(option2)));
                            bundle.putString("serviceTime", tvDateTime.getText().toString());
                        }
                    });

                }
                timePickerDialog.show();
            }
        });
        layout_add_view.addView(viewDateTime);

        // Only "xianhua" gets a divider and a remark row here. The other types just receive
        // different label and hint text on the date row.
        if (TextUtils.equals("xianhua", orderType)) {
            tvDateTimeLabel.setText("送花日期");
            tvDateTime.setHint("请选择送花上门时间");

            // 添加分割线
            View view_divider_line = mInflater.inflate(R.layout.view_divider_line, layout_add_view, false);
            layout_add_view.addView(view_divider_line, layoutParams);

            // 备注按钮
            View viewRemark = mInflater.inflate(R.layout.layout_preference, layout_add_view, false);
            tvRemark = (TextView) viewRemark.findViewById(R.id.tv_preference);
            tvRemark.setHint(R.string.add_remark);
            TextView tvRemarkLabel = (TextView) viewRemark.findViewById(R.id.tv_preference_label);
            tvRemarkLabel.setText(R.string.remark);
            viewRemark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An existing remark is passed as "_remark" so the remark screen can start
                    // from it. Both branches use request code 7, which onActivityResult handles.
                    if (tvRemark.length() > 0) {
                        Bundle extras = new Bundle(1);
                        extras.putString("_remark", tvRemark.getText().toString());
                        startForResult(RemarkActivity.class, 7, extras);
                    } else {
                        startForResult(RemarkActivity.class, 7);
                    }
                }
            });

            layout_add_view.addView(viewRemark);
        } else {
            tvDateTimeLabel.setText("预约日期");
            tvDateTime.setHint("请选择上门服务时间");
        }

        tvSupplierName.setText(String.format("此次服务由菠萝觅合作伙伴[%1$s]提供服务", bundle.getString("channelName")));
        // The total starts at the base price, and need-pay copies it until a promotion result
        // replaces the value.
        tvTotalPrice.setText(StringUtils.formatPrice(bundle.getFloat("price")));

        tvNeedPay.setText(tvTotalPrice.getText());

        // mPresenter is read on the very next statement, so this constructor has to have passed
        // itself to setPresenter already.
        new HomeServiceOrderPresenter(this);

        // The params start at a count of 1 and the base price, with the channel taken from the
        // "supplier" extra and the current user's id.
        Promotions.Params params = mPresenter.getPromotionParams();
        params.count = 1;
        params.amount = bundle.getFloat("price");
        params.orderType = this.orderType;
        params.channel = bundle.getString("supplier");
        params.userId = AppContext.getCurrentUser().getId();

        mPresenter.start();
    }

    @Override
    public void setPresenter(@NonNull HomeServiceOrderContract.Presenter presenter) {
        this.mPresenter = AndroidUtils.checkNotNull(presenter);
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


    /**
     * The error snackbar stays up until it is dismissed. Its action re-runs queryDeliverInfo.
     * onActivityResult dismisses it when a new address arrives.
     */
    @Override
    public void onError(String error) {
        dismissProgressDialog();
        showSnackbar(toolbar, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.queryDeliverInfo();
            }
        });
    }

    /**
     * The order button is re-enabled before opening login so the user can submit again after
     * signing in.
     */
    @Override
    public void reLogin(String error) {
        dismissProgressDialog();
        UIHelper.showToast(error);
        btnPlaceOrder.setEnabled(true);
        start(LoginActivity.class);
    }


    @Override
    public void showAddress(Address address) {
        // If the empty-address stub was inflated earlier, its title is hidden now that an address
        // exists. INVISIBLE keeps the space it took up.
        if (mViewStub != null) {
            findViewById(R.id.tv_add_title).setVisibility(View.INVISIBLE);
        }
        // A gender of 1 selects the female honorific; any other value selects the male one.
        tvReceiverInfo.setText(getString(R.string.receiver_info,
                address.getName(), address.gender == 1 ? "女士" : "先生", address.phone));
        // The tag view is made visible only when the address carries a non-empty tag.
        if (!TextUtils.isEmpty(address.tag)) {
            tvAddressTag.setVisibility(View.VISIBLE);
            tvAddressTag.setText(address.tag);
        }
        // A null province or county becomes an empty string so the format shows a gap instead of
        // the text "null".
        tvReceiverAddress.setText(getString(R.string.receiver_address_info,
                address.province == null ? "" : address.province, address.city,
                address.county == null ? "" : address.county,
                address.address, address.detail));
        // The order button stays disabled while the delivery query runs. showDateTime or
        // serviceArea turns it back on.
        btnPlaceOrder.setEnabled(false);
        mPresenter.queryDeliverInfo();
    }

    @Override
    public void noAddress() {
        dismissProgressDialog();
        // A ViewStub can be inflated only once. Keeping the reference after the first inflate
        // makes later noAddress calls skip the inflate.
        if (mViewStub == null) {
            mViewStub = (ViewStub) findViewById(R.id.mViewStub);
            if (mViewStub != null) {
                mViewStub.inflate();
            }
        }
    }

    @Override
    public Bundle getBundle() {
        return bundle;
    }


    @Override
    public void showDateTime(JsonArray dateTimes) {
        // The first slot's date and its first time become the default choice. If that first entry
        // has no usable date, nothing changes and the order button stays disabled.
        JsonObject jsonObject = dateTimes.get(0).getAsJsonObject();
        if (jsonObject.has("date") && !jsonObject.get("date").isJsonNull()) {
            tvDateTime.setText(String.format("%1$s %2$s", jsonObject.get("date").getAsString(),
                    jsonObject.get("time").getAsJsonArray().get(0).getAsString()));
            this.dateTimes = dateTimes;
            // Dropping the old picker makes the next tap rebuild it from these slots.
            timePickerDialog = null;
            // Storing serviceTime here means an order can be placed with the default slot without
            // the user opening the picker.
            bundle.putString("serviceTime", tvDateTime.getText().toString());
            btnPlaceOrder.setEnabled(true);
        }
    }

    @Override
    public void queryCouponStart() {
        mContentLoadingProgressBar.show();
        layoutCoupon.setEnabled(false);
        tvCoupon.setText("");
        tvCouponReduce.setText("-￥0");
        tvPromotionReduce.setText("-￥0");
        tvNeedPay.setText(StringUtils.formatPrice(mPresenter.getPromotionParams().amount));
        if (radioCheckState.getVisibility() != View.INVISIBLE) {
            radioCheckState.setVisibility(View.INVISIBLE);
        }
        if (tv_promotions_tips.getVisibility() == View.VISIBLE) {
            tv_promotions_tips.setVisibility(View.GONE);
        }
        layout_promotions.setOnClickListener(null);
    }

    @Override
    public void queryCouponError(String error) {
        // The coupon row is re-enabled after an error. Tapping it goes through choseCoupon, which
        // re-queries when the presenter holds no promotions.
        mContentLoadingProgressBar.hide();
        // 查询优惠券和活动失败
        tvCoupon.setText(error);
        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        layoutCoupon.setEnabled(true);
    }

    @Override
    public void showPromotions(Promotions promotions) {
        mContentLoadingProgressBar.hide();
        layoutCoupon.setEnabled(true);

        // 无优惠券和活动
        if (promotions == null) {
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
            return;
        }

        // When an activity is present, its row is shown and its title takes focus. This is
        // independent of which target branch runs below.
        if (promotions.activity != null && !promotions.activity.isJsonNull()) {
            if (layout_promotions.getVisibility() != View.VISIBLE) {
                layout_promotions.setVisibility(View.VISIBLE);
            }
            tv_promotions_title.setText(promotions.activity.get("title").getAsString());
            // 将焦点设置到活动标题上
            tv_promotions_title.setFocusable(true);
            tv_promotions_title.requestFocus();
        }

        // 优惠券不可用
        if ("unavailable".equals(promotions.target)) {
            // When couponNum is positive, the row shows the count in red. At zero it falls back to
            // the gray no-coupon text.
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
        } else if ("platform".equals(promotions.target)) { // 平台活动
            // With mutex 0 the coupon count is still offered next to the activity. With any other
            // value the coupon row says coupons cannot be used.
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

            // The activity's deduction is shown and checked, need-pay takes the server's payPrice,
            // and the activity id goes into the params for the order.
            float platformPrice = promotions.activity.get("deductionPrice").getAsFloat();
            tvPromotionReduce.setText("-" + StringUtils.formatPrice(platformPrice));
            radioCheckState.setVisibility(View.VISIBLE);
            radioCheckState.setChecked(true);

            tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));

            mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
        } else if ("coupon".equals(promotions.target)) {
            // The coupon's deduction fills the coupon row, and the reduction line repeats the same
            // formatted text with a minus sign in front.
            float couponPrice = promotions.coupon.get("deductionPrice").getAsFloat();
            tvCoupon.setText(StringUtils.formatPrice(couponPrice));
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));

            tvCouponReduce.setText("-" + tvCoupon.getText());

            // When an activity is also shown, mutex 0 only adds a tip. Any other mutex shows an
            // unchecked radio and makes the promotions row clickable. onClick then clears couponId
            // and re-queries so the activity can be chosen instead.
            if (layout_promotions.getVisibility() == View.VISIBLE) {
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


            tvNeedPay.setText(StringUtils.formatPrice(promotions.payPrice));

            mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
        } else if ("mixed".equals(promotions.target)) {
            // In "mixed", both the activity and the coupon deductions are shown, and both ids are
            // written into the params.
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

    @Override
    public void placeOrderStart() {
        // The button stays disabled during submission. placeOrderError or reLogin turns it back
        // on.
        showProgressDialog("正在下单...");
        btnPlaceOrder.setEnabled(false);
    }

    @Override
    public void placeOrderSuccess(OrderResult result) {
        dismissProgressDialog();
        PreferenceUtil.setOrderSupplier("yiguo");
        // MainActivity is started before PayOrderActivity, so the payment screen is the one on
        // top. finish then removes this screen.
        start(MainActivity.class);
        Bundle extras = new Bundle(2);
        extras.putString("order_id", result.id);
        extras.putString("order_type", result.orderType);
        start(PayOrderActivity.class, extras);
        finish();
    }

    @Override
    public void placeOrderError(int code, String error) {
        dismissProgressDialog();
        btnPlaceOrder.setEnabled(true);
        // Code 10003 gets a modal alert. Every other code gets a snackbar whose action calls
        // placeOrder again.
        if (10003 == code) {
            UIHelper.alert(this, error);
        } else {
            showSnackbar(toolbar, error, Snackbar.LENGTH_LONG, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeOrder();
                }
            });
        }
    }

    @Override
    public void serviceArea(Result<JsonObject> result) {
        // A null result re-enables the button without any area check. If isInServiceArea is 1 the
        // button is enabled. Any other value opens a dialog that offers addReceiveAddress. If the
        // field is missing or null, the button stays disabled.
        if (result == null) {
            btnPlaceOrder.setEnabled(true);
            return;
        } else {
            if (result.data != null && result.data.has("isInServiceArea") && !result.data.get("isInServiceArea").isJsonNull()) {
                if (result.data.get("isInServiceArea").getAsInt() == 1) {
                    btnPlaceOrder.setEnabled(true);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.warm_tips)
                            .setMessage("该地区不在配送范围内!\n更换配送地址?")
                            .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addReceiveAddress();
                                }
                            }).setNegativeButton(R.string.cancel, null)
                            .show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled. A cancelled screen changes nothing.
        if (resultCode == RESULT_OK) {
            // Request 33 carries coupon_id. An empty id is stored as "-1", which differs from the
            // null that the promotions row click sets, and then promotions are queried again.
            if (requestCode == 33) {
                String couponId = data.getStringExtra("coupon_id");
                if (TextUtils.isEmpty(couponId)) {
                    mPresenter.getPromotionParams().couponId = "-1";
                } else {
                    mPresenter.getPromotionParams().couponId = couponId;
                }

                mPresenter.queryPromotions();
            } else if (requestCode == 8) {   // 更换地址
                Address address = data.getParcelableExtra("receive_address");
                if (address != null) {
                    dismissSnackbar();
                    mPresenter.setReceiveAddress(address);
                    showAddress(address);
                }
            } else if (requestCode == 7) { // 备注信息
                // An empty remark removes the "remark" key so that no blank remark remains in the
                // order Bundle.
                tvRemark.setText(data.getStringExtra("new_remark"));
                if (tvRemark.length() > 0) {
                    bundle.putString("remark", tvRemark.getText().toString());
                } else {
                    bundle.remove("remark");
                }
            } else if (requestCode == AttachActivity.REQUEST_ADD_ATTACH) {    // 添加附加产品
                attachList = data.getParcelableArrayListExtra("attach_list");
                // An empty selection clears the attach row and the "attaches" key and resets the
                // amount to the base price.
                if (ListUtils.isEmpty(attachList)) {
                    tvAttach.setText("");
                    bundle.remove("attaches");
                    tvAttachPrice.setText("￥0");
                    mPresenter.getPromotionParams().amount = bundle.getFloat("price");
                } else {
                    float attachesPrice = 0;
                    StringBuilder sb = new StringBuilder();
                    final int size = attachList.size();
                    // Each name is followed by its count in orange HTML, and entries are joined
                    // with "、" except after the last. The price adds up price times count. For
                    // example, 5×2 plus 12×1 gives 22, so the amount becomes the base price plus
                    // 22, rounded to two places.
                    for (int i = 0; i < size; i++) {
                        FlowerAttach attach = attachList.get(i);
                        sb.append(attach.attachName)
                                .append("(<font color=\"#FF9A00\">")
                                .append(attach.attachCount)
                                .append("个</font>)");
                        if (i != size - 1) {
                            sb.append("、");
                        }
                        attachesPrice += (attach.attachPrice * attach.attachCount);
                    }

                    bundle.putParcelableArrayList("attaches", attachList);
                    tvAttach.setText(ViewUtils.fromHtml(sb.toString()));
                    tvAttachPrice.setText(StringUtils.formatPrice(Arith.round(attachesPrice, 2)));
                    mPresenter.getPromotionParams().amount = (float) Arith.round(bundle.getFloat("price") + attachesPrice, 2);
                }

                // Both branches end with a promotion query so the discounts follow the new amount.
                mPresenter.queryPromotions();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped only if afterViews got as far as creating it.
        if (mPresenter != null){
            mPresenter.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // This listener exists only on the promotions row. Clearing couponId before the query asks
        // for promotions without the coupon, so the activity discount can apply.
        mPresenter.getPromotionParams().couponId = null;
        mPresenter.queryPromotions();
    }

    @OnClick(R.id.layout_add_address)
    void addReceiveAddress() {
        if (mPresenter.getReceiveAddress() == null) {
            startForResult(EditAddressActivity.class, 8);
        } else {
            Bundle extras = new Bundle(1);
            extras.putParcelable("receive_address_", mPresenter.getReceiveAddress());
            startForResult(ReceiveAddressActivity.class, 8, extras);
        }
    }

    @OnClick(R.id.layout_my_coupon)
    void choseCoupon() {
        // The fast double click guard stops one tap from running twice.
        if (!ViewUtils.isFastDoubleClick()) {
            // When no promotions have been loaded yet, the tap re-runs the query instead of
            // opening the coupon chooser with empty data.
            if (mPresenter.getPromotions() == null) {
                mPresenter.queryPromotions();
            } else {
                // 优惠券
                UIHelper.openCoupon(this, mPresenter.getPromotionParams());
            }
        }
    }

    @OnClick(R.id.btn_confirm_order)
    void placeOrder() {
        if (!ViewUtils.isFastDoubleClick()) {
            if (mPresenter.getReceiveAddress() == null) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.warm_tips).setMessage("请选择服务地址")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startForResult(EditAddressActivity.class, 8);
                            }
                        }).show();
            } else if (tvDateTime.length() == 0) {
                UIHelper.showToast("请选择预约日期");
            } else {
                mPresenter.placeOrder();
            }
        }
    }
}
