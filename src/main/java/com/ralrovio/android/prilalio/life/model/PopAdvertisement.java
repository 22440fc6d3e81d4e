/*
 * Data for a pop-up advertisement: title, content, picture, button label, target URL or package,
 * and action and count integers.
 */
package com.ralrovio.android.prilalio.life.model;

public class PopAdvertisement {
    public int action;
    public String button;
    public int count;
    public String title;
    public String content;
    public String pic;
    public String campaign;
    public String channel;
    public String url;
    public String packageName;
    public String extras;
}
