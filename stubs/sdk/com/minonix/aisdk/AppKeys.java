/* Stand-in for the voice SDK's app-key check: no key is issued to this app, so every key is refused. */
package com.minonix.aisdk;

import android.content.Context;

public class AppKeys {
    public static boolean isValidKey(Context context, String appId) {
        return false;
    }
}
