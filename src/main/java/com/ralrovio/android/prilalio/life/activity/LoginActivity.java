/*
 * Signs a user in with a phone number and an SMS code, and registers or binds the number when the
 * backend asks for it. Tapping get-code asks AVUser for a login code. Depending on the error code,
 * it falls back to sign-up or to phone verification, and both of those paths set isRegister so
 * that the next login tap verifies the phone instead of logging in by code. waitCode starts a
 * 60-second countdown, and while mTimer is non-null the get-code button stays disabled. A
 * ContentObserver on the SMS provider reads the newest matching unread message, pulls out a code
 * and submits it through autoDo, which calls onLogin.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SignUpCallback;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.MD5Util;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;
import com.ralrovio.android.prilalio.life.util.io.LogUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_login)
public class LoginActivity extends SwipeBackActivity {
    @ViewById Toolbar toolbar;
    @ViewById(R.id.btn_get_code) AppCompatButton btnGetCode;
    @ViewById(R.id.et_mobile) MaterialEditText etMobile;
    @ViewById(R.id.et_code) MaterialEditText etCode;
    @ViewById(R.id.btn_login) AppCompatButton btnLogin;
    /**
     * Non-null only while a countdown runs. afterMobileTextChange checks it so editing the number
     * cannot re-enable get-code mid-countdown, and onFinish sets it back to null.
     */
    private CountDownTimer mTimer;
    /**
     * Set to true after a successful sign-up or bingMobile request. It selects the verify-phone
     * branch in onLogin and is cleared when that branch finds no user.
     */
    private boolean isRegister = false;
    /**
     * Holds the current User from onCreate, or a new User made by registerUser. When it is null,
     * the verify branch has nothing to refresh and asks for a fresh login.
     */
    private User user;
    /**
     * Kept so that onDestroy unregisters the same instance that afterViews registered.
     */
    private SmsContentObserver mSmsContentObserver;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the views are bound, so registerUser reuses an existing user object when
        // there is one.
        user = AVUser.getCurrentUser(User.class);
    }

    @AfterViews void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The Handler binds to the looper of the thread running afterViews, so onChange is
        // delivered there and can reach the views through autoDo.
        mSmsContentObserver = new SmsContentObserver(new Handler(), this);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContentObserver);
    }

    @AfterTextChange(R.id.et_mobile) void afterMobileTextChange(Editable s) {
        // Exactly 11 characters are needed. For example, 10 or 12 characters disable the button,
        // and even at 11 it stays disabled while mTimer is non-null.
        if (s.length() != 11) {
            btnGetCode.setEnabled(false);
        } else if (mTimer == null) {
            btnGetCode.setEnabled(true);
        }
    }

    @AfterTextChange(R.id.et_code) void afterCodeTextChange(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            btnLogin.setEnabled(false);
        } else {
            // With a code but an empty mobile field, both buttons are disabled. The mobile watcher
            // never touches btnLogin, so login stays disabled until the code field changes again.
            if (TextUtils.isEmpty(etMobile.getText().toString())) {
                btnGetCode.setEnabled(false);
                btnLogin.setEnabled(false);
            } else {
                btnLogin.setEnabled(true);
            }
        }
    }

    @Click(R.id.btn_get_code) void onGetCodeClick() {
        // On the 213 and 215 paths the dialog stays open, and registerUser or bingMobile dismiss
        // it in their own callbacks. That is why those branches have no dismissProgressDialog
        // here.
        showProgressDialog();
        final String mobile = etMobile.getText().toString();
        AVUser.requestLoginSmsCodeInBackground(mobile, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    dismissProgressDialog();
                    waitCode();
                } else {
                    // 213 goes on to sign-up and 215 to phone verification. 127, 1 and any other
                    // code only show a message, and the button stays enabled for another try.
                    int code = e.getCode();
                    if (code == 213) {
                        // 手机号码不存在,注册用户，发送短信验证码
                        registerUser(mobile);
                    } else if (code == 215) {
                        // 该手机号码用户没绑定，去绑定
                        bingMobile(mobile);
                    } else if (127 == code) {
                        dismissProgressDialog();
                        etMobile.setError("您的手机号码不正确~");
                        etMobile.requestFocus();
                    } else if (1 == code) {
                        dismissProgressDialog();
                        etMobile.setError("发送验证码太频繁，请过会再来~");
                        etMobile.requestFocus();
                    } else {
                        dismissProgressDialog();
                        UIHelper.showToast("获取验证码失败，请重试~");
                    }
                    // Runs for every error branch, including the ones handed to registerUser or
                    // bingMobile.
                    LogUtils.e("发送验证码失败:" + code + "---:" + e.getMessage());
                }
            }
        });
    }

    @Click(R.id.btn_login) void onLogin() {
        AndroidUtils.hideSoftKeyboard(LoginActivity.this, etCode);
        showProgressDialog("正在登录...");
        String code = etCode.getText().toString();
        // A true flag means a code from sign-up or bingMobile is pending, so it goes to phone
        // verification instead of the SMS login call.
        if (isRegister) {
            // 验证手机号码
            AVUser.verifyMobilePhoneInBackground(code, new AVMobilePhoneVerifyCallback() {
                @Override
                public void done(AVException e) {
                    dismissProgressDialog();
                    if (e == null) {
                        // With no User object to refresh, the flag is cleared so the next get-code
                        // and login taps take the plain SMS login path.
                        if (user == null) {
                            isRegister = false;
                            UIHelper.showToast("手机号已验证，请重新获取验证码登录~");
                            return;
                        }
                        // 重新获取用户信息
                        user.fetchInBackground(new GetCallback<AVObject>() {
                            @Override
                            public void done(AVObject avObject, AVException e) {
                                // Called as soon as the refresh callback returns.
                                loginSuccess();
                            }
                        });
                    } else {
                        UIHelper.showToast("登录失败，请重试~");
                    }
                }
            });
        } else {
            final String mobile = etMobile.getText().toString();
            AVUser.loginBySMSCodeInBackground(mobile, code, new LogInCallback<AVUser>() {
                @Override
                public void done(AVUser avUser, AVException e) {
                    dismissProgressDialog();
                    if (e == null) {
                        loginSuccess();
                    } else {
                        UIHelper.showToast("登录失败，请重试~");
                        LogUtils.e("登录失败 --code = " + e.getCode() + "---message=" + e.getMessage());
                    }
                }
            });
        }
    }

    private void registerUser(final String mobile) {
        if (user == null) user = new User();
        // The account needs a password but this screen signs in by code, so the password is the
        // MD5 of a random UUID. It is saved with the mobile through PreferenceUtil only after
        // sign-up succeeds.
        final String password = MD5Util.MD5(UUID.randomUUID().toString());
        // The mobile number is also used as the username.
        user.setUsername(mobile);
        user.setPassword(password);
        user.setMobilePhoneNumber(mobile);
        user.setDeviceID(AndroidUtils.getDeviceId(LoginActivity.this));
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                dismissProgressDialog();
                if (e == null) {
                    // Starts the countdown and sets isRegister, so the next login tap goes to
                    // phone verification.
                    waitCode();
                    PreferenceUtil.setUserInfo(mobile, password);
                    isRegister = true;
                } else {
                    int code = e.getCode();
                    // 127 and 214 put an error on the mobile field. Any other code only shows a
                    // toast.
                    if (127 == code) {
                        etMobile.setError("您的手机号码不正确~");
                        etMobile.requestFocus();
                    } else if (214 == code) {
                        etMobile.setError("该手机号已注册哦~");
                        etMobile.requestFocus();
                    } else {
                        UIHelper.showToast("验证码发送失败，请重新获取~");
                    }
                    LogUtils.e("注册失败：code=" + code + "--message=" + e.getMessage());
                }
            }
        });
    }

    private void bingMobile(final String mobile) {
        AVUser.requestMobilePhoneVerifyInBackground(mobile, new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                // Closes the progress dialog that onGetCodeClick left open for this path.
                dismissProgressDialog();
                if (e == null) {
                    waitCode();
                    isRegister = true;
                } else {
                    LogUtils.e("code:" + e.getCode() + "---msg:" + e.getMessage());
                    UIHelper.showToast("验证码发送失败，请重新获取~");
                }
            }
        });
    }

    private void waitCode() {
        btnGetCode.setEnabled(false);
        // 60000 ms in total with 1000 ms ticks. Each tick shows the whole seconds left, truncated;
        // for example, 59990 ms shows 59.
        mTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = millisUntilFinished / 1000;
                btnGetCode.setText(String.format("%1$d秒", second));
            }

            @Override
            public void onFinish() {
                btnGetCode.setText(getString(R.string.get_code));
                btnGetCode.setEnabled(true);
                // Clearing mTimer lets afterMobileTextChange enable the button again.
                mTimer = null;
            }
        }.start();
        UIHelper.showToast("验证码正在穿越~");
    }

    static class SmsContentObserver extends ContentObserver {
        /**
         * Held weakly so the observer does not keep a destroyed activity alive. It is checked for
         * null or finishing before any query.
         */
        private WeakReference<LoginActivity> mActivity;
        /**
         * The last code that was submitted, so repeated notifications carrying the same code do
         * not submit it twice.
         */
        private String codeTips = "";

        public SmsContentObserver(Handler handler, LoginActivity activity) {
            super(handler);
            mActivity = new WeakReference<>(activity);
        }

        @Override public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtils.e("---selfChange---");
            if (mActivity != null) {
                if (mActivity.get() == null || mActivity.get().isFinishing()) {
                    return;
                }

                Cursor cursor = null;
                try {
                    // Reads the newest unread inbox message whose sender address contains "106".
                    // Sorting by _id descending makes moveToFirst land on the latest one.
                    cursor =
                        mActivity.get().getContentResolver().query(Uri.parse("content://sms/inbox"),
                            new String[] { "_id", "address", "read", "body" }, " address like ? and read=?",
                            new String[] { "%106%", "0" }, "_id desc");
                    if (cursor != null && cursor.moveToFirst()) {
                        // Marks that message as read, so later queries with read=0 skip it.
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("read", "1");
                        mActivity.get()
                            .getContentResolver()
                            .update(Uri.parse("content://sms/inbox"), updateValues, "_id=?",
                                new String[] { String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))) });
                        String smsBody = cursor.getString(cursor.getColumnIndex("body"));
                        LogUtils.e("--smsBody received");
                        // A null or empty result, or the same code as last time, submits nothing.
                        String smsCode = StringUtils.getDynamicCode(smsBody);
                        if (smsCode != null && !codeTips.equals(smsCode)) {
                            if (!TextUtils.isEmpty(smsCode)) {
                                codeTips = smsCode;
                                mActivity.get().autoDo(smsCode);
                            }
                        }
                    }
                } finally {
                    // Runs on every path, including when the query returned no row or threw.
                    IOUtils.closeQuietly(cursor);
                }
            }
        }
    }

    private void autoDo(String code) {
        // Setting the text fires afterCodeTextChange, which enables login when the mobile field is
        // filled. After 500 ms, onLogin is then called directly.
        etCode.setText(code);
        etCode.postDelayed(new Runnable() {
            @Override public void run() {
                onLogin();
            }
        }, 500);
    }

    @Override protected void onDestroy() {
        // Unregisters the observer and cancels any countdown, so neither calls back into a
        // destroyed activity.
        getContentResolver().unregisterContentObserver(mSmsContentObserver);
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void loginSuccess() {
        ((AppContext) getApplication()).setUser();
        // After the application updates its user, the string event "login_success" is posted on
        // the default EventBus, and the screen then closes with the swipe-back finish.
        EventBus.getDefault().post("login_success");
        scrollToFinishActivity();
    }

}
