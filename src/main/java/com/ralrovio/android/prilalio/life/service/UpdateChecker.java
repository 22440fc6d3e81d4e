/*
 * Lazily created singleton that checks for a newer app version, prompts the user, downloads the
 * APK and opens it. checkUpdate starts three independent steps: a version request parsed into
 * UpdateInfo that may show the update dialog on the main thread, a JPush alias registration for
 * logged-in users, and a config-array request saved through DeviceIdStore. The dialog's confirm
 * button calls startDownload, which builds a progress dialog whose views DownloadTask updates. The
 * task can move its progress to a notification, and it deletes any APK not signed like the
 * installed app. updateInfo, the dialog views and downloadTask are state shared across these
 * steps.
 */
package com.ralrovio.android.prilalio.life.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.task.BaseAsyncTask;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Preconditions;
import prilalio.common.util.io.IoUtils;
import prilalio.common.util.log.ErrorLogger;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.UpdateInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class UpdateChecker {
    /**
     * Created on the first getInstance call and then kept in this static field.
     */
    private static UpdateChecker instance;
    /**
     * Last version info from the server or from setUpdateInfo. showUpdateDialog, startDownload and
     * the download result all read it, so it must be set before any of them runs.
     */
    private UpdateInfo updateInfo;
    /**
     * Views inside the download dialog, assigned in startDownload and written by
     * DownloadTask.onProgressUpdate while the download stays in the foreground.
     */
    private ProgressBar progressBar;
    private TextView percentView;
    private TextView totalSizeView;
    private AlertDialog dialog;
    /**
     * The running download, or null when none is running. It is cleared on cancel and on
     * completion, and the dialog buttons check it before use.
     */
    private DownloadTask downloadTask;

    public static UpdateChecker getInstance() {
        if (instance == null) {
            instance = new UpdateChecker();
        }
        return instance;
    }

    private UpdateChecker() {
    }

    public void checkUpdate(final Activity activity) {
        // The request emits an untyped Object that is cast to Result<JsonObject>. Only a result
        // with code 0 and non-null data yields UpdateInfo, parsed from data's "android" member;
        // anything else maps to null.
        ApiClient.getInstance().getCommonApi().getVersionInfo().map(new Func1<Object, UpdateInfo>() {
            @Override
            public UpdateInfo call(Object o) {
                return toUpdateInfo((Result<JsonObject>) o);
            }

            public UpdateInfo toUpdateInfo(Result<JsonObject> result) {
                if (result.code == 0 && result.data != null) {
                    return GsonUtils.fromJson(result.data.get("android"), UpdateInfo.class);
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UpdateInfo>() {
            @Override
            public void call(UpdateInfo updateInfo) {
                handleUpdateInfo(updateInfo);
            }

            // Null info is ignored. Non-null info is stored even when the activity is finishing,
            // but no dialog is shown then. The dialog appears only when code exceeds 36, so 37
            // shows it and 36 does not. A non-enforced update notifies DeviceIdStore whether or
            // not a dialog appeared.
            public void handleUpdateInfo(UpdateInfo updateInfo) {
                if (updateInfo != null) {
                    UpdateChecker.this.updateInfo = updateInfo;
                    if (activity.isFinishing()) {
                        return;
                    }
                    if (UpdateChecker.this.updateInfo.code > 36) {
                        showUpdateDialog(activity);
                    }
                    if (!UpdateChecker.this.updateInfo.enforce) {
                        DeviceIdStore.onUpdateNotEnforced();
                    }
                }
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Failures of the version request are only logged; updateInfo keeps its previous
                // value.
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        });

        // Alias registration runs independently of the version request, only when DeviceIdStore
        // asks for it and the user is logged in. markAliasSet is called only when JPush reports
        // responseCode 0, so a failed attempt is not marked as set.
        if (DeviceIdStore.shouldSetAlias()) {
            User user = AppContext.getCurrentUser();
            if (user.isLogin()) {
                JPushInterface.setAlias(activity.getApplicationContext(), user.getId(), new TagAliasCallback() {
                    @Override
                    public void gotResult(int responseCode, String s, Set<String> set) {
                        if (responseCode == 0) {
                            DeviceIdStore.markAliasSet();
                        }
                    }
                });
            }

        }

        ApiClient.getInstance().getCommonApi().getConfigArray().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Result<JsonArray>>() {
            @Override
            public void call(Result<JsonArray> jsonArrayResult) {
                storeArray(jsonArrayResult);
            }

            // Only a code 0 result changes the store: a null or empty array saves null, otherwise
            // the array's JSON text is saved.
            public void storeArray(Result<JsonArray> result) {
                if (result.code == 0) {
                    if (result.data != null && result.data.size() > 0) {
                        DeviceIdStore.saveJsonArray(result.data.toString());
                    } else {
                        DeviceIdStore.saveJsonArray(null);
                    }
                }
            }

        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        });

    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    /**
     * The dialog cannot be cancelled, so the user must choose a button. Choosing later on an
     * enforced update calls clearActivities instead of just dismissing the dialog.
     */
    public void showUpdateDialog(final Context context) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.found_new) + updateInfo.ver).setMessage(updateInfo.content).setCancelable(false).setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload(context);
            }
        }).setNegativeButton(R.string.update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (updateInfo.enforce) {
                    BaseApplication.getInstance().clearActivities();
                } else {
                    dialog.dismiss();
                }
            }
        }).show();
    }


    private void startDownload(Context context) {
        // The context is cast to Activity so the download never starts for a finishing activity.
        if (((Activity) context).isFinishing()) {
            return;
        }

        // The download is written under Preconditions.getStoragePath, so without storage only a
        // toast is shown.
        if (Preconditions.isSdCardAvailable()) {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_download, null);
            // Both buttons also close the dialog, as AlertDialog buttons do. "Background" keeps
            // the task running with notification progress, while "cancel" cancels the task and
            // clears the shared reference.
            dialog = new AlertDialog.Builder(context).setTitle("正在下载...").setView(view).setCancelable(false).setPositiveButton("后台下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (downloadTask != null) {
                        downloadTask.moveToBackground();
                    }
                }
            }).setNegativeButton("取消下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (downloadTask != null && !downloadTask.isCancelled()) {
                        downloadTask.cancel(true);
                    }
                    downloadTask = null;
                }
            }).create();

            TextView tvDownloading = (TextView) view.findViewById(R.id.tv_download_ing);
            // Example: ver "2.1.0" gives prilalio_life_2.1.0.apk in the storage path.
            String fileName = "prilalio_" + "life" + "_" + updateInfo.ver + ".apk";
            tvDownloading.setText(fileName);
            // These views must be assigned before the task starts, since onProgressUpdate writes
            // to them.
            progressBar = (ProgressBar) view.findViewById(R.id.update_progress_bar);
            percentView = (TextView) view.findViewById(R.id.tv_percent);
            totalSizeView = (TextView) view.findViewById(R.id.tv_total_size);

            dialog.show();

            // doInBackground reads the URL as params[0] and the file name as params[1].
            downloadTask = new DownloadTask(context);
            downloadTask.start(updateInfo.url, fileName);
        } else {
            UiHelper.showToast(context.getString(R.string.sdcard_error));
        }
    }

    /**
     * Does nothing when no dialog exists; otherwise it hides the dialog if shown and drops the
     * reference.
     */
    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Downloads the APK off the main thread and reports whole-percent progress to either the
     * dialog or notification 10010. It returns the file only if it passes the signature check, and
     * null in every other case.
     */
    private final class DownloadTask extends BaseAsyncTask<String, Integer, File> {
        private Context context;
        private NotificationManager notificationManager;
        private NotificationCompat.Builder notificationBuilder;
        private boolean inBackground;

        private String downloadedSize;
        private String totalSize;

        DownloadTask(Context context) {
            this.context = context;
            this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            this.inBackground = false;
            // The builder is prepared once and rebuilt on each background progress update.
            notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("正在下载").setContentText(context.getString(R.string.app_name));
        }

        @Override
        protected File doInBackground(String... params) {
            ResponseBody response = null;
            BufferedInputStream is = null;
            BufferedOutputStream os = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(params[0]).build();
                // The call is synchronous on the worker thread. contentLength is -1 when the size
                // is unknown, and then nothing is written and null is returned.
                response = client.newCall(request).execute().body();
                long total = response.contentLength();
                is = new BufferedInputStream(response.byteStream());
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // Formatted to two decimals in MB, so 5,242,880 bytes gives "5.00MB".
                totalSize = decimalFormat.format(total / 1024.0f / 1024) + "MB";
                if (total != -1) {
                    String filePath = Preconditions.getStoragePath() + File.separator + params[1];
                    os = new BufferedOutputStream(new FileOutputStream(filePath));

                    // The file is read in 4 KB chunks. Progress is totalRead/total*100 truncated
                    // to int, so 2,621,440 of 5,242,880 bytes publishes 50 and sets downloadedSize
                    // to "2.50MB".
                    byte[] data = new byte[1024 * 4];
                    int totalRead = 0;
                    int read;
                    while ((read = is.read(data)) != -1) {
                        os.write(data, 0, read);
                        totalRead += read;
                        downloadedSize = decimalFormat.format(totalRead / 1024.0f / 1024) + "MB";
                        publishProgress((int) (((float) totalRead / total) * 100));
                    }
                    // Flushing before the check makes sure the archive on disk is complete when
                    // PackageManager reads it.
                    os.flush();
                    File apkFile = new File(filePath);
                    // A file with a different package name or signature set is deleted, and the
                    // method then falls through to return null.
                    if (isSignedLikeThisApp(apkFile)) {
                        return apkFile;
                    }
                    apkFile.delete();
                }
            } catch (Exception e) {
                // Any network or IO exception is printed, and the method then falls through to
                // return null.
                e.printStackTrace();
            } finally {
                // The body and both streams are closed whatever the outcome, including early
                // return of the file.
                IoUtils.closeResponse(response);
                IoUtils.closeOutput(os);
                IoUtils.closeInput(is);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs on the main thread. It clears the task reference and closes the dialog so a new
            // download can start, and removes the progress notification if one was shown. On
            // success the APK is opened. On failure the user gets a toast, and an enforced update
            // also closes all activities.
            downloadTask = null;
            dismissDialog();
            if (inBackground) {
                notificationManager.cancel(10010);
            }
            if (file != null && file.exists()) {
                BrowserLauncher.openFile(context, file);
            } else {
                UiHelper.showToast("抱歉,安装包下载失败~");
                if (updateInfo.enforce) {
                    BaseApplication.getInstance().clearActivities();
                }
            }

        }

        /**
         * 更新进度条
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Background progress reposts notification 10010, replacing the previous one.
            // Foreground progress shows, for example, 50 as "50%" with "2.50MB/5.00MB".
            if (inBackground) {
                notificationBuilder.setProgress(100, values[0], false);
                notificationManager.notify(10010, notificationBuilder.build());
            } else {
                progressBar.setProgress(values[0]);
                percentView.setText(values[0] + "%");
                totalSizeView.setText(downloadedSize + "/" + totalSize);
            }
        }

        void moveToBackground() {
            // Only flips the flag: from the next update on, progress goes to the notification
            // instead of the dialog views.
            inBackground = true;
        }

        /**
         * The archive must parse, carry at least one signature and have this app's package name.
         * The installed app's signatures must then equal the archive's as sets, so order and
         * duplicates do not matter. If the installed package cannot be found, the check returns
         * false.
         */
        private boolean isSignedLikeThisApp(File file) {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            try {
                PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                if (installed.signatures == null || installed.signatures.length == 0) {
                    return false;
                }
                return new HashSet<Signature>(Arrays.asList(installed.signatures))
                        .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }


    }
}
