/*
 * Checks the server for a newer app build, prompts the user, and downloads and installs the APK.
 * It also refreshes the push alias and the cached splash-ad data. checkUpdate stores the server's
 * version info in mUpdateInfo and may open showUpdateDialog; accepting leads to updateDownload,
 * which builds a progress dialog, keeps its views in fields and starts DownloadUpdateFilesTask.
 * The task saves the body under the SD root and reports percent to the dialog views or to a
 * notification, depending on updateInBackground. When it finishes it clears downloadTask,
 * dismisses the dialog and either starts the install or shows a toast, and the enforce flag
 * decides whether declining or failing exits the app.
 */
package com.ralrovio.android.prilalio.life.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.AppManager;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.UpdateInfo;
import com.ralrovio.android.prilalio.life.model.User;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.util.SysIntentUtil;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.calbenor.task.KJAsyncTask;
import org.calbenor.utils.logger.L;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 版本升级更新管理类
 */
public class UpdateManager {

    /**
     * Created on the first getInstance call; mUpdateInfo, the dialog views and downloadTask all
     * live on this one shared instance.
     */
    private static UpdateManager instance;
    /**
     * Set by checkUpdate or setUpdateInfo; showUpdateDialog and updateDownload read ver, content,
     * url and enforce from it directly, so it must be set before either runs.
     */
    private UpdateInfo mUpdateInfo;
    private AlertDialog downloadDialog;
    // 下载对话框的进度条
    private ProgressBar update_progress;
    /**
     * Percent label and downloaded/total label, written by onProgressUpdate; they belong to the
     * dialog most recently built by updateDownload.
     */
    private TextView tv_percent;
    private TextView tv_total_size;
    /**
     * Total size in MB with two decimals, e.g. 5242880 bytes gives "5.00MB"; set once per download
     * in doInBackground.
     */
    private String apkFileSize;
    /**
     * Running downloaded size in the same format, updated after every chunk and shown next to
     * apkFileSize.
     */
    private String tmpFileSize;
    /**
     * Non-null only while a download is running; the cancel button and onPostExecute reset it to
     * null.
     */
    private DownloadUpdateFilesTask downloadTask;

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
    }

    /**
     * 请求更新
     */
    public void checkUpdate(final Activity activity) {
        // Only code 0 with non-null data yields an UpdateInfo, parsed from the "android" member;
        // any other response maps to null and is ignored by the subscriber.
        BlmRetrofit.get().getMainApi().queryAppVersion().map(new Func1<Result<JsonObject>, UpdateInfo>() {
            @Override
            public UpdateInfo call(Result<JsonObject> result) {
                return result.code == 0 && result.data != null ? GsonUtils.fromJson(result.data.get("android"), UpdateInfo.class) : null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UpdateInfo>() {
            @Override
            public void call(UpdateInfo updateInfo) {
                if (updateInfo != null) {
                    mUpdateInfo = updateInfo;
                    // The info is stored even when the activity is closing, so only the dialog is
                    // skipped.
                    if (activity.isFinishing()) {
                        return;
                    }
                    // The dialog appears only when the server's code is above 21, e.g. 22 shows it
                    // and 21 does not.
                    if (mUpdateInfo.code > 21) {
                        showUpdateDialog(activity);
                    }
                    // Runs whatever the code value is; the check time is recorded only for
                    // optional updates, so an enforced update leaves it unchanged.
                    if (!mUpdateInfo.enforce) {
                        PreferenceUtil.setCheckTime();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Request or parse failures are only logged; the user sees nothing.
                L.e(throwable, throwable.getMessage());
            }
        });
        // Alias registration runs independently of the version request, gated by doReceive and a
        // logged-in user; the receive time is stored only when the callback reports 0.
        if (PreferenceUtil.doReceive()) {
            User user = AppContext.getCurrentUser();
            if (user.isLogin()) {
                JPushInterface.setAlias(activity.getApplicationContext(), user.getId(), new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {
                        if (i == 0) {
                            PreferenceUtil.setDoReceiveTime();
                        }
                    }
                });
            }
        }
        // Splash-ad data is cached only on code 0: a non-empty array is stored as its JSON text,
        // an empty or missing one clears the cache with null, and other codes leave it as it was.
        BlmRetrofit.get().getMainApi().querySplashAd("3.9.3", "Android")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> result) {
                        if (result.code == 0) {
                            if (result.data != null && result.data.size() > 0) {
                                PreferenceUtil.setSplashAd(result.data.toString());
                            } else {
                                PreferenceUtil.setSplashAd(null);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        L.e(throwable, throwable.getMessage());
                    }
                });
    }

    public UpdateInfo getUpdateInfo() {
        return mUpdateInfo;
    }

    /**
     * Lets a caller supply the info so showUpdateDialog can be used without checkUpdate.
     */
    public void setUpdateInfo(UpdateInfo mUpdateInfo) {
        this.mUpdateInfo = mUpdateInfo;
    }

    /**
     * 提醒用户升级对话框
     */
    public void showUpdateDialog(final Context context) {

        // Not cancelable, so the user must choose a button; the title appends ver to the found_new
        // string.
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.found_new) + mUpdateInfo.ver)
                .setMessage(mUpdateInfo.content)
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 下载更新APK
                        updateDownload(context);
                    }
                }).setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With enforce set, "later" exits the whole app through AppManager instead of just
                // closing the dialog.
                if (mUpdateInfo.enforce) {
                    AppManager.getInstance().AppExit();
                } else {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    /**
     * 下载APK安装包
     */
    private void updateDownload(Context context) {
        // The cast requires the Context given to showUpdateDialog to be an Activity, as
        // checkUpdate's argument is.
        if (((Activity) context).isFinishing())
            return;
        // Without an SD card only a toast is shown and no download starts.
        if (!AndroidUtils.hasSDCard()) {
            UIHelper.showToast(context.getString(R.string.sdcard_error));
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(R.layout.dialog_update_download, null);
            downloadDialog = new AlertDialog.Builder(context).setTitle("正在下载...")
                    .setView(root)
                    .setCancelable(false)
                    .setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Switches the running task to notification progress; the dialog
                            // itself closes on the button click.
                            if (downloadTask != null) {
                                downloadTask.updateInBackground();
                            }
                        }
                    })
                    .setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Requests cancel(true) when not already cancelled and drops the
                            // reference, so a later updateDownload creates a new task.
                            if (downloadTask != null && !downloadTask.isCancelled()) {
                                downloadTask.cancel(true);
                            }
                            downloadTask = null;
                        }
                    })
                    .create();
            TextView tv_download_ing = (TextView) root.findViewById(R.id.tv_download_ing);
            // The name comes from ver, e.g. ver "2.1" gives "prilalio_life_2.1.apk"; the same name
            // is shown and used for the saved file.
            String fileName = "prilalio_life_" + mUpdateInfo.ver + ".apk";
            tv_download_ing.setText(fileName);
            update_progress = (ProgressBar) root.findViewById(R.id.update_progress_bar);
            tv_percent = (TextView) root.findViewById(R.id.tv_percent);
            tv_total_size = (TextView) root.findViewById(R.id.tv_total_size);
            downloadDialog.show();
            // The task gets the application context, so its NotificationManager and builder are
            // not tied to the dialog's activity.
            downloadTask = new DownloadUpdateFilesTask(context.getApplicationContext());
            // params[0] is the download URL and params[1] the file name, in the order
            // doInBackground reads them.
            downloadTask.execute(mUpdateInfo.url, fileName);
        }
    }

    /**
     * Called from onPostExecute; nulling the field keeps a finished dialog from being reused.
     */
    private void dismissDialog() {
        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            downloadDialog = null;
        }
    }

    /**
     * Downloads off the main thread, while onProgressUpdate and onPostExecute update outer-class
     * fields and views.
     */
    private final class DownloadUpdateFilesTask extends KJAsyncTask<String, Integer, File> {
        private NotificationManager nm;
        private NotificationCompat.Builder notificationBulider;
        /**
         * False until updateInBackground is called; it chooses where onProgressUpdate reports.
         */
        private boolean isBackground;

        DownloadUpdateFilesTask(Context context) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            isBackground = false;
            notificationBulider = new NotificationCompat.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("正在下载")
                    .setContentText(context.getString(R.string.app_name));
        }

        @Override
        protected File doInBackground(String... params) {
            BufferedInputStream is = null;
            BufferedOutputStream os = null;
            ResponseBody responseBody = null;
            String filePath = null;
            try {
                Request request = new Request.Builder()
                        .url(params[0])
                        .build();
                OkHttpClient okHttpClient = new OkHttpClient();
                Call call = okHttpClient.newCall(request);
                Response response = call.execute();
                responseBody = response.body();
                long apkFileLen = responseBody.contentLength();
                is = new BufferedInputStream(responseBody.byteStream());
                DecimalFormat df = new DecimalFormat("0.00");
                apkFileSize = df.format((float) apkFileLen / 1024f / 1024f) + "MB";
                // An unknown length (-1) returns null before any file is opened, so onPostExecute
                // reports failure.
                if (apkFileLen == -1) {// 文件长度未知
                    return null;
                }
                filePath = AndroidUtils.getSDRoot() + File.separator + params[1];
                os = new BufferedOutputStream(new FileOutputStream(filePath));
                int n = 0;
                int readCount = 0;
                byte[] buf = new byte[4096];

                // Percent example: with apkFileLen 1000000 and readCount 250000, percent is 25; a
                // value is published after every chunk of up to 4096 bytes, even when unchanged.
                while ((n = is.read(buf)) != -1) {
                    os.write(buf, 0, n);
                    readCount += n;
                    tmpFileSize = df.format((float) readCount / 1024f / 1024f) + "MB";
                    int percent = (int) (((float) readCount / apkFileLen) * 100);
                    publishProgress(percent);
                }
                // Flushed before returning; the finally block closes body, output and input on
                // every path, including the early return.
                os.flush();
                return new File(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(responseBody);
                IOUtils.closeQuietly(os);
                IOUtils.closeQuietly(is);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            // Cleared first so the dialog buttons and a new updateDownload see no running task.
            downloadTask = null;
            dismissDialog();
            // A null result and a missing file get the same toast, and with enforce set the app
            // exits.
            if (file == null) {
                UIHelper.showToast("抱歉,内存卡容量不足,更新失败~");
                if (mUpdateInfo != null && mUpdateInfo.enforce) {
                    AppManager.getInstance().AppExit();
                }
            } else if (!file.exists()) {
                UIHelper.showToast("抱歉,内存卡容量不足,更新失败~");
                if (mUpdateInfo != null && mUpdateInfo.enforce) {
                    AppManager.getInstance().AppExit();
                }
            } else {
                // Removes the progress notification posted under 10010 in background mode, then
                // starts the install.
                nm.cancel(10010);
                SysIntentUtil.install(AppContext.getInstance(), file);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // In background mode progress goes to the notification with a maximum of 100;
            // otherwise the dialog views from updateDownload are updated.
            if (isBackground) {
                notificationBulider.setProgress(100, values[0], false);
                nm.notify(10010, notificationBulider.build());
            } else {
                update_progress.setProgress(values[0]);
                tv_percent.setText(values[0] + "%");
                tv_total_size.setText(tmpFileSize + "/" + apkFileSize);
            }

        }

        /**
         * A one-way switch; nothing in the task sets it back to false.
         */
        void updateInBackground() {
            isBackground = true;
        }
    }

}
