/*
 * Turns a semantic JSON result string into a Directive: semantic.service becomes namespace,
 * semantic.action becomes action, semantic.params becomes data, and the top-level result object
 * becomes extras. Each field is read separately, so a missing one stays null while the others are
 * still filled. Only text that cannot be parsed as JSON gives null.
 */
package com.minonix.aisdk.util;

import com.minonix.aisdk.base.Directive;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser2 {

	public static Directive parseResult(String result) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Example: {"semantic":{"service":"x"}} yields namespace "x", with action, data and extras
		// null.
		if (jsonObject != null) {
			JSONObject data = null;
			JSONObject opendata = null;
			try {
				data = jsonObject.getJSONObject("semantic").getJSONObject("params");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String action = null;
			String namespace = null;
			try {
				action = jsonObject.getJSONObject("semantic").getString("action");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				namespace = jsonObject.getJSONObject("semantic").getString("service");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				opendata = jsonObject.getJSONObject("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Directive directive = new Directive();
			directive.namespace = namespace;
			directive.action = action;
			directive.data = data;
			directive.extras = opendata;

			return directive;
		}

		return null;

	}

}
