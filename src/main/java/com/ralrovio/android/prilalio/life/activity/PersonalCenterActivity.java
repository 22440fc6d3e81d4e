/*
 * Shows the signed-in user's avatar, nickname and masked mobile number, and lets the user change
 * the avatar, edit the nickname or log out. Avatar changes use a UserFaceService. It picks an
 * image or takes a photo, then crops it, and onActivityResult routes each result by request code.
 * The cropped file is uploaded as an AVFile, and its URL is then saved on the user. Nickname and
 * avatar saves go to the shared User from AppContext_. On success they call setUser() and post an
 * EventBus string, so other subscribers can react.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.ralrovio.android.prilalio.life.AppContext_;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.presenter.UserFaceService;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.image.BitmapUtils;
import com.ralrovio.android.prilalio.life.util.io.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rengwuxian.materialedittext.MaterialEditText;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 登录用户的个人中心
 */
@EActivity(R.layout.act_personal_center)
public class PersonalCenterActivity extends SwipeBackActivity {

    @ViewById
    Toolbar toolbar;
    @ViewById(R.id.iv_avatar)
    CircleImageView ivAvatar;
    @ViewById(R.id.tv_nick)
    TextView tvNick;
    @ViewById(R.id.tv_bind_mobile)
    TextView tvMobile;

    /**
     * Created lazily on the first avatar choice, or in onCreate when a saved camera URI is
     * restored. It must exist before result codes 0, 1 or 2 arrive.
     */
    private UserFaceService faceService;
    private User user;
    /**
     * The three dialogs are built on first click and reused afterwards, so their captured values
     * stay fixed for the activity's lifetime.
     */
    private AlertDialog mChangeAvatarDialog;
    private AlertDialog nameDialog;
    private AlertDialog exitDialog;
    /**
     * Thumbnail of the uploaded avatar. It is kept until saveFaceUrl succeeds so it can be shown
     * without reloading, and it is recycled in onDestroy.
     */
    private Bitmap protraitBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera output URI must survive the activity being recreated while the camera app is
        // open; otherwise request code 1 would have nothing to crop.
        if (savedInstanceState != null && savedInstanceState.getParcelable("origUri") != null) {
            faceService = new UserFaceService(this);
            faceService.origUri = savedInstanceState.getParcelable("origUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (faceService != null && faceService.origUri != null) {
            outState.putParcelable("origUri", faceService.origUri);
        }
    }

    @AfterViews
    void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        user = AppContext_.getInstance().getUser();
        if (user.isLogin()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_avatar)
                    .showImageOnLoading(R.drawable.default_avatar)
                    .showImageOnFail(R.drawable.default_avatar)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
            ImageLoader.getInstance().displayImage(user.getAvatar(),
                    ivAvatar, options);

            if (StringUtils.isEmpty(user.getNickname()))
                tvNick.setText("未设置");
            else
                tvNick.setText(user.getNickname());

            // Always true here, since it repeats the enclosing check.
            if (user.isLogin()) {
                // Passes 3 and 7 to overlay "****" onto the middle of the phone number before
                // showing it.
                String mobile = StringUtils.overlay(user.getMobilePhoneNumber(), "****", 3, 7);
                tvMobile.setText(mobile);
            }
        }
    }

    @Click(R.id.ll_change_avatar)
    void changeAvatarClick() {
        if (mChangeAvatarDialog == null) {
            mChangeAvatarDialog = new AlertDialog.Builder(this)
                    .setTitle("设置头像")
                    .setItems(R.array.select_photo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (faceService == null) {
                                faceService = new UserFaceService(PersonalCenterActivity.this);
                            }

                            // Item 0 of R.array.select_photo opens the gallery and any other item
                            // opens the camera; their results come back as request codes 2 and 1.
                            if (which == 0) {
                                faceService.startImagePick();
                            } else {
                                faceService.startActionCamera();
                            }
                        }
                    }).create();
        }

        mChangeAvatarDialog.show();
    }

    @Click(R.id.ll_change_nick_name)
    void changeNickNameClick() {
        if (nameDialog == null) {
            // Captured once when the dialog is first built. Later edits compare against this
            // value, and it is "未设置" when no nickname was set.
            final String nick = tvNick.getText().toString();
            View nickView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_nick_name, null);
            final MaterialEditText nickEditText = (MaterialEditText) nickView.findViewById(R.id.et_nick);
            nickEditText.setText(nick);
            nickEditText.setSelection(nick.length());

            nameDialog = new AlertDialog.Builder(this).setTitle("修改昵称")
                    .setView(nickView)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The dialog still closes on an invalid entry; the error is only set
                            // on the field.
                            if (validateNick(nick, nickEditText)) {
                                final String newNick = nickEditText.getText().toString();
                                // The old value is kept so the local user can be rolled back if
                                // the server save fails.
                                final String oldNick = user.getNickname();
                                user.setNickname(newNick);
                                user.setFetchWhenSave(true);

                                user.saveInBackground(new SaveCallback() {

                                    @Override
                                    protected boolean mustRunOnUIThread() {
                                        // The progress dialog is shown from this hook and
                                        // dismissed at the end of done(), whatever the result.
                                        showProgressDialog();
                                        return super.mustRunOnUIThread();
                                    }

                                    @Override
                                    public void done(AVException e) {
                                        if (e == null) {
                                            UIHelper.showToast("修改成功~");
                                            tvNick.setText(newNick);
                                            AppContext_.getInstance().setUser();
                                            EventBus.getDefault().post("change_nick");
                                        } else {
                                            // Rolls back the local change so the in-memory user
                                            // matches what the server still holds.
                                            user.setNickname(oldNick);
                                            UIHelper.showToast("修改失败~");
                                            LogUtils.e("修改失败: code=" + e.getCode() + "---msg=" + e.getMessage());
                                        }
                                        dismissProgressDialog();
                                    }
                                });
                            }
                        }
                    }).create();
        }

        nameDialog.show();
    }

    @Click(R.id.ll_mobile_bind)
    void bindMobileClick() {
        UIHelper.showToast("已绑定~");
    }

    @Click(R.id.tv_log_off)
    void exitLoginClick() {
        if (exitDialog == null) {
            exitDialog = new AlertDialog.Builder(this)
                    .setMessage("确定要退出当前账户吗？")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The username is written after exit(), so it is the last preference
                            // write, whatever exit() resets.
                            PreferenceUtil.exit();
                            PreferenceUtil.setUsername(user.getUsername());
                            AVUser.logOut();
                            AppContext_.getInstance().setUser();
                            EventBus.getDefault().post("user_logout");
                            // Logout state is published before the screen closes, so subscribers
                            // see it even as this activity finishes.
                            scrollToFinishActivity();
                        }
                    })
                    .setNegativeButton("不退出", null).create();
        }

        exitDialog.show();
    }

    /**
     * Returns true only when the text passes isNick, differs from the original nick and is at most
     * 8 characters. For example, a valid 9-character name sets "昵称太长" and returns false, and
     * unchanged text returns false with no error.
     */
    private boolean validateNick(String nick, MaterialEditText editText) {
        boolean isChange = false;
        String newNick = editText.getText().toString();
        if (!StringUtils.isNick(newNick)) {
            editText.setError("昵称格式不正确~");
        } else if (!nick.equals(newNick)) {
            if (newNick.length() > 8) {
                editText.setError("昵称太长,不能超过8位~");
            } else
                isChange = true;
        }

        return isChange;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, is ignored.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0: // 裁剪完成
                    uploadFace();
                    break;
                case 1: // 拍照
                    // The camera result uses the stored origUri rather than the returned intent,
                    // because the photo was written to that URI.
                    faceService.startActionCrop(faceService.origUri);
                    break;
                case 2: // 从相册选取
                    faceService.startActionCrop(data.getData());
                    break;
                case 5: // 绑定手机成功返回
                    // The user is re-fetched so that the newly bound mobile number is read from
                    // the server before it is masked and shown.
                    user.fetchInBackground(new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            UIHelper.showToast("绑定成功~");
                            String mobile = StringUtils.overlay(user.getMobilePhoneNumber(), "****", 3, 7);
                            tvMobile.setText(mobile);
                        }
                    });
                    break;
            }
        }
    }

    private void uploadFace() {
        // Requires both a non-empty path and an existing file from the crop step; otherwise
        // "图像不存在" is shown.
        if (StringUtils.isNotEmpty(faceService.protraitPath)
                && faceService.protraitFile.exists()) {
            // Loads a 160x160 thumbnail for display; the full cropped file is what gets uploaded.
            protraitBitmap = BitmapUtils.loadImgThumbnail(
                    faceService.protraitPath,
                    160, // 限制图像大小
                    160);
            try {
                showProgressDialog();
                // withFile can throw IOException, which is only printed. In that case the progress
                // dialog shown above stays open.
                final AVFile avFile = AVFile.withFile(faceService.protraitFile.getName(),
                        faceService.protraitFile);
                avFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // The avatar URL is saved on the user only after the file upload
                            // succeeds, so a failed upload leaves the old avatar in place.
                            saveFaceUrl(avFile.getUrl());
                        } else {
                            UIHelper.showToast("图像上传失败,请重试~");
                        }
                        dismissProgressDialog();
                    }
                }, new ProgressCallback() {
                    @Override
                    public void done(Integer percentDone) {
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            UIHelper.showToast("图像不存在");
        }
    }

    private void saveFaceUrl(String url) {
        // The avatar field is set locally before saving and is not rolled back if the save fails.
        user.setAvatar(url);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AppContext_.getInstance().setUser();
                    UIHelper.showToast("上传成功~");
                    // Shows the local thumbnail instead of reloading the new URL through
                    // ImageLoader.
                    ivAvatar.setImageBitmap(protraitBitmap);
                    EventBus.getDefault().post("change_avatar_success");// 发送广播
                } else
                    UIHelper.showToast("图像上传失败,请重试~");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapUtils.bitMapRecycle(protraitBitmap);
    }
}
