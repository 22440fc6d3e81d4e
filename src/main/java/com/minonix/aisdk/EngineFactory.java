package com.minonix.aisdk;

import android.content.Context;

/**
 * Every app id is served by the BlmEngine.
 */
public class EngineFactory {
	/**
	 * Each call builds a new engine, set to the test environment.
	 */
	public static QueryEngine getEngine(Context context, String appId) {
		return new BlmEngine(context, appId);
	}
}
