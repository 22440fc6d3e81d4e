/*
 * Provides a handler shaped for RxJava retryWhen that renews the session token when a request
 * fails with IllegalArgumentException. Renewal calls UserApi.getToken with the stored refresh
 * token and user id. In doOnNext the result first updates or clears local user state; flatMap then
 * decides whether the original request is retried or the chain ends with an error. A 401 response
 * code logs the user out and wipes locally stored orders and messages.
 */
package com.ralrovio.android.prilalio.life.factory;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.UserApi;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;
import com.umeng.analytics.MobclickAgent;

import prilalio.common.util.log.ErrorLogger;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TokenFactory {

    /**
     * Compared with the code field of the response body, not with an HTTP status.
     */
    public static final int TOKEN_EXPIRED = 401;



    private TokenFactory() {
    }


    public static Observable<?> refreshToken(Observable<? extends Throwable> observable) {
        return observable.flatMap(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(final Throwable throwable) {
                // Every error is logged here, whether or not it leads to a refresh.
                ErrorLogger.e(throwable, throwable.getMessage());

                // Only IllegalArgumentException triggers a refresh. Any other error skips to the
                // error at the end, which stops retrying and reaches the subscriber.
                if (throwable instanceof IllegalArgumentException) {
                    final User user = AppContext.getCurrentUser();
                    return BlmRetrofit.get().create(UserApi.class).getToken(user.getRefreshToken(), user.getId())
                            .doOnNext(new Action1<Result<JsonObject>>() {
                                @Override
                                public void call(Result<JsonObject> result) {
                                    // On success the new token and expiration go onto the same
                                    // User object, which is then set as current and persisted.
                                    // Code 0 with null data updates nothing here, yet the flatMap
                                    // below still emits it, so the request is retried with the old
                                    // token.
                                    if ((result.code == 0) && (null != result.data)) {
                                        user.setSid(result.data.get("token").getAsString());
                                        user.setExpiration(result.data.get("expiration").getAsLong());
                                        AppContext.setUser(user);
                                        User.saveUser(AppContext.getInstance(), user);
                                    } else if (TOKEN_EXPIRED == result.code) {
                                        // For an expired refresh, this clears the stored login,
                                        // replaces the current user with an empty one, deletes
                                        // cached orders and messages, posts the logout event, ends
                                        // the analytics profile and clears the push alias. All of
                                        // this runs before the flatMap below turns the 401 into an
                                        // error.
                                        User.logout(AppContext.getInstance());
                                        AppContext.setUser(new User());
                                        //数据库删除操作
                                        AppContext.getDaoSession().getBlmOrderDao().deleteAll();
                                        AppContext.getDaoSession().getMessageDao().deleteAll();
                                        EventBus.getDefault().post("user_logout");
                                        MobclickAgent.onProfileSignOff();
                                        JPushInterface.setAlias(AppContext.getInstance(),"",null);
                                    }
                                }
                            }).flatMap(new Func1<Result<JsonObject>, Observable<?>>() {
                                @Override
                                public Observable<?> call(Result<JsonObject> result) {
                                    // 401 ends the retry loop with an error whose message tells
                                    // the user to log in again. Any other failed refresh ends it
                                    // with the original error; success is emitted and causes a retry.
                                    if (TOKEN_EXPIRED == result.code) {
                                        return Observable.error(new NullPointerException("账号已过期，请重新登录"));
                                    }
                                    if (result.code != 0) {
                                        return Observable.error(throwable);
                                    }
                                    return Observable.just(result);
                                }
                            });
                }
                return Observable.error(throwable);
            }
        });
    }
}
