/* Stand-in for the LeanCloud SDK: the cloud user (sign-in service). No one is signed in and every cloud request answers "not reachable" on the main looper. */
package com.avos.avoscloud;

public class AVUser extends AVObject {
    public static <T> T getCurrentUser(Class<T> clazz) {
        return null;
    }

    /**
     * Does nothing here. LeanCloud's logOut clears its cached current user, which this stub never
     * has.
     */
    public static void logOut() {
    }

    public static void requestLoginSmsCodeInBackground(String mobile, RequestMobileCodeCallback callback) {
        answer(callback);
    }

    public static void requestMobilePhoneVerifyInBackground(String mobile, RequestMobileCodeCallback callback) {
        answer(callback);
    }

    public static void verifyMobilePhoneInBackground(String code, final AVMobilePhoneVerifyCallback callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVException.unreachable());
            }
        });
    }

    public static void loginBySMSCodeInBackground(String mobile, String code, final LogInCallback<AVUser> callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, AVException.unreachable());
            }
        });
    }

    public void signUpInBackground(final SignUpCallback callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVException.unreachable());
            }
        });
    }

    private static void answer(final RequestMobileCodeCallback callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVException.unreachable());
            }
        });
    }
}
