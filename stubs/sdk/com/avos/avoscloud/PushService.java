/* Stand-in for the LeanCloud SDK: push channel subscriptions (a plain push stand-in; nothing arrives). */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {
    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
    }

    public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
    }

    public static void unsubscribe(Context context, String channel) {
    }
}
