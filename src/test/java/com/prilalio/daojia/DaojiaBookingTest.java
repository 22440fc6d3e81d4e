package com.prilalio.daojia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import prilalio.common.order.PayOrderActivity;
import stub.OrderHandler;

/**
 * Booking a home service: from the home feed's 到家服务 entry through the industry's services, a service's detail,
 * the order with its time slot and options, priced and stored by the server, on to the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DaojiaBookingTest {

    @Before
    public void aNewProcess() throws Exception {
        // what a new process starts without: the event bus's subscribers and sticky events, the chosen place,
        // and the time of the last tap (each test's clock starts again)
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        DaojiaActivity.currentPoi = null;
        java.lang.reflect.Field lastClick = prilalio.common.util.DisplayUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    @Test
    public void aServiceBookedFromTheHomeFeedIsPricedByTheServerStoredAndOpensItsPayment() throws Exception {
        Harness.signIn();
        Activity home = Harness.openFromHome("到家服务");
        assertTrue(home instanceof DaojiaActivity);
        // the feed entry's industry (保洁): its categories and services, 擦玻璃 out of the located district
        assertTrue(Harness.texts(home).containsAll(Arrays.asList("全部服务", "深度保洁", "￥45/小时", "￥299~￥399/次", "不在服\n务范围内")));
        assertNull(find(home.getWindow().getDecorView(), "空调清洗"));

        Activity detail = open(home, "￥45/小时");
        assertTrue(detail instanceof ServiceDetailActivity);
        assertShown(detail, "您的地址(黄浦区)支持该服务");
        Harness.shown(detail, R.id.btn_buy).performClick();
        Activity order = Harness.follow();
        assertTrue(order instanceof DaojiaOrderActivity);
        // two hours at least, the required option preset by the server
        assertEquals("￥90", text(order, R.id.tv_order_price));
        assertShown(order, "60-100平米");

        chooseTime(order, 1, "10:00");
        assertTrue(text(order, R.id.tv_service_time).matches("明天\\(\\d\\d-\\d\\d\\)-10:00"));
        plus(order);
        assertEquals("￥135", text(order, R.id.tv_order_price));
        Thread.sleep(600);
        Harness.shown(order, R.id.btn_place_order).performClick();

        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        JsonObject stored = latestOrder("u10001");
        assertEquals("baojie", stored.get("orderType").getAsString());
        assertEquals("jiajie", stored.get("channel").getAsString());
        assertEquals("s1001", stored.get("serviceId").getAsString());
        assertEquals(3, stored.get("purchaseQuantity").getAsInt());
        assertEquals(135, stored.get("price").getAsFloat(), 0.001);
        assertTrue(stored.get("serviceTime").getAsString().endsWith(" 10:00"));
        assertEquals("[{\"key\":\"房屋面积\",\"value\":[\"60-100平米\"]}]", stored.get("personality").toString());
        assertEquals("unpaid", stored.get("state").getAsString());
        assertTrue(Harness.texts(pay).toString(), Harness.texts(pay).containsAll(Arrays.asList("日常保洁", "￥135")));
    }

    /** Opens the order's time screen, picks the slot on the given day tab and hands the choice back. */
    private static void chooseTime(Activity order, int day, String slot) {
        Harness.shown(order, R.id.rl_choice_time).performClick();
        Intent request = shadowOf(order).getNextStartedActivityForResult().intent;
        Activity times = Harness.launch(ServiceTimeActivity.class, request);
        Harness.settle();
        ((ViewPager) times.findViewById(R.id.mViewPager)).setCurrentItem(day);
        Harness.settle();
        ViewPager pager = (ViewPager) times.findViewById(R.id.mViewPager);
        View page = ((prilalio.common.adapter.FragmentListPagerAdapter) pager.getAdapter()).getItem(day).getView();
        View cell = find(page, slot);
        assertNotNull(slot, cell);
        while (!cell.isClickable()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        Harness.settle();
        shadowOf(order).receiveResult(request, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        Harness.settle();
    }

    private static void plus(Activity order) throws InterruptedException {
        Thread.sleep(600);
        Harness.shown(order, R.id.btn_increment).performClick();
        Harness.settle();
    }

    private static JsonObject latestOrder(String userId) {
        List<JsonObject> orders = OrderHandler.store(Harness.server()).list(userId);
        return orders.isEmpty() ? null : orders.get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) Harness.shown(activity, id)).getText().toString();
    }

    // ---- helpers: the views a user looks at and taps ------------------------------------------

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View assertShown(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + Harness.texts(activity), view);
        return view;
    }

    /** Taps the row showing this text and opens the screen it starts. */
    private static Activity open(Activity activity, String text) {
        View view = assertShown(activity, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return Harness.follow();
    }
}
