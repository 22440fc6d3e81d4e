/*
 * Static helpers for network calls and location errors. refreshToken plugs into an RxJava retry
 * stream: when a request fails with IllegalArgumentException, it fetches a new token with the
 * current user's refresh token, saves it on the shared AppContext user and emits so the request
 * runs again. If the refresh answers with 401 instead, it wipes the session and local order and
 * message data. The other helpers fetch suppliers, turn network exceptions into user-facing
 * messages and react to location result codes with dialogs or permission requests.
 */
package com.ralrovio.android.prilalio.life.factory;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import com.umeng.analytics.MobclickAgent;

import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.Preconditions;
import prilalio.common.util.log.ErrorLogger;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class NetworkFactory {
    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private NetworkFactory() {
    }

    /**
     * Compared with the code field of the token-refresh Result, not an HTTP status read from a
     * response.
     */
    public static final int TOKEN_EXPIRED = 401;
    /**
     * The shape matches a retryWhen notification handler: each failure of the upstream request
     * arrives on attempts, an emitted item triggers a resubscription and an error ends the retries
     * with that error.
     */
    public static Observable<?> refreshToken(Observable<? extends Throwable> attempts) {
        return attempts
                .flatMap(new Func1<Throwable, Observable<?>>() {
                    @Override
                    public Observable<?> call(final Throwable throwable) {
                        // Every failure is logged before deciding, including those that are passed
                        // straight through.
                        ErrorLogger.e(throwable,throwable.getMessage());
                        // Only this exception type starts a refresh; AppContext.getCurrentUser()
                        // must then return a user holding a refresh token and id.
                        if (throwable instanceof IllegalArgumentException) {
                            final User user = AppContext.getCurrentUser();
                            return BlmRetrofit.get().create(UserApi.class)
                                    .getToken(user.getRefreshToken(),user.getId())
                                    .doOnNext(new Action1<Result<JsonObject>>() {
                                        @Override
                                        public void call(Result<JsonObject> result) {
                                            // Success needs code 0 and a body; the body must
                                            // contain "token" and "expiration", or the get() calls
                                            // fail.
                                            if (result.code == 0 && result.data != null) {
                                                user.setSid(result.data.get("token").getAsString());
                                                user.setExpiration(result.data.get("expiration").getAsLong());
                                                // Without "refresh_token" in the body, the user
                                                // keeps the old refresh token.
                                                if (result.data.has("refresh_token")) {
                                                    user.setRefreshToken(result.data.get("refresh_token").getAsString());
                                                }
                                                // The in-memory user is replaced before it is
                                                // persisted, so later requests read the new sid
                                                // right away.
                                                AppContext.setUser(user);
                                                User.saveUser(AppContext.getInstance(), user);
                                            } else if (TOKEN_EXPIRED == result.code) {
                                                User.logout(AppContext.getInstance());
                                                AppContext.setUser(new User());
                                                AppContext.getDaoSession().getBlmOrderDao().deleteAll();
                                                AppContext.getDaoSession().getMessageDao().deleteAll();
                                                EventBus.getDefault().post("user_logout");
                                                MobclickAgent.onProfileSignOff();
                                                //清除设备标识
                                                JPushInterface.setAlias(AppContext.getInstance(), "", null);
                                            }
                                        }
                                    })
                                    .flatMap(new Func1<Result<JsonObject>, Observable<?>>() {
                                        @Override
                                        public Observable<?> call(Result<JsonObject> result) {
                                            // Turning 401 or any other failed result into an error
                                            // ends the retry loop; only a successful result is
                                            // emitted and causes the original request to be
                                            // resubscribed.
                                            if (TOKEN_EXPIRED == result.code) {
                                                // The message asks the user to log in again, so a
                                                // subscriber can show getMessage() directly.
                                                return Observable.error(new NullPointerException("账号已过期，请重新登录"));
                                            }
                                            if (result.code != 0) {
                                                // Re-emits the original request failure rather than
                                                // the refresh result, so the caller sees why its own
                                                // call failed.
                                                return Observable.error(throwable);
                                            }
                                            return Observable.just(result);
                                        }
                                    });
                        }
                        // Any other exception type ends the retry loop with that exception
                        // unchanged.
                        return Observable.error(throwable);
                    }
                });
    }

    public static Observable<Result<List<LifeModel>>> querySuppliers(String orderType){
        // The same fixed version and platform strings go with every query; only the order type
        // varies.
        return BlmRetrofit.get().getMainApi().querySuppliers(orderType, "3.9.3", "Android");
    }

    /**
     * Only SocketTimeoutException gets its own message. UnknownHostException, ConnectException and
     * every other throwable, such as a plain IOException, get the same generic retry message.
     */
    public static String parseErrorMessage(Throwable e) {
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return "您的网络好像不太给力，请稍后重试";
        } else if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请检查您的手机是否联网";
        } else {
            return "您的网络好像不太给力，请稍后重试";
        }
    }

    /**
     * Acts only on locType 63, 167 or 62; any other value returns without showing anything.
     */
    public static void doLocation(final Activity activity, int locType) {
        // For 63 the dialog's positive button opens the system network settings; the negative
        // button just closes it.
        if (63 == locType) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.warm_tips)
                    .setMessage("网络连接失败，无法获取位置信息，请前往开启网络设置")
                    .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BrowserLauncher.openNetworkSettings(activity);
                        }
                    }).setNegativeButton("不了", null)
                    .show();
        } else if (167 == locType) {//没有开启位置信息权限
            // Runtime permissions exist only from Marshmallow on; on older devices the dialog
            // sends the user to the app settings page.
            if (Preconditions.isAtLeastMarshmallow()) {
                // If fine location is already granted, nothing is shown or requested.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale is due, the request waits until the user taps the positive
                    // button of a dialog that cannot be cancelled.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.warm_tips)
                                .setMessage("为了给您提供更好的服务,请允许菠萝觅获以位置权限")
                                .setCancelable(false)
                                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String[] params = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                                        // Requests fine and coarse location together; the result
                                        // reaches the activity's onRequestPermissionsResult with
                                        // request code 17.
                                        ActivityCompat.requestPermissions(activity, params, 17);
                                    }
                                }).setNegativeButton("残忍拒绝", null)
                                .show();
                    } else {
                        // With no rationale needed, the system permission prompt is shown at once
                        // with the same permissions and request code.
                        String[] params = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        ActivityCompat.requestPermissions(activity, params, 17);
                    }
                }
            } else {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.warm_tips)
                        .setMessage("无法获取位置信息，请检查位置权限是否开启")
                        .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BrowserLauncher.openAppSettings(activity);
                            }
                        })
                        .setNegativeButton("不了", null)
                        .show();
            }
        } else if (62 == locType) {
            // For 62 the dialog is informational only, with a single acknowledge button.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.warm_tips)
                    .setMessage("无法定位，请检查手机是否处于飞行模式，或是连接WiFi重试")
                    .setPositiveButton(R.string.i_know, null)
                    .show();
        }
    }

}
