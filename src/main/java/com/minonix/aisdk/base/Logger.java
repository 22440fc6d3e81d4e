/*
 * Wraps android.util.Log so that every logging method here can be switched off at runtime through
 * one flag.
 */
package com.minonix.aisdk.base;

import android.util.Log;

public class Logger {
	/**
	 * Volatile so that a change made on one thread is seen by logging on other threads.
	 */
	public static volatile boolean enabled = true;
	private static String TAG = "Base";

	public static void d(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable throwable) {
		if (enabled) {
			Log.e(TAG, msg, throwable);
		}
	}
}
