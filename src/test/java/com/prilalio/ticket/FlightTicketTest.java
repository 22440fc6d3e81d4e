/*
 * Robolectric tests that drive the flight-ticket screens through their UI. Each test steps from
 * one started activity to the next with Harness.follow, and reads server state through TicketSteps
 * helpers such as orders and latestOrder. Every test starts from TicketSteps.start, opens the
 * ticket entry from the home feed, picks the destination and the day, then checks what the
 * calendar, schedule, cabin, order, payment and order-page screens show or store. The private
 * helpers chain together: pickTomorrowsFlight leaves the cabin screen as the next started
 * activity, and orderScreen or bookCheapestCabin consumes it. lowPriceCalendar starts the calendar
 * itself from the pending intent, so the caller's screen stays in use afterwards.
 */
package com.prilalio.ticket;

import static com.prilalio.ticket.TicketSteps.chooseCity;
import static com.prilalio.ticket.TicketSteps.choosePassengers;
import static com.prilalio.ticket.TicketSteps.click;
import static com.prilalio.ticket.TicketSteps.giveBack;
import static com.prilalio.ticket.TicketSteps.latestOrder;
import static com.prilalio.ticket.TicketSteps.needPay;
import static com.prilalio.ticket.TicketSteps.orders;
import static com.prilalio.ticket.TicketSteps.tap;
import static com.prilalio.ticket.TicketSteps.tapInDialog;
import static com.prilalio.ticket.TicketSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilalio.ticket.aircraft.ChoseCabinActivity;
import com.prilalio.ticket.aircraft.change.ChangeAircraftActivity;
import com.prilalio.ticket.aircraft.change.ReimbursementActivity;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import prilalio.common.calendar.ChoiceCalendarActivity;
import prilalio.common.order.OrderWebActivity;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.web.OrderJsInterface;

/**
 * Flight tickets: from the home feed entry through the low-price calendar, flights and cabins to the order and its payment,
 * and the paid order opened from the orders tab on its order page.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightTicketTest {

    @Before
    public void start() {
        TicketSteps.start();
    }

    /** Taps the first (cheapest) cabin's book button on the cabin screen and returns the order screen. */
    private static Activity bookCheapestCabin(Activity cabins) {
        // The first child of the recycler is the first laid-out row, and the tests take it as the
        // cheapest cabin, so the row order the screen uses decides which cabin gets booked.
        RecyclerView list = (RecyclerView) cabins.findViewById(R.id.mRecyclerView_cabin);
        click(list.getChildAt(0).findViewById(R.id.layout_pre_book));
        // Harness.follow returns the screen this click started, so nothing else may consume that
        // start before it.
        return Harness.follow();
    }

    /** Taps CZ3580, 上海 to 深圳, in tomorrow's schedule: its cabin screen is the next to open. */
    private static void pickTomorrowsFlight() {
        // Only the destination is chosen, and the departure keeps its preset city;
        // theSameCityAtBothEndsIsRefused shows that preset is 上海.
        Activity home = Harness.openFromHome("机票");
        chooseCity(home, R.id.layout_flight_to, "深圳");
        click(Harness.shown(home, R.id.btn_query_flight));
        Activity schedule = Harness.follow();
        // a day on which the flight has not left yet
        click(Harness.shown(schedule, R.id.tv_next_day));
        // The tap starts the cabin screen but does not follow it. The caller decides how to open
        // it: orderScreen follows it, and cabinsStillLoadingWhenTheUserLeavesAreLoadedOnReturn
        // builds it from the intent.
        tap(schedule, "宝安国际机场T3");
    }

    /** The order screen of the cheapest cabin of CZ3580, 上海 to 深圳. */
    private static Activity orderScreen() {
        pickTomorrowsFlight();
        // Harness.follow here takes the cabin screen that the tap at the end of
        // pickTomorrowsFlight started.
        return bookCheapestCabin(Harness.follow());
    }

    /** Taps the leave date, reads the low-price calendar it opens and leaves that (back). */
    private static List<String> lowPriceCalendar(Activity home) {
        click(Harness.shown(home, R.id.layout_action_leave_date));
        // nextIntent consumes the start, so the calendar is built here with a controller whose
        // lifecycle this helper owns, rather than being followed.
        android.content.Intent intent = Harness.nextIntent();
        assertEquals(ChoiceCalendarActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ChoiceCalendarActivity> calendar = Robolectric.buildActivity(ChoiceCalendarActivity.class, intent).setup();
        // Settling lets the server's day prices reach the calendar before its texts are read.
        Harness.settle();
        List<String> texts = Harness.texts(calendar.get());
        // No day is chosen and no result is handed back, so only the read texts leave this helper.
        calendar.pause().stop();
        return texts;
    }

    @Test
    public void aFlightIsBookedFromTheHomeEntryWithTheLowPriceCalendarStoredAndPaid() {
        Activity home = Harness.openFromHome("机票");
        chooseCity(home, R.id.layout_flight_to, "深圳");
        click(Harness.shown(home, R.id.layout_action_leave_date));
        Activity calendar = Harness.follow();
        assertTrue(calendar instanceof ChoiceCalendarActivity);
        // tomorrow, with the day's lowest price from the server
        GridView days = (GridView) calendar.findViewById(R.id.mCalendarPickerView);
        // dayPosition gives the adapter position of tomorrow's cell. Subtracting
        // getFirstVisiblePosition turns that into a child index, since a GridView only has
        // children for laid-out cells: position 33 with 28 first visible is child 5.
        int cell = TicketSteps.dayPosition(days, java.time.LocalDate.now().plusDays(1));
        List<String> tomorrow = textsOf(days.getChildAt(cell - days.getFirstVisiblePosition()));
        // The price is taken as the last text of the cell, which relies on textsOf returning the
        // cell's texts in layout order with the price after the day.
        String lowest = tomorrow.get(tomorrow.size() - 1);
        assertTrue(tomorrow.toString(), lowest.startsWith("￥"));
        // The same cell number is passed as the clicked position and as the item id.
        days.performItemClick(days.getChildAt(cell - days.getFirstVisiblePosition()), cell, cell);
        Harness.settle();
        giveBack(calendar, home);

        click(Harness.shown(home, R.id.btn_query_flight));
        Activity schedule = Harness.follow();
        List<String> rows = Harness.texts(schedule);
        // The schedule must show the calendar's lowest price, which ties the calendar answer and
        // the flight list answer to the same day and route.
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("虹桥国际机场T2", "宝安国际机场T3", lowest)));
        tap(schedule, "宝安国际机场T3");
        // The tap above started the cabin screen, and follow hands it to bookCheapestCabin.
        Activity order = bookCheapestCabin(Harness.follow());

        choosePassengers(order, "张三");
        String total = needPay(order);
        // Counting before the tap lets the check below require exactly one new stored order per
        // placement.
        int before = orders().size();
        click(Harness.shown(order, R.id.btn_place_order));
        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        assertEquals(before + 1, orders().size());
        JsonObject stored = latestOrder();
        assertEquals("jipiao", stored.get("orderType").getAsString());
        // The stored price is formatted the way the screen shows amounts, so it must equal the
        // total read before the order was placed.
        assertEquals(total, prilalio.common.util.FormatUtils.formatYuan(stored.get("price").getAsFloat()));
        JsonObject flight = stored.getAsJsonObject("detail").getAsJsonArray("flightSchedule").get(0).getAsJsonObject();
        assertEquals("CZ3580", flight.get("flightNo").getAsString());
        // LocalDate prints as yyyy-MM-dd, so the expected departure is tomorrow's date, a space
        // and the time.
        assertEquals(java.time.LocalDate.now().plusDays(1) + " 15:00", flight.get("fromDate").getAsString());
        assertEquals("张三", stored.getAsJsonObject("detail").getAsJsonArray("passengers").get(0).getAsJsonObject().get("name").getAsString());
        // Blocks until the pay screen shows the same total, so paying starts from a loaded screen.
        TicketSteps.waitForText(pay, total);

        TicketSteps.pay(pay);
        assertEquals("支付成功~", toast());

        // the orders tab opens it on its order page, whose script reaches the change, refund and voucher screens
        MainActivity main = Harness.home();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Harness.settle();
        // The orders list row is found by the order name the server stored.
        tap(main, stored.get("name").getAsString());
        Activity page = Harness.follow();
        assertTrue(page instanceof OrderWebActivity);
        // The order page must open exactly the url stored with the order.
        assertEquals(stored.get("url").getAsString(), page.getIntent().getStringExtra("web_url"));
        // The shadow WebView returns the object registered under the name "prilalio". Calling its
        // methods directly does what the page's script would call.
        OrderJsInterface script = (OrderJsInterface) shadowOf((WebView) page.findViewById(R.id.mWebView)).getJavascriptInterface("prilalio");
        String id = stored.get("id").getAsString();
        // Each call starts one screen, and each follow consumes it in turn; change and refund both
        // lead to ChangeAircraftActivity.
        script.changeOrder(id, "jipiao");
        assertTrue(Harness.follow() instanceof ChangeAircraftActivity);
        script.refundOrder(id, "jipiao");
        assertTrue(Harness.follow() instanceof ChangeAircraftActivity);
        script.baoxiao(id, "jipiao");
        assertTrue(Harness.follow() instanceof ReimbursementActivity);
    }

    @Test
    public void aRouteChangedOnTheQunarTabGivesTheOtherSupplierItsPrices() {
        Activity direct = Harness.openFromHome("机票");
        chooseCity(direct, R.id.layout_flight_to, "深圳");
        // The reference calendar comes from a fresh entry that goes straight to 深圳.
        List<String> toShenzhen = lowPriceCalendar(direct);

        // zhenlv's prices of 上海 to 北京 have come, then the route changes while qunar's tab is shown
        Activity home = Harness.openFromHome("机票");
        // This read only makes sure the first route's prices have arrived before the tabs switch;
        // its result is dropped.
        lowPriceCalendar(home);
        tap(home, "去哪儿");
        chooseCity(home, R.id.layout_flight_to, "深圳");
        tap(home, "真旅网");
        // Back on the first tab after the route changed elsewhere, the calendar must match a fresh
        // entry for the new route, not keep the earlier route's prices.
        assertEquals(toShenzhen, lowPriceCalendar(home));
    }

    @Test
    public void theSameCityAtBothEndsIsRefused() {
        Activity home = Harness.openFromHome("机票");
        chooseCity(home, R.id.layout_flight_to, "上海");
        click(Harness.shown(home, R.id.btn_query_flight));
        assertEquals("起始地和到达地不能一致..", toast());
        // No started activity shows the query was refused before any screen opened.
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }

    @Test
    public void theFilterKeepsTheFlightsOfTheChosenAirline() {
        Activity home = Harness.openFromHome("机票");
        // No city is chosen, so the query uses the entry's preset route.
        click(Harness.shown(home, R.id.btn_query_flight));
        Activity schedule = Harness.follow();
        click(Harness.shown(schedule, R.id.tv_next_day));
        List<String> all = Harness.texts(schedule);
        // Row texts are matched whole, including the two spaces around the bar.
        assertTrue(all.toString(), all.containsAll(java.util.Arrays.asList("东方航空MU5101  |  空客330", "中国国航CA1858  |  波音737")));

        click(Harness.shown(schedule, R.id.tv_filter_one));
        // The airline is picked in the filter dialog and confirmed with the submit string from
        // resources, so the check does not depend on the button's wording.
        tapInDialog("中国国航");
        tapInDialog(schedule.getString(R.string.ticket_submit));
        List<String> rows = Harness.texts(schedule);
        assertTrue(rows.toString(), rows.contains("中国国航CA1858  |  波音737"));
        assertFalse(rows.toString(), rows.contains("东方航空MU5101  |  空客330"));
    }

    @Test
    public void aVoucherMailedWithTheTicketAddsItsFeeAndTheDefaultAddress() {
        Activity order = orderScreen();
        choosePassengers(order, "张三");
        String ticketsOnly = needPay(order);
        click(Harness.shown(order, R.id.mSwitchCompat_baoxiao));
        // substring(1) drops the leading currency sign: "￥500" becomes 500, and with the voucher
        // switched on the total must read 510.
        float total = Float.parseFloat(needPay(order).substring(1));
        assertEquals(Float.parseFloat(ticketsOnly.substring(1)) + 10, total, 0.001);
        assertTrue(((TextView) Harness.shown(order, R.id.tv_receive_address)).getText().toString().contains("3号楼201室"));

        click(Harness.shown(order, R.id.btn_place_order));
        Harness.follow();
        JsonObject stored = latestOrder();
        // The stored price must include the voucher fee, not just the tickets.
        assertEquals(total, stored.get("price").getAsFloat(), 0.001);
        // The voucher's recipient and address are kept in the detail's "rv" object.
        JsonObject voucher = stored.getAsJsonObject("detail").getAsJsonObject("rv");
        assertEquals("张三", voucher.get("name").getAsString());
        assertTrue(voucher.get("address").getAsString().contains("3号楼201室"));
    }

    @Test
    public void cabinsStillLoadingWhenTheUserLeavesAreLoadedOnReturn() {
        pickTomorrowsFlight();
        // the cabin screen opens and is left (home key) before its cabins have come, then shown again
        ActivityController<ChoseCabinActivity> cabins =
                Robolectric.buildActivity(ChoseCabinActivity.class, Harness.nextIntent()).create().start().resume();
        // Stopping before settle means the cabin answer can only arrive while the screen is
        // stopped.
        cabins.pause().stop();
        Harness.settle();
        cabins.restart().resume().visible();
        final RecyclerView list = (RecyclerView) cabins.get().findViewById(R.id.mRecyclerView_cabin);
        // Polls until the adapter has rows, so the test fails only if the cabins never load after
        // the return.
        Harness.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
    }

    @Test
    public void goingOnWithMorePassengersThanSeatsLeftSendsThemAll() {
        Activity home = Harness.openFromHome("机票");
        chooseCity(home, R.id.layout_flight_to, "深圳");
        click(Harness.shown(home, R.id.btn_query_flight));
        Activity schedule = Harness.follow();
        // in two days, where no test took a seat of the cheapest cabin (T, two seats)
        click(Harness.shown(schedule, R.id.tv_next_day));
        // Two taps move the schedule two days ahead.
        click(Harness.shown(schedule, R.id.tv_next_day));
        tap(schedule, "宝安国际机场T3");
        Activity order = bookCheapestCabin(Harness.follow());
        click(Harness.shown(order, R.id.tv_add_passenger));
        Activity list = Harness.follow();
        // Each pass adds one adult through the edit screen and returns to the list. With the
        // passenger ticked below, three passengers go to the order.
        for (String[] adult : new String[][]{{"王小红", "110101198503071235"}, {"李大明", "310101198802021235"}}) {
            click(Harness.shown(list, R.id.tv_add_something));
            Activity edit = Harness.follow();
            ((android.widget.EditText) edit.findViewById(R.id.et_passenger_name)).setText(adult[0]);
            ((prilalio.common.widget.mobile.MobileLayout) edit.findViewById(R.id.layout_mobile)).setMobile("13800000007");
            ((android.widget.EditText) edit.findViewById(R.id.et_card_no)).setText(adult[1]);
            click(Harness.shown(edit, R.id.btn_confirm));
            giveBack(edit, list);
        }
        tap(list, "张三");
        click(Harness.shown(list, R.id.btn_confirm));
        giveBack(list, order);

        click(Harness.shown(order, R.id.btn_place_order));
        // Placing the order brings up a dialog, and the button is found by its string resource to
        // go on booking.
        tapInDialog(order.getString(R.string.go_on_buy_jipiao));
        // the server has the three passengers and the contact, and refuses them for the two seats
        Harness.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog's window is searched for the refusal text, so the wait ends
                // only once the server's answer is shown.
                return Harness.shownText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                        "该舱位余票不足，请选择其他舱位") != null;
            }
        });
    }

    /**
     * Walks the tree depth first, adding each non-empty TextView's text before visiting children
     * in order. A view with no text and no children gives an empty list.
     */
    private static List<String> textsOf(android.view.View view) {
        List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(textsOf(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
