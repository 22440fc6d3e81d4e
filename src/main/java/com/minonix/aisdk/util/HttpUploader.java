/*
 * Sends a POST body to a URL through a new Apache HttpClient on each call and returns the response
 * text, trimmed to begin at its first '{'. upload() gets the client from createClient() and the
 * request from createRequest(). It shuts down the client's connection manager whether or not the
 * call succeeds. An IOException is logged and produces an empty string instead of being thrown.
 */
package com.minonix.aisdk.util;

import android.text.TextUtils;

import com.minonix.aisdk.base.Logger;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUploader {
    public static String TAG = "HTTP";

    /**
     * Drops a leading byte order mark so the brace search in upload sees plain text; null passes
     * through unchanged.
     */
    protected static String stripBom(String content) {
        if (content != null && content.startsWith("\uFEFF")) {
            return content.substring(1);
        } else {
            return content;
        }
    }

    public String upload(String requestURI, HttpEntity uploadEntity) {
        HttpClient client = null;
        HttpPost request = null;
        String retString = "";
        try {
            // The arguments are the socket timeout and then the connect timeout, so reads may wait
            // 10 seconds and connecting up to 60.
            client = createClient(10 * 1000, 60 * 1000);
            // The cast holds because any method other than GET produces an HttpPost.
            request = (HttpPost) createRequest(requestURI, "POST");
            request.setEntity(uploadEntity);
            if (uploadEntity instanceof StringEntity) {
                // Only StringEntity bodies are logged as text; multipart bodies are sent without
                // logging.
                Logger.e(TAG, EntityUtils.toString(uploadEntity));
            }

            HttpResponse response = client.execute(request);
            String body = EntityUtils.toString(response.getEntity());
            retString = stripBom(body);
            if (!TextUtils.isEmpty(retString)) {
                // Cuts everything before the first '{' and keeps the rest, including any text
                // after the closing brace.
                int start = retString.indexOf("{");
                if (start >= 0) {
                    retString = retString.substring(start);
                }
            }
            Logger.e("上传结果", "result" + retString);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (client != null) {
                ClientConnectionManager manager = client.getConnectionManager();
                // Runs on both success and IOException, releasing the connections of this
                // one-request client.
                manager.shutdown();
            }
        }
        return retString;
    }

    public HttpUriRequest createRequest(String uri, String method) {
        // The comparison ignores case, so "get" also makes a GET; every other string gives a POST,
        // and a null method throws NullPointerException.
        if (method.equalsIgnoreCase("GET")) {
            return new HttpGet(uri);
        } else {
            return new HttpPost(uri);
        }
    }

    public HttpClient createClient(int socketTimeout, int connectTimeout) {
        DefaultHttpClient la_client = new DefaultHttpClient();
        HttpParams la_params = la_client.getParams();
        try {
            HttpConnectionParams.setConnectionTimeout(la_params, connectTimeout);
            HttpConnectionParams.setSoTimeout(la_params, socketTimeout);
            HttpConnectionParams.setTcpNoDelay(la_params, true);
            la_params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // With stale checking off, the client does not probe a reused connection before
            // sending on it.
            la_params.setParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return la_client;
    }
}
