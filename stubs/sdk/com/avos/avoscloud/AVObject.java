/* Stand-in for the LeanCloud SDK: a cloud object; every cloud request answers "not reachable" on the main looper. */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

public class AVObject {
    static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static <T> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<>();
    }

    /**
     * Saves nothing, unlike LeanCloud, which saves to the cloud.
     */
    public void saveInBackground() {
    }

    public void saveInBackground(final SaveCallback callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVException.unreachable());
            }
        });
    }

    public void fetchInBackground(final GetCallback<AVObject> callback) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, AVException.unreachable());
            }
        });
    }
}
