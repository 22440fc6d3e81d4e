/*
 * Gathers shared error handling for network calls. handleErrorRetry turns a stream of errors into
 * a retry signal. An IllegalArgumentException makes it refresh the session id through UserApi,
 * then save the new id or log the user out, and finally either emit the result or fail; every
 * other error is passed on unchanged. Three aliases delegate to it. getErrorMessage turns an
 * exception into a user-facing message, fetchLifeModels requests the life model list, and
 * showPermissionDialog picks a permission dialog by request code.
 */
package prilalio.common.support;

import android.app.Activity;
import android.content.DialogInterface;

import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.PermissionUtils;
import prilalio.common.util.log.ErrorLogger;

import com.prilalio.common.R;
import com.google.gson.JsonObject;

import retrofit2.HttpException;

import org.greenrobot.eventbus.EventBus;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

public class ErrorHelper {

    /**
     * Each incoming error is flat-mapped to an inner stream. Under RxJava's retryWhen, an emitted
     * item resubscribes the source, while an emitted error ends it with that error.
     */
    public static rx.Observable<?> handleErrorRetry(rx.Observable<? extends Throwable> errorObservable) {
        return errorObservable.flatMap(new rx.functions.Func1() {
            @Override
            public Object call(Object obj) {
                return handleError((Throwable) obj);
            }

            public rx.Observable<?> handleError(final Throwable err) {
                // Every error is logged first, whether or not it leads to a refresh.
                ErrorLogger.log(err, err.getMessage());
                // Only IllegalArgumentException is treated as an expired session; the refresh call
                // sends the current user's phone and sid.
                if (err instanceof IllegalArgumentException) {
                    final User user = BaseApplication.getCurrentUser();
                    return ApiClient.getInstance().create(UserApi.class).refreshSid(user.getPhone(), user.getSid())
                            .doOnNext(new rx.functions.Action1() {
                                @Override
                                public void call(Object obj) {
                                    saveOrLogout((Result) obj);
                                }

                                // Runs as a side effect before the mapping below, so user state is
                                // already saved or cleared when the outcome is decided. Code 0
                                // with data stores the new sid and expiration both in
                                // BaseApplication and on disk. Code 401 logs out, replaces the
                                // user with an empty one, deletes stored orders and messages,
                                // posts the user_logout event and signs off analytics. Any other
                                // code changes nothing.
                                public void saveOrLogout(Result<JsonObject> result) {
                                    if (result.code == 0 && result.data != null) {
                                        user.setSid(result.data.get("").getAsString());
                                        user.setExpiration(result.data.get("expiration").getAsLong());
                                        BaseApplication.setUser(user);
                                        User.saveUser(BaseApplication.getInstance(), user);
                                    } else if (401 == result.code) {
                                        User.logout(BaseApplication.getInstance());
                                        BaseApplication.setUser(new User());
                                        BaseApplication.getDaoSession().getBlmOrderDao().deleteAll();
                                        BaseApplication.getDaoSession().getMessageDao().deleteAll();
                                        EventBus.getDefault().post("user_logout");
                                        com.umeng.analytics.MobclickAgent.onProfileSignOff();
                                    }
                                }
                            }).flatMap(new rx.functions.Func1() {
                                @Override
                                public Object call(Object obj) {
                                    return mapExpiredError((Result) obj);
                                }

                                // Turns the refresh result into the retry decision. A 401 fails
                                // with a NullPointerException carrying an expired-login message,
                                // any other non-zero code fails with the original error, and 0
                                // emits the result so the retry goes ahead. Example: code 500
                                // rethrows err, so the caller sees the first failure rather than
                                // the refresh one.
                                public rx.Observable<?> mapExpiredError(Result<JsonObject> result) {
                                    return 401 == result.code
                                            ? rx.Observable.error(new NullPointerException("账号已过期，请重新登录"))
                                            : result.code != 0 ? rx.Observable.error(err) : rx.Observable.just(result);
                                }
                            });
                }
                // Any other error type skips the refresh and ends retrying with the same error.
                return rx.Observable.error(err);
            }
        });

    }


    /**
     * retryHandler, retry and retryWhenError all delegate unchanged to handleErrorRetry.
     */
    public static rx.Observable<?> retryHandler(rx.Observable<? extends Throwable> errorObservable) {
        return handleErrorRetry(errorObservable);
    }

    public static rx.Observable<?> retry(rx.Observable<? extends Throwable> errorObservable) {
        return handleErrorRetry(errorObservable);
    }

    public static rx.Observable<?> retryWhenError(rx.Observable<? extends Throwable> errorObservable) {
        return handleErrorRetry(errorObservable);
    }

    public static rx.Observable<Result<List<LifeModel>>> fetchLifeModels(String deviceKey) {
        // The version string and platform name are fixed here; only the device key comes from the
        // caller.
        return ApiClient.getInstance().getCommonApi().getLifeModels(deviceKey, "4.2.1", "Android");
    }


    /**
     * Chooses the message by exception type. HTTP, unknown host and refused connection get the
     * server-failure text, and a socket timeout gets the check-your-connection text. Anything
     * else, including null, gets the generic weak-network text.
     */
    public static String getErrorMessage(Throwable err) {
        String errorMessage;
        if (err instanceof HttpException || err instanceof UnknownHostException || err instanceof ConnectException) {
            errorMessage = "服务器崩溃了，请稍后重试";
        } else if (err instanceof SocketTimeoutException) {
            errorMessage = "网络连接超时，请检查您的手机是否联网";
        } else {
            errorMessage = "您的网络好像不太给力，请稍后重试";
        }
        return errorMessage;
    }

    public static String getMessage(Throwable err) {
        return getErrorMessage(err);
    }

    /**
     * Request codes other than 62, 63 and 167 do nothing. For 167, when
     * PermissionUtils.checkPermission returns false, the system's rationale flag decides whether a
     * non-cancelable explanation dialog comes first. Both paths request ACCESS_FINE_LOCATION with
     * request code 10011, so the result arrives under that code rather than 167.
     */
    public static void showPermissionDialog(final Activity activity, int requestCode) {
        String message = "";
        switch (requestCode) {
            case 62:
                new android.support.v7.app.AlertDialog.Builder(activity).setMessage(message)
                        .setPositiveButton(R.string.i_know, null)
                        .show();
                break;
            case 63:
                new android.support.v7.app.AlertDialog.Builder(activity).setMessage(message)
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                BrowserLauncher.launch(activity);
                            }
                        }).setNegativeButton("", null).show();
                break;
            case 167:
                if (!PermissionUtils.checkPermission(activity, "android.permission.ACCESS_FINE_LOCATION")) {
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")) {
                        new android.support.v7.app.AlertDialog.Builder(activity).setMessage("您未允许云杉生活获取定位权限，您可在系统设置中开启")
                                .setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 10011);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                    } else {
                        android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 10011);
                    }
                } else {
                    // When checkPermission returns true, no request is made and PermissionUtils
                    // shows its tip with the settings message instead.
                    message = "您未允许云杉生活获取定位权限，您可在系统设置中开启";
                    PermissionUtils.showPermissionTip(activity, message);
                }
                break;
        }
    }
}
