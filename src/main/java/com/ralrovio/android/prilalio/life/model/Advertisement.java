/*
 * Plain mutable record with public fields for an ad's text values, a float duration and two long
 * timestamps.
 */
package com.ralrovio.android.prilalio.life.model;

public class Advertisement {
    public String packageName;
    public String url;
    public String pic;
    public String title;
    public String channel;
    public float seconds;
    public long startTime;
    public long endTime;
}
