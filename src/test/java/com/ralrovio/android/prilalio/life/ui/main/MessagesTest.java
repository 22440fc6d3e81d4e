package com.ralrovio.android.prilalio.life.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.prilalio.greendao.Message;
import com.prilalio.greendao.MessageDao;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.service.MessageStorageService;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import prilalio.common.app.BaseApplication;
import prilalio.common.order.OrderWebActivity;
import prilalio.common.widget.view.BadgeView;

/** Push notifications stored in the app's database and read from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The pushed extra carries this URL, and the order page intent must hand it on unchanged as
     * "web_url".
     */
    private static final String ORDER_PAGE = "https://pages.example/order/detail?id=o1001";

    /**
     * Each tap blocks the test thread for 600 ms of real time before clicking and then settles. An
     * interrupt cuts the wait short and sets the interrupt flag again, so the tap still happens.
     */
    private static void tap(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        Harness.settle();
    }

    /**
     * JPush delivers the notification to the app's receiver; the host runs the message service the receiver started
     * (Robolectric only records it).
     */
    private static void push(String action, int id, String title, String alert, String extra) {
        Bundle extras = new Bundle();
        extras.putInt("cn.jpush.android.NOTIFICATION_ID", id);
        extras.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
        extras.putString("cn.jpush.android.ALERT", alert);
        extras.putString("cn.jpush.android.EXTRA", extra);
        JPushInterface.deliver(Harness.app(), action, extras);
        Harness.settle();
        // getNextStartedService removes the start it returns. Read it exactly once per push,
        // before the next push.
        Intent started = shadowOf(Harness.app()).getNextStartedService();
        assertEquals(MessageStorageService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the recorded intent is run here in the same
        // thread. Without this step the message never reaches the database.
        Robolectric.buildIntentService(MessageStorageService.class, started).create().handleIntent();
    }

    private static MessageDao messages() {
        return BaseApplication.getDaoSession().getMessageDao();
    }

    private static MainActivity mineTab() {
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Harness.settle();
        return home;
    }

    /**
     * Searches depth first and returns the first RecyclerView at or under the view. Returns null
     * when there is none.
     */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Activity messageList(MainActivity home) {
        tap(Harness.shown(home, R.id.layout_message));
        Activity list = Harness.follow();
        assertTrue(list instanceof MessageActivity);
        return list;
    }

    @Test
    public void aPushedOrderNotificationIsStoredAndReadFromTheMineTab() {
        Harness.signIn();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 501, "出票通知", "您的电影票已出票",
                "{\"type\":1,\"orderId\":\"o1001\",\"orderType\":\"dianying\",\"url\":\"" + ORDER_PAGE + "\"}");
        MainActivity home = mineTab();
        BadgeView badge = (BadgeView) Harness.shown(home, R.id.mBadgeView);
        assertEquals("1", badge.getText().toString());
        assertTrue(badge.isShowing());

        Activity list = messageList(home);
        assertTrue(Harness.texts(list).containsAll(Arrays.asList("订单消息", "您的电影票已出票")));
        tap(recycler(list.findViewById(R.id.mSuperRecyclerView)).getChildAt(0));
        // The notification id, 501, becomes the stored message's key.
        assertTrue(messages().load(501L).getRead());
        // Reading the only message takes the count from 1 to 0 and hides the badge.
        assertEquals("0", badge.getText().toString());
        assertFalse(badge.isShowing());

        Activity detail = Harness.follow();
        assertTrue(detail instanceof MessageDetailActivity);
        assertTrue(Harness.texts(detail).containsAll(Arrays.asList("订单消息", "您的电影票已出票")));
        tap(detail.findViewById(R.id.layout_message_detail));
        Intent page = Harness.nextIntent();
        assertEquals(OrderWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ORDER_PAGE, page.getStringExtra("web_url"));
    }

    @Test
    public void messagesOlderThanSevenDaysArePrunedWhenTheNextArrives() {
        // One day is 86,400,000 ms. Eight days back lies outside the seven-day window and six days
        // back lies inside it.
        long day = 24L * 60 * 60 * 1000;
        messages().insert(new Message(601L, "旧消息", "八天前", "", "", true, new Date(System.currentTimeMillis() - 8 * day)));
        messages().insert(new Message(602L, "近消息", "六天前", "", "", false, new Date(System.currentTimeMillis() - 6 * day)));

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 603, "新消息", "刚刚", "");

        List<Long> ids = new ArrayList<>();
        for (Message message : messages().loadAll()) {
            ids.add(message.getId());
        }
        // The whole id list is compared, so this checks that 601 is gone, 602 is kept and 603 is
        // added.
        assertEquals(Arrays.asList(602L, 603L), ids);
    }

    @Test
    public void openingANotificationOpensItsTargetAndMarksItRead() {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 701, "出票通知", "您的电影票已出票", "{\"type\":1,\"url\":\"" + ORDER_PAGE + "\"}");
        assertFalse(messages().load(701L).getRead());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 701, "出票通知", "您的电影票已出票", "{\"type\":1,\"url\":\"" + ORDER_PAGE + "\"}");

        assertTrue(messages().load(701L).getRead());
        // Opening the notification leads to the URL from its extra.
        assertEquals(ORDER_PAGE, Harness.nextIntent().getStringExtra("web_url"));
    }

    @Test
    public void aNotificationWithoutExtraKeepsItsOwnTitleAndATapOpensNothing() {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 801, "系统通知", "欢迎使用", "{}");
        // An extra of "{}" leaves the stored type empty. The list then shows the notification's
        // own title.
        assertEquals("", messages().load(801L).getType());
        Activity list = messageList(mineTab());
        assertTrue(Harness.texts(list).contains("系统通知"));

        tap(recycler(list.findViewById(R.id.mSuperRecyclerView)).getChildAt(0));
        assertTrue(messages().load(801L).getRead());
        // A null here means the tap started no activity.
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }
}
