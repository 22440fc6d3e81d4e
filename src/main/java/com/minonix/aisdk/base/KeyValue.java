/*
 * Mutable string pair, passed in a list to MinonixApi.request.
 */
package com.minonix.aisdk.base;

public class KeyValue {
	public String key;
	public String value;
}
