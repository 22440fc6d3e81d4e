/*
 * Public-field record filled by Gson from a notification's extra JSON; MyPushReceiver passes its
 * order, package, code and url fields to routing.
 */
package com.ralrovio.android.prilalio.life.model;

public class PushNotification {

    public int type;

    public String orderId;
    public String orderType;

    public String title;
    public String message;

    public String packageName;
    public String code;
    public String url;

}
