/*
 * Plain holder for one parsed response: namespace, action and two JSON payloads.
 */
package com.minonix.aisdk.base;

import org.json.JSONObject;

public class Directive {
	public String namespace;
	public String action;
	public JSONObject extras;
	public JSONObject data;
}
