package com.prilalio.piaowu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import prilalio.common.order.PayOrderActivity;
import prilalio.common.widget.view.SearchView;
import stub.OrderHandler;

/**
 * Show tickets: from the home feed's 演出票务 entry through the city's shows, a show's detail, its sessions and price
 * tiers and the order (the way to get the tickets, the address and its freight) to the order stored on the server
 * and the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ShowTicketTest {

    @Before
    public void newProcess() throws Exception {
        // Screens of earlier tests stay registered under Robolectric and would take this test's sticky events.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof Activity) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        EventBus.getDefault().removeAllStickyEvents();
        Harness.signIn();
    }

    @Test
    public void anExpressTicketBoughtFromTheHomeFeedIsStoredWithItsFreightForPayment() {
        Activity list = shows("永乐票务");
        // the located city's coming shows of the supplier, from the server; the past one is not listed
        assertTrue(Harness.texts(list).toString(), Harness.texts(list).containsAll(Arrays.asList("星光巡回演唱会-上海站", "话剧《雷雨》", "亲子音乐剧《小王子》")));
        assertFalse(Harness.texts(list).contains("城市篮球邀请赛"));
        Activity detail = detail(list, "星光巡回演唱会-上海站");
        assertTrue(Harness.texts(detail).contains("演出场馆： 梅赛德斯-奔驰文化中心"));

        Activity tiers = tiers(detail);
        // the first session's tiers, the first in stock chosen
        assertTrue(Harness.texts(tiers).containsAll(Arrays.asList("￥380\n看台", "￥980(售完)\nVIP")));
        click(Harness.shown(tiers, R.id.btn_increment));
        assertEquals("760", text(tiers, R.id.tv_need_pay));
        Activity order = order(tiers);

        // express first: the user's default address and its freight
        assertTrue(Harness.texts(order).toString(), Harness.texts(order).contains("张三    先生    13800000001"));
        assertEquals("￥10", text(order, R.id.tv_freight));
        assertEquals("770", text(order, R.id.tv_need_pay));
        click(Harness.shown(order, R.id.btn_place_order));

        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        JsonObject stored = lastOrder();
        assertEquals("星光巡回演唱会-上海站", stored.get("name").getAsString());
        assertTrue(stored.get("subTitle").getAsString().endsWith("看台 2张"));
        assertEquals(770, stored.get("price").getAsFloat(), 0.001);
        assertEquals(1, stored.get("dispatchWay").getAsInt());
        assertEquals("a1001", stored.getAsJsonObject("contact").get("id").getAsString());
        assertEquals("unpaid", stored.get("state").getAsString());
        assertTrue(Harness.texts(pay).containsAll(Arrays.asList("星光巡回演唱会-上海站", "￥770")));
    }

    @Test
    public void theCategoryAndKeywordNarrowTheShows() {
        Activity list = shows("西十区");
        assertTrue(Harness.texts(list).toString(), Harness.texts(list).containsAll(Arrays.asList("夏日音乐节", "城市交响音乐会")));
        click(Harness.shown(list, R.id.layout_selector_one));
        PopupWindow categories = shadowOf(Harness.app()).getLatestPopupWindow();
        tapItem(row(categories.getContentView(), "音乐会"));
        assertTrue(Harness.texts(list).toString(), Harness.texts(list).contains("城市交响音乐会"));
        assertFalse(Harness.texts(list).contains("夏日音乐节"));

        click(Harness.shown(list, R.id.iv_btn_search));
        Activity search = Harness.follow();
        ((SearchView) search.findViewById(R.id.mSearchView)).setQuery("世博", true);
        Harness.settle();
        assertTrue(Harness.texts(search).toString(), Harness.texts(search).contains("夏日音乐节"));
        assertFalse(Harness.texts(search).contains("城市交响音乐会"));
        Activity detail = detail(search, "夏日音乐节");
        assertTrue(Harness.texts(detail).toString(), Harness.texts(detail).contains("演出场馆： 世博公园"));
    }

    @Test
    public void anotherSuppliersTabDropsTheCategoriesOfTheFirst() {
        Activity list = shows("永乐票务");
        // the other supplier's categories fail to load with its tab: the selector loads them on a tap, then opens
        Harness.server().failNext("piaowu/queryActivityCategory");
        click(tab(list, "西十区"));
        click(Harness.shown(list, R.id.layout_selector_one));
        click(Harness.shown(list, R.id.layout_selector_one));
        View categories = shadowOf(Harness.app()).getLatestPopupWindow().getContentView();
        row(categories, "音乐会");
        assertNull(Harness.shownText(categories, "话剧歌剧"));
    }

    @Test
    public void theTiersSplitStyleSetsTheCountsOnOffer() {
        Activity detail = detail(shows("永乐票务"), "星光巡回演唱会-上海站");
        click(Harness.shown(detail, R.id.tv_show_venues));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
        ShadowDialog.getLatestDialog().dismiss();
        Activity tiers = tiers(detail);

        // 看台 is sold one by one: the shortcuts show
        click(Harness.shown(tiers, R.id.tv_right));
        assertEquals("5", text(tiers, R.id.tv_count_num));
        assertEquals("1900", text(tiers, R.id.tv_need_pay));
        // 内场 is sold in pairs of its even stock
        tier(tiers, "￥680\n内场");
        assertEquals("2", text(tiers, R.id.tv_count_num));
        click(Harness.shown(tiers, R.id.btn_increment));
        assertEquals("4", text(tiers, R.id.tv_count_num));
        assertEquals("2720", text(tiers, R.id.tv_need_pay));
        assertFalse(tiers.findViewById(R.id.layout_chose_ticket_count).isShown());
        // a sold-out tier can't be chosen
        tier(tiers, "￥980(售完)\nVIP");
        assertEquals("4", text(tiers, R.id.tv_count_num));
        assertEquals("2720", text(tiers, R.id.tv_need_pay));

        // the second session has its own tiers, the first chosen again
        ((TabLayout) tiers.findViewById(R.id.tabs)).getTabAt(1).select();
        Harness.settle();
        assertFalse(Harness.texts(tiers).contains("￥980(售完)\nVIP"));
        assertEquals("1", text(tiers, R.id.tv_count_num));
        assertEquals("380", text(tiers, R.id.tv_need_pay));
    }

    @Test
    public void pickupAsksForTheHoldersNameAndAValidPhone() {
        Activity order = order(tiers(detail(shows("永乐票务"), "星光巡回演唱会-上海站")));
        tapItem(row(order, "上门自取"));
        assertEquals("￥0", text(order, R.id.tv_freight));
        assertEquals("380", text(order, R.id.tv_need_pay));
        assertTrue(text(order, R.id.tv_receive_info_tips).startsWith("取票地址：黄浦区南京东路100号票务中心"));
        // the holder is taken from the address express had loaded; an emptied name is asked for
        assertEquals("张三", text(order, R.id.et_receiver_name));
        assertEquals("13800000001", text(order, R.id.et_receiver_phone));
        ((EditText) Harness.shown(order, R.id.et_receiver_name)).setText("");
        int before = orders();
        click(Harness.shown(order, R.id.btn_place_order));
        assertEquals("请输入取票人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) Harness.shown(order, R.id.et_receiver_name)).setText("李四");
        ((EditText) Harness.shown(order, R.id.et_receiver_phone)).setText("1380000");
        click(Harness.shown(order, R.id.btn_place_order));
        assertEquals("取票人手机号不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(before, orders());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());

        ((EditText) Harness.shown(order, R.id.et_receiver_phone)).setText("13900000002");
        click(Harness.shown(order, R.id.btn_place_order));
        assertTrue(Harness.follow() instanceof PayOrderActivity);
        JsonObject stored = lastOrder();
        assertEquals(380, stored.get("price").getAsFloat(), 0.001);
        assertEquals(2, stored.get("dispatchWay").getAsInt());
        assertEquals("李四", stored.getAsJsonObject("contact").get("name").getAsString());
    }

    @Test
    public void pickupKeepsTheExpressFreightOutOfTheAmountWhenPromotionsReload() throws Exception {
        Activity order = order(tiers(detail(shows("永乐票务"), "星光巡回演唱会-上海站")));
        assertEquals("390", text(order, R.id.tv_need_pay));
        tapItem(row(order, "上门自取"));
        assertEquals("380", text(order, R.id.tv_need_pay));

        // the user looks at the coupons and takes none
        click(Harness.shown(order, R.id.layout_coupon));
        Activity coupons = Harness.follow();
        Object bridge = shadowOf((WebView) coupons.findViewById(R.id.mWebView)).getJavascriptInterface("prilalio");
        Method setCouponId = bridge.getClass().getMethod("setCouponId", String.class);
        setCouponId.setAccessible(true);
        setCouponId.invoke(bridge, "");
        returnResult(order, coupons);
        assertEquals("380", text(order, R.id.tv_need_pay));
    }

    @Test
    public void ticketsSoldMeanwhileAreRefusedAndTheOrderScreenCloses() {
        Activity tiers = tiers(detail(shows("永乐票务"), "星光巡回演唱会-上海站"));
        // the pair package is sold whole: both its tickets
        tier(tiers, "￥1180\nVIP双人套票");
        assertEquals("2", text(tiers, R.id.tv_count_num));
        click(Harness.shown(tiers, R.id.btn_increment));
        assertEquals("亲 最多购买2张", ShadowToast.getTextOfLatestToast());
        Activity late = order(tiers);
        // Host part: on a device the covered order screen has stopped and left the event bus before the next one
        // opens; under Robolectric it stays and would take the next screen's ticket.
        EventBus.getDefault().unregister(late);
        // someone else takes them first
        Activity first = order(tiers);
        click(Harness.shown(first, R.id.btn_place_order));
        assertTrue(Harness.follow() instanceof PayOrderActivity);
        int before = orders();

        click(Harness.shown(late, R.id.btn_place_order));
        assertEquals(before, orders());
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Harness.texts(late).contains("余票不足，请重新选择"));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertTrue(late.isFinishing());
    }

    // ---- the steps ----------------------------------------------------------------------------

    /** The program's start, the home feed's 演出票务 entry and the supplier's tab: the located city's shows. */
    private static Activity shows(String supplier) {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Harness.nextIntent();
        Activity home = Harness.openFromHome("演出票务");
        assertTrue(home instanceof PiaoWuActivity);
        click(tab(home, supplier));
        return home;
    }

    /** The supplier's tab on the shows screen. */
    private static View tab(Activity list, String supplier) {
        View tab = Harness.shownText(Harness.shown(list, R.id.mHorizontalLayout), supplier);
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        return tab;
    }

    private static Activity detail(Activity list, String show) {
        click(row(list, show));
        Activity detail = Harness.follow();
        assertTrue(detail instanceof PiaowuDetailActivity);
        return detail;
    }

    /** 立即购买 on the show's detail → its sessions and tiers. */
    private static Activity tiers(Activity detail) {
        click(Harness.shown(detail, R.id.btn_buy_now));
        Activity tiers = Harness.follow();
        assertTrue(tiers instanceof PiaowuTicketBookActivity);
        return tiers;
    }

    /** The bar's button on the tiers → the order screen. */
    private static Activity order(Activity tiers) {
        click(Harness.shown(tiers, R.id.btn_place_order));
        Activity order = Harness.follow();
        assertTrue(order instanceof PiaowuOrderActivity);
        return order;
    }

    /** Taps the tier (price and name) in the grid. */
    private static void tier(Activity tiers, String label) {
        tapItem(row(tiers, label));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) Harness.shown(activity, id)).getText().toString();
    }

    private static JsonObject lastOrder() {
        return OrderHandler.store(Harness.server()).list("u10001").get(0);
    }

    private static int orders() {
        return OrderHandler.store(Harness.server()).list("u10001").size();
    }

    // ---- taps ---------------------------------------------------------------------------------

    /** Taps the view a moment after the last tap: the app drops a tap that follows another within half a second. */
    private static void click(View view) {
        pause();
        view.performClick();
        Harness.settle();
    }

    private static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Hands the result the finished screen set back to the screen that opened it. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Harness.settle();
    }

    /** The list row (of a RecyclerView or an AdapterView) that shows this text. */
    private static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    private static View row(View root, String text) {
        View view = Harness.shownText(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + root);
        }
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps an AdapterView's row. */
    private static void tapItem(View item) {
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        int position = list.getPositionForView(item);
        pause();
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        Harness.settle();
    }

}
