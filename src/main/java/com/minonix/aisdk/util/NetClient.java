/*
 * Picks a background task for a request and starts it on a new thread. A null URL is reported as
 * error 10000 directly on the calling thread, and only to Callback implementations.
 */
package com.minonix.aisdk.util;

import android.content.Context;

public class NetClient {
    private static final String TAG = NetClient.class.getSimpleName();

    public static void dispatch(Context context, String url, NetRequest request, ResponseHandler.ResultCallback callback) {
        if (url == null) {
            if (callback != null && callback instanceof ResponseHandler.Callback) {
                ((ResponseHandler.Callback) callback).onError(10000);
            }
            return;
        }
        RequestData rd = request.getRequestData();
        String type = rd.getType();
        // A non-empty type sends a multipart file upload through VoiceRequestTask; otherwise
        // ResponseHandler posts the body as a plain string entity.
        if (type != null && !type.isEmpty()) {
            new Thread(new VoiceRequestTask(url, rd, callback)).start();
        } else {
            new Thread(new ResponseHandler(url, rd, callback)).start();
        }
    }

}
