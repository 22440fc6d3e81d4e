/* Stand-in for the LeanCloud SDK: app-open analytics (recorded nowhere). */
package com.avos.avoscloud;

import android.content.Intent;

public class AVAnalytics {
    /**
     * Records nothing, unlike LeanCloud, which sends the event to its analytics.
     */
    public static void trackAppOpened(Intent intent) {
    }
}
