/*
 * A bottom-sheet screen that looks up the platform activity and coupon discounts for one order,
 * shows the discounts and the amount due, and places the order. initView fills the presenter's
 * Promotions.Params from the launching intent and starts the first query. showPromotions draws
 * each result and writes the applied activityId and couponId back into those same params. The
 * coupon row, the coupon picker's answer and the promotions row each change couponId there and
 * query again, so the params object carries the user's choices from one query to the next. Paying
 * goes through placeOrder, and payStart, payError, paySuccess or reLogin report back.
 */
package prilalio.common.promotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import prilalio.common.activity.BaseActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.util.Preconditions;
import prilalio.common.util.FormatUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import prilalio.common.util.DisplayUtils;

import prilalio.common.widget.ContentLoadingProgressBar;

import rx.Subscription;

/**
 * 查询可用优惠券
 */

public class ChosePromotionsActivity extends BaseActivity implements ChosePromotionsContract.View, View.OnClickListener {

    @BindView(R.id.tv_order_price)
    TextView          tvOrderPrice;
    @BindView(R.id.tv_coupon_reduce)
    TextView          tvCouponReduce;
    @BindView(R.id.tv_activity_price)
    TextView          tvActivityPrice;
    /**
     * Coupon row: showProgress disables it, so no tap reaches choseCoupon during a query, and
     * hideProgress enables it again.
     */
    @BindView(R.id.layout_my_coupon)
    View              layoutCoupon;
    /**
     * Activity row: showPromotions makes it visible only when the result carries an activity, and
     * gives it a click listener only when a coupon blocks that activity.
     */
    @BindView(R.id.layout_promotions)
    View              layout_promotions;
    @BindView(R.id.tv_promotions_title)
    TextView          tv_promotions_title;
    @BindView(R.id.tv_promotions_tips)
    TextView          tv_promotions_tips;
    /**
     * Checked when the activity is applied, left unchecked when a coupon blocks it, and hidden
     * again by showProgress.
     */
    @BindView(R.id.radio_check_state)
    AppCompatRadioButton radioCheckState;
    @BindView(R.id.mContentLoadingProgressBar)
    ContentLoadingProgressBar mContentLoadingProgressBar;
    /**
     * Shows the coupon count, the coupon deduction or an error message, and its colour changes
     * with which of these it shows.
     */
    @BindView(R.id.tv_coupon)
    TextView          tvCoupon;
    /**
     * Starts at the full order price and takes the server's payPrice once a discount applies.
     */
    @BindView(R.id.tv_need_pay)
    TextView          tvNeedPay;
    /**
     * Disabled from payStart until payError or reLogin enables it again, so a second order can't
     * be placed while one is in progress.
     */
    @BindView(R.id.btn_pay_order)
    Button            btnPayOrder;

    /**
     * Assigned only through setPresenter; every later step reads and writes the query params
     * through it.
     */
    private ChosePromotionsContract.Presenter mPresenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, since window features cannot be requested after content
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The attributes are changed after super.onCreate, on the window the base activity has
        // already set up.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Shown as a full-width sheet anchored to the bottom of the screen.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity= Gravity.BOTTOM;
        dialogWindow.setAttributes(p);
    }

    @Override protected int getLayoutId() {
        return R.layout.act_chose_promotions;
    }

    @Override protected void initView() {
        // The presenter hands itself back through setPresenter, so mPresenter is set once this
        // returns.
        new ChosePromotionsPresenter(this);
        // Fields are written straight into the presenter's own params object rather than into a
        // copy, so queryPromotions and placeOrder work from the values set here.
        Promotions.Params params = mPresenter.getPromotionParams();
        Intent intent = getIntent();
        // Query parameters come from the launching intent; a missing price defaults to 0.
        params.orderType = intent.getStringExtra("order_type");
        params.channel = intent.getStringExtra("supplier");
        params.amount = intent.getFloatExtra("order_price", 0);
        // Activity promotions are hidden for "zhuanche" orders.
        if (TextUtils.equals("zhuanche", params.orderType)) {
            //专车
            findViewById(R.id.layout_activity).setVisibility(View.GONE);
        }
        // With no discount yet, the amount due equals the order price, so the same text fills both
        // views.
        String orderPrice = FormatUtils.formatYuan(params.amount);
        tvOrderPrice.setText(orderPrice);
        tvNeedPay.setText(orderPrice);
        mPresenter.queryPromotions();
    }

    @Override public void setPresenter(@NonNull ChosePromotionsContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    /**
     * Resets every discount to zero and the amount due to the full price, so no value from an
     * earlier query stays on screen while the new one runs.
     */
    @Override public void showProgress() {
        mContentLoadingProgressBar.show();
        // A disabled view takes no clicks, so the picker can't open on half-loaded data.
        layoutCoupon.setEnabled(false);
        tvCoupon.setText("");
        tvCouponReduce.setText("-￥0");
        tvActivityPrice.setText("-￥0");
        tvNeedPay.setText(tvOrderPrice.getText());
        // showPromotions shows the radio again in the platform, mixed and blocked-coupon cases.
        if (radioCheckState.getVisibility()!=View.INVISIBLE) {
            radioCheckState.setVisibility(View.INVISIBLE);
        }
        if (tv_promotions_tips.getVisibility()==View.VISIBLE) {
            tv_promotions_tips.setVisibility(View.GONE);
        }
        // The promotions row is only clickable in the coupon-versus-activity case set again by
        // showPromotions.
        layout_promotions.setOnClickListener(null);
    }

    @Override public void hideProgress() {
        mContentLoadingProgressBar.hide();
        // Only the progress bar and the coupon row are restored here; the other values come from
        // showPromotions or onError.
        layoutCoupon.setEnabled(true);
    }

    @Override public void onError(String message) {
        tvCoupon.setText(message);
        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The coupon picker opened from choseCoupon answers under this request code.
        if (resultCode == RESULT_OK && requestCode == PayCouponActivity.REQUEST_CODE_COUPON) {
            //选择了优惠券,返回coupon_id
            String couponId = data.getStringExtra("coupon_id");
            // An empty id means the user chose no coupon; "-1" is sent so the query knows not to
            // apply one, unlike null which lets the server choose.
            if (TextUtils.isEmpty(couponId)) {
                //coupon_id为空字符串,表示不使用优惠券
                // 设置couponId为-1,表示不适用优惠券
                mPresenter.getPromotionParams().couponId = "-1";
            } else {
                mPresenter.getPromotionParams().couponId = couponId;
            }
            // activityId keeps whatever the last result stored; only couponId changes before this
            // query.
            mPresenter.queryPromotions();
        }
    }

    @Override public Bundle getBundle() {
        return getIntent().getExtras();
    }

    @Override public void payStart() {
        // A successful payment finishes this screen, while payError and reLogin undo this step.
        btnPayOrder.setEnabled(false);
        showProgressDialog();
    }

    @Override public void payError(String message) {
        dismissProgressDialog();
        UIHelper.showToast(message);
        btnPayOrder.setEnabled(true);
    }

    @Override public void paySuccess(OrderResult result) {
        dismissProgressDialog();
        //结束之前页面，并且不可返回
        BaseApplication.getInstance().finishActivitiesExcept(new Class<?>[]{MainActivity.class}, ChosePromotionsActivity.class);
        // The payment screen receives the extras this screen was launched with, not the
        // OrderResult.
        openActivity(PayOrderActivity.class, getIntent().getExtras());
        finish();
    }

    @Override public void reLogin(String message) {
        dismissProgressDialog();
        UIHelper.showToast(message);
        btnPayOrder.setEnabled(true);
        // This screen stays open with the pay button enabled, so the user can pay again after
        // logging in.
        openActivity(LoginActivity.class);
    }

    /**
     * Null promotions means nothing could be looked up, shown as no coupon available.
     */
    @Override public void showPromotions(Promotions promotions) {
        if(promotions == null){
            tvCoupon.setText(R.string.no_coupon_use);
            tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
        }else{
            // The activity is a JSON object, and its row and title are shown only when it is
            // present and not JSON null.
            if (promotions.activity!= null&& !promotions.activity.isJsonNull()) {
                if (layout_promotions.getVisibility()!= View.VISIBLE) {
                    layout_promotions.setVisibility(View.VISIBLE);
                }
                tv_promotions_title.setText(promotions.activity.get("title").getAsString());
                tv_promotions_title.setFocusable(true);
                tv_promotions_title.requestFocus();
            }
            // target names what the server applied: nothing, the platform activity, a coupon, or
            // both.
            if ("unavailable".equals(promotions.target)) {
                // For example, couponNum 3 shows the coupon_num text built with 3 in red, while 0
                // shows no_coupon_use in gray.
                if (promotions.couponNum>0) {
                    tvCoupon.setText(getString(R.string.coupon_num, promotions.couponNum));
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_red));
                }else{
                    tvCoupon.setText(R.string.no_coupon_use);
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                }
                // No discount applied, so when an activity row is shown, the not_enough tip
                // appears under it.
                if (layout_promotions.getVisibility()==View.VISIBLE) {
                    tv_promotions_tips.setText(R.string.not_enough);
                    tv_promotions_tips.setVisibility(View.VISIBLE);
                }
            }else if("platform".equals(promotions.target)){
                // A mutex of 0 lets coupons still be offered alongside the activity; otherwise
                // coupons are blocked.
                if(promotions.activity.get("mutex").getAsInt()
                   ==0){
                    if (promotions.couponNum>0) {
                        tvCoupon.setText(getString(R.string.coupon_num, promotions.couponNum));
                        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_red));
                    }else{
                        tvCoupon.setText(R.string.no_coupon_use);
                        tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                    }
                }else{
                    tvCoupon.setText(R.string.not_use_coupon);
                    tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_gray));
                }
                // The amount due is the server's payPrice, not the order price minus this
                // deduction worked out here.
                float deductionPrice = promotions.activity.get("deductionPrice").getAsFloat();
                tvActivityPrice.setText("-"+FormatUtils.formatYuan(deductionPrice));
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                tvNeedPay.setText(FormatUtils.formatYuan(promotions.payPrice));
                // Stored so the order is placed with the applied activity.
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();
            }else if("coupon".equals(promotions.target)){
                // The coupon's deduction appears both on the coupon row and, with a leading minus,
                // on the reduce line.
                float deductionPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(FormatUtils.formatYuan(deductionPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-"+tvCoupon.getText());
                // The tips only apply when an activity row is shown.
                if(layout_promotions.getVisibility()==View.VISIBLE){
                    // A mutex of 0 means the coupon doesn't rule out the activity, so only the
                    // not_enough tip is shown.
                    if(promotions.coupon.get("mutex").getAsInt()==0){
                        tv_promotions_tips.setText(R.string.not_enough);
                        tv_promotions_tips.setVisibility(View.VISIBLE);
                    }else{
                        tv_promotions_tips.setText(R.string.not_use_promotions);
                        tv_promotions_tips.setVisibility(View.VISIBLE);
                        // Any other mutex means the coupon blocks the activity, so the radio is
                        // shown unchecked as a choice the user can switch to.
                        radioCheckState.setVisibility(View.VISIBLE);
                        radioCheckState.setChecked(false);
                        // Tapping the row then runs onClick, which clears couponId and queries
                        // again.
                        layout_promotions.setOnClickListener(this);
                    }
                }
                tvNeedPay.setText(FormatUtils.formatYuan(promotions.payPrice));
                // Storing the server's coupon means later queries and the order keep it until the
                // user picks another or taps the activity row.
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            }else if("mixed".equals(promotions.target)){
                // In the mixed case both discounts apply, so both rows are filled and both ids are
                // stored.
                float deductionPrice = promotions.activity.get("deductionPrice").getAsFloat();
                tvActivityPrice.setText("-"+FormatUtils.formatYuan(deductionPrice));
                radioCheckState.setVisibility(View.VISIBLE);
                radioCheckState.setChecked(true);
                tvNeedPay.setText(FormatUtils.formatYuan(promotions.payPrice));
                mPresenter.getPromotionParams().activityId = promotions.activity.get("id").getAsString();

                deductionPrice = promotions.coupon.get("deductionPrice").getAsFloat();
                tvCoupon.setText(FormatUtils.formatYuan(deductionPrice));
                tvCoupon.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
                tvCouponReduce.setText("-"+tvCoupon.getText());
                mPresenter.getPromotionParams().couponId = promotions.coupon.get("id").getAsString();
            }
        }
    }

    @OnClick(R.id.iv_btn_close_dialog)
    void close(){
        finish();
    }

    @OnClick(R.id.layout_my_coupon)
    void choseCoupon() {
        // This check sits on top of the debouncing listener the binding class attaches.
        if (!DisplayUtils.isFastDoubleClick()) {
            // A null result means the last query failed, so the tap retries instead of opening the
            // picker.
            if(mPresenter.getPromotions()==null){
                //未查询到优惠券信息，重新查询
                mPresenter.queryPromotions();
            }else{
                //转到优惠券查询
                UIHelper.openCoupon(this, mPresenter.getPromotionParams());
            }
        }
    }

    @OnClick(R.id.btn_pay_order) void goToPay() {
        if (!DisplayUtils.isFastDoubleClick()) {
            // The outcome comes back through payStart, then payError, paySuccess or reLogin.
            mPresenter.placeOrder();
        }
    }

    /**
     * The only listener this activity registers is on the promotions row, set in showPromotions
     * for the coupon-blocks-activity case.
     */
    @Override public void onClick(View view) {
        if(!DisplayUtils.isFastDoubleClick()) {
            //清除已选优惠券,重新查询优惠
            mPresenter.getPromotionParams().couponId = null;
            // A null couponId leaves the coupon choice to the server, unlike the "-1" that
            // onActivityResult sends to apply none.
            mPresenter.queryPromotions();
        }
    }
}
