package com.minonix.aisdk;

/**
 * Answer of one query to the voice service: the response text, or the status code of a failed
 * request.
 */
public interface QueryCallback {
	void onSuccess(String response);

	/**
	 * From BlmEngine this is the network error code, or 10003 when no request was built.
	 */
	void onFail(int status);
}
