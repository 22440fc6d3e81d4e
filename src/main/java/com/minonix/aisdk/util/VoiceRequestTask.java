/*
 * Runnable that uploads a local audio file and a JSON part to a URL as a multipart POST and passes
 * the server's reply text to the callback. buildBody() makes the JSON part. With no body, Gson
 * serializes the whole RequestData; otherwise the part is {"action":..., "data": body}, with a
 * token field added to the body. HttpUploader sends the entity on the running thread. The callback
 * must be non-null, because run() calls it without a check.
 */
package com.minonix.aisdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.minonix.aisdk.base.Logger;

import java.io.File;
import java.nio.charset.Charset;

import org.json.JSONObject;
import org.json.JSONTokener;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class VoiceRequestTask implements Runnable {
    private static final String TAG = VoiceRequestTask.class.getSimpleName();

    private String url;
    private RequestData requestData;
    ResponseHandler.ResultCallback callback;

    public VoiceRequestTask(String url, RequestData requestData, ResponseHandler.ResultCallback callback) {
        super();
        this.url = url;
        this.requestData = requestData;
        this.callback = callback;
    }

    /**
     * Always returns an empty string, so the token that buildBody adds is empty.
     */
    private String getToken() {
        return "";
    }

    private String buildBody(RequestData requestData) {
        String token = getToken();
        String jsonStr = requestData.getBody();
        String res = "";
        // With no body, the token goes into the caller's headers map, and the Gson output carries
        // it among the headers.
        if (TextUtils.isEmpty(jsonStr)) {
            Gson gson = new Gson();
            if (requestData.getHeaders() != null) {
                requestData.getHeaders().put("token", token);
            }
            res = gson.toJson(requestData);
        } else {
            String action = requestData.getAction();
            try {
                // Example: body {"q":"hi"} with action "ask" becomes
                // {"action":"ask","data":{"q":"hi","token":""}}. A body that is not a JSON object
                // fails the cast, and the result stays "".
                JSONObject data = (JSONObject) new JSONTokener(jsonStr).nextValue();
                data.put("token", token);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", action);
                jsonObject.put("data", data);
                res = jsonObject.toString();
            } catch (Exception e) {
            }
        }
        return res;
    }

    @Override
    public void run() {
        final String type = requestData.getType();
        // Type "voice" names the file part "file"; any other type is used as the part name itself.
        if ("voice".equals(type)) {
            ProgressRequestBody builder = new ProgressRequestBody(null);
            // getUrl holds a local file path here, and the file is sent as audio/wav.
            FileBody data = new FileBody(new File(requestData.getUrl()), "audio/wav");
            builder.addPart("file", data);
            StringBody json = StringBody.create(buildBody(requestData), "content-type",
                    Charset.forName("utf-8"));
            builder.addPart("json", json);
            // buildBody runs a second time for this log line, so with no body the token is put
            // into the headers again with the same value.
            Logger.e(TAG, "entity is: " + buildBody(requestData));
            HttpUploader uploder = new HttpUploader();
            // upload returns "" on IOException, so the callback can receive an empty string
            // instead of a reply.
            String result = uploder.upload(url, builder);
            callback.onResult(result);
        } else {
            ProgressRequestBody builder = new ProgressRequestBody(null);
            FileBody data = new FileBody(new File(requestData.getUrl()), "audio/wav");
            builder.addPart(type, data);
            StringBody json = StringBody.create(buildBody(requestData), "content-type",
                    Charset.forName("utf-8"));
            builder.addPart("json", json);
            HttpUploader uploder = new HttpUploader();
            String result = uploder.upload(url, builder);
            callback.onResult(result);
        }
    }
}
