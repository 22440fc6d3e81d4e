/*
 * Runs the cashier screen that pays one order, as an MVP view driven by a
 * PayOrderContract.Presenter. The order comes either from a presenter query keyed by the intent's
 * order id and type, or from a sticky OrderResult event. The screen then holds the order, the
 * user's balance in cents and the redirect flag, which are shared by the pay button, the check
 * listeners and the result handlers. A payment runs either through the balance dialog, or through
 * a charge from the presenter that is handed to the Ping++ SDK or to a bank web page.
 * onActivityResult then leads to paySuccess, which opens the next screen and finishes this one.
 */
package com.ralrovio.android.prilalio.life.ui.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.UpdateEvent;
import com.ralrovio.android.prilalio.life.ui.base.BaseActivity;
import com.ralrovio.android.prilalio.life.ui.blmpay.BankPayWebActivity;
import com.ralrovio.android.prilalio.life.ui.blmpay.PayDialogActivity;
import com.ralrovio.android.prilalio.life.ui.blmpay.SetPayPwdActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.SecondWebActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.ui.specialcar.SpecialCarDriverActivity;
import com.ralrovio.android.prilalio.life.ui.specialcar.SpecialCarOrderActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.Arith;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.pingplusplus.android.Pingpp;

import org.calbenor.widget.MultiSwipeRefreshLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;

public class PayOrderActivity extends BaseActivity implements PayOrderContract.View, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra that sets isRedirectTo. It is read with a default of true, so callers that omit
     * it get the onward navigation when the user leaves.
     */
    public static final String IS_REDIRECT_TO = "is_redirect_to";

    /**
     * Request code that tags the result of BankPayWebActivity in onActivityResult.
     */
    private static final int BANK_PAY_CODE = 136;

    /**
     * Request code that tags the result of the balance password dialog, PayDialogActivity.
     */
    public static final int BALANCE_PAY_CODE = 153;

    // 收银台标的名称
    @BindView(R.id.tv_order_name)
    TextView tvOrderName;
    // 需支付
    @BindView(R.id.tv_need_pay)
    TextView tvPay;
    // 支付剩余时间
    @BindView(R.id.tv_pay_time)
    TextView tvPayTime;
    @BindView(R.id.mSwipeRefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.radio_btn_alipay)
    AppCompatRadioButton radio_btn_alipay;

    @BindView(R.id.radio_btn_wechat)
    AppCompatRadioButton radio_btn_wechat;

    @BindView(R.id.radio_btn_ccb)
    AppCompatRadioButton radio_btn_ccb;

    @BindView(R.id.tv_alipay_price)
    TextView tvAlipayPrice;

    @BindView(R.id.tv_wechat_price)
    TextView tvWechatPrice;

    @BindView(R.id.tv_ccb_price)
    TextView tvCcbPrice;

    @BindView(R.id.btn_pay)
    AppCompatButton btnPay;

    @BindView(R.id.layout_balance)
    View layoutBalance;

    @BindView(R.id.tv_balance)
    TextView tvBalance;

    @BindView(R.id.cb_balance_checked)
    AppCompatCheckBox cbBalance;

    /**
     * The order id and type come from the intent extras. When those are empty, showPayOrder fills
     * them from the first order it receives, so retries and navigation can use them later.
     */
    private String orderId;
    private String orderType;

    /**
     * Stays null until showPayOrder runs. onBackPressed and onRefresh branch on that null, and the
     * pay and price code dereference it without checking.
     */
    private OrderResult mPayOrder;

    /**
     * Balance in cents, as shown by the division by 100f and the comparisons against price * 100.
     * It stays 0 until showBalance, which keeps every balance branch off.
     */
    private int userBalance = 0;

    private PayOrderContract.Presenter mPresenter;
    /**
     * Cleared by paySuccess and payTimeout, so that leaving after those events does not open the
     * order or success screen a second time from onBackPressed.
     */
    private boolean isRedirectTo;

    @Override
    protected int getLayoutId() {
        return R.layout.act_pay_order;
    }

    @Override
    protected void afterViews() {
        setSupportToolbar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setSwipeableChildren(R.id.mScrollview);
        mSwipeRefresh.setOnRefreshListener(this);

        orderId = getIntent().getStringExtra("order_id");
        orderType = getIntent().getStringExtra("order_type");
        isRedirectTo = getIntent().getBooleanExtra(IS_REDIRECT_TO, true);

        // mPresenter is only assigned in setPresenter. The next lines therefore rely on this
        // constructor having called setPresenter on this view.
        new PayOrderPresenter(this);
        // With no order id, nothing is queried here, and the order must arrive through the sticky
        // onEvent subscription instead.
        if (!TextUtils.isEmpty(orderId)) {
            mPresenter.queryPayOrder(orderId, orderType);
        }
    }

    @Override
    public void setPresenter(@NonNull PayOrderContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void showProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String error) {
        // The retry action re-runs the same query with the current id and type. Those may still be
        // empty if no order has ever loaded.
        Snackbar.make(toolbar, error, Snackbar.LENGTH_LONG).setAction(R.string.re_try, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.queryPayOrder(orderId, orderType);
            }
        }).show();
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showPayOrder(OrderResult result) {
        // Rounds the price to two decimals before it is stored. Every later cent value therefore
        // comes from the rounded figure: for example, 12.499 becomes 12.50, which is 1250 cents.
        result.price = (float) Arith.round(result.price, 2);
        this.mPayOrder = result;

        tvOrderName.setText(result.name);

        // The name is cut after it is displayed. The screen shows the full name, while the stored
        // order returned by getPayOrder carries at most 32 characters.
        if (mPayOrder.name != null && mPayOrder.name.length() > 32) {
            mPayOrder.name = mPayOrder.name.substring(0, 32);
        }

        tvPay.setText(StringUtils.formatPrice(mPayOrder.price));
        // The countdown only starts for a positive expiry. Its ticks come back through
        // showCountTime and its end through payTimeout.
        if (result.expiredTime > 0) {
            mPresenter.startCountPayTime(result.expiredTime);
        }
        btnPay.setEnabled(true);

        findViewById(R.id.layout_alipay).setOnClickListener(this);
        findViewById(R.id.layout_wechat).setOnClickListener(this);
        findViewById(R.id.layout_ccb).setOnClickListener(this);

        radio_btn_alipay.setEnabled(true);
        radio_btn_wechat.setEnabled(true);
        radio_btn_ccb.setEnabled(true);

        // Alipay is checked before any listener is attached, so this call fires no
        // onCheckedChanged and sets no price text. The texts are filled later, when the balance
        // box or a channel changes.
        radio_btn_alipay.setChecked(true);
        radio_btn_alipay.setOnCheckedChangeListener(this);
        radio_btn_wechat.setOnCheckedChangeListener(this);
        radio_btn_ccb.setOnCheckedChangeListener(this);

        // Called after the channel listeners are attached, so a balance that arrives afterwards
        // through showBalance can update the channel prices. balanceError retries this same call.
        mPresenter.start();

        // When the screen was opened without an id, the first loaded order supplies the id and
        // type. Later refreshes and the success navigation can then use them.
        if (TextUtils.isEmpty(orderId)) {
            orderId = result.id;
            orderType = result.orderType;
        }
    }

    @Override
    public OrderResult getPayOrder() {
        return mPayOrder;
    }

    @Override
    public void balanceError(String error) {
        Snackbar.make(toolbar, error, Snackbar.LENGTH_INDEFINITE).setAction(R.string.re_try, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.start();
            }
        }).show();
    }

    @Override
    public void showBalance(int balance) {
        // The value is stored even when it is zero. In that case the section stays as it is, and
        // the pay logic treats the balance as unusable because userBalance is 0.
        this.userBalance = balance;
        if (balance > 0) {
            layoutBalance.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_balance).setOnClickListener(this);
            // The balance is given in cents, so 1500 is shown as 15.00.
            tvBalance.setText(StringUtils.formatPrice(balance / 100f));
            cbBalance.setOnCheckedChangeListener(this);
            // The listener is attached first, so this check runs the cb_balance_checked branch of
            // onCheckedChanged. That branch either shows the remaining amount on the chosen
            // channel or unchecks all channels when the balance covers the price.
            cbBalance.setChecked(true);
        }
    }

    @Override
    public void payStart() {
        // The button stays disabled until payError or a failed SDK result enables it again, which
        // blocks a second charge request while one is pending.
        btnPay.setEnabled(false);
        showProgressDialog();
    }

    @Override
    public void payError(String error) {
        btnPay.setEnabled(true);
        UIHelper.showToast(error);
        dismissProgressDialog();
    }

    @Override
    public void payOrder(JsonObject result) {
        dismissProgressDialog();
        // A response with a non-null url and no id is treated as a bank page, which is opened for
        // a result under BANK_PAY_CODE. Any other JSON goes to Pingpp.createPayment, which answers
        // under Pingpp.REQUEST_CODE_PAYMENT.
        if (result.has("url") && !result.get("url").isJsonNull() && !result.has("id")) {
            Bundle extras = new Bundle(1);
            extras.putString("web_url", result.get("url").getAsString());
            startForResult(BankPayWebActivity.class, BANK_PAY_CODE, extras);
        } else {
            Pingpp.createPayment(PayOrderActivity.this, result.toString());
        }
    }

    @Override
    public void showCountTime(String time) {
        tvPayTime.setText(getString(R.string.pay_time_tips, time));
    }

    @Override
    public void payTimeout() {
        btnPay.setEnabled(false);
        // Clearing the flag keeps onBackPressed from redirecting once the order has expired. The
        // event is posted only when MainActivity is alive, so the main screen can refresh.
        isRedirectTo = false;

        if (AppManager.getInstance().isExist(MainActivity.class))
            EventBus.getDefault().post(new UpdateEvent(true));

        new AlertDialog.Builder(this).setMessage("付款超时，该订单已自动取消，请重新下单~")
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void reLogin(String error) {
        UIHelper.showToast(error);
        start(LoginActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Successful results lead to paySuccess. For the SDK this happens only when pay_result is
        // "success". For the other results the matching message is shown and the button is enabled
        // again.
        if (resultCode == RESULT_OK) {

            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                String result = data.getStringExtra("pay_result");
                if ("success".equals(result)) {
                    paySuccess();
                } else {
                    if ("cancel".equals(result)) {
                        UIHelper.showToast("您已取消支付~");
                    } else if ("fail".equals(result)) {
                        UIHelper.showToast("支付失败，请重试~");
                    } else if ("invalid".equals(result)) {
                        UIHelper.showToast("未安装客户端");
                    }

                    // Enabled for every outcome other than "success", including unknown strings
                    // that show no message.
                    btnPay.setEnabled(true);
                }
            } else if (requestCode == BALANCE_PAY_CODE) {
                paySuccess();
            } else if (BANK_PAY_CODE == requestCode) {
                paySuccess();
            }
        } else {

            // When the balance dialog is cancelled, only a message appears. The button was never
            // disabled on that path, because getCharge was not called.
            if (requestCode == BALANCE_PAY_CODE) {
                UIHelper.showToast("您已取消支付~");
            } else if (requestCode == BANK_PAY_CODE && -2 == resultCode) {

                if (AppManager.getInstance().isExist(SecondWebActivity.class)) {
                    AppManager.getInstance().finishActivity(SecondWebActivity.class);
                }

                paySuccess();
            }

        }

    }

    /**
     * isRedirectTo is cleared first, so any later back handling does not redirect again. For
     * orders whose type is "zhuanche", the main screen is notified when it exists and
     * SpecialCarDriverActivity opens with the id and type. Other orders open PaySuccessActivity
     * with the order's info url. Both paths finish this screen.
     */
    public void paySuccess() {
        isRedirectTo = false;
        if ("zhuanche".equals(orderType)) {
            if (AppManager.getInstance().isExist(MainActivity.class)){
                EventBus.getDefault().post(new UpdateEvent(true));
                EventBus.getDefault().post("order_back");
            }

            Bundle extras = new Bundle(2);
            extras.putString("order_id", orderId);
            extras.putString("order_type", orderType);
            start(SpecialCarDriverActivity.class, extras);
        } else {
            Bundle extras = new Bundle(1);
            extras.putString("order_info_url", mPayOrder.url);
            start(PaySuccessActivity.class, extras);
        }

        finish();
    }

    @Override
    public void onBackPressed() {

        // With no order loaded there is nothing to cancel, so the screen closes without asking.
        if (mPayOrder == null) {
            finish();
            return;
        }

        new AlertDialog.Builder(this).setTitle(R.string.warm_tips).setMessage(R.string.cancle_pay_tips)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After "yes", the user is sent onward only while isRedirectTo is still
                        // set. The order screen is used for "zhuanche" orders and the success
                        // screen for the rest. The screen is finished in every case, and "no" only
                        // closes the dialog.
                        if (isRedirectTo) {
                            if ("zhuanche".equals(orderType)) {
                                Bundle extras = new Bundle(2);
                                extras.putString("order_id", orderId);
                                extras.putString("order_type", orderType);
                                start(SpecialCarOrderActivity.class, extras);
                                if (AppManager.getInstance().isExist(MainActivity.class))
                                    EventBus.getDefault().post("order_back");
                            } else {
                                Bundle extras = new Bundle(1);
                                extras.putString("order_info_url", mPayOrder.url);
                                start(PaySuccessActivity.class, extras);
                            }
                        }

                        finish();
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    @Override
    public void onRefresh() {
        // A pull only re-queries while no order has loaded. Once an order exists, the spinner is
        // stopped straight away and nothing is fetched.
        if (mPayOrder == null) {
            mPresenter.queryPayOrder(orderId, orderType);
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @OnClick(R.id.btn_pay)
    void onPayClick() {

        // Repeated taps are ignored. The code after this relies on mPayOrder being set, and
        // showPayOrder is the method that enables btnPay.
        if (ViewUtils.isFastDoubleClick())
            return;

        // The full balance path runs only when the box is checked and the balance covers the
        // rounded price in cents. For example, a price of 12.50 against a balance of 1500
        // qualifies. The dialog opens when PreferenceUtil.isChecked() is true; otherwise the user
        // is offered SetPayPwdActivity.
        if (userBalance >= Math.round(mPayOrder.price * 100) && cbBalance.isChecked()) {
            if (PreferenceUtil.isChecked()) {

                Bundle extras = new Bundle(4);
                extras.putString("order_id", mPayOrder.getId());
                extras.putString("order_type", mPayOrder.orderType);
                extras.putFloat("order_price", mPayOrder.price);
                extras.putString("_balance", tvBalance.getText().toString());
                startForResult(PayDialogActivity.class, BALANCE_PAY_CODE, extras);

            } else {
                new AlertDialog.Builder(this).setTitle(R.string.warm_tips).setMessage("为了保证您的账户安全，首次使用余额支付需设置支付密码")
                        .setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                start(SetPayPwdActivity.class);
                            }
                        }).setNegativeButton(R.string.cancel, null)
                        .show();

            }
        } else {
            // Otherwise a combined channel string and an amount in cents are built. For example, a
            // price of 12.50 with a checked balance of 1000 gives "balance,alipay" and 250. With
            // the box unchecked, the result is "alipay" and 1250.
            String payChannel = "";
            int amount = Math.round(mPayOrder.price * 100);
            if (userBalance > 0 && cbBalance.isChecked()) {
                payChannel = "balance";
                amount = amount - userBalance;
            }
            // Exactly one external channel is appended. Alipay is the fallback when neither WeChat
            // nor the bank option is checked.
            if (radio_btn_wechat.isChecked()) {
                payChannel += payChannel.length() == 0 ? "wx" : ",wx";
            } else if (radio_btn_ccb.isChecked()) {
                payChannel += payChannel.length() == 0 ? "ccb" : ",ccb";
            } else {
                payChannel += payChannel.length() == 0 ? "alipay" : ",alipay";
            }


            mPresenter.getCharge(payChannel, amount);
        }

    }

    @Override
    public void onClick(View v) {
        // Tapping a row acts on its control. Radios are only checked, never unchecked, and each
        // change goes through onCheckedChanged.
        switch (v.getId()) {
            case R.id.layout_balance:
                cbBalance.toggle();
                break;
            case R.id.layout_alipay:
                if (!radio_btn_alipay.isChecked()) {
                    radio_btn_alipay.setChecked(true);
                }
                break;
            case R.id.layout_wechat:
                if (!radio_btn_wechat.isChecked()) {
                    radio_btn_wechat.setChecked(true);
                }
                break;
            case R.id.layout_ccb:
                if (!radio_btn_ccb.isChecked()) {
                    radio_btn_ccb.setChecked(true);
                }
                break;
        }
    }

    /**
     * The three radio buttons are kept exclusive here by hand: checking one unchecks the other
     * two, whose unchecked branch clears their price text. A checked channel shows the price minus
     * the balance when the box is ticked, or the full price when it is not. Take a price of 12.50
     * and a balance of 1500: ticking the box unchecks every radio. Tapping WeChat then unticks the
     * box because the balance covers the price, and the box's unchecked branch shows 12.50 on
     * WeChat.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.radio_btn_alipay:
                if (isChecked) {
                    if (cbBalance.isChecked()) {
                        if (Math.round(mPayOrder.price * 100) > userBalance) {
                            tvAlipayPrice.setText(StringUtils.formatPrice((Math.round(mPayOrder.price * 100) - userBalance) / 100f));
                        } else {
                            cbBalance.setChecked(false);
                        }
                    } else {
                        tvAlipayPrice.setText(StringUtils.formatPrice(mPayOrder.price));
                    }
                    radio_btn_wechat.setChecked(false);
                    radio_btn_ccb.setChecked(false);
                } else {
                    tvAlipayPrice.setText("");
                }
                break;

            case R.id.radio_btn_wechat:
                if (isChecked) {
                    if (cbBalance.isChecked()) {
                        if (Math.round(mPayOrder.price * 100) > userBalance) {
                            tvWechatPrice.setText(StringUtils.formatPrice((Math.round(mPayOrder.price * 100) - userBalance) / 100f));
                        } else {
                            cbBalance.setChecked(false);
                        }
                    } else {
                        tvWechatPrice.setText(StringUtils.formatPrice(mPayOrder.price));
                    }
                    radio_btn_alipay.setChecked(false);
                    radio_btn_ccb.setChecked(false);
                } else {
                    tvWechatPrice.setText("");
                }
                break;

            case R.id.radio_btn_ccb:
                if (isChecked) {
                    if (cbBalance.isChecked()) {
                        if (Math.round(mPayOrder.price * 100) > userBalance) {
                            tvCcbPrice.setText(StringUtils.formatPrice((Math.round(mPayOrder.price * 100) - userBalance) / 100f));
                        } else {
                            cbBalance.setChecked(false);
                        }
                    } else {
                        tvCcbPrice.setText(StringUtils.formatPrice(mPayOrder.price));
                    }
                    radio_btn_alipay.setChecked(false);
                    radio_btn_wechat.setChecked(false);
                } else {
                    tvCcbPrice.setText("");
                }
                break;

            // A partial balance shows the remainder on the chosen channel. With no channel chosen,
            // Alipay is checked, which sets the same text through its own branch. A balance that
            // covers the price clears every channel.
            case R.id.cb_balance_checked:
                if (isChecked) {
                    if (Math.round(mPayOrder.price * 100) > userBalance) {

                        if (radio_btn_alipay.isChecked()) {
                            tvAlipayPrice.setText(StringUtils.formatPrice((Math.round(mPayOrder.price * 100) - userBalance) / 100f));
                        } else if (radio_btn_wechat.isChecked()) {
                            tvWechatPrice.setText(StringUtils.formatPrice((Math.round(mPayOrder.price * 100) - userBalance) / 100f));
                        } else if (radio_btn_ccb.isChecked()) {
                            tvCcbPrice.setText(StringUtils.formatPrice((Math.round(mPayOrder.price * 100) - userBalance) / 100f));
                        } else {
                            radio_btn_alipay.setChecked(true);
                            tvAlipayPrice.setText(StringUtils.formatPrice((Math.round(mPayOrder.price * 100) - userBalance) / 100f));
                        }
                    } else {
                        radio_btn_alipay.setChecked(false);
                        radio_btn_wechat.setChecked(false);
                        radio_btn_ccb.setChecked(false);
                    }
                } else {
                    // Unticking restores the full price on the selected channel. With none
                    // selected, checking Alipay lets its branch fill the full price.
                    if (radio_btn_alipay.isChecked()) {
                        tvAlipayPrice.setText(StringUtils.formatPrice(mPayOrder.price));
                    } else if (radio_btn_wechat.isChecked()) {
                        tvWechatPrice.setText(StringUtils.formatPrice(mPayOrder.price));
                    } else if (radio_btn_ccb.isChecked()) {
                        tvCcbPrice.setText(StringUtils.formatPrice(mPayOrder.price));
                    } else {
                        radio_btn_alipay.setChecked(true);
                    }

                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription is sticky, so an OrderResult posted before this screen registers is
        // delivered on registration. Unregistering in onStop pairs each registration with exactly
        // one removal.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Lets the presenter release its work, such as the countdown, before the activity goes
        // away.
        mPresenter.stop();
        super.onDestroy();
    }

    @Subscribe(sticky = true)
    public void onEvent(OrderResult event) {
        showPayOrder(event);
        // The sticky event is removed once it is shown, so a later onStart does not deliver it
        // again and re-run showPayOrder.
        EventBus.getDefault().removeStickyEvent(event);
    }

}
