/*
 * Shows a bottom-anchored sheet for a wallet top-up of the amount passed in the launching intent,
 * lets the user pick one of four payment channels, and carries the payment through to a result for
 * the caller. A tap on the recharge button runs startPayment, which creates an order, saves it in
 * the order field and asks for payment data for the chosen channel. That data goes to Pingpp or,
 * for "ccb" and "icbc", to the "/pay/bank" route opened with request code 17. Outcomes come back
 * through onActivityResult or EventBus String events in payEvent, and either may fall back to
 * pollOrderStatus, which re-queries the saved order for about two seconds; finishWithResult sets
 * RESULT_OK and closes the sheet.
 */
package com.ralrovio.android.prilalio.life.ui.main.balance;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.app.BaseApplication;
import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.Router;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.UiHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderDetail;
import prilalio.common.model.order.OrderResult;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.pingplusplus.android.Pingpp;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/balance/home")
public class RechargeBalanceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.tv_order_name) TextView tvOrderName;
    @BindView(R.id.tv_need_pay) TextView tvNeedPay;
    @BindView(R.id.tv_balance_tips) TextView tvBalanceTips;
    @BindView(R.id.radio_btn_alipay) AppCompatRadioButton radio_btn_alipay;
    @BindView(R.id.tv_alipay_price) TextView tvAlipayPrice;
    @BindView(R.id.radio_btn_wechat) AppCompatRadioButton radio_btn_wechat;
    @BindView(R.id.tv_wechat_price) TextView tvWechatPrice;
    @BindView(R.id.radio_btn_ccb) AppCompatRadioButton radio_btn_ccb;
    @BindView(R.id.tv_ccb_price) TextView tvCcbPrice;
    @BindView(R.id.radio_btn_icbc) AppCompatRadioButton radio_btn_icbc;
    @BindView(R.id.tv_icbc_price) TextView tvICBCPrice;
    @BindView(R.id.btn_recharge) AppCompatButton btnRecharge;

    /**
     * Subscription of the latest order-status request made by the polling timer; stop()
     * unsubscribes it.
     */
    private Subscription subscription;
    /**
     * Non-null only while polling still has requests to send; onFinish sets it to null before the
     * last request, and the status handlers read that null as "this reply is final".
     */
    private CountDownTimer countDownTimer;
    /**
     * Order from the createOrder reply in startPayment; pollOrderStatus reads its id, and payEvent
     * only polls once it is set.
     */
    private OrderResult order;
    /**
     * Amount from the "price" extra; zero, which is also the default when the extra is missing,
     * closes the sheet at once.
     */
    private float price;
    /**
     * Sent as "itemId" in the createOrder request.
     */
    private String itemId;
    private String activityId;

    @Override protected int getLayoutId() {
        return R.layout.act_recharge_balance;
    }

    @Override protected void initData() {
        Window window = getWindow();

        // Stretches the window to full width, sizes it to its content and pins it to the bottom,
        // so the activity shows as a bottom sheet.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);

        // Finishing here returns before EventBus registration and before any listener is attached.
        price = getIntent().getFloatExtra("price", 0);
        if (price == 0) {
            finish();
            return;
        }
        activityId = getIntent().getStringExtra("activityId");
        itemId = getIntent().getStringExtra("id");
        // The order title joins the "display" extra with the user's phone number passed through
        // FormatUtils.replaceRange with "****" and the range 3 to 7.
        tvOrderName.setText("钱包充值" + getIntent().getStringExtra("display") + " - " + FormatUtils.replaceRange(AppContext.getCurrentUser().getPhone(), "****", 3, 7));
        tvNeedPay.setText(FormatUtils.formatYuan(price));
        String title = getIntent().getStringExtra("title");
        // The tip line keeps its layout state unless a "title" extra is given.
        if (title != null) {
            tvBalanceTips.setVisibility(View.VISIBLE);
            tvBalanceTips.setText(title);
        }
        EventBus.getDefault().register(this);
        radio_btn_alipay.setEnabled(true);
        radio_btn_wechat.setEnabled(true);
        radio_btn_ccb.setEnabled(true);
        radio_btn_icbc.setEnabled(true);

        // radio_btn_alipay is checked before the listeners are attached, so onCheckedChanged does
        // not run for it and its price label is filled here by hand.
        radio_btn_alipay.setChecked(true);
        tvAlipayPrice.setText(tvNeedPay.getText());
        radio_btn_alipay.setOnCheckedChangeListener(this);
        radio_btn_wechat.setOnCheckedChangeListener(this);
        radio_btn_ccb.setOnCheckedChangeListener(this);
        radio_btn_icbc.setOnCheckedChangeListener(this);
    }

    /**
     * Handles returns from Pingpp and from the bank page launched with request code 17. Example:
     * the bank page returning RESULT_OK closes the sheet with success, while request 17 coming
     * back with result code -2 starts status polling instead.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                // Pingpp reports its outcome in the "pay_result" extra; any value other than
                // "success" leaves the sheet open and re-enables the button, and values other than
                // the three listed do so without a toast.
                String result = data.getStringExtra("pay_result");
                if ("success".equals(result)) {
                    UiHelper.showToast("充值成功~");
                    finishWithResult();
                } else {
                    if ("cancel".equals(result)) {
                        UiHelper.showToast("您已取消支付~");
                    } else if ("fail".equals(result)) {
                        UiHelper.showToast("支付失败，请重试~");
                    } else if ("invalid".equals(result)) {
                        UiHelper.showToast("未安装客户端");
                    }
                    btnRecharge.setEnabled(true);
                }
            } else if (17 == requestCode) {
                finishWithResult();
            }
        } else if (requestCode == 17 && -2 == resultCode) {
            pollOrderStatus();
        }
    }

    /**
     * setResult runs first so RESULT_OK is in place when finish() runs 300 ms later from the
     * view's message queue.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        tvOrderName.postDelayed(() -> finish(), 300);
    }

    /**
     * Requires order to be set, since the request uses order.id. Replies with code 0 and status 3,
     * 4 or 9 stop polling and finish with success. While the timer still runs, errors and other
     * statuses are ignored because another request follows; once onFinish has cleared the timer, a
     * failing or unmatched last reply hides the loading view and re-enables the button.
     */
    private void pollOrderStatus() {
        showLoading();
        Subscriber<Result<OrderDetail>> orderSubscriber = new Subscriber<Result<OrderDetail>>() {
            @Override public void onCompleted() {

            }

            @Override public void onError(Throwable e) {
                ErrorLogger.log(e, e.getMessage());
                if (countDownTimer == null) {
                    hideLoading();
                    btnRecharge.setEnabled(true);
                }
            }

            @Override public void onNext(Result<OrderDetail> orderDetailResult) {
                handleResult(orderDetailResult);
            }

            public void handleResult(Result<OrderDetail> result) {
                if (result.code == 0 && result.data != null) {
                    // Statuses 3, 4 and 9 are the only ones that end polling with a successful
                    // finish.
                    if (3 == result.data.status || 4 == result.data.status || 9 == result.data.status) {
                        // stop() cancels the timer first, so no further requests go out while the
                        // sheet closes.
                        stop();
                        finishWithResult();
                        hideLoading();
                    } else {
                        if (countDownTimer == null) {
                            hideLoading();
                            btnRecharge.setEnabled(true);
                        }
                    }
                } else {
                    if (countDownTimer == null) {
                        hideLoading();
                        btnRecharge.setEnabled(true);
                    }
                }
            }
        };

        // A 401 reply is turned into an error by checkTokenExpired, so the ErrorHelper.retry
        // policy applies to it as to network errors.
        Observable<Result<OrderDetail>> observable = ApiClient.getInstance().getOrderApi()
                .getOrderDetail(order.id, "balance")
                .flatMap((Func1<Result<OrderDetail>, Observable<Result<OrderDetail>>>) this::checkTokenExpired)
                .retryWhen(ErrorHelper::retry);
        // With a 2000 ms span and a 1000 ms interval, onTick typically sends a request at the
        // start and about a second later, and onFinish sends one more at 2000 ms.
        countDownTimer = new CountDownTimer(2000, 1000) {
            @Override public void onTick(long millisUntilFinished) {
                subscription = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(orderSubscriber::onNext, orderSubscriber::onError);
            }

            @Override public void onFinish() {
                // Cleared before the last request so its handlers treat that reply as final.
                countDownTimer = null;
                subscription = observable.observeOn(AndroidSchedulers.mainThread()).subscribe(orderSubscriber::onNext, orderSubscriber::onError);
            }
        }.start();
    }

    // A 401 response code is turned into an error for an expired token
    private Observable<Result<OrderDetail>> checkTokenExpired(Result<OrderDetail> result) {
        return 401 == result.code
                ? Observable.<Result<OrderDetail>>error(new IllegalArgumentException("Token expired!"))
                : Observable.just(result);
    }

    /**
     * Both fields are nulled after use, so a second call, such as the one in onDestroy after a
     * successful poll, does nothing.
     */
    private void stop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * The close button is also listed in onClickListener, so one tap reaches both methods and
     * finish() runs twice.
     */
    @OnClick(R.id.btn_close_dialog) void closeDialog() {
        finish();
    }

    @OnClick({R.id.btn_recharge, R.id.btn_close_dialog, R.id.layout_alipay, R.id.layout_wechat, R.id.layout_ccb, R.id.layout_icbc})
    void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.btn_close_dialog:
                finish();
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
            case R.id.layout_icbc:
                if (!radio_btn_icbc.isChecked()) {
                    radio_btn_icbc.setChecked(true);
                }
                break;
            case R.id.btn_recharge:
                // isFastDoubleClick filters repeated taps; when none of the other three buttons is
                // checked, the request uses "alipay", the channel checked in initData.
                if (!DisplayUtils.isFastDoubleClick()) {
                    if (radio_btn_wechat.isChecked()) {
                        startPayment("wx");
                    } else if (radio_btn_ccb.isChecked()) {
                        startPayment("ccb");
                    } else if (radio_btn_icbc.isChecked()) {
                        startPayment("icbc");
                    } else {
                        // 支付宝
                        startPayment("alipay");
                    }
                }
                break;
        }
    }

    /**
     * The four radio buttons are kept mutually exclusive by hand. Checking one copies the amount
     * into its price label and unchecks the other three, and each of those unchecks calls back
     * here with isChecked false, which clears that label. Example: checking radio_btn_wechat while
     * radio_btn_alipay is checked sets tvWechatPrice, then the alipay callback empties
     * tvAlipayPrice; buttons that were already unchecked raise no callback.
     */
    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.radio_btn_alipay:
                if (isChecked) {
                    tvAlipayPrice.setText(tvNeedPay.getText());
                    radio_btn_wechat.setChecked(false);
                    radio_btn_ccb.setChecked(false);
                    radio_btn_icbc.setChecked(false);
                } else {
                    tvAlipayPrice.setText("");
                }
                break;
            case R.id.radio_btn_wechat:
                if (isChecked) {
                    tvWechatPrice.setText(tvNeedPay.getText());
                    radio_btn_alipay.setChecked(false);
                    radio_btn_ccb.setChecked(false);
                    radio_btn_icbc.setChecked(false);
                } else {
                    tvWechatPrice.setText("");
                }
                break;
            case R.id.radio_btn_ccb:
                if (isChecked) {
                    tvCcbPrice.setText(tvNeedPay.getText());
                    radio_btn_alipay.setChecked(false);
                    radio_btn_wechat.setChecked(false);
                    radio_btn_icbc.setChecked(false);
                } else {
                    tvCcbPrice.setText("");
                }
                break;
            case R.id.radio_btn_icbc:
                if (isChecked) {
                    tvICBCPrice.setText(tvNeedPay.getText());
                    radio_btn_alipay.setChecked(false);
                    radio_btn_wechat.setChecked(false);
                    radio_btn_ccb.setChecked(false);
                } else {
                    tvICBCPrice.setText("");
                }
                break;
        }
    }

    /**
     * The button is disabled and loading is shown before any request. Every failure path below
     * re-enables the button, while the paths that hand off to a payment page leave it disabled
     * until a result comes back.
     */
    private void startPayment(final String channel) {
        btnRecharge.setEnabled(false);
        showLoading();
        ArrayMap<String, Object> params = new ArrayMap<>(3);
        params.put("userId", AppContext.getCurrentUser().getId());
        params.put("itemId", itemId);
        params.put("userPhone", AppContext.getCurrentUser().getPhone());
        Subscriber<Result<JsonObject>> jsonObjectSubscriber = new Subscriber<Result<JsonObject>>() {
            @Override public void onCompleted() {
                hideLoading();
            }

            @Override public void onError(Throwable e) {
                hideLoading();

                // A NullPointerException shows its own message and opens login through
                // Router.login(); other errors get the generic failure toast.
                if (e instanceof NullPointerException) {
                    UiHelper.showToast(e.getMessage());
                    btnRecharge.setEnabled(true);
                    Router.login();
                } else {
                    showError("充值失败，请重试~");
                }
                ErrorLogger.log(e, e.getMessage());
            }

            @Override public void onNext(Result<JsonObject> jsonObjectResult) {
                handleResult(jsonObjectResult);
            }

            public void handleResult(Result<JsonObject> result) {
                // Only code 0 with data goes on. "ccb" must also carry a non-empty "url", which is
                // passed to the bank page as "web_url"; the other channels pass the whole JSON
                // payload.
                if (result.code == 0 && result.data != null) {
                    if ("ccb".equals(channel)) {
                        if (result.data.has("url")) {
                            String url = result.data.get("url").getAsString();
                            if (TextUtils.isEmpty(url)) {
                                showError("获取支付信息失败，请重试~");
                            } else {
                                // Request code 17 routes the bank page's return to its branch in
                                // onActivityResult.
                                ARouter.getInstance()
                                        .build("/pay/bank")
                                        .withString("pay_channel", "ccb")
                                        .withString("web_url", url)
                                        .navigation(RechargeBalanceActivity.this, 17);
                            }
                        } else {
                            showError("获取支付信息失败，请重试~");
                        }
                    } else if (TextUtils.equals("icbc", channel)) {
                        ARouter.getInstance()
                                .build("/pay/bank")
                                .withString("pay_channel", "icbc")
                                .withString("result_data", result.data.toString())
                                .navigation(RechargeBalanceActivity.this, 17);
                    } else {
                        // The result of this call arrives in onActivityResult under
                        // Pingpp.REQUEST_CODE_PAYMENT.
                        Pingpp.createPayment(RechargeBalanceActivity.this, result.data.toString());
                    }
                } else {
                    showError(result.message);
                }
            }
        };

        // createOrder and createPayment run in sequence. The order from the first reply is saved
        // in the order field for later polling, and its id and serialNum go into the payment
        // request together with the channel.
        Observable<Result<JsonObject>> orderObservable = ApiClient.getInstance().getCommonApi().createOrder(params)
                .flatMap(new Func1<Result<OrderResult>, Observable<Result<JsonObject>>>() {
                    @Override public Observable<Result<JsonObject>> call(Result<OrderResult> result) {
                        order = result.data;
                        Observable<Result<JsonObject>> weatherObservable;
                        if (order != null) {
                            ArrayMap<String, String> params = new ArrayMap<>(5);
                            params.put("orderId", order.id);
                            params.put("serialNum", order.serialNum);
                            params.put("appCode", "prilalio");
                            params.put("channel", channel);
                            params.put("userId", BaseApplication.getCurrentUser().getId());
                            weatherObservable = ApiClient.getInstance().getOrderApi().createPayment(params);
                        } else {
                            // With no order data, the reply itself is passed on with its code and
                            // message, so handleResult shows the server's message.
                            weatherObservable = Observable.just((Result<JsonObject>) (Result) result);
                        }
                        return weatherObservable;
                    }
                });
        // Results are observed on the main thread because every handler updates views.
        addSubscription(orderObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(jsonObjectSubscriber));
    }

    /**
     * Shared failure exit: shows the message and re-enables the button so the user can try again.
     */
    private void showError(String message) {
        UiHelper.showToast(message);
        btnRecharge.setEnabled(true);
    }

    /**
     * Polling is stopped before teardown so no timer tick sends a request after the activity is
     * destroyed.
     */
    @Override protected void onDestroy() {
        stop();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives plain String events through EventBus, registered in initData. "pay_success"
     * finishes with success; "cancel_pay" polls only when an order exists, because pollOrderStatus
     * reads order.id.
     */
    @Subscribe
    public void payEvent(String flag) {
        if (TextUtils.equals(flag, "pay_success")) {
            finishWithResult();
        } else if (TextUtils.equals(flag, "cancel_pay") && order != null) {
            pollOrderStatus();
        }
    }
}
