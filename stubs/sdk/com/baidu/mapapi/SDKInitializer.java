/* Stand-in for the Baidu Map SDK: SDK start-up (nothing to load in the stand-in). */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /**
     * Empty here, unlike the SDK, which loads its native map engine.
     */
    public static void initialize(Context context) {
    }
}
