/*
 * Lets the logged-in user view and edit the avatar, nickname and gender, and log out. Each edit
 * changes the User from AppContext.getCurrentUser in place and sends the whole object through
 * UserApi.updateUserCenter. When the result code is 0 the user is saved with User.saveUser and the
 * screen is updated on the main thread; nickname and gender edits restore the old value when the
 * call fails or returns another code. The avatar goes through TakePhotoBaseActivity: chooseAvatar
 * starts the pick, and takeSuccess uploads the compressed image before the profile update. Dialogs
 * are built on first use and kept for reuse.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import prilalio.common.api.ApiClient;
import prilalio.common.api.ImageUploader;
import prilalio.common.api.UserApi;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.util.log.ErrorLogger;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import com.rengwuxian.materialedittext.MaterialEditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.squareup.picasso.Picasso;
import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.takephoto.TakePhotoBaseActivity;
import com.takephoto.model.TResult;

import rx.Observer;
import rx.functions.Func1;

import org.greenrobot.eventbus.EventBus;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends TakePhotoBaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.iv_avatar)
    SelectableRoundedImageView ivAvatar;

    @BindView(R.id.tv_bind_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_nick)
    TextView tvNick;
    @BindView(R.id.tv_user_gender)
    TextView tvGender;


    /**
     * The object from AppContext.getCurrentUser, changed in place before each update request and,
     * for nickname and gender, changed back when the request fails.
     */
    private User user;
    private UserApi userApi;
    /**
     * Each dialog is created on first tap and reused, so its views keep their state between
     * openings; the nickname field and radio buttons are filled from user only when first built.
     */
    private AlertDialog genderDialog;
    private AlertDialog nickDialog;
    private AlertDialog logoutDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.act_personal_center;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        user = AppContext.getCurrentUser();
        // A user who is not logged in leaves every view with its layout defaults.
        if (!user.isLogin()) {
            return;
        }
        if (TextUtils.isEmpty(user.getAvatar())) {
            ivAvatar.setImageResource(R.mipmap.default_avatar);
        } else {
            // Tagged with this activity so onDestroy can cancel the load; the default avatar
            // covers both loading and failure.
            Picasso.with(this)
                    .load(user.getAvatar())
                    .placeholder(R.mipmap.default_avatar)
                    .error(R.mipmap.default_avatar)
                    .resizeDimen(R.dimen.mine_avatar_dimen, R.dimen.mine_avatar_dimen)
                    .centerCrop()
                    .tag(this)
                    .into(ivAvatar);
        }

        // Gender 0 shows the unset label, 1 the first label, and any other value the second.
        if (user.getGender() == 0) {
            tvGender.setText("未设置");
        } else {
            String genderStr = user.getGender() == 1 ? "男" : "女";
            tvGender.setText(genderStr);
        }

        if (TextUtils.isEmpty(user.getNickname())) {
            tvNick.setText("未设置");
        } else {
            tvNick.setText(user.getNickname());
        }

        if (user.isLogin()) {
            tvMobile.setText(FormatUtils.replaceRange(user.getPhone(), "****", 3, 7));
        }

    }

    @OnClick({R.id.rl_change_avatar,
            R.id.rl_change_nick, R.id.rl_bind_mobile,
            R.id.rl_user_gender, R.id.btn_logout
    })
    void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.rl_change_avatar://修改头像
                // Starts the photo pick from TakePhotoBaseActivity; the outcome arrives in
                // takeSuccess, takeFail or takeCancel.
                chooseAvatar(1);
                break;
            case R.id.rl_change_nick://修改昵称
                if (nickDialog == null) {
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_nick_name, null);
                    final MaterialEditText nickEditText = (MaterialEditText) view.findViewById(R.id.et_nick);
                    if (TextUtils.isEmpty(user.getNickname())) {
                        nickEditText.setHint("未设置");
                    } else {
                        nickEditText.setText(user.getNickname());
                        nickEditText.setSelection(nickEditText.length());
                    }
                    nickDialog = new AlertDialog.Builder(this).setTitle("修改昵称").setView(view)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The check compares against the nickname on screen, not the
                                    // stored one; when it fails nothing is sent and the dialog
                                    // still closes, as AlertDialog buttons dismiss by default.
                                    if (validateNickname(tvNick.getText().toString(), nickEditText)) {
                                        // The loading indicator is shown first, and the old
                                        // nickname is kept for rollback before user is edited.
                                        showLoading();
                                        final String newNick = nickEditText.getText().toString();
                                        // user is changed before the request is sent; a failed
                                        // or rejected update restores the previous nickname.
                                        final String oldNick = user.getNickname();
                                        user.setNickname(newNick);
                                        // doOnNext runs before observeOn, so User.saveUser runs on
                                        // the thread the API emits on rather than the main thread,
                                        // and only for result code 0.
                                        addSubscription(getUserApi().updateUserCenter(user).doOnNext(new rx.functions.Action1<Result>() {
                                            @Override
                                            public void call(Result result) {
                                                if (result.code == 0) {
                                                    User.saveUser(AppContext.getContext(), user);
                                                }
                                            }
                                        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
                                            @Override
                                            public void onNext(Result result) {
                                                // Code 0 is success: the screen shows the new
                                                // nickname and change_nick is posted; any other code
                                                // puts the old nickname back and shows the server
                                                // message.
                                                if (result.code == 0) {
                                                    UiHelper.showToast("修改成功~");
                                                    tvNick.setText(newNick);
                                                    EventBus.getDefault().post("change_nick");
                                                } else {
                                                    user.setNickname(oldNick);
                                                    UiHelper.showToast(result.message);
                                                }
                                            }

                                            // onCompleted follows a delivered result and onError
                                            // replaces it, so the loading indicator is hidden on
                                            // either path.
                                            @Override
                                            public void onCompleted() {
                                                hideLoading();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                hideLoading();
                                                user.setNickname(oldNick);
                                                UiHelper.showToast("修改失败~");
                                                ErrorLogger.log(e, e.getMessage());
                                            }
                                        }));
                                    }
                                }
                            }).create();
                }

                nickDialog.show();
                break;
            case R.id.rl_bind_mobile://绑定手机号
                // The number cannot be changed here; the row only shows a toast.
                UiHelper.showToast("已绑定~");
                break;
            case R.id.rl_user_gender://修改性别
                if (genderDialog == null) {
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_user_gender, null);
                    final AppCompatRadioButton gentlemanRadio = (AppCompatRadioButton) view.findViewById(R.id.radio_gentleman);
                    final AppCompatRadioButton ladyRadio = (AppCompatRadioButton) view.findViewById(R.id.radio_lady);
                    // A gender of 0 leaves both radio buttons unchecked.
                    if (user.getGender() == 1) {
                        gentlemanRadio.setChecked(true);
                    } else if (user.getGender() == 2) {
                        ladyRadio.setChecked(true);
                    }
                    genderDialog = new AlertDialog.Builder(this)
                            .setTitle("确认性别")
                            .setView(view)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The loading indicator is shown before any change, and the
                                    // old gender is kept for rollback before user is edited.
                                    showLoading();
                                    final int oldGender = user.getGender();
                                    // Any state other than the first button checked is saved as 2,
                                    // including neither being checked: with gender 0 and no choice
                                    // made, confirming sends 2.
                                    user.setGender(gentlemanRadio.isChecked() ? 1 : 2);
                                    addSubscription(getUserApi().updateUserCenter(user).doOnNext(new rx.functions.Action1<Result>() {
                                        @Override
                                        public void call(Result result) {
                                            if (result.code == 0) {
                                                User.saveUser(AppContext.getContext(), user);
                                            }
                                        }
                                    }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
                                        @Override
                                        public void onNext(Result result) {
                                            if (result.code == 0) {
                                                UiHelper.showToast("修改成功");
                                                // The label is rebuilt from user, which already
                                                // holds the value just sent.
                                                tvGender.setText(user.getGender() == 1 ? "男" : "女");
                                            } else {
                                                user.setGender(oldGender);
                                                UiHelper.showToast(result.message);
                                            }
                                        }

                                        @Override
                                        public void onCompleted() {
                                            hideLoading();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            hideLoading();
                                            user.setGender(oldGender);
                                            UiHelper.showToast("保存失败");
                                            ErrorLogger.log(e, e.getMessage());
                                        }
                                    }));
                                }
                            }).create();
                }
                genderDialog.show();
                break;
            case R.id.btn_logout://退出登录
                if (logoutDialog == null) {
                    logoutDialog = new AlertDialog.Builder(this)
                            .setMessage("确定要退出当前账户吗？")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the saved user and installs a blank User as current,
                                    // then deletes all local orders and messages. It signs off the
                                    // analytics profile, resets the push alias and posts
                                    // user_logout before closing the screen.
                                    User.logout(getApplicationContext());
                                    AppContext.setCurrentUser(new User());
                                    AppContext.getDaoSession().getBlmOrderDao().deleteAll();
                                    AppContext.getDaoSession().getMessageDao().deleteAll();
                                    DeviceIdStore.exit();
                                    com.umeng.analytics.MobclickAgent.onProfileSignOff();
                                    JPushInterface.setAlias(getApplicationContext(), "", null);
                                    EventBus.getDefault().post("user_logout");
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
                }
                logoutDialog.show();
                break;
        }
    }

    /**
     * Returns true only when the text passes Validator.isChineseOrLetters, differs from
     * oldNickname and has at most 8 characters. For example, with oldNickname "abc", input "abc"
     * returns false with no error set, and a 9-letter name sets the too-long error; a bad format
     * is reported before length is checked.
     */
    private boolean validateNickname(String oldNickname, MaterialEditText edText) {
        String nickname = edText.getText().toString();
        if (!Validator.isChineseOrLetters(nickname)) {
            edText.setError("昵称格式不正确~");
            return false;
        }
        if (!oldNickname.equals(nickname)) {
            if (nickname.length() > 8) {
                edText.setError("昵称太长,不能超过8位~");
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Created on first use and kept for the activity's lifetime.
     */
    private UserApi getUserApi() {
        if (userApi == null) {
            userApi = ApiClient.of().createService(UserApi.class);
        }
        return userApi;
    }

    @Override
    protected void onDestroy() {
        // Cancels loads tagged in initView so none completes into a destroyed view.
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void takeSuccess(final TResult tResult) {
        showLoading();
        // The picked file is uploaded first; the returned URL, if not empty, is put on user and
        // the profile update follows. An empty URL becomes a null result, which onNext treats as
        // failure.
        addSubscription(ImageUploader.uploadImage(tResult.tImage.compressPath).flatMap(new Func1<String, rx.Observable<Result>>() {
            @Override
            public rx.Observable<Result> call(String s) {
                rx.Observable<Result> observable = null;
                if (!TextUtils.isEmpty(s)) {
                    // Set on user before the update request is sent.
                    user.setAvatar(s);
                    observable = getUserApi().updateUserCenter(user);
                } else {
                    observable = rx.Observable.just(null);
                }
                return observable;
            }
        }).doOnNext(new rx.functions.Action1<Result>() {
            @Override
            public void call(Result result) {
                // The null check covers the empty-URL branch above; saving runs before observeOn,
                // on the thread that emits the result.
                if (result != null && result.code == 0) {
                    User.saveUser(AppContext.getContext(), user);
                }
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<Result>() {
            @Override
            public void onNext(Result result) {
                if (result != null && result.code == 0) {
                    // Shows the local compressed file rather than downloading the uploaded URL,
                    // then posts change_avatar_success.
                    Picasso.with(PersonalCenterActivity.this).load("file://" + tResult.tImage.compressPath)
                            .resizeDimen(R.dimen.mine_avatar_dimen, R.dimen.mine_avatar_dimen)
                            .centerCrop()
                            .into(ivAvatar);
                    EventBus.getDefault().post("change_avatar_success");
                } else {
                    UiHelper.showToast("图片上传失败，请重试~");
                }
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                UiHelper.showToast("图片上传失败，请重试~");
                ErrorLogger.log(e, e.getMessage());
            }
        }));


    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failed take gets the same toast as a failed upload, and no request is made.
        UiHelper.showToast("图片上传失败，请重试~");
    }

    /**
     * Cancelling the pick needs no action.
     */
    @Override
    public void takeCancel() {

    }
}
