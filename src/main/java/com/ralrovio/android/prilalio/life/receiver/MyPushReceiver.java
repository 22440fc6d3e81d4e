/*
 * Receives JPush broadcasts and dispatches them by action. A custom message is rebroadcast inside
 * the app under an action built from its content type. A received or opened notification is handed
 * to MessageStorageService with a "flag" extra of 0 or 1, so the service either stores it or marks
 * it read. Opening also reports the open to JPush and routes to an order or service screen using
 * fields from the notification's extra JSON.
 */
package com.ralrovio.android.prilalio.life.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import prilalio.common.support.Router;
import prilalio.common.util.GsonUtils;

import cn.jpush.android.api.JPushInterface;

import com.ralrovio.android.prilalio.life.model.PushNotification;
import com.ralrovio.android.prilalio.life.service.MessageStorageService;

public class MyPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // Every branch forwards or reads the extras, so a broadcast without them is dropped before
        // the action is even checked.
        if (bundle == null) {
            return;
        }
        // The action suffix comes from the message content type, so a type of "order" is sent as
        // "com.action.prilalio_MESSAGE_order".
        if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            String contentType = bundle.getString("cn.jpush.android.CONTENT_TYPE");
            // Without a content type there is no action suffix to send the message on, so it is
            // dropped.
            if (TextUtils.isEmpty(contentType)) {
                return;
            }
            final Intent messageIntent = new Intent("com.action.prilalio_MESSAGE_" + contentType);
            // Limiting the broadcast to this app's package keeps the forwarded message from
            // reaching receivers in other apps.
            messageIntent.setPackage(context.getPackageName());
            messageIntent.putExtras(bundle);
            context.sendBroadcast(messageIntent);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            // Flag 0 tells MessageStorageService to insert a new unread row keyed by this
            // notification's id.
            bundle.putInt("flag", 0);
            Intent msgIntent = new Intent(context, MessageStorageService.class);
            msgIntent.putExtras(bundle);
            context.startService(msgIntent);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            JPushInterface.reportNotificationOpened(context, bundle.getString("cn.jpush.android.MSG_ID"));
            String notificationTitle = bundle.getString("cn.jpush.android.TITLE");

            PushNotification notification = GsonUtils.fromJson(bundle.getString("cn.jpush.android.EXTRA"), PushNotification.class);
            // When parsing yields null, an empty PushNotification is used, so routing receives
            // null fields instead of the receiver failing here.
            if (notification == null) {
                notification = new PushNotification();
            }
            notification.title = notificationTitle;

            Router.openOrderOrService(notification.orderId, notification.orderType, notification.packageName, notification.code, notification.url);
            // Flag 1 makes the service mark the stored row with the same notification id as read.
            bundle.putInt("flag", 1);
            Intent msgIntent = new Intent(context, MessageStorageService.class);
            msgIntent.putExtras(bundle);
            context.startService(msgIntent);
        }
    }
}
