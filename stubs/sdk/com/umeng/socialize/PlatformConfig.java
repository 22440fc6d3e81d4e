/* Stand-in for the Umeng share SDK: the share platforms' app keys (kept, never used: nothing is sent). */
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
