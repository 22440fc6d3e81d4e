/*
 * IntentService that records JPush notifications in the local greenDAO Message table on a worker
 * thread. Each intent first prunes old messages. Then, depending on the "flag" extra set by
 * MyPushReceiver, it either inserts a new unread message (0) or marks the matching messages read
 * (1). The notification id serves as the row id, which links those two steps for the same
 * notification.
 */
package com.ralrovio.android.prilalio.life.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.prilalio.greendao.Message;
import com.prilalio.greendao.MessageDao;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrovio.android.prilalio.life.AppContext;

import java.util.Date;
import java.util.List;

public class MessageStorageService extends IntentService {
    public MessageStorageService() {
        super("MessageStorageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 for a missing key, so an intent without "flag" is handled as a
        // newly received notification.
        int flag = bundle.getInt("flag");
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String content = bundle.getString("cn.jpush.android.ALERT");
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        int id = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");

        // The cutoff is now minus 3600L*1000*24*7 = 604,800,000 ms. Rows whose CreateAt is at or
        // before it are deleted on every intent, before any insert or update.
        MessageDao messageDao = AppContext.getDaoSession().getMessageDao();

        //-------- 删除7天前消息
        messageDao.queryBuilder()
                .where(MessageDao.Properties.CreateAt.le(new Date(System.currentTimeMillis() - 3600L * 1000 * 24 * 7)))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        //-------- 删除7天前消息
        if (flag == 0) {//通知收到
            JsonObject jsonObject = null;
            // Very short extras are not parsed; for example "{}" has 2 characters and is stored
            // with an empty type.
            if (!TextUtils.isEmpty(extra) && extra.length() > 3) {
                jsonObject = new JsonParser().parse(extra).getAsJsonObject();
            }
            // The type column holds the extra's integer "type" as text, so {"type":3} gives "3"
            // and a missing field gives "". The row starts unread and is stamped with the current
            // time.
            messageDao.insert(new Message(id, title, content, jsonObject == null || !jsonObject.has("type") ? "" : String.valueOf(jsonObject.get("type").getAsInt()), extra, false, new Date()));
        } else if (flag == 1) {//通知打开
            // If no row has this id the list is empty and nothing changes; otherwise all flags are
            // written in one transaction.
            List<Message> list = messageDao.queryBuilder().where(MessageDao.Properties.Id.eq(id)).build().list();
            for (Message message : list) {
                message.setRead(true);
            }
            messageDao.updateInTx(list);
        }
    }
}
