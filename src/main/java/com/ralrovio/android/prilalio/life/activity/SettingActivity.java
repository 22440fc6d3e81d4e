/*
 * Settings screen wired with AndroidAnnotations: it injects the views, and afterViews sets up the
 * toolbar, the push switch, the version line and the cache size. Update info is reused from
 * UpdateManager when it is already held; otherwise it is fetched in a background task and drawn by
 * a @UiThread method. Counting and clearing the cache also run in background tasks, and they post
 * results back through @UiThread methods. All these tasks share the id "setting_load_data", so
 * onDestroy can cancel them together. The push switch stores its state and subscribes to or
 * unsubscribes from three channels.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.model.UpdateInfo;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.presenter.UpdateManager;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.SysIntentUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.io.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.act_setting)
public class SettingActivity extends SwipeBackActivity implements CompoundButton.OnCheckedChangeListener {

    @ViewById
    Toolbar toolbar;
    @ViewById(R.id.tv_check_update_tips)
    TextView appVerson;
    /**
     * Made visible only when a newer version code is found; onCheckUpdateClick reads this
     * visibility to decide what to do.
     */
    @ViewById(R.id.iv_new_verson)
    ImageView newVerson;
    @ViewById(R.id.tv_cache_size)
    TextView tvCache;
    @ViewById(R.id.switch_receive_msg)
    SwitchCompat switchReceiveMsg;

    /**
     * Built on the first clear-cache click and reused after that.
     */
    private AlertDialog clearCacheDialog;
    private UpdateManager updateManager;

    @AfterViews
    void afterViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The stored value is set before the listener is attached, so restoring it does not fire
        // onCheckedChanged and subscribe again.
        switchReceiveMsg.setChecked(PreferenceUtil.getReceivePush());
        switchReceiveMsg.setOnCheckedChangeListener(this);

        updateManager = UpdateManager.getInstance();
        // Reuses info already held by UpdateManager instead of running another check.
        if (updateManager.getUpdateInfo() == null) {
            checkUpdate();
        } else
            doUpdateInfo(updateManager.getUpdateInfo());

        countCacheSize();
    }

    /**
     * Runs off the main thread. The shared id lets onDestroy cancel it together with the cache
     * tasks.
     */
    @Background(id = "setting_load_data")
    void checkUpdate() {
        // A null result is handled by doUpdateInfo, which then shows the installed version.
        UpdateInfo updateInfo = updateManager.checkUpdate();
        doUpdateInfo(updateInfo);
    }

    /**
     * Posted to the main thread, so the background tasks can call this and it can still touch the
     * views.
     */
    @UiThread
    void doUpdateInfo(UpdateInfo updateInfo) {
        PackageInfo info = AndroidUtils.getPackageInfo(this);

        if (updateInfo == null)
            appVerson.setText("当前版本：V " + info.versionName);
        else {
            // Compares integer version codes, not names. Example: a remote code of 12 against an
            // installed 11 shows the badge and "发现新版本"; a remote code of 11 or lower shows the
            // installed version name.
            if (updateInfo.getVerCode() > info.versionCode) {
                newVerson.setVisibility(View.VISIBLE);
                appVerson.setText("发现新版本：V " + updateInfo.getVerName());
            } else
                appVerson.setText("当前版本：V " + info.versionName);
        }
    }

    @UiThread
    void setCacheSize(CharSequence cacheSize) {
        tvCache.setText(cacheSize);
    }

    @Background(id = "setting_load_data")
    void countCacheSize() {
        // Sums three directories: the cache directory from AndroidUtils, the internal files
        // directory and the external cache directory. clearCache deletes the same three.
        long fileSize = 0;
        fileSize += FileUtils.sizeOf(AndroidUtils.getCacheDirectory(this));
        File pagerFile = getFilesDir();
        fileSize += FileUtils.sizeOf(pagerFile);
        File externalCacheDir = getExternalCacheDir();
        fileSize += FileUtils.sizeOf(externalCacheDir);

        // The size is formatted here in the background, and only setting the text is handed to the
        // UI thread.
        String cacheSize = FileUtils.formatFileSize(fileSize);
        setCacheSize(cacheSize);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the push switch is handled; the stored preference follows the switch either way.
        if (buttonView.getId() == R.id.switch_receive_msg) {
            PreferenceUtil.setReceivePush(isChecked);

            if (isChecked) {
                // 点击推送通知时启动 SplashActivity
                PushService.setDefaultPushCallback(this, SplashActivity.class);
                PushService.subscribe(this, "public", SplashActivity.class);
                PushService.subscribe(this, "private", SplashActivity.class);
                PushService.subscribe(this, "protected", SplashActivity.class);
                // The installation is saved so the subscriptions take effect. On success, a
                // logged-in user gets the installation id stored and a toast is shown. On an
                // error, or with no user, nothing is shown.
                AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            User user = AVUser.getCurrentUser(User.class);
                            if (user != null) {
                                user.setInstallationId(AVInstallation.getCurrentInstallation().
                                        getInstallationId());
                                user.saveInBackground();
                                UIHelper.showToast(getString(R.string.receive_message));
                            }
                        }
                    }
                });
            } else {
                // Unsubscribes the same three channels and saves the installation. The default
                // push callback is left as it was.
                PushService.unsubscribe(this, "public");
                PushService.unsubscribe(this, "private");
                PushService.unsubscribe(this, "protected");
                AVInstallation.getCurrentInstallation().saveInBackground();
            }
        }
    }

    @UiThread
    void clearSuccess() {
        // Shows "0 KB" directly instead of measuring the directories again.
        tvCache.setText("0 KB");
        UIHelper.showToast(getString(R.string.clear_success));
    }

    /**
     * Clears the image loader disk cache, the webview databases and the three measured
     * directories, then reports success. No deletion result is checked before the success message.
     */
    @Background(id = "setting_load_data")
    void clearCache() {
        ImageLoader.getInstance().clearDiskCache();
        // Each webview database is removed together with its -shm and -wal companion files.
        deleteDatabase("webview.db");
        deleteDatabase("webview.db-shm");
        deleteDatabase("webview.db-wal");
        deleteDatabase("webviewCache.db");
        deleteDatabase("webviewCache.db-shm");
        deleteDatabase("webviewCache.db-wal");
        FileUtils.delete(getFilesDir());
        FileUtils.delete(getExternalCacheDir());
        FileUtils.delete(AndroidUtils.getCacheDirectory(this));

        clearSuccess();
    }

    @Click(R.id.rl_clear_cache)
    void onClearCache() {
        if (clearCacheDialog == null) {
            clearCacheDialog = new AlertDialog.Builder(this)
                    .setMessage("确定清除缓存?")
                    .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            clearCache();
                        }
                    })
                    .setNegativeButton("取消", null).create();
        }

        clearCacheDialog.show();
    }

    @Click(R.id.rl_check_update)
    void onCheckUpdateClick() {
        // Depends on doUpdateInfo having shown the badge. Until a newer version is found, the
        // click only shows a toast.
        if (newVerson.getVisibility() == View.VISIBLE)
            updateManager.showUpdateDialog(this);
        else
            UIHelper.showToast(getString(R.string.update_warn));
    }

    @Click(R.id.rl_normal_problem)
    void onNormalProblemClick() {
        startActivity(new Intent(this, ProblemActivity.class));
    }

    @Click(R.id.rl_update_log)
    void onNewInfoClick() {
        startActivity(new Intent(this, WhatNewActivity.class));
    }

    @Click(R.id.ll_feedback)
    void onFeedback() {
        FeedbackActivity_.intent(this).start();
    }

    @Click(R.id.rl_support_us)
    void onSupportUsClick() {
        // Opens the market listing for this app's own package.
        SysIntentUtil.goMarket(this, getPackageName());
    }

    @Click(R.id.rl_about_us)
    void onAboutUsClick() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels queued tasks with the shared id and interrupts running ones (the true argument),
        // so no update check, cache count or clear keeps working after the screen is destroyed.
        BackgroundExecutor.cancelAll("setting_load_data", true);
    }
}
