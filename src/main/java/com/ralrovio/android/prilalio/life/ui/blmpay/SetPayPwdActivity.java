package com.ralrovio.android.prilalio.life.ui.blmpay;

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
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.ui.base.BaseActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.MD5Util;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.widget.gridpasswordview.GridPasswordView;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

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

    private View mProgress;
    private String firstPassWord = null;

    private final GridPasswordView.OnPasswordChangedListener verifyAccountListener = new GridPasswordView.OnPasswordChangedListener() {
        @Override
        public void onTextChanged(String psw) {

        }

        @Override
        public void onInputFinish(EditText editText, String psw) {
            String mobilePhoneNumber = AppContext.getUser_2().getPhone();
            if (TextUtils.isEmpty(mobilePhoneNumber)) {
                UIHelper.showToast("账号已过期，请重新登录");
            } else {
                String substring = mobilePhoneNumber.substring(3, 7);
                if (substring.equals(psw)) {
                    tvTitle.setText("设置新密码");
                    tvLabel.setText("使用6位数字作为支付密码");
                    mViewFlipper.showNext();
                } else {
                    UIHelper.showToast("咦,肿么把自己手机号都忘记了呀！");
                    Animation shakeAnimation = AnimationUtils.loadAnimation(SetPayPwdActivity.this, R.anim.shake);
                    shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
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
            if (firstPassWord == null) {
                firstPassWord = psw;
                tvTitle.setText("重复");
                tvLabel.setText("请再次输入新密码");
                mGridPasswordView_6.clearPassword();
            } else if (firstPassWord.equals(psw)) {
                savePayPass();
            } else {
                UIHelper.showToast("两次密码不一致");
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
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (AndroidUtils.isFlyme()) {
            window.setBackgroundDrawable(null);
            layoutParams.width = (int) (ViewUtils.getScreenWidth(this) * 0.90);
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
        if (AndroidUtils.isFlyme()) return R.layout.act_dialog_set_pay_pwd_flyme;
        else return R.layout.act_dialog_set_pay_pwd;
    }

    @Override
    protected void afterViews() {
        mGridPasswordView_4.setOnPasswordChangedListener(verifyAccountListener);
        mGridPasswordView_6.setOnPasswordChangedListener(setPasswordListener);
        tvLabel.setText(String.format("请输入%1$s的中间四位", StringUtils.overlay(AppContext.getUser_2().getPhone(), "****", 3, 7)));
    }

    @OnClick(R.id.btn_close_dialog)
    void closeDialog() {
        onBackPressed();
    }

    private void savePayPass() {
        showProgress();
        addSubscriptions(BlmRetrofit.get().getMainApi().doBalanceAccount(AppContext.getUser_2().getId(), MD5Util.MD5(firstPassWord)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Object>>() {
                    @Override
                    public void onCompleted() {
                        hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        setError("设置失败，请重试~");
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<Object> data) {
                        if (data.code == 0) {
                            PreferenceUtil.setChecked();
                            start(SetSuccessActivity.class);
                            ActivityCompat.finishAfterTransition(SetPayPwdActivity.this);
                        } else {
                            setError(data.message);
                        }
                    }
                }));
    }

    private void setError(String error) {
        UIHelper.showToast(error);
        firstPassWord = null;
        mGridPasswordView_6.clearPassword();
        tvTitle.setText("设置新密码");
        tvLabel.setText("使用6位数字作为支付密码");
    }

    private void showProgress() {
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

    private void hideProgress() {
        mProgress.animate().cancel();
        mProgress.animate().translationY(-mProgress.getHeight()).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).start();
    }

    @Override
    protected void onDestroy() {
        mGridPasswordView_4.clearAnimation();
        mGridPasswordView_6.clearAnimation();
        super.onDestroy();
    }
}
