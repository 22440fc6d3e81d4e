/*
 * Shows a payment-password dialog that pays an order from the account balance. initView reads the
 * order id, type, price and balance from the launching intent. When the password grid reports a
 * complete entry, onInputFinish sends those values with the MD5 of the password to the
 * balance-payment API. A reply with code 401 is turned into an error so the retryWhen handler can
 * act on it and resubscribe. Success returns RESULT_OK and closes the dialog; a failed reply
 * shakes the grid and then clears it, while a progress view slides in and out around the request.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.OrderApi;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.activity.BaseActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.support.ErrorHelper;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import prilalio.common.util.Preconditions;
import com.ralrovio.android.prilalio.life.util.MD5Util;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.DisplayUtils;
import com.ralrovio.android.prilalio.life.widget.gridpasswordview.GridPasswordView;

import prilalio.common.util.log.ErrorLogger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Registered under an ARouter path so it can be opened by route; callers read RESULT_OK to learn
 * the balance payment succeeded.
 */
@Route(path = "/blm/pay")
public class PayDialogActivity extends BaseActivity implements GridPasswordView.OnPasswordChangedListener {

    /**
     * Order id, type and price are copied from the intent in initView, and all three go unchanged
     * into every payment request.
     */
    private String id;
    private String orderType;
    private float price;

    @BindView(R.id.mGridPasswordView)
    GridPasswordView mGridPasswordView;
    @BindView(R.id.tv_pay_price)
    TextView tvPrice;
    @BindView(R.id.tv_balance)
    TextView tvBalance;

    /**
     * 加载提示信息
     */
    private View mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 全局设置
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // When Preconditions.isMeizu() is true, the dialog gets no window background, 90% of the
        // screen width (a 1080 px screen gives 972 px) and full height, matching the separate
        // flyme layout chosen in getLayoutId. Elsewhere it spans the width and wraps its content.
        if (Preconditions.isMeizu()) {
            window.setBackgroundDrawable(null);
            p.width = (int) (DisplayUtils.getScreenWidth(this) * 0.9);
            p.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        p.gravity = Gravity.CENTER;
        // ORs in an extra soft-input flag bit, keeping whatever soft-input mode the window already
        // had.
        p.softInputMode |= 0x100;
        window.setAttributes(p);
    }

    @Override
    protected int getLayoutId() {
        return Preconditions.isMeizu() ? R.layout.act_dialog_pay_flyme : R.layout.act_dialog_pay;
    }

    @Override
    protected void initView() {

        mGridPasswordView.setOnPasswordChangedListener(this);
        final Intent mIntent = getIntent();
        id = mIntent.getStringExtra("order_id");
        orderType = mIntent.getStringExtra("order_type");
        // A missing price extra defaults to 0, which is then shown and sent as is.
        price = mIntent.getFloatExtra("order_price", 0f);
        tvPrice.setText(FormatUtils.formatYuan(price));
        String balance = mIntent.getStringExtra("_balance");
        // An absent or empty balance extra is shown as ￥0 rather than left blank.
        if (TextUtils.isEmpty(balance)) {
            balance = "￥0";
        }
        tvBalance.setText("当前余额：" + balance);
    }

    /**
     * Intermediate keystrokes are ignored; only a complete entry triggers payment.
     */
    @Override
    public void onTextChanged(String psw) {

    }

    @Override
    public void onInputFinish(EditText editText, String psw) {
        // Runs on each complete password; the progress view shown here is hidden again in both
        // subscriber callbacks.
        showProgress();
        ArrayMap<String, Object> parameters = new ArrayMap<>(6);
        parameters.put("id", id);
        parameters.put("orderType", orderType);
        parameters.put("price", price);
        parameters.put("userId", AppContext.getCurrentUser().getId());
        // The password is put into the request only as its MD5 hash.
        parameters.put("password", MD5Util.MD5(psw));
        addSubscriptions(ApiClient.of().createService(OrderApi.class).payBalance(parameters)
                .flatMap(new Func1<Result<Object>, Observable<Result<Object>>>() {
                    @Override
                    public Observable<Result<Object>> call(Result<Object> result) {
                        // A 401 arrives as a normal Result, so it is converted to an error here;
                        // otherwise retryWhen would never see it and ErrorHelper could not react
                        // before retrying.
                        return 401 == result.code ? Observable.error(new IllegalArgumentException("Token expired!")) : Observable.just(result);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> observable) {
                        // ErrorHelper decides which errors lead to a resubscription, and each
                        // resubscription repeats the whole payBalance request.
                        return ErrorHelper.handleErrorRetry(observable);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<Object>>() {
                    @Override
                    public void call(Result<Object> result) {
                        hideProgress();
                        // Code 0 means paid, and RESULT_OK tells the caller so. Any other code
                        // shows the server message through payError.
                        if (result.code == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            payError(result.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgress();
                        // A NullPointerException is handled as a need to log in again: its message
                        // is shown, LoginActivity opens and the dialog closes. Other errors get a
                        // generic toast and are logged.
                        if (throwable instanceof NullPointerException) {
                            UiHelper.showToast(throwable.getMessage());
                            openActivity(LoginActivity.class);
                            finish();
                        } else {
                            payError("支付失败，请重试~");
                            ErrorLogger.log(throwable, throwable.getMessage());
                        }
                    }
                }));
    }

    private void payError(String error) {
        UiHelper.showToast(error);
        // 显示错误动画
        Animation shakeAnimation = AnimationUtils.loadAnimation(PayDialogActivity.this, R.anim.shake);
        // The shake plays first and the grid is cleared only when it ends, so the rejected entry
        // stays visible during the animation.
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The grid is checked for null before clearing because onAnimationEnd is a
                // callback that fires after the shake finishes.
                if (mGridPasswordView != null) {
                    mGridPasswordView.clearPassword();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mGridPasswordView.startAnimation(shakeAnimation);
    }

    /**
     * 显示加载提示
     */
    public void showProgress() {
        // The progress layout is inflated from the ViewStub on first use. After inflate the stub
        // leaves the hierarchy, so later calls must reuse mProgress instead of looking the stub up
        // again.
        if (mProgress == null) {
            final ViewStub mViewStub = (ViewStub) ButterKnife.findById(this, R.id.mViewStub);
            mViewStub.inflate();
            mProgress = findViewById(R.id.layout_dialog_progress);
        }
        // The view slides back to translationY 0 only if hideProgress moved it away; a freshly
        // inflated view is already at 0.
        if (mProgress.getTranslationY() != 0) {
            mProgress.animate().cancel();
            mProgress.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(200).start();
        }
    }

    /**
     * Slides the view up by its own height, so a 120 px view ends at -120. showProgress must have
     * run first, because mProgress is created there.
     */
    public void hideProgress() {
        mProgress.animate().cancel();
        mProgress.animate().translationY(-mProgress.getHeight())
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(200).start();
    }

    @OnClick(R.id.btn_close_dialog)
    void closeDialog() {
        finish();
    }

    @OnClick(R.id.tv_forget_password)
    void forgetAndResetPassword() {
        // The reset screen replaces this dialog instead of stacking on top of it.
        openActivity(SetPayPwdActivity.class);
        finish();
    }
}
