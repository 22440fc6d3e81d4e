/*
 * Bottom-sheet dialog that tops up the wallet balance through a chosen payment channel. afterViews
 * reads the amount and labels from the intent. The recharge button calls rechargeBalance, which
 * creates a balance order, stores its id in orderId, then requests a charge for it. The charge
 * reply either asks the user to confirm through confirmCharge, opens BankPayWebActivity for ccb,
 * or goes to Pingpp. onActivityResult handles the outcome of both paths; a bank-page result of -2
 * starts pollOrder, which queries orderId on a CountDownTimer until stop cancels it or onDestroy
 * calls stop.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderDetail;
import com.ralrovio.android.prilalio.life.ui.base.BaseActivity;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.pingplusplus.android.Pingpp;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class RechargeBalanceActivity extends BaseActivity {

    /**
     * Recharge amount from the intent; a zero or absent value closes the screen in afterViews.
     */
    private float price;
    /**
     * Optional activity id. When set, it is sent with the order request and, in the isAvailable
     * branch, with the charge request.
     */
    private String activityId;
    /**
     * Holds the latest polling subscription so stop can unsubscribe it; each timer round
     * overwrites it.
     */
    private Subscription subscription;

    @BindView(R.id.iv_alipay_checked)
    ImageView ivAlipay;
    @BindView(R.id.iv_wechat_checked)
    ImageView ivWechat;
    @BindView(R.id.iv_ccb_checked)
    ImageView ivCcb;

    @BindView(R.id.tv_order_name)
    TextView tvOrderName;
    @BindView(R.id.tv_need_pay)
    TextView tvNeedPay;
    @BindView(R.id.tv_balance_tips)
    TextView tvBalanceTips;

    @BindView(R.id.btn_recharge)
    AppCompatButton btnRecharge;

    /**
     * Set from the balance-order reply in rechargeBalance and later queried by pollOrder.
     */
    private String orderId;
    /**
     * Request code for BankPayWebActivity, distinct from Pingpp.REQUEST_CODE_PAYMENT so
     * onActivityResult can tell the two results apart.
     */
    private static final int BANK_PAY_CODE = 0x11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 全局设置
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full-width dialog pinned to the bottom of the screen.
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_recharge_balance;
    }

    @Override
    protected void afterViews() {

        price = getIntent().getFloatExtra("price", 0);
        // Comparing to 0 catches both an absent extra (default 0) and an explicit zero; the screen
        // closes before any view is filled.
        if (price == 0) {
            finish();
            return;
        }
        activityId = getIntent().getStringExtra("activityId");
        // Alipay is the default channel. onClickListener keeps the three check marks as a single
        // choice.
        ivAlipay.setSelected(true);
        // This order name is reused as subject and body in every charge request, so changing it
        // changes what the server receives.
        tvOrderName.setText("钱包充值" + getIntent().getStringExtra("display") + " - "
                + StringUtils.overlay(AppContext.getCurrentUser().getPhone(), "****", 3, 7));
        tvNeedPay.setText(StringUtils.formatPrice(price));

        String title = getIntent().getStringExtra("title");
        // The tips stay hidden unless a title extra is given; confirmCharge hides them again.
        if (title != null) {
            tvBalanceTips.setVisibility(View.VISIBLE);
            tvBalanceTips.setText(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
                // Pingpp returns its outcome as a pay_result string extra.
                String result = data.getStringExtra("pay_result");
				/* 处理返回值
                 * "success" - payment succeed
				 * "fail"    - payment failed
				 * "cancel"  - user canceled
				 * "invalid" - payment plugin not installed
				 */
                if ("success".equals(result)) {
                    UIHelper.showToast("充值成功~");
                    paySuccess();

                } else {
                    if ("cancel".equals(result)) {
                        UIHelper.showToast("您已取消支付~");
                    } else if ("fail".equals(result)) {
                        UIHelper.showToast("支付失败，请重试~");
                    } else if ("invalid".equals(result)) {
                        UIHelper.showToast("未安装客户端");
                    }
                    // Any non-success outcome, including an unrecognised one, re-enables the
                    // button so the user can try again.
                    btnRecharge.setEnabled(true);
                }
            } else if (BANK_PAY_CODE == requestCode) {
                // The bank page returning RESULT_OK is taken as success without querying the
                // order.
                paySuccess();
            }
        } else if (requestCode == BANK_PAY_CODE) {
            // A -2 result from the bank page leaves the outcome open, so the order status is
            // polled. Other non-OK results from the bank page do nothing.
            if (-2 == resultCode) {
                pollOrder();
            }
        }
    }

    private void paySuccess() {
        // RESULT_OK is set at once, while finish is deferred by 300 ms through a post on
        // tvOrderName, which runs it on the main thread.
        setResult(RESULT_OK);
        tvOrderName.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    /**
     * Non-null while polling rounds remain. onFinish clears it before the last query, which is how
     * the observer recognises the final round.
     */
    private CountDownTimer mPollOrderTimer;

    private void pollOrder() {
        showProgressDialog();
        // One observer serves every round. A failure, a non-zero code or an unpaid status only
        // dismisses progress and re-enables the button when mPollOrderTimer is null, that is on
        // the last round. Earlier rounds leave the dialog up for the next query.
        final Observer<Result<OrderDetail>> observer = new Observer<Result<OrderDetail>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                L.e(e, e.getMessage());
                if (mPollOrderTimer == null) {
                    dismissProgressDialog();
                    btnRecharge.setEnabled(true);
                }
            }

            @Override
            public void onNext(Result<OrderDetail> result) {
                if (result.code == 0 && result.data != null) {
                    // Status 3, 4 or 9 is accepted as paid: polling stops and the screen finishes.
                    if (3 == result.data.status || 4 == result.data.status
                            || 9 == result.data.status) {
                        stop();
                        paySuccess();
                        dismissProgressDialog();
                    } else {
                        if (mPollOrderTimer == null) {
                            dismissProgressDialog();
                            btnRecharge.setEnabled(true);
                        }
                    }
                } else {
                    if (mPollOrderTimer == null) {
                        dismissProgressDialog();
                        btnRecharge.setEnabled(true);
                    }
                }
            }
        };
        final Observable<Result<OrderDetail>> observable = BlmRetrofit.get().getOrderApi()
                .queryOrderById(orderId, "balance")
                .flatMap(new Func1<Result<OrderDetail>, Observable<Result<OrderDetail>>>() {
                    @Override
                    public Observable<Result<OrderDetail>> call(Result<OrderDetail> result) {
                        // A 401 code is converted to an error so the retryWhen handler,
                        // NetworkFactory.refreshToken, sees it and can resubscribe.
                        return 401 == result.code ? Observable.error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                });
        // Runs for 2000 ms with a 1000 ms interval. onTick issues a query roughly once a second,
        // and onFinish clears the timer and issues one more, so the order is queried a few times
        // within about two seconds.
        mPollOrderTimer = new CountDownTimer(2000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                subscription = observable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            }

            @Override
            public void onFinish() {
                mPollOrderTimer = null;
                subscription = observable.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            }
        };
        mPollOrderTimer.start();
    }

    /**
     * Skips whatever is already cleared; otherwise it cancels the pending timer rounds and
     * unsubscribes the latest query.
     */
    private void stop() {
        if (mPollOrderTimer != null) {
            mPollOrderTimer.cancel();
            mPollOrderTimer = null;
        }
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @OnClick(R.id.btn_close_dialog)
    void closeDialog() {
        finish();
    }

    /**
     * The check marks are kept mutually exclusive. The recharge button reads them in the order
     * wechat, then ccb, with alipay as the fallback.
     */
    @OnClick({R.id.btn_close_dialog, R.id.layout_alipay, R.id.layout_ccb, R.id.layout_wechat, R.id.btn_recharge})
    void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.btn_close_dialog:
                finish();
                break;
            case R.id.layout_alipay:
                if (!ivAlipay.isSelected()) {
                    ivAlipay.setSelected(true);
                    ivWechat.setSelected(false);
                    ivCcb.setSelected(false);
                }
                break;
            case R.id.layout_ccb:
                if (!ivCcb.isSelected()) {
                    ivCcb.setSelected(true);
                    ivAlipay.setSelected(false);
                    ivWechat.setSelected(false);
                }
                break;
            case R.id.layout_wechat:
                if (!ivWechat.isSelected()) {
                    ivAlipay.setSelected(false);
                    ivWechat.setSelected(true);
                    ivCcb.setSelected(false);
                }
                break;
            case R.id.btn_recharge:
                // Taps that ViewUtils.isFastDoubleClick flags are ignored.
                if (!ViewUtils.isFastDoubleClick()) {
                    if (ivWechat.isSelected()) {
                        rechargeBalance("wx");
                    } else if (ivCcb.isSelected()) {
                        rechargeBalance("ccb");
                    } else {
                        rechargeBalance("alipay");
                    }
                }
                break;
        }
    }

    private void rechargeBalance(final String payChannel) {
        // The button stays disabled until an error path, a non-success pay result, confirmCharge
        // or the final failed poll re-enables it.
        btnRecharge.setEnabled(false);
        showProgressDialog();
        final ArrayMap<String, Object> params = new ArrayMap<>(3);
        params.put("price", price);
        params.put("userId", AppContext.getCurrentUser().getId());
        if (!TextUtils.isEmpty(activityId)) {
            params.put("activityId", activityId);
        }

        // Two-step chain: balanceOrder creates the order, then the second flatMap requests a
        // charge for it. The 401 check and retry wrap only the first call.
        addSubscriptions(BlmRetrofit.get().getMainApi().balanceOrder(params)
                .flatMap(new Func1<Result<JsonObject>, Observable<Result<JsonObject>>>() {
                    @Override
                    public Observable<Result<JsonObject>> call(Result<JsonObject> result) {
                        return 401 == result.code ? Observable.error(new IllegalArgumentException("Token expired!"))
                                : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        return NetworkFactory.refreshToken(observable);
                    }
                })
                .flatMap(new Func1<Result<JsonObject>, Observable<Result<JsonObject>>>() {
                    @Override
                    public Observable<Result<JsonObject>> call(Result<JsonObject> result) {
                        Observable<Result<JsonObject>> chargeObservable;
                        if (result.code == 0 && result.data != null) {
                            // orderId is stored even when no charge follows, so a later poll
                            // queries this order.
                            orderId = result.data.get("id").getAsString();
                            // When isAvailable is present, 1 leads to a charge request that also
                            // carries activityId, and any other value passes the order reply
                            // straight to onNext. Without the field, the charge request omits
                            // activityId.
                            if (result.data.has("isAvailable")) {
                                if (result.data.get("isAvailable").getAsInt() == 1) {
                                    final ArrayMap<String, Object> params = new ArrayMap<>(7);
                                    params.put("id", orderId);
                                    params.put("orderType", "balance");
                                    params.put("subject", tvOrderName.getText().toString());
                                    params.put("body", tvOrderName.getText().toString());
                                    // The amount is price times 100 as a float, so 12.5 is sent as
                                    // 1250.0.
                                    params.put("amount", price * 100);
                                    params.put("channel", payChannel);
                                    if (!TextUtils.isEmpty(activityId)) {
                                        params.put("activityId", activityId);
                                    }
                                    chargeObservable = BlmRetrofit.get().getOrderApi().queryCharge(params);
                                } else {
                                    chargeObservable = Observable.just(result);
                                }
                            } else {
                                final ArrayMap<String, Object> params = new ArrayMap<>(6);
                                params.put("id", orderId);
                                params.put("orderType", "balance");
                                params.put("subject", tvOrderName.getText().toString());
                                params.put("body", tvOrderName.getText().toString());
                                params.put("amount", price * 100);
                                params.put("channel", payChannel);
                                chargeObservable = BlmRetrofit.get().getOrderApi().queryCharge(params);
                            }
                        } else {
                            // A failed order reply becomes an error whose message is not shown;
                            // onError shows the generic recharge message instead.
                            chargeObservable = Observable.error(new Throwable("充值失败，请重试~"));
                        }
                        return chargeObservable;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<JsonObject>>() {

                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        // A NullPointerException re-enables the button and opens LoginActivity
                        // while this screen stays open. Every error is logged.
                        if (e instanceof NullPointerException) {
                            UIHelper.showToast(e.getMessage());
                            btnRecharge.setEnabled(true);
                            start(LoginActivity.class);
                        } else {
                            rechargeError("充值失败，请重试~");
                        }
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<JsonObject> result) {
                        if (result.code == 0 && result.data != null) {
                            // A reason field sends the user to confirmCharge before paying.
                            // Otherwise, ccb with a non-null url opens the bank page, and
                            // everything else is handed to Pingpp as the raw JSON charge.
                            if (result.data.has("reason")) {
                                confirmCharge(result.data.get("id").getAsString(),
                                        result.data.get("reason").getAsString(), payChannel);
                            } else if ("ccb".equals(payChannel) && result.data.has("url")
                                    && !result.data.get("url").isJsonNull()) {
                                final Bundle bundle = new Bundle(1);
                                bundle.putString("web_url", result.data.get("url").getAsString());
                                startForResult(BankPayWebActivity.class, BANK_PAY_CODE, bundle);
                            } else {
                                Pingpp.createPayment(RechargeBalanceActivity.this, result.data.toString());
                            }
                        } else {
                            rechargeError(result.message);
                        }
                    }
                }));
    }

    /**
     * Shows the server's reason. Yes requests a charge for the given id without activityId; No
     * just dismisses. The lines after show() run at once, not after a choice, so the tips hide and
     * the button is re-enabled while the dialog is open.
     */
    private void confirmCharge(final String id, String reason, final String payChannel) {
        new AlertDialog.Builder(this).setTitle(R.string.warm_tips)
                .setMessage(reason).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                final ArrayMap<String, Object> params = new ArrayMap<>(6);
                params.put("id", id);
                params.put("orderType", "balance");
                params.put("subject", tvOrderName.getText().toString());
                params.put("body", tvOrderName.getText().toString());
                // Here the amount is sent as a string, so a price of 12.5 gives "1250.0".
                params.put("amount", String.valueOf(price * 100));
                params.put("channel", payChannel);

                addSubscriptions(BlmRetrofit.get().getOrderApi()
                        .queryCharge(params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Result<JsonObject>>() {
                            @Override
                            public void onCompleted() {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                dismissProgressDialog();
                                rechargeError("充值失败，请重试~");
                                L.e(e, e.getMessage());
                            }

                            @Override
                            public void onNext(Result<JsonObject> result) {
                                if (result.code == 0 && result.data != null) {
                                    // For ccb, any reply with a url key opens the bank page; other
                                    // replies go to Pingpp.
                                    if ("ccb".equals(payChannel) && result.data.has("url")) {
                                        final Bundle bundle = new Bundle(1);
                                        bundle.putString("web_url", result.data.get("url").getAsString());
                                        startForResult(BankPayWebActivity.class, BANK_PAY_CODE, bundle);
                                    } else {
                                        Pingpp.createPayment(RechargeBalanceActivity.this, result.data.toString());
                                    }
                                } else {
                                    rechargeError(result.message);
                                }
                            }
                        }));
            }
        }).setNegativeButton(R.string.no, null).show();
        tvBalanceTips.setVisibility(View.GONE);
        btnRecharge.setEnabled(true);
    }

    /**
     * Shows the message and re-enables the button. It does not dismiss progress; callers do that
     * themselves.
     */
    private void rechargeError(String error) {
        UIHelper.showToast(error);
        btnRecharge.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Stops pending poll rounds so no query or callback runs on a destroyed activity.
        stop();
        super.onDestroy();
    }
}
