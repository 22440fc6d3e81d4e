package com.minonix.aisdk;

import android.content.Context;
import android.net.Uri;

import com.minonix.aisdk.base.KeyValue;
import com.minonix.aisdk.base.MinonixApi;
import com.minonix.aisdk.util.NetClient;
import com.minonix.aisdk.util.NetRequest;
import com.minonix.aisdk.util.RequestData;
import com.minonix.aisdk.util.ResponseHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query engine of the app's voice service. Each query is posted as JSON (app id, session id, the
 * sentence, its key/value params and the shared config) to the service of the current
 * environment; the answer text goes to the callback on the request's thread.
 */
public class BlmEngine implements QueryEngine {
	private static final String PATH = "voice/v1/query";

	private Context context;
	private String appId;
	/**
	 * Until setEnvironment is called, queries go to the test host.
	 */
	private MinonixApi.ServerMode environment = MinonixApi.ServerMode.TEST;

	BlmEngine(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public void setEnvironment(MinonixApi.ServerMode mode) {
		environment = mode;
	}

	/**
	 * The online service is the app's API server (the api.base.url setting, as for the app's own
	 * requests); test and dev have their own hosts.
	 */
	private String getUrl() {
		switch (environment) {
		case ONLINE:
			// Without the api.base.url system property the default online host is used. PATH is
			// appended directly, so the property value needs its trailing slash.
			return System.getProperty("api.base.url", "https://api.lifeapp.example/") + PATH;
		case DEV:
			return "https://dev.api.lifeapp.example/" + PATH;
		default:
			return "https://test.api.lifeapp.example/" + PATH;
		}
	}

	@Override
	public void query(String speech, String sessionId, List<KeyValue> keyValueList, final QueryCallback callback) {
		JSONObject body = new JSONObject();
		try {
			body.put("appId", appId);
			body.put("sessionId", sessionId);
			body.put("query", speech);
			JSONObject params = new JSONObject();
			// A null list still sends an empty params object.
			if (keyValueList != null) {
				for (KeyValue keyValue : keyValueList) {
					// A repeated key keeps its last value, since JSONObject.put replaces an
					// existing one.
					params.put(keyValue.key, keyValue.value);
				}
			}
			body.put("params", params);
			body.put("config", MinonixApi.getConfig());
		} catch (JSONException e) {
			// If the body cannot be built, the query fails with 10003 and nothing is sent.
			callback.onFail(10003);
			return;
		}
		RequestData requestData = new RequestData();
		requestData.setBody(body.toString());
		String url = getUrl();
		NetClient.dispatch(context, url, new NetRequest(Uri.parse(url), requestData), new ResponseHandler.Callback() {
			@Override
			public void onResult(String responseBody) {
				callback.onSuccess(responseBody);
			}

			@Override
			public void onError(int errorCode) {
				callback.onFail(errorCode);
			}
		});
	}
}
