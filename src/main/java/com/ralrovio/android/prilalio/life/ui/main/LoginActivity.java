/*
 * Handles phone-number login with a one-time code: the user enters a mobile number, asks the
 * server for a code by text or by voice, and signs in with number and code. After a successful
 * code request, a 60-second countdown keeps the request button disabled. A content observer
 * watches the SMS store, pulls a numeric code from the newest matching unread message, fills it in
 * and starts login by itself. A successful login stores the user, posts "login_success" on the
 * event bus and closes the screen. The observer and timer are created here and released in
 * onDestroy.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.Preconditions;
import prilalio.common.util.PermissionUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.DisplayUtils;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import com.umeng.analytics.MobclickAgent;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import prilalio.common.util.io.IoUtils;
import prilalio.common.util.log.ErrorLogger;

/**
 * 登录界面
 */

@Route(path = "/user/login")
public class LoginActivity extends SwipeBackActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    @BindView(R.id.tv_speech_tips)
    TextView tvSpeechTips;
    @BindView(R.id.tv_get_speech_code)
    TextView tvGetSpeechCode;
    @BindView(R.id.btn_login)
    AppCompatButton btnLogin;

    /**
     * Registered with the content resolver only when SMS reading is allowed; stays null otherwise,
     * which onDestroy checks.
     */
    private SmsObserver smsObserver;
    /**
     * Non-null only while a countdown runs; afterMobileTextChange reads this to avoid re-enabling
     * the code button mid-countdown.
     */
    private CountDownTimer codeTimer;
    private UserApi loginService;

    @Override
    protected int getLayoutId() {
        return R.layout.act_login;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);

        ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.color_focus_orange);
        // From Marshmallow on, READ_SMS must be granted at runtime, so the observer is registered
        // only if already granted; otherwise a dialog asks, and onRequestPermissionsResult
        // registers it on grant. Below Marshmallow the permission comes with install, so the else
        // branch registers directly.
        if (Preconditions.isAtLeastMarshmallow()) {
            if (PermissionUtils.hasPermission(this, "android.permission.READ_SMS")) {
                smsObserver = new SmsObserver(new Handler(), this);
                getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
            } else {
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.warm_tips)
                        .setMessage("允许读取该权限可帮您自动填写验证码,自动登录哦~")
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request code 10011 must match the check in
                                // onRequestPermissionsResult, or a grant will not register the
                                // observer.
                                android.support.v4.app.ActivityCompat.requestPermissions(LoginActivity.this, new String[]{"android.permission.READ_SMS"}, 10011);
                            }
                        })
                        .setNegativeButton("", null)
                        .show();
            }
            // setCompoundDrawableTintList exists only from API 23; the else branch tints via
            // DrawableCompat instead.
            etMobile.setCompoundDrawableTintList(colorStateList);
            etCode.setCompoundDrawableTintList(colorStateList);
        } else {
            // Index 0 is the left compound drawable; this assumes both fields define one, since a
            // null entry would fail here.
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(etMobile.getCompoundDrawables()[0], colorStateList);
            android.support.v4.graphics.drawable.DrawableCompat.setTintList(etCode.getCompoundDrawables()[0], colorStateList);


            // The Handler is created on the main thread, so the observer's onChange, and thus
            // autoLogin, run on the main thread and may touch views.
            smsObserver = new SmsObserver(new Handler(), this);
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        }

        loginService = ApiClient.of().createService(UserApi.class);

        etMobile.setImeActionLabel("", EditorInfo.IME_ACTION_GO);
        etMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Go action; an empty number only shows a toast and
                // sends no request.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (etMobile.length() == 0) {
                        UiHelper.showToast("请输入手机号~");
                    } else {
                        // Type 1 is the ordinary code request, the same one the get-code button
                        // sends; no 11-digit check is made on this path.
                        requestAuthCode(1);
                    }
                    return true;
                }
                return false;
            }
        });

        etCode.setImeActionLabel("", EditorInfo.IME_ACTION_DONE);
        etCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // An empty number is reported first and focused, so both fields must be filled
                    // before onLogin runs from the keyboard.
                    if (etMobile.length() == 0) {
                        UiHelper.showToast("请输入手机号~");
                        etMobile.requestFocus();
                    } else if (etCode.length() == 0) {
                        UiHelper.showToast("");
                    } else {
                        onLogin();
                    }
                    return true;
                }
                return false;
            }
        });
        btnGetCode.setSelected(true);
    }

    @OnTextChanged(value = R.id.et_mobile, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterMobileTextChange(CharSequence s) {
        // The get-code button is usable only at exactly 11 characters, e.g. "1380013800" (10)
        // keeps it disabled; at 11 it is enabled unless a countdown is still running.
        if (s.length() != 11) {
            btnGetCode.setEnabled(false);
        } else {
            if (codeTimer == null) btnGetCode.setEnabled(true);
        }
    }

    @OnTextChanged(value = R.id.et_code, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterCodeTextChange(CharSequence s) {
        // Login needs at least 3 code characters and a non-empty number; otherwise the login
        // button stays disabled.
        if (s.length() < 3) {
            btnLogin.setEnabled(false);
        } else {
            if (TextUtils.isEmpty(etMobile.getText().toString())) {
                btnGetCode.setEnabled(false);
                btnLogin.setEnabled(false);
            } else {
                btnLogin.setEnabled(true);
            }
        }
    }

    @OnClick(R.id.btn_get_code)
    void onGetCodeClick() {
        // Debounces rapid taps so one press sends one code request.
        if (!DisplayUtils.isFastDoubleClick()) {
            requestAuthCode(1);
        }
    }

    @OnClick(R.id.tv_get_speech_code)
    void getSpeechCode() {
        if (!DisplayUtils.isFastDoubleClick()) {
            if (etMobile.length() != 11) {
                UiHelper.showToast("请输入正确的手机号码");
            } else {
                // Type 2 asks for a voice code; unlike the keyboard path, the 11-digit length is
                // checked first.
                requestAuthCode(2);
            }
        }
    }

    /**
     * A result code of 0 means success: the countdown starts and, for type 2, the voice tip
     * replaces the voice link. If the response data has an "authCode" field, it is written into
     * the code field, which fires afterCodeTextChange and can enable login. Any other code shows
     * the server message.
     */
    private void requestAuthCode(final int authType) {
        showLoading();
        final String mobile = etMobile.getText().toString();
        // addSubscription presumably ties the request to the activity's lifetime; the result is
        // handled on the main thread because onNext updates views.
        addSubscription(loginService.sendAuthCode(mobile, authType)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<JsonObject>>() {
                    @Override
                    public void onCompleted() {
                        LoginActivity.this.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoginActivity.this.hideLoading();
                        UiHelper.showToast("");
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<JsonObject> result) {
                        if (result.code == 0) {
                            if (2 == authType) {
                                tvSpeechTips.setText("请耐心等待，您将会收到语音验证码电话……");
                                tvGetSpeechCode.setVisibility(View.GONE);
                            }
                            startCountdown();
                            if (result.data != null && result.data.has("authCode")) {
                                etCode.setText(result.data.get("authCode").getAsString());
                            }
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }
                }));
    }

    @OnClick(value = R.id.btn_login)
    void onLogin() {
        if (!DisplayUtils.isFastDoubleClick()) {
            Preconditions.hideKeyboard(this, etCode);
            // Builds the login form from the fields, device data and the channel meta-data, then
            // sends it in one request.
            showProgressDialog("");
            final String mobile = etMobile.getText().toString();
            String code = etCode.getText().toString();

            String deviceInfo = "Vendor:" + Build.MANUFACTURER + " -- Device:" + Build.DEVICE;
            android.support.v4.util.ArrayMap<String, String> map = new android.support.v4.util.ArrayMap<>(7);
            map.put("phone", mobile);
            map.put("code", code);
            map.put("", "4.2.1");
            map.put("deviceInfo", deviceInfo);
            map.put("deviceId", DeviceIdStore.getDeviceId());
            map.put("", Build.VERSION.RELEASE);
            map.put("fromMarket", Preconditions.getMetaData(LoginActivity.this, "UMENG_CHANNEL"));


            addSubscription(loginService.login(map)
                    .doOnNext(new Action1<Result<User>>() {
                        @Override
                        public void call(Result<User> result) {
                            if (result.code == 0 && result.data != null && !TextUtils.isEmpty(result.data.getId())) {
                                result.data.setPhone(mobile);
                                BaseApplication.setUser(result.data);
                                User.saveUser(BaseApplication.getInstance(), result.data);
                                MobclickAgent.onProfileSignIn(result.data.getId());
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Result<User>>() {
                        @Override
                        public void onCompleted() {
                            LoginActivity.this.hideLoading();
                        }

                        @Override
                        public void onError(Throwable e) {
                            LoginActivity.this.hideLoading();
                            UiHelper.showToast("");
                            ErrorLogger.log(e, e.getMessage());
                        }

                        @Override
                        public void onNext(Result<User> result) {
                            // Same success test as the doOnNext step, so the event is posted and
                            // the screen closed only after the user was stored.
                            if (result.code == 0 && result.data != null && !TextUtils.isEmpty(result.data.getId())) {
                                EventBus.getDefault().post("login_success");
                                finish();
                            } else {
                                UiHelper.showToast(result.message);
                            }
                        }
                    }));
        }
    }

    private void startCountdown() {
        btnGetCode.setEnabled(false);
        etCode.requestFocus();
        // 3 * 20 * 1000 = 60000 ms with a tick every 1000 ms; e.g. a tick at 59000 ms left gives
        // countdown 59 for the button label.
        codeTimer = new CountDownTimer(3 * 20 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Views may already be unbound when a tick arrives, so a null button means the
                // screen is gone and nothing is drawn.
                if (btnGetCode == null) return;
                long countdown = millisUntilFinished / 1000;
                btnGetCode.setText(String.format(Locale.CHINA, "", countdown));
            }

            @Override
            public void onFinish() {
                if (btnGetCode == null) return;
                btnGetCode.setText(getString(R.string.get_code));
                btnGetCode.setEnabled(true);
                // Clearing the timer lets afterMobileTextChange enable the code button again on
                // later edits.
                codeTimer = null;
                // When the countdown ends, the voice-code link is offered again if it was hidden,
                // e.g. after a voice request.
                if (!tvGetSpeechCode.isShown()) {
                    tvSpeechTips.setText("");
                    tvGetSpeechCode.setVisibility(View.VISIBLE);
                }
            }
        };
        codeTimer.start();
        UiHelper.showToast("验证码正在穿越~");
    }

    /**
     * Setting the text fires afterCodeTextChange, but onLogin is called directly, so login starts
     * even if the login button is disabled.
     */
    private void autoLogin(String code) {
        etCode.setText(code);
        onLogin();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10011 && PermissionUtils.verifyPermissions(grantResults)) {
            smsObserver = new SmsObserver(new Handler(), this);
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        }
    }

    @Override
    protected void onDestroy() {
        // The observer is unregistered and the timer cancelled before super.onDestroy, so neither
        // calls back into a destroyed screen.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Holds the activity only weakly, so the resolver's registration does not keep a finished
     * activity alive.
     */
    private static class SmsObserver extends ContentObserver {
        private WeakReference<LoginActivity> mActivity;
        /**
         * Despite the name, it stores the last extracted code, so repeated change notifications
         * for the same message do not trigger a second login.
         */
        private String lastSmsBody = "";

        SmsObserver(Handler handler, LoginActivity activity) {
            super(handler);
            mActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Ignores changes once the activity is collected or finishing.
            if (mActivity == null || mActivity.get() == null || mActivity.get().isFinishing()) {
                return;
            }

            // content://sms/inbox 收件箱
            // content://sms/sent 已发送
            // content://sms/outbox 发件箱
            // content://sms/draft 草稿
            Cursor cursor = null;
            try {
                // Reads only unread inbox messages whose address matches the pattern, newest first
                // by _id, so the first row is the latest one.
                cursor = mActivity.get().getContentResolver().query(Uri.parse("content://sms/inbox"),
                        new String[]{"", "address", "read", "body"}, // 列名
                        " address like ? and read=?", // 查询的条件
                        new String[]{"%106%", "0"}, // 参数, 格式类似 string[] {"11", "22"}
                        "_id desc"); // 排序方式
                if (cursor != null && cursor.moveToFirst()) {
                    // 获得消息的内容
                    String smsBody = cursor.getString(cursor.getColumnIndex("body"));
                    String code = FormatUtils.extractNumberCode(smsBody);
                    // A null or empty extraction, or the same code as last time, starts no login.
                    if (code != null && !lastSmsBody.equals(code)) {
                        if (!TextUtils.isEmpty(code)) {
                            lastSmsBody = code;
                            mActivity.get().autoLogin(code);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
    }
}
