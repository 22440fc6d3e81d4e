/* Stand-in for the LeanCloud SDK: a cloud query (finds nothing: no cloud behind it). */
package com.avos.avoscloud;

public class AVQuery<T> {
    /**
     * The ordering is ignored in this stub.
     */
    public AVQuery<T> orderByDescending(String key) {
        return this;
    }

    public T getFirst() throws AVException {
        throw AVException.unreachable();
    }

    public void getFirstInBackground(final GetCallback<T> callback) {
        AVObject.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, AVException.unreachable());
            }
        });
    }
}
