/*
 * Checks a remote record for a newer release, offers it to the user, downloads the APK to external
 * storage and hands the file to the installer. checkUpdate(Context) fetches the record with the
 * highest ver_code in the background and caches it in mUpdateInfo. showUpdateDialog and
 * updateDownload read that cached record. The same check also syncs the welcome image and uploads
 * device details for a logged-in user. The download task reports progress through view fields that
 * updateDownload binds. It clears the task and dialog fields when it finishes, so one singleton
 * instance holds all state between calls.
 */
package com.ralrovio.android.prilalio.life.presenter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.ralrovio.android.prilalio.life.AppContext_;
import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.http.AppClient;
import com.ralrovio.android.prilalio.life.model.UpdateInfo;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.service.WelcomeDownService;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.SysIntentUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

import org.calbenor.task.KJAsyncTask;

/**
 * Because a single lazily created instance keeps every field, the cached record, bound views and
 * running task persist between calls from different screens.
 */
public class UpdateManager {
    private static UpdateManager instance;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
    }

    /**
     * Returns at once when PreferenceUtil.dontNeed() is true; setCheckTime is only called after a
     * record has actually been fetched.
     */
    public void checkUpdate(final Context context) {
        if (PreferenceUtil.dontNeed()) {
            return;
        }
        // Must run before verName is read below, because getVersionCode fills verName as a side
        // effect.
        final int localVerCode = getVersionCode(context);
        AVQuery<UpdateInfo> query = AVObject.getQuery(UpdateInfo.class);
        // Sorting by ver_code descending and taking the first result yields the record with the
        // highest version code.
        query.orderByDescending("ver_code");
        query.getFirstInBackground(new GetCallback<UpdateInfo>() {
            @Override
            public void done(UpdateInfo updateInfo, AVException e) {
                // A failed or empty query leaves mUpdateInfo untouched, shows nothing and records
                // no check time.
                if (updateInfo != null) {
                    mUpdateInfo = updateInfo;
                    // For example, remote 12 and local 11 shows the dialog, while equal codes skip
                    // it; the welcome image is still processed either way.
                    if (updateInfo.getVerCode() > localVerCode) {
                        showUpdateDialog(context);
                    }
                    doWelcome(context, updateInfo.getWelUrl());
                    PreferenceUtil.setCheckTime();
                }
            }
        });
        // Runs immediately without waiting for the query, and only when the current user has a
        // non-empty username.
        User user = AppContext_.getInstance().getUser();
        if (StringUtils.isNotEmpty(user.getUsername())) {
            user.setMarket(AndroidUtils.getMetaValue(context, "leancloud"));
            user.setAppVersion(verName);
            user.setSysVersion(Build.VERSION.RELEASE);
            String deviceInfo = "Vendor:" + Build.MANUFACTURER + " -- Device:" + Build.DEVICE;
            user.setDeviceInfo(deviceInfo);
            user.saveInBackground();
        }
    }

    /**
     * Blocking variant of the query that runs on the calling thread; on failure it returns
     * whatever record was cached before, possibly null.
     */
    public UpdateInfo checkUpdate() {
        AVQuery<UpdateInfo> query = AVObject.getQuery(UpdateInfo.class);
        query.orderByDescending("ver_code");
        try {
            mUpdateInfo = query.getFirst();
        } catch (AVException e) {
            e.printStackTrace();
        }
        return mUpdateInfo;
    }

    private UpdateInfo mUpdateInfo;

    public UpdateInfo getUpdateInfo() {
        return mUpdateInfo;
    }

    /**
     * A null URL is ignored, and a URL equal to the stored one needs no work. A new non-empty URL
     * starts the download service. An empty one deletes the previously saved image file and clears
     * both preference keys.
     */
    private void doWelcome(Context context, String welUrl) {
        if (welUrl == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!welUrl.equals(sp.getString("app_welcome_img_url", ""))) {
            if (StringUtils.isNotEmpty(welUrl)) {
                Intent intent = new Intent(context, WelcomeDownService.class);
                intent.putExtra("wel_download_url", welUrl);
                context.startService(intent);
            } else {
                String old = sp.getString("app_welcome_img_path", null);
                if (StringUtils.isNotEmpty(old)) {
                    File file = new File(old);
                    if (file.exists()) {
                        file.delete();
                    }
                    sp.edit().remove("app_welcome_img_path").apply();
                }
                sp.edit().remove("app_welcome_img_url").apply();
            }
        }
    }

    private String verName;

    /**
     * Falls back to 2 when package info cannot be read, and in that case verName keeps its
     * previous value.
     */
    public int getVersionCode(Context context) {
        int versionCode = 2;
        try {
            PackageInfo packageInfo = AndroidUtils.getPackageInfo(context);
            versionCode = packageInfo.versionCode;
            verName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 提示软件更新
     */
    public void showUpdateDialog(final Context context) {
        // Dereferences mUpdateInfo, so this must only be called once a record has been cached; the
        // dialog cannot be dismissed by tapping outside it, and the negative button simply closes
        // it.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.found_new) + mUpdateInfo.getVerName())
                .setMessage(mUpdateInfo.getContent())
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        updateDownload(context);
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }

    private void updateDownload(final Context context) {
        // Without external storage only a toast is shown and no task starts.
        if (!AndroidUtils.hasSDCard()) {
            UIHelper.showToast(context.getString(R.string.sdcard_error));
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_download, null);
            downloadDialog = new AlertDialog.Builder(context).setTitle("正在下载...").setView(view)
                    .setCancelable(false)
                    .setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Switches the running task to notification mode; the dialog closes on
                            // the click, and later progress updates stop touching its views.
                            if (downloadTask != null) {
                                downloadTask.updateInBackground();
                            }
                        }
                    })
                    .setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling interrupts the background thread; clearing the field lets
                            // a later download start a fresh task.
                            if (downloadTask != null && !downloadTask.isCancelled()) {
                                downloadTask.cancel(true);
                            }
                            downloadTask = null;
                        }
                    })
                    .create();
            tv_download_ing = (TextView) view.findViewById(R.id.tv_download_ing);
            // For example, a version name of 1.2.0 gives prilalio_life_1.2.0.apk, which is both
            // the displayed label and the file name saved under the storage root.
            String apkFileName = "prilalio_life_" + mUpdateInfo.getVerName() + ".apk";
            tv_download_ing.setText(apkFileName);
            update_progress = (ProgressBar) view
                    .findViewById(R.id.update_progress_bar);
            tv_percent = (TextView) view.findViewById(R.id.tv_percent);
            tv_total_size = (TextView) view.findViewById(R.id.tv_total_size);
            downloadDialog.show();
            // The application context is used so the notification service and builder do not hold
            // on to the dialog's context.
            downloadTask = new DownloadUpdateFilesTask(context.getApplicationContext());
            // params[0] is the download URL and params[1] the target file name, matching
            // doInBackground.
            downloadTask.execute(mUpdateInfo.getDownUrl(), apkFileName);
        }
    }

    private void dismissDialog() {
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            downloadDialog = null;
        }
    }

    private final class DownloadUpdateFilesTask extends KJAsyncTask<String, Integer, File> {

        private NotificationManager nm;
        private NotificationCompat.Builder notificationBulider;
        /**
         * Set by updateInBackground; once true, onProgressUpdate stops writing to the dialog
         * views.
         */
        private boolean isBackground = false;

        public DownloadUpdateFilesTask(Context context) {
            this.nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            this.notificationBulider = new NotificationCompat.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("正在下载").setContentText(context.getString(R.string.app_name));
        }

        @Override
        protected File doInBackground(String... params) {
            ResponseBody body = null;
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {

                // 网络请求准备工作
                body = AppClient.downLoadFile(params[0]);
                // OkHttp reports -1 when the length is unknown; the task then returns null, and
                // that ends in the failure toast.
                final long fileSize = body.contentLength();
                bis = new BufferedInputStream(body.byteStream());
                DecimalFormat df = new DecimalFormat("0.00");
                // Example: 5242880 bytes formats as 5.00MB.
                apkFileSize = df.format((float) fileSize / 1024 / 1024) + "MB";
                if (fileSize == -1) {
                    return null;
                }
                String path = AndroidUtils.getSDRoot() + File.separator + params[1];
                bos = new BufferedOutputStream(new FileOutputStream(path));
                byte[] buffer = new byte[1024 * 4];
                long downloadSize = 0;
                int len = 0;
                while ((len = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                    downloadSize += len;
                    tmpFileSize = df.format((float) downloadSize / 1024 / 1024) + "MB";
                    // Example: 2097152 of 4194304 bytes publishes 50; tmpFileSize is written here
                    // on the worker thread and read in onProgressUpdate.
                    publishProgress((int) (((float) downloadSize / fileSize) * 100));
                }
                // Flushes the buffered output so the file on disk is complete before it is
                // returned for installation.
                bos.flush();
                return new File(path);
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, failure and early return alike, closing the body and both
                // streams.
                IOUtils.closeQuietly(body);
                IOUtils.closeQuietly(bos);
                IOUtils.closeQuietly(bis);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            // Clears the task before dismissing, so the dialog buttons find no task left to act
            // on.
            downloadTask = null;
            dismissDialog();

            // A null result comes from an unknown length or any exception, and a missing file gets
            // the same message.
            if (result == null) {
                UIHelper.showToast("抱歉,内存卡容量不足,更新失败~");
            } else if (!result.exists()) {
                UIHelper.showToast("抱歉,内存卡容量不足,更新失败~");
            } else {
                // Removes the notification that updateInBackground posted under the same id, then
                // opens the installer through the application instance.
                nm.cancel(10010);
                SysIntentUtil.install(AppContext_.getInstance(), result);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (!isBackground) {
                update_progress.setProgress(progress[0]);
                tv_percent.setText(progress[0] + "%");
                tv_total_size.setText(tmpFileSize + "/" + apkFileSize);
            }
        }

        public void updateInBackground() {
            isBackground = true;
            // Posts the notification once under the id that onPostExecute cancels; it is not
            // updated with progress afterwards.
            nm.notify(10010, notificationBulider.build());
        }
    }

    /**
     * Set by updateDownload and read by the task's callbacks; the view fields are only valid while
     * the current download dialog exists.
     */
    private DownloadUpdateFilesTask downloadTask;
    private AlertDialog downloadDialog;
    private ProgressBar update_progress;
    private TextView tv_percent;
    private TextView tv_total_size;
    private String apkFileSize;
    private String tmpFileSize;
    private TextView tv_download_ing;

}
