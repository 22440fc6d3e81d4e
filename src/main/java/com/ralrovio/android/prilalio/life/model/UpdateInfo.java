/*
 * Public-field record parsed from the server's version info and read throughout UpdateChecker.
 */
package com.ralrovio.android.prilalio.life.model;

public class UpdateInfo {
    public int code;
    public String ver;
    public String content;
    public String url;
    public boolean enforce;
}
