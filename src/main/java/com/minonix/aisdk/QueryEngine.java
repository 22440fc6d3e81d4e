package com.minonix.aisdk;

import com.minonix.aisdk.base.KeyValue;

import java.util.List;

/**
 * Sends a recognized sentence to the voice service; the answer comes back through the callback.
 */
public interface QueryEngine {
	/**
	 * keyValueList may be null; BlmEngine then sends empty params.
	 */
	void query(String speech, String sessionId, List<KeyValue> keyValueList, QueryCallback callback);
}
