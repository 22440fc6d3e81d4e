/*
 * Runnable that POSTs RequestData's body as a UTF-8 string to a URL on the thread that runs it and
 * reports the outcome through a callback. run() builds a new client with 5-second connect and read
 * timeouts, builds the post and executes it, then closes the connection manager in a finally
 * block. A 2xx status reads the whole body and passes it to onResult. Other statuses and failures
 * go to onError with a code, and only Callback implementations receive it. The codes are 10003
 * when no post can be built, 10004 for a status outside 2xx, 10002 for a connect timeout, 10001
 * for a read timeout and -1 for anything else.
 */
package com.minonix.aisdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.minonix.aisdk.base.Logger;

/**
 * net response's handler
 * 
 */
public class ResponseHandler implements Runnable {
    private static final String TAG = ResponseHandler.class.getSimpleName();

    /**
     * A listener of this type receives only successful bodies; errors reach only the Callback
     * subtype.
     */
    public interface ResultCallback {
        public void onResult(String responseBody);
    }

    public interface Callback extends ResultCallback {
        public void onError(int errorCode);
    }

    /**
     * Rebuilt by initClient on each run and set to null by closeConnection.
     */
    private HttpClient httpClient;
    private String url;
    private ResultCallback callback;
    private RequestData requestData;
    private String responseBody;

    /**
     * Logged with each attempt and reset to 0 on success; nothing here increments it.
     */
    private int retryIndex = 0;
    /**
     * Set at the start of run(), so the logged costs include client setup as well as the request.
     */
    private long startTime = 0;

    public ResponseHandler(String url, RequestData requestData, ResultCallback callback) {
        this.url = url;
        this.requestData = requestData;
        this.callback = callback;
    }

    /**
     * Shutting down the manager closes its connections; the field is cleared only when a manager
     * was present.
     */
    private void closeConnection() {
        if (httpClient != null) {
            if (httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        }
    }

    private void onError(int errorCode) {
        Logger.e(TAG, "req error code:" + errorCode);
        if (callback != null && callback instanceof Callback) {
            ((Callback) callback).onError(errorCode);
        }
    }

    /**
     * https connections use TrustAllSocketFactory on port 443, and http connections use plain
     * sockets on port 80.
     */
    private void initClient() {

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
        HttpConnectionParams.setSoTimeout(httpParameters, 5000);
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", TrustAllSocketFactory.getInstance(), 443));
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParameters, registry);
        // Any earlier client is shut down before the field is replaced, so its connections are not
        // left open.
        if (httpClient != null) {
            try {
                closeConnection();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        httpClient = new DefaultHttpClient(cm, httpParameters);
    }

    /**
     * Reads in 4096-byte chunks until read returns -1, then decodes with the platform default
     * charset. Example: a 10000-byte body takes reads of 4096, 4096 and 1808 bytes. Any error
     * while reading leaves the result null.
     */
    private String readResponse(HttpResponse response) {
        String responseBody = null;
        if (response != null) {
            HttpEntity entity = response.getEntity();
            try {
                InputStream is = entity.getContent();
                byte buffer[] = new byte[4096];
                ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
                int nread = 0;
                for (;;) {
                    nread = is.read(buffer);
                    if (nread < 0)
                        break;
                    baos.write(buffer, 0, nread);
                }
                byte[] bytes = baos.toByteArray();
                responseBody = new String(bytes);
            } catch (Exception e) {
                Logger.e(TAG, "fetchRetData err=" + e.toString());
            }
        }
        return responseBody;
    }

    /**
     * Returns null when url is null or the body is missing or cannot be encoded. run() reports this case as
     * 10003.
     */
    private HttpPost buildPost() {
        HttpPost post = null;
        if (url != null) {
            HttpPost httpPost = new HttpPost(url);
            String jsonStr = requestData.getBody();
            try {
                StringEntity stringEntity = new StringEntity(jsonStr, "utf-8");
                httpPost.setEntity(stringEntity);
                post = httpPost;
            } catch (UnsupportedCharsetException e) {
                Logger.e(TAG, "send gson error=" + e.toString());
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "send gson error=" + e.toString());
            }
        }
        return post;
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        initClient();
        HttpPost httpPost = buildPost();
        // Without a post there is nothing to send, so the new client is shut down and 10003
        // reported before any network call.
        if (httpPost == null) {
            Logger.e(TAG, "fillPost fail");
            closeConnection();
            onError(10003);
            return;
        }
        HttpResponse response = null;
        int errorCode = 0;
        try {
            Logger.i(TAG, "request url:" + url);
            response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            long costTime = System.currentTimeMillis() - startTime;
            Logger.i(TAG, "tryIndex" + retryIndex + ",  resultCode=" + statusCode + ",cost:"
                    + costTime);
            // Every status from 200 through 299 counts as success; the body is read only in this
            // branch.
            if ((statusCode >= 200) && (statusCode <= 299)) {
                responseBody = readResponse(response);
                if (callback != null) {
                    callback.onResult(responseBody);
                }
                retryIndex = 0;
                Logger.i(TAG, "req succ：" + responseBody);
            } else {
                onError(10004);
                Logger.i(TAG, "invalid resultCode :" + statusCode);
            }
        } catch (ConnectTimeoutException e) {
            Logger.e(TAG, "ConnectTimeout");
            errorCode = 10002;
            e.printStackTrace();
            onError(errorCode);
        } catch (SocketTimeoutException e) {
            Logger.e(TAG, "SocketTimeout");
            errorCode = 10001;
            e.printStackTrace();
            onError(errorCode);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "other exception:" + e.getMessage());
            // -1 covers every other exception, including any thrown by callback.onResult itself.
            errorCode = -1;
            onError(errorCode);
        } finally {
            closeConnection();
        }
        // The total cost is logged for every outcome except the early return for 10003.
        long cost = System.currentTimeMillis() - startTime;
        Logger.i(TAG, "request end cost:" + cost);
    }
}
