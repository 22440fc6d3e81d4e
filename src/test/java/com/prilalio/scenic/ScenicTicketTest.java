package com.prilalio.scenic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilalio.scenic.model.Scenic;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import prilalio.common.order.PayOrderActivity;
import prilalio.common.widget.view.SearchView;
import stub.OrderHandler;

/**
 * Scenic-spot tickets: from the home feed's 景点门票 entry through the city's spots, a spot's tickets and the order
 * form (date, count, the ticket holder) to the order stored on the server and the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp", shadows = ScenicTicketTest.WallClockToday.class)
public class ScenicTicketTest {

    @Before
    public void newProcess() throws Exception {
        // Screens of earlier tests stay registered under Robolectric and would take this test's sticky events.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        // getDeclaredField reaches a non-public field; without setAccessible the get below throws
        // IllegalAccessException.
        subscribers.setAccessible(true);
        // unregister removes entries from this same map, so the keys are copied first; removing
        // while iterating the live key set would fail.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            // Only screens are dropped; any other subscriber stays registered across tests.
            if (subscriber instanceof Activity) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // Cleared after the unregistering, so a Scenic or other sticky event left by an earlier
        // test is never delivered to this test's screens.
        EventBus.getDefault().removeAllStickyEvents();
        Harness.signIn();
    }

    @Test
    public void aTicketBookedFromTheHomeFeedIsStoredOnTheServerForPayment() {
        Activity list = spots();
        // the located city's spots of the first supplier, from the server
        assertTrue(Harness.texts(list).toString(), Harness.texts(list).containsAll(Arrays.asList("东方明珠广播电视塔", "豫园", "上海野生动物园")));
        Activity tickets = tickets(list, "豫园");
        assertTrue(Harness.texts(tickets).containsAll(Arrays.asList("4A景区", "黄浦区安仁街218号", "豫园成人票", "豫园学生票")));

        Activity order = book(tickets, "豫园成人票");
        assertEquals("驴妈妈  出票", text(order, R.id.tv_supplier));
        click(Harness.shown(order, R.id.layout_today));
        click(Harness.shown(order, R.id.btn_increment));
        holder(order, "张三");
        // The count starts at 1 and one increment makes it 2 (the stored "2张"), so today's adult
        // ticket costs 40: 2 × 40 = 80.
        assertEquals("80", text(order, R.id.tv_need_pay));
        click(Harness.shown(order, R.id.btn_place_order));

        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        JsonObject stored = lastOrder();
        assertEquals("豫园 豫园成人票", stored.get("name").getAsString());
        // The order's subtitle is the visit date in yyyy-MM-dd followed by the count.
        assertEquals(today() + " 2张", stored.get("subTitle").getAsString());
        assertEquals(80, stored.get("price").getAsFloat(), 0.001);
        assertEquals("unpaid", stored.get("state").getAsString());
        assertEquals("张三", stored.getAsJsonObject("booker").get("name").getAsString());
        assertTrue(Harness.texts(pay).containsAll(Arrays.asList("豫园 豫园成人票", "￥80")));
    }

    @Test
    public void theSupplierThemeAndKeywordNarrowTheSpots() {
        Activity list = spots();
        assertFalse(Harness.texts(list).contains("上海科技馆"));
        // 同程旅游 sells the science museum and not the zoo
        View tongcheng = Harness.shownText(Harness.shown(list, R.id.mHorizontalLayout), "同程旅游");
        // The supplier's label does not take the tap itself; its nearest clickable ancestor does.
        while (!tongcheng.isClickable()) {
            tongcheng = (View) tongcheng.getParent();
        }
        click(tongcheng);
        assertTrue(Harness.texts(list).toString(), Harness.texts(list).containsAll(Arrays.asList("上海科技馆", "豫园", "东方明珠广播电视塔")));
        assertFalse(Harness.texts(list).contains("上海野生动物园"));

        click(Harness.shown(list, R.id.layout_selector_one));
        // The theme selector opens as a popup, so its rows are searched in the popup's content
        // view and not in the activity.
        PopupWindow themes = shadowOf(Harness.app()).getLatestPopupWindow();
        tapItem(row(themes.getContentView(), "古镇园林"));
        assertEquals("古镇园林", text(list, R.id.tv_selector_one));
        assertTrue(Harness.texts(list).toString(), Harness.texts(list).contains("豫园"));
        assertFalse(Harness.texts(list).contains("上海科技馆"));
        assertFalse(Harness.texts(list).contains("东方明珠广播电视塔"));

        click(Harness.shown(list, R.id.iv_btn_search));
        final Activity search = Harness.follow();
        ((SearchView) search.findViewById(R.id.mSearchView)).setQuery("科技", true);
        // The query is submitted (true), and the search answer must arrive before the texts are
        // read.
        Harness.settle();
        assertTrue(Harness.texts(search).toString(), Harness.texts(search).contains("上海科技馆"));
        assertFalse(Harness.texts(search).contains("豫园"));
        // the found spot opens with its supplier's tickets
        click(row(search, "上海科技馆"));
        // A spot opened from the search goes through the same held-back hand-over as one opened
        // from the list.
        Activity tickets = followToTickets();
        assertTrue(Harness.texts(tickets).toString(), Harness.texts(tickets).contains("科技馆成人票"));
    }

    @Test
    public void aSoldOutTicketCannotBeBookedAndTheBookingNoticeLeadsToTheOrderForm() {
        Activity list = spots();
        Activity valley = tickets(list, "上海欢乐谷");
        // Every row has its own btn_book_ticket, so the button is looked up inside the ticket's
        // row and not in the whole screen.
        Button soldOut = (Button) row(valley, "欢乐谷日场票").findViewById(R.id.btn_book_ticket);
        assertEquals("已售罄", soldOut.getText().toString());
        assertFalse(soldOut.isEnabled());

        Activity tower = tickets(spots(), "东方明珠广播电视塔");
        click(row(tower, "东方明珠儿童观光票").findViewById(R.id.tv_book_ticket_watch));
        Activity notice = Harness.follow();
        assertTrue(notice instanceof BookingNoticeActivity);
        assertEquals("在线支付：￥100", text(notice, R.id.tv_order_price));
        click(Harness.shown(notice, R.id.btn_confirm_order));
        Activity order = Harness.follow();
        assertTrue(order instanceof ScenicOrderActivity);
        assertEquals("东方明珠儿童观光票", text(order, R.id.tv_ticket_name));
    }

    @Test
    public void theDatesAndCountFollowTheTicketsRules() {
        // the family ticket is sold from tomorrow on, two at most
        Activity order = orderForm("上海野生动物园", "2大1小家庭套票");
        assertEquals("不可订", text(order, R.id.tv_today_price));
        assertFalse(order.findViewById(R.id.layout_today).isEnabled());
        assertEquals("￥380", text(order, R.id.tv_tomorrow_price));
        click(Harness.shown(order, R.id.layout_tomorrow));
        assertEquals("380", text(order, R.id.tv_need_pay));
        click(Harness.shown(order, R.id.btn_increment));
        assertEquals("760", text(order, R.id.tv_need_pay));
        click(Harness.shown(order, R.id.btn_increment));
        assertEquals("不能再订更多了~", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(order, R.id.tv_count_num));
    }

    @Test
    public void aLaterDateComesFromTheCalendarWhichLeavesOutTheSoldOutDay() {
        // the zoo's adult ticket is sold from tomorrow on, and not on the third day
        Activity order = orderForm("上海野生动物园", "野生动物园成人票");
        click(Harness.shown(order, R.id.layout_more_date));
        Activity calendar = Harness.follow();
        GridView days = (GridView) calendar.findViewById(R.id.mCalendarPickerView);
        // Robolectric lays out every cell at this height, so the child index used below equals the
        // adapter position.
        assertEquals(29, days.getAdapter().getCount());
        // The cells start tomorrow and the third day is left out, so child 2 is four days from now
        // (index 0 → +1, 1 → +2, 2 → +4).
        tapItem(days.getChildAt(2));
        returnResult(order, calendar);

        // The price depends on the weekday: 175 on Saturday or Sunday, 165 otherwise. The count is
        // 1, so the amount to pay is that price without the ￥ sign.
        String price = "￥" + (weekend(4) ? 175 : 165);
        assertEquals(day(4), text(order, R.id.tv_more_date));
        assertEquals(price, text(order, R.id.tv_more_date_price));
        assertEquals(price.substring(1), text(order, R.id.tv_need_pay));
    }

    @Test
    public void theOrderFormAsksForTheDateAndTheHolderAndKeepsTheMinimum() {
        Activity order = orderForm("豫园", "豫园学生票");
        // Counted after the form opens, so only an order this test places would change it.
        int before = orders();
        // the student ticket is sold two at least
        assertEquals("2", text(order, R.id.tv_count_num));
        click(Harness.shown(order, R.id.btn_decrement));
        assertEquals("2张起订", ShadowToast.getTextOfLatestToast());

        click(Harness.shown(order, R.id.btn_place_order));
        assertEquals("请选择游玩日期", ShadowToast.getTextOfLatestToast());
        click(Harness.shown(order, R.id.layout_today));
        assertEquals("40", text(order, R.id.tv_need_pay));
        click(Harness.shown(order, R.id.btn_place_order));
        assertEquals("请添加取票人～", ShadowToast.getTextOfLatestToast());
        // Both refusals happen before any request: no order is stored and no pay screen is
        // started.
        assertEquals(before, orders());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }

    @Test
    public void anOrderTheServerFailsOffersToPlaceItAgain() {
        Activity order = orderForm("东方明珠广播电视塔", "东方明珠253米+259米观光票");
        click(Harness.shown(order, R.id.layout_today));
        holder(order, "张三");
        int before = orders();
        // Only the next save fails. The retry below goes through.
        Harness.server().failNext("menpiao/v1/order/save");
        click(Harness.shown(order, R.id.btn_place_order));
        assertEquals(before, orders());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());

        // The snackbar's retry action places the same order again, and exactly one order is
        // stored.
        click(Harness.shown(order, R.id.snackbar_action));
        assertTrue(Harness.follow() instanceof PayOrderActivity);
        assertEquals(before + 1, orders());
        assertEquals("东方明珠广播电视塔 东方明珠253米+259米观光票", lastOrder().get("name").getAsString());
    }

    // ---- the steps ----------------------------------------------------------------------------

    /** The program's start, the home feed's 景点门票 entry: the located city's spots. */
    private static Activity spots() {
        // Granted before the start, because the list shows the spots of the located city.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Harness.nextIntent();
        Activity home = Harness.openFromHome("景点门票");
        assertTrue(home instanceof ScenicActivity);
        return home;
    }

    /** The spot's ticket screen, from the list. */
    private static Activity tickets(Activity list, String spot) {
        click(row(list, spot));
        return followToTickets();
    }

    /**
     * Opens the ticket screen the program started. Host part: on a device the screen's first layout, which makes the
     * pager's ticket page, always comes before the spot's goods arrive from the network; Robolectric hands a quick
     * answer over before that layout. So the spot the program posted is held back until the screen has been laid
     * out, then handed to it as the program handed it.
     */
    private static Activity followToTickets() {
        Intent intent = Harness.nextIntent();
        assertEquals(ScenicTicketActivity.class.getName(), intent.getComponent().getClassName());
        // The program must have posted a Scenic before starting the screen. It is removed first,
        // so the screen gets no spot when it registers and gets it only from the postSticky after
        // the first layout.
        Scenic spot = EventBus.getDefault().removeStickyEvent(Scenic.class);
        Activity tickets = Harness.launch(ScenicTicketActivity.class, intent);
        // This settle lets the screen's first layout build the pager's ticket page before the spot
        // arrives.
        Harness.settle();
        EventBus.getDefault().postSticky(spot);
        Harness.settle();
        return tickets;
    }

    /** Home feed → the spot → 预订 on the ticket → the order form. */
    private static Activity orderForm(String spot, String ticket) {
        return book(tickets(spots(), spot), ticket);
    }

    /** 预订 on the ticket's row → the order form. */
    private static Activity book(Activity tickets, String ticket) {
        click(row(tickets, ticket).findViewById(R.id.btn_book_ticket));
        Activity order = Harness.follow();
        assertTrue(order instanceof ScenicOrderActivity);
        return order;
    }

    /** Adds the ticket holder from the user's passengers. */
    private static void holder(Activity order, String name) {
        click(Harness.shown(order, R.id.view_add_something));
        Activity passengers = Harness.follow();
        click(row(passengers, name));
        // The passenger picker finishes with the chosen person, and its result goes to the order
        // form as the program would receive it.
        returnResult(order, passengers);
    }

    private static String today() {
        return day(0);
    }

    /** The date the days from today. */
    private static String day(int days) {
        Calendar day = Calendar.getInstance();
        // add rolls over the ends of months and years. The default time zone is used, the same one
        // the WallClockToday shadow uses.
        day.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static boolean weekend(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) Harness.shown(activity, id)).getText().toString();
    }

    private static JsonObject lastOrder() {
        // Takes the first entry of the user's list as the order placed last.
        return OrderHandler.store(Harness.server()).list("u10001").get(0);
    }

    private static int orders() {
        return OrderHandler.store(Harness.server()).list("u10001").size();
    }

    // ---- taps ---------------------------------------------------------------------------------

    /** Taps the view a moment after the last tap: the app drops a tap that follows another within half a second. */
    private static void click(View view) {
        // 600 ms is more than the half-second window, so a tap that follows another tap is still
        // taken.
        pause();
        view.performClick();
        Harness.settle();
    }

    private static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared, so the runner still sees it.
            Thread.currentThread().interrupt();
        }
    }

    /** Hands the result the finished screen set back to the screen that opened it. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // Calls the caller's onActivityResult with the finished screen's intent, result code and
        // result data. Without it the opener never gets the result.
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
        // Climbs until the parent is the list, so the view returned is the item the list knows.
        // The text must lie inside a RecyclerView or AdapterView row; otherwise the climb runs
        // past the decor view and the cast fails.
        while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps an AdapterView's row. */
    private static void tapItem(View item) {
        AdapterView<?> list = (AdapterView<?>) item.getParent();
        // Uses the adapter position and not the child index, since the two differ once the list
        // has scrolled.
        int position = list.getPositionForView(item);
        pause();
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        Harness.settle();
    }

    /**
     * Host part: under Robolectric the framework reads its own clock, not the wall clock, so DateUtils.isToday
     * never holds for today's date; here it compares with the wall clock's day, as on a device.
     */
    @Implements(DateUtils.class)
    public static class WallClockToday {
        @Implementation
        protected static boolean isToday(long when) {
            Calendar day = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            day.setTimeInMillis(when);
            // The same year and day of year in the default time zone counts as today. Times just
            // before and after midnight fall on different days.
            return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        }
    }

}
