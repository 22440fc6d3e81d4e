/*
 * Runs a two-step dialog for setting a six-digit payment password. A ViewFlipper first shows a
 * four-digit grid where the user types the middle four digits of the stored phone number; a match
 * flips to a six-digit grid that is filled twice. The firstPassWord field carries the first
 * six-digit entry between callbacks and is reset by setError. A server reply with code 0 opens
 * SetSuccessActivity and closes this one; any other reply, or an error, shows a toast and restarts
 * the six-digit step.
 */
package com.ralrovio.android.prilalio.life.ui.blmpay;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.MainApi;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.activity.BaseActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.util.Preconditions;
import com.ralrovio.android.prilalio.life.util.MD5Util;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.DisplayUtils;
import com.ralrovio.android.prilalio.life.widget.gridpasswordview.GridPasswordView;

import prilalio.common.util.log.ErrorLogger;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Registered with ARouter under this path, so other screens can open it by route.
 */
@Route(path = "/blm/payPassword")
public class SetPayPwdActivity extends BaseActivity {


    @BindView(R.id.tv_dialog_title)
    TextView tvTitle;

    @BindView(R.id.tv_pay_pwd_label)
    TextView tvLabel;

    @BindView(R.id.mViewFlipper)
    ViewFlipper mViewFlipper;

    @BindView(R.id.mGridPasswordView_4)
    GridPasswordView mGridPasswordView_4;

    @BindView(R.id.mGridPasswordView_6)
    GridPasswordView mGridPasswordView_6;

    /**
     * Inflated lazily from a ViewStub on the first showProgress call, and null until then.
     */
    private View mProgress;
    /**
     * Null means the next six-digit entry is the first one; otherwise it holds the first entry
     * awaiting confirmation.
     */
    private String firstPassWord = null;

    private final GridPasswordView.OnPasswordChangedListener verifyAccountListener = new GridPasswordView.OnPasswordChangedListener() {
        @Override
        public void onTextChanged(String psw) {

        }

        @Override
        public void onInputFinish(EditText editText, String psw) {
            String mobilePhoneNumber = AppContext.getCurrentUser().getPhone();
            if (TextUtils.isEmpty(mobilePhoneNumber)) {
                UiHelper.showToast("账号已过期，请重新登录");
            } else {
                // Characters at indexes 3 to 6 are compared with the four-digit entry; for an
                // eleven-digit number these are its fourth to seventh digits. A number shorter
                // than seven characters makes substring throw.
                String substring = mobilePhoneNumber.substring(3, 7);
                if (substring.equals(psw)) {
                    tvTitle.setText("设置新密码");
                    tvLabel.setText("使用6位数字作为支付密码");
                    mViewFlipper.showNext();
                } else {
                    UiHelper.showToast("咦,肿么把自己手机号都忘记了呀！");
                    // On a wrong entry the grid shakes, and it is cleared only when the animation
                    // ends, so the typed digits stay visible while it shakes.
                    Animation shakeAnimation = AnimationUtils.loadAnimation(SetPayPwdActivity.this, R.anim.shake);
                    shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The activity's binding sets this field to null in unbind, and the
                            // animation may end after that.
                            if (mGridPasswordView_4 != null) {
                                mGridPasswordView_4.clearPassword();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mGridPasswordView_4.startAnimation(shakeAnimation);
                }
            }
        }
    };

    private final GridPasswordView.OnPasswordChangedListener setPasswordListener = new GridPasswordView.OnPasswordChangedListener() {
        @Override
        public void onTextChanged(String psw) {

        }

        @Override
        public void onInputFinish(EditText editText, String psw) {
            // The first completed entry is stored and the grid cleared for the repeat; a second
            // entry equal to it triggers savePayPass.
            if (firstPassWord == null) {
                firstPassWord = psw;
                tvTitle.setText("重复");
                tvLabel.setText("请再次输入新密码");
                mGridPasswordView_6.clearPassword();
            } else if (firstPassWord.equals(psw)) {
                savePayPass();
            } else {
                // On a mismatch firstPassWord stays set, so the next entry is compared with the
                // same first entry rather than starting over.
                UiHelper.showToast("两次密码不一致");
                Animation shakeAnimation = AnimationUtils.loadAnimation(SetPayPwdActivity.this, R.anim.shake);
                shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mGridPasswordView_6 != null) {
                            mGridPasswordView_6.clearPassword();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mGridPasswordView_6.startAnimation(shakeAnimation);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added to the window, so this call
        // comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // When Preconditions.isMeizu() is true, the background is removed and the width is 90
        // percent of the screen, for example 1080 pixels giving 972, with full height. Otherwise
        // the dialog spans the width and wraps its height. getLayoutId branches on the same check.
        if (Preconditions.isMeizu()) {
            window.setBackgroundDrawable(null);
            layoutParams.width = (int) (DisplayUtils.getScreenWidth(this) * 0.90);
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.softInputMode |= WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
        window.setAttributes(layoutParams);
    }

    @Override
    protected int getLayoutId() {
        if (Preconditions.isMeizu()) return R.layout.act_dialog_set_pay_pwd_flyme;
        else return R.layout.act_dialog_set_pay_pwd;
    }

    @Override
    protected void initView() {
        mGridPasswordView_4.setOnPasswordChangedListener(verifyAccountListener);
        mGridPasswordView_6.setOnPasswordChangedListener(setPasswordListener);
        // The label shows the phone number after FormatUtils.replaceRange is given the mask and
        // positions 3 and 7, the same range the four-digit check reads.
        tvLabel.setText(String.format("请输入%1$s的中间四位", FormatUtils.replaceRange(AppContext.getCurrentUser().getPhone(), "****", 3, 7)));
    }

    @OnClick(R.id.btn_close_dialog)
    void closeDialog() {
        onBackPressed();
    }

    /**
     * Sends the current user id and the MD5Util.MD5 result for the confirmed password through
     * doBalanceAccount. Callbacks are moved to the main thread so they can touch views, and the
     * subscription is registered through addSubscriptions. The progress panel is shown before the
     * request and hidden on completion or error.
     */
    private void savePayPass() {
        showProgress();
        addSubscriptions(ApiClient.of().createService(MainApi.class).doBalanceAccount(AppContext.getCurrentUser().getId(), MD5Util.MD5(firstPassWord)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Object>>() {
                    @Override
                    public void onCompleted() {
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        setError("设置失败，请重试~");
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<Object> data) {
                        // Only code 0 counts as success: DeviceIdStore.markChecked runs before the
                        // success screen opens and this activity finishes. Any other code shows
                        // the server message and resets the six-digit step.
                        if (data.code == 0) {
                            DeviceIdStore.markChecked();
                            openActivity(SetSuccessActivity.class);
                            ActivityCompat.finishAfterTransition(SetPayPwdActivity.this);
                        } else {
                            setError(data.message);
                        }
                    }
                }));
    }

    /**
     * Resets the confirmation state, so the next six-digit entry is taken as a new first entry,
     * and restores the step's title and label.
     */
    private void setError(String error) {
        UiHelper.showToast(error);
        firstPassWord = null;
        mGridPasswordView_6.clearPassword();
        tvTitle.setText("设置新密码");
        tvLabel.setText("使用6位数字作为支付密码");
    }

    /**
     * The first call inflates the ViewStub and looks the panel up; later calls reuse it. If the
     * panel is not at its resting place, any running slide is cancelled and it slides back to
     * translation 0 over 200 ms.
     */
    public void showProgress() {
        if (mProgress == null) {
            ViewStub mViewStub = ButterKnife.findById(this, R.id.mViewStub);
            mViewStub.inflate();
            mProgress = findViewById(R.id.layout_dialog_progress);
        }
        if (mProgress != null) {
            if (mProgress.getTranslationY() != 0) {
                mProgress.animate().cancel();
                mProgress.animate().translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).start();
            }
        }
    }

    /**
     * Slides the panel up by its own height over 200 ms. It expects showProgress to have run
     * first, since mProgress is null before that.
     */
    public void hideProgress() {
        mProgress.animate().cancel();
        mProgress.animate().translationY(-mProgress.getHeight()).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).start();
    }

    @Override
    protected void onDestroy() {
        // Stops any running shake on both grids before the activity is torn down.
        mGridPasswordView_4.clearAnimation();
        mGridPasswordView_6.clearAnimation();
        super.onDestroy();
    }
}
