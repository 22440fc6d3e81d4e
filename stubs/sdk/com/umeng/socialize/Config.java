/* Stand-in for the Umeng share SDK: its settings. */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG;
}
