/*
 * Turns the raw QueryCallback string into a Directive. An empty response is dropped silently, a
 * parse that yields null is reported as onFail(500), and anything else goes to onDirective.
 */
package com.minonix.aisdk.base;

import android.text.TextUtils;

import com.minonix.aisdk.QueryCallback;
import com.minonix.aisdk.util.JsonParser2;

public abstract class ResponseHandler implements QueryCallback{

	@Override
	public abstract void onFail(int status);
	public abstract void onDirective(Directive directive);

	@Override
	public void onSuccess(String response) {
		if (TextUtils.isEmpty(response)) {
			return;
		}
		Directive directive = JsonParser2.parseResult(response);
		if(null == directive) {
			onFail(500);
			return;
		}
		onDirective(directive);
	}
}
