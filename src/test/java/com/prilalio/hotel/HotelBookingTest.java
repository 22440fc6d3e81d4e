/*
 * The tests book hotel rooms under Robolectric against the stub server. They go from the home
 * feed's 酒店 screen, through city, price, area, date and keyword choices, to the hotel list and a
 * hotel's rooms and rate plans. From there they cover the order form with guests, room count and
 * arrival time, the card guarantee form, and the order stored on the server and paid. Each screen
 * is reached with click() and Harness.follow(). A screen that returns a result is handed back by
 * returnResult() or pickDate(), because results are delivered by hand. click(), pick() and
 * choose() sleep first, since the app drops a tap within half a second of the last one. Expected
 * prices come from nightPrice(), which uses today's weekday, so the assertions hold on any day.
 * Before each test, activities left on the event bus and sticky events are removed, and the
 * default user is signed in.
 */
package com.prilalio.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.ralrovio.android.prilalio.life.Harness;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import prilalio.common.order.PayOrderActivity;
import prilalio.common.widget.view.SearchView;
import stub.OrderHandler;

/**
 * Booking a hotel room: from the home feed's 酒店 entry through the list, the hotel's rooms and the order form
 * (with the credit card guarantee where the room asks for it) to the order stored on the server and its payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HotelBookingTest {

    @Before
    public void signIn() throws Exception {
        // On a device the screens an earlier test left would have stopped and left the event bus; under Robolectric
        // they stay registered and would take the sticky events (the room to book) meant for this test's screens.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The keys are copied first, because unregister removes entries from that same map.
        // Iterating the live key set while removing from it would throw a
        // ConcurrentModificationException.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof Activity) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        // Sticky events are cleared as well, so a room posted by an earlier test is not delivered
        // to this test's order form.
        EventBus.getDefault().removeAllStickyEvents();
        Harness.signIn();
    }

    @Test
    public void aRoomBookedFromTheHomeFeedIsStoredOnTheServerAndPaid() {
        Activity home = Harness.openFromHome("酒店");
        assertTrue(home instanceof HotelActivity);
        // Searching from the home screen lists the located city's hotels.
        click(Harness.shown(home, R.id.btn_find_hotel));
        Activity list = Harness.follow();
        // the located city's hotels, from the server
        assertTrue(Harness.texts(list).containsAll(Arrays.asList("外滩华尔酒店", "静安雅舍酒店", "浦东商旅酒店", "虹桥快捷酒店")));

        Activity order = book(list, "静安雅舍酒店", "高级大床房", "高级大床房(含早)");
        // One night from today costs 680 on a weekday and 780 on a Friday or Saturday night.
        int price = stayPrice(680, 780);
        assertTrue(Harness.texts(order).contains("￥" + price));
        guest(order, 0, "张三");
        click(Harness.shown(order, R.id.btn_place_order));

        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        // lastOrder() takes element 0 of user u10001's orders on the server, which these tests
        // read as the order just placed.
        JsonObject stored = lastOrder();
        assertEquals("静安雅舍酒店", stored.get("name").getAsString());
        assertEquals(price, stored.get("price").getAsFloat(), 0.001);
        assertEquals("unpaid", stored.get("state").getAsString());
        assertTrue(Harness.texts(pay).containsAll(Arrays.asList("静安雅舍酒店", "￥" + price)));

        // The next payment is set to return "success". The pay screen then shows the success toast
        // and finishes.
        Pingpp.setNextResult("success");
        click(Harness.shown(pay, R.id.mAppCompatButton));
        assertEquals("支付成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theCityPriceAndAreaChosenNarrowTheHotelsFromTheServer() {
        Activity home = Harness.openFromHome("酒店");
        // The city picker's result carries 北京 back to the home screen, so the search lists
        // Beijing's hotels only.
        click(Harness.shown(home, R.id.tv_location));
        Activity cities = Harness.follow();
        pick(cities, "北京");
        returnResult(home, cities);
        click(Harness.shown(home, R.id.btn_find_hotel));
        Activity list = Harness.follow();
        assertTrue(Harness.texts(list).containsAll(Arrays.asList("王府井大饭店", "中关村精选酒店", "前门客栈")));
        assertFalse(Harness.texts(list).contains("外滩华尔酒店"));

        // The third filter opens the price dialog. The under-600 band keeps 中关村精选酒店 and drops the
        // other two.
        click(Harness.shown(list, R.id.tv_filter_three));
        Dialog prices = ShadowDialog.getLatestDialog();
        click(prices.findViewById(R.id.tv_price_under_600));
        click(prices.findViewById(R.id.btnSubmit));
        assertTrue(Harness.texts(list).contains("中关村精选酒店"));
        assertFalse(Harness.texts(list).contains("王府井大饭店"));
        assertFalse(Harness.texts(list).contains("前门客栈"));

        // The second filter opens the area picker, whose result is handed back to the list.
        click(Harness.shown(list, R.id.tv_filter_two));
        Activity areas = Harness.follow();
        pick(areas, "东城区");
        returnResult(list, areas);
        // 东城区 holds only 王府井大饭店, which the price band leaves out
        assertTrue(Harness.texts(list).toString(), Harness.texts(list).contains("无匹配酒店\n请更换筛选条件重试~"));
    }

    @Test
    public void aPriceBandChosenOnTheHomeScreenStaysWhenTheListFilterIsConfirmedUnchanged() {
        Activity home = Harness.openFromHome("酒店");
        click(Harness.shown(home, R.id.tv_location));
        Activity cities = Harness.follow();
        pick(cities, "北京");
        returnResult(home, cities);
        // The same price band is chosen here on the home screen, before any list exists.
        click(Harness.shown(home, R.id.tv_hotel_star));
        Dialog prices = ShadowDialog.getLatestDialog();
        click(prices.findViewById(R.id.tv_price_under_600));
        click(prices.findViewById(R.id.btnSubmit));
        click(Harness.shown(home, R.id.btn_find_hotel));
        Activity list = Harness.follow();
        assertTrue(Harness.texts(list).contains("中关村精选酒店"));
        assertFalse(Harness.texts(list).contains("王府井大饭店"));

        // Confirming the list's price dialog without changing it must keep the home screen's band,
        // so the same hotels stay and go.
        click(Harness.shown(list, R.id.tv_filter_three));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit));
        assertTrue(Harness.texts(list).contains("中关村精选酒店"));
        assertFalse(Harness.texts(list).contains("王府井大饭店"));
    }

    @Test
    public void theDatesAndKeywordChosenReachTheListAndPriceEachNightOfTheStay() {
        Activity home = Harness.openFromHome("酒店");
        // check-out the day after tomorrow: two nights
        click(Harness.shown(home, R.id.layout_out_hotel));
        Activity dates = Harness.follow();
        // Child 1 of the date grid is the check-out day chosen.
        GridView days = (GridView) dates.findViewById(R.id.date_pickerView);
        // performItemClick bypasses click(), so the pause is taken here by hand.
        pause();
        days.performItemClick(days.getChildAt(1), 1, 1);
        returnResult(home, dates);
        assertTrue(Harness.texts(home).contains("2 nights"));

        click(Harness.shown(home, R.id.tv_hotel_keywords));
        final Activity keywords = Harness.follow();
        final SearchView search = (SearchView) keywords.findViewById(R.id.mSearchView);
        // A query without submitting produces suggestions. The wait lasts until 静安雅舍酒店 is among
        // them, and only then is the query submitted and its result handed home.
        search.setQuery("南京西路", false);
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Harness.texts(keywords).contains("静安雅舍酒店");
            }
        });
        search.setQuery("南京西路", true);
        returnResult(home, keywords);
        assertTrue(Harness.texts(home).contains("南京西路"));

        click(Harness.shown(home, R.id.btn_find_hotel));
        Activity list = Harness.follow();
        assertTrue(Harness.texts(list).contains("静安雅舍酒店"));
        assertFalse(Harness.texts(list).contains("外滩华尔酒店"));

        Activity order = book(list, "静安雅舍酒店", "高级大床房", "高级大床房(含早)");
        // Each night is priced by its own weekday. For example, a Thursday check-in gives 680 +
        // 780, and a Friday check-in gives 780 + 780.
        assertTrue(Harness.texts(order).toString(), Harness.texts(order).contains("￥" + (nightPrice(0, 680, 780) + nightPrice(1, 680, 780))));
    }

    @Test
    public void aKeywordSearchThatFailsLeavesTheNextSearchWorking() {
        Activity home = Harness.openFromHome("酒店");
        click(Harness.shown(home, R.id.tv_hotel_keywords));
        final Activity keywords = Harness.follow();
        SearchView search = (SearchView) keywords.findViewById(R.id.mSearchView);
        // The next request to the hotels path fails on the stub server.
        Harness.server().failNext("jiudian/v1/hotels");
        search.setQuery("南京", false);
        // the debounce runs out and the request fails
        pause();
        // Three half-second sleeps, 1.5 s in all, keep the failed request apart from the next
        // query. That query must still produce suggestions.
        pause();
        pause();
        Harness.settle();
        search.setQuery("南京西路", false);
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Harness.texts(keywords).contains("静安雅舍酒店");
            }
        });
    }

    @Test
    public void aGuaranteedRoomTakesATypedCardWhenTheScanIsRefusedAndGoesOnToPayment() {
        Activity order = bookFromHome("外滩华尔酒店", "江景大床房", "江景大床房(含早)");
        guest(order, 0, "李四");
        // The guest name is filled in first, so the order form goes on to the guarantee step.
        Activity guarantee = arriveAtEightAndGuarantee(order);

        // the bank card scan keeps its licence check: refused, and the number is typed instead
        click(Harness.shown(guarantee, R.id.iv_btn_scan));
        assertEquals("licence方式获取token失败", ShadowToast.getTextOfLatestToast());
        // a debit card is no credit card
        ((EditText) Harness.shown(guarantee, R.id.et_credit_card_no)).setText("6212260200000000004");
        // A debit card number is refused by the form with a toast, before any later step.
        click(Harness.shown(guarantee, R.id.btn_credit_next));
        assertEquals("请输入正确的信用卡卡号", ShadowToast.getTextOfLatestToast());
        // A valid-format number with an expiry two years ahead passes the form, and the form
        // finishes.
        typeCard(guarantee, "4111111111111111", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2));
        returnResult(order, guarantee);
        // The order form shows a guarantee equal to the one-night price of the river-view room:
        // 1280 on a weekday, 1480 on a Friday or Saturday.
        assertTrue(Harness.texts(order).toString(), Harness.texts(order).contains("需担保 ￥" + stayPrice(1280, 1480)));
        click(Harness.shown(order, R.id.btn_place_order));

        assertTrue(Harness.follow() instanceof PayOrderActivity);
        JsonObject stored = lastOrder();
        assertEquals("外滩华尔酒店", stored.get("name").getAsString());
        assertEquals(stayPrice(1280, 1480), stored.get("price").getAsFloat(), 0.001);
    }

    @Test
    public void aCardTheServerRefusesOffersTheCardFormAgain() {
        Activity order = bookFromHome("外滩华尔酒店", "江景大床房", "江景大床房(含早)");
        guest(order, 0, "王五");
        int before = orders();
        Activity guarantee = arriveAtEightAndGuarantee(order);
        // an expired card passes the form but not the server's check
        typeCard(guarantee, "4111111111111111", "2020");
        // An expiry of 2020 passes the form, which finishes. The server's check happens only at
        // placing.
        returnResult(order, guarantee);
        click(Harness.shown(order, R.id.btn_place_order));

        // No order is stored. The snackbar reports the card error, and its action reopens the card
        // form.
        assertEquals(before, orders());
        assertTrue(Harness.texts(order).contains("信用卡信息有误，请重新填写"));
        click(Harness.shown(order, R.id.snackbar_action));
        assertTrue(Harness.follow() instanceof GuaranteeActivity);
    }

    @Test
    public void aCardMonthTypedAsASingleZeroIsHandedBack() {
        Activity order = bookFromHome("外滩华尔酒店", "江景大床房", "江景大床房(含早)");
        guest(order, 0, "李四");
        Activity guarantee = arriveAtEightAndGuarantee(order);
        // A month typed as "0" reaches the result intent unchanged.
        typeCard(guarantee, "4111111111111111", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2), "0");
        assertEquals("0", shadowOf(guarantee).getResultIntent().getStringExtra("credit_month"));
    }

    @Test
    public void twoRoomsTakeTwoGuestsAndTheHotelActivityOffTheStoredAmount() {
        Activity order = bookFromHome("静安雅舍酒店", "高级大床房", "高级大床房(含早)");
        // Choosing 2间 in the room-count dialog adds a second guest field, one per room.
        click(Harness.shown(order, R.id.layout_book_room_count));
        choose("2间");
        ViewGroup guests = (ViewGroup) Harness.shown(order, R.id.layout_customer_names);
        assertEquals(2, guests.getChildCount());
        guest(order, 0, "张三");
        guest(order, 1, "李四");
        // At the weekday price, 2 × 680 = 1360, which reaches the 1000 threshold, so 50 comes off
        // and the order stores 1310.
        int amount = 2 * stayPrice(680, 780);
        // 酒店满1000减50
        assertTrue(Harness.texts(order).toString(), Harness.texts(order).contains("-￥50"));
        click(Harness.shown(order, R.id.btn_place_order));

        assertTrue(Harness.follow() instanceof PayOrderActivity);
        JsonObject stored = lastOrder();
        assertEquals(amount - 50, stored.get("price").getAsFloat(), 0.001);
        // The subtitle ends with the nights and rooms: one night, two rooms.
        assertTrue(stored.get("subTitle").getAsString().endsWith("1晚 2间"));
    }

    @Test
    public void aStayOverNewYearCountsItsNightsOnTheHotelPage() {
        Activity home = Harness.openFromHome("酒店");
        click(Harness.shown(home, R.id.btn_find_hotel));
        Activity list = Harness.follow();
        click(row(list, "静安雅舍酒店"));
        Activity detail = Harness.follow();
        // The stay runs from 30 December next year to 2 January of the year after. That is three
        // nights across the year boundary, all in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pickDate(detail, R.id.layout_in_hotel, year + "-12-30");
        pickDate(detail, R.id.layout_out_hotel, (year + 1) + "-01-02");
        assertTrue(Harness.texts(detail).toString(), Harness.texts(detail).contains("3 nights"));
    }

    @Test
    public void anEmptyGuestNameIsRefusedAndNothingIsStored() {
        // No guest name is typed for the room.
        Activity order = bookFromHome("静安雅舍酒店", "商务双床房", "商务双床房(含早)");
        int before = orders();
        click(Harness.shown(order, R.id.btn_place_order));

        // The order is refused with a toast. The order count is unchanged, and no screen is
        // started.
        assertEquals("请填写入住人姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(before, orders());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }

    // ---- the steps ----------------------------------------------------------------------------

    /** Home feed → 酒店 → the located city's list → the order form of the rate plan. */
    private static Activity bookFromHome(String hotel, String room, String ratePlan) {
        Activity home = Harness.openFromHome("酒店");
        click(Harness.shown(home, R.id.btn_find_hotel));
        return book(Harness.follow(), hotel, room, ratePlan);
    }

    /** From the hotel list: the hotel's rooms, the room's rate plans, and 预订 → the order form. */
    private static Activity book(Activity list, String hotel, String room, String ratePlan) {
        // The hotel row opens its detail. Tapping the room's price area shows its rate plans, and
        // the rate plan's book area opens the order form.
        click(row(list, hotel));
        Activity detail = Harness.follow();
        click(row(detail, room).findViewById(R.id.layout_room_price));
        click(row(detail, ratePlan).findViewById(R.id.layout_book_room));
        Activity order = Harness.follow();
        assertTrue(order instanceof HotelOrderActivity);
        return order;
    }

    /** Picks the 20:00 arrival, which the room guarantees by card, and opens the card form. */
    private static Activity arriveAtEightAndGuarantee(Activity order) {
        click(Harness.shown(order, R.id.layout_last_arrival_time));
        choose("20:00");
        // After the 20:00 arrival is chosen, the order form shows 去担保. The place-order button then
        // opens the card form instead of placing the order.
        assertTrue(Harness.texts(order).contains("去担保"));
        click(Harness.shown(order, R.id.btn_place_order));
        Activity guarantee = Harness.follow();
        assertTrue(guarantee instanceof GuaranteeActivity);
        return guarantee;
    }

    private static void typeCard(Activity guarantee, String number, String year) {
        // The expiry month defaults to "08".
        typeCard(guarantee, number, year, "08");
    }

    private static void typeCard(Activity guarantee, String number, String year, String month) {
        ((EditText) Harness.shown(guarantee, R.id.et_credit_card_no)).setText(number);
        // The card number field is filled, the form moves on, and the same field then takes 123
        // before the next step. That step shows the expiry, holder, ID and phone fields. The
        // submit must finish the form, so callers can hand its result back.
        click(Harness.shown(guarantee, R.id.btn_credit_next));
        ((EditText) Harness.shown(guarantee, R.id.et_credit_card_no)).setText("123");
        click(Harness.shown(guarantee, R.id.btn_credit_next));
        ((EditText) Harness.shown(guarantee, R.id.etExpirationYear)).setText(year);
        ((EditText) Harness.shown(guarantee, R.id.etExpirationMonth)).setText(month);
        ((EditText) Harness.shown(guarantee, R.id.etHolderName)).setText("李四");
        ((EditText) Harness.shown(guarantee, R.id.etIdNo)).setText("11010519491231002X");
        ((EditText) Harness.shown(guarantee, R.id.et_credit_phone)).setText("13800000001");
        click(Harness.shown(guarantee, R.id.btn_credit_submit));
        assertTrue(guarantee.isFinishing());
    }

    private static void guest(Activity order, int index, String name) {
        ((EditText) ((ViewGroup) Harness.shown(order, R.id.layout_customer_names)).getChildAt(index)).setText(name);
    }

    /** The stay's price for one room, tonight. */
    private static int stayPrice(int weekday, int weekend) {
        // This is one night starting today.
        return nightPrice(0, weekday, weekend);
    }

    /** A night's price, days from today: the weekend price on a Friday or Saturday night. */
    private static int nightPrice(int days, int weekday, int weekend) {
        // The night is the evening of the date shifted by days. For example, days = 1 on a
        // Thursday lands on Friday and gives the weekend price.
        Calendar night = Calendar.getInstance();
        night.add(Calendar.DATE, days);
        int day = night.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.FRIDAY || day == Calendar.SATURDAY ? weekend : weekday;
    }

    private static JsonObject lastOrder() {
        // The tests take element 0 of user u10001's orders as the newest one.
        return OrderHandler.store(Harness.server()).list("u10001").get(0);
    }

    private static int orders() {
        // Tests compare this count before and after a refused order, to prove nothing was stored.
        return OrderHandler.store(Harness.server()).list("u10001").size();
    }

    // ---- taps -----------------------------------------------------------------------------------

    /**
     * Taps the view as a user does, a moment after the last tap: the app drops a tap that follows another within
     * half a second of the wall clock.
     */
    private static void click(View view) {
        // Every tap waits first and settles after, so the screen it opens or changes is ready for
        // the next step.
        pause();
        view.performClick();
        Harness.settle();
    }

    private static void pause() {
        try {
            // On interruption the flag is restored and the tap goes ahead. Callers therefore need
            // not declare InterruptedException.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Taps the date row and hands back the date as the date picker would. */
    private static void pickDate(Activity activity, int row, String date) {
        // The row tap starts the date picker, which is never run. Its intent is taken and answered
        // with a choice_result_date extra.
        click(Harness.shown(activity, row));
        shadowOf(activity).receiveResult(Harness.nextIntent(), Activity.RESULT_OK, new Intent().putExtra("choice_result_date", date));
        Harness.settle();
    }

    /** Hands the result the finished screen set back to the screen that opened it. */
    private static void returnResult(Activity caller, Activity finished) {
        // The finished screen's own intent is passed as the request intent, so receiveResult finds
        // the request code the caller started it with.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Harness.settle();
    }

    /** Taps the item of the latest dialog's list whose text starts with the label. */
    private static void choose(String label) {
        // Each item's view is built from the adapter rather than read from laid-out children, so
        // items outside the laid-out part are found too. Those views are detached, which is why a
        // prefix search is used: it skips the isShown check.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_item);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            TextView text = item instanceof TextView ? (TextView) item : (TextView) find(item, label, true);
            if (text != null && text.getText().toString().startsWith(label)) {
                pause();
                // The adapter's own item id is passed, so a listener that reads the id gets the
                // item's real id.
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                Harness.settle();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Taps the shown list row (of an AdapterView) that shows this text. */
    private static void pick(Activity activity, String text) {
        // The text must match exactly and be shown. The search then climbs from the text view to
        // the AdapterView's direct child, whose position the list reports.
        View view = find(activity.getWindow().getDecorView(), text, false);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + Harness.texts(activity));
        }
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        pause();
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        Harness.settle();
    }

    /** The RecyclerView row that shows this text. */
    private static View row(Activity activity, String text) {
        // The search climbs from the text view to the RecyclerView's direct child, the row, so
        // callers can reach that row's own views.
        View view = find(activity.getWindow().getDecorView(), text, false);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + Harness.texts(activity));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text, boolean prefix) {
        // In exact mode, hidden subtrees are skipped. Prefix mode ignores visibility, so it also
        // works on detached views.
        if (!prefix && !view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (prefix ? shown.startsWith(text) : shown.equals(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            // The search is depth-first and returns the first match in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
