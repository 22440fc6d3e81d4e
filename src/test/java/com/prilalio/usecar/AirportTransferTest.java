/*
 * Drives airport pickup and drop-off booking under Robolectric. Each test signs a user in against
 * the stub server and opens the booking screen from the home feed. It then follows the booking
 * through the flight or the time, the destination search and the estimate, to the pay screen, the
 * trip screen or the orders tab. Screens that the booking screen starts are launched by hand from
 * the intent it fired, and their result is handed back through receiveResult before the caller is
 * checked. Order state is moved on through OrderHandler and UsecarHandler, and the app learns of
 * it through SpecialCarTest.push. setClock fakes the local time through the default zone, and
 * restoreZone puts the zone back.
 */
package com.prilalio.usecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.prilalio.usecar.jiesongji.CancelReasonActivity;
import com.prilalio.usecar.jiesongji.EditFlightActivity;
import com.prilalio.usecar.jiesongji.JiesongJiActivity;
import com.prilalio.usecar.jiesongji.SongJiFragment;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.util.GsonUtils;
import prilalio.common.widget.pickerview.OptionsPickerView;
import stub.OrderHandler;
import stub.StubServer;
import stub.UsecarHandler;

/**
 * Booking an airport pickup or drop-off: the screen at /zhuanche/jieji/home from the home feed's 接送机 entry, the
 * city's services, car groups and airports from the server, the flight or the time, the estimate, the order paid ahead on the pay screen, the trip screen, and the rating of the
 * driver on the finished order opened from the orders tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AirportTransferTest {

    @Before
    public void start() {
        // Granted before any screen starts, so location is available to the screens that need the
        // fix.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Takes the splash screen's intent off the queue, so it is not mistaken later for one a
        // test causes.
        Harness.nextIntent();
        // Every test starts signed in as u30021. Tests that read the orders tab sign in again as
        // their own user, so that tab holds only their pickup.
        signInAs("u30021", "13800030021");
    }

    /**
     * Captured when the test instance is made, before any setClock call changes the default zone.
     */
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Runs after a failed test too, so a faked clock never leaks into the next test.
        java.util.TimeZone.setDefault(zone);
    }

    /** Sets the default time zone to the one where the local time is now this minute of the day. */
    private static void setClock(int minuteOfDay) {
        // minutes is how far the wanted minute of day lies ahead of the UTC minute of day now;
        // epoch milliseconds count from UTC midnight. The double modulo keeps it in 0..1439.
        // Example: now 20:00 UTC (1200), target noon (720): (720 − 1200) % 1440 = −480, + 1440 =
        // 960.
        long minutes = ((minuteOfDay - System.currentTimeMillis() / 60000 % 1440) % 1440 + 1440) % 1440;
        // Shifts above 12 hours are taken the other way round, so the offset stays within ±12
        // hours. For example, 960 becomes 960 − 1440 = −480, a fixed zone 8 hours behind UTC where
        // it is now noon. Only the time of day is set, so the local date may differ from UTC's.
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (minutes > 720 ? minutes - 1440 : minutes) * 60000, "fixed"));
    }

    private static void signInAs(String userId, String phone) {
        // The stub server issues a session for the user, and its token goes into the saved user as
        // sid so requests are made as that user.
        StubServer.Sessions.Session session = Harness.server().sessions().issue(userId, phone);
        User user = GsonUtils.fromJson("{\"id\":\"" + userId + "\",\"phone\":\"" + phone + "\",\"sid\":\"" + session.token + "\"}", User.class);
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
    }

    /** The home feed's 接送机 entry, on the last page of the services, as a user swipes to it and taps it. */
    private static JiesongJiActivity openAirport() {
        MainActivity home = Harness.home();
        ViewPager services = (ViewPager) Harness.shown(home, R.id.mViewPager);
        // Jumps to the last page without smooth scrolling, so a single settle is enough for its
        // entries to be shown.
        services.setCurrentItem(services.getAdapter().getCount() - 1, false);
        Harness.settle();
        View entry = Harness.shownText(home.getWindow().getDecorView(), "接送机");
        // The label itself may not take clicks, so the walk climbs to the first clickable
        // ancestor. It stops at the top if none is found.
        while (!entry.isClickable() && entry.getParent() instanceof View) {
            entry = (View) entry.getParent();
        }
        SpecialCarTest.tap(entry);
        final Activity airport = Harness.follow();
        assertTrue(airport.getClass().getName(), airport instanceof JiesongJiActivity);
        // The city's car groups and airports arrive from the server after the screen opens; seeing
        // 豪华型 and an airport means both have loaded.
        Harness.waitFor(() -> Harness.texts(airport).contains("豪华型") && Harness.texts(airport).contains("上海浦东国际机场"));
        return (JiesongJiActivity) airport;
    }

    private static String shownText(Activity activity, int id) {
        return ((TextView) Harness.shown(activity, id)).getText().toString();
    }


    /** Turns the shown picker's first wheel to the option and confirms it. */
    private static void pick(int option) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If something other than the picker is on top, the test fails with that dialog's class
        // name.
        assertTrue(dialog.getClass().getName(), dialog instanceof OptionsPickerView);
        ((OptionsPickerView<?>) dialog).setSelectOptions(option);
        Harness.shownText(dialog.getWindow().getDecorView(), "确定").performClick();
        Harness.settle();
    }

    /** The flight screen: the number, tomorrow as its date, confirmed; answers the booking screen. */
    private static EditFlightActivity enterFlight(Activity airport, String flightNo) {
        SpecialCarTest.tap(Harness.shown(airport, R.id.layout_flight_no));
        Intent open = Harness.nextIntent();
        // Launched by hand from the intent the booking screen fired, which is why its result has
        // to be handed back below.
        EditFlightActivity flight = Harness.launch(EditFlightActivity.class, open);
        ((EditText) flight.findViewById(R.id.et_flight_no)).setText(flightNo);
        SpecialCarTest.tap(flight.findViewById(R.id.tv_flight_date));
        pick(1);
        SpecialCarTest.tap(flight.findViewById(R.id.btn_confirm));
        // A refused number leaves the flight screen open. The result goes back only when the
        // screen finished, and the screen is returned either way so a test can check a refusal.
        if (flight.isFinishing()) {
            shadowOf(airport).receiveResult(open, shadowOf(flight).getResultCode(), shadowOf(flight).getResultIntent());
            Harness.settle();
        }
        return flight;
    }

    private static void toPeoplesSquare(Activity airport) {
        SpecialCarTest.tap(Harness.shown(airport, R.id.layout_to_place));
        // searchPlace types the place into the search screen that the row opened and hands the
        // found place back to the booking screen.
        SpecialCarTest.searchPlace(airport, "人民广场");
    }

    /** Books MU5183 tomorrow from 浦东 to 人民广场 and leaves its pay screen; the order's id. */
    private static String bookPickup() {
        JiesongJiActivity airport = openAirport();
        enterFlight(airport, "MU5183");
        toPeoplesSquare(airport);
        // The call button is enabled once the estimate has come back, so this waits for the price.
        Harness.waitFor(() -> Harness.shown(airport, R.id.btn_call_car).isEnabled());
        SpecialCarTest.tap(Harness.shown(airport, R.id.btn_call_car));
        // The pay screen is left open; the id is read from the order it holds.
        return ((PayOrderActivity) Harness.follow()).getOrder().id;
    }

    /** The user's (only) pickup in the orders tab, tapped: the screen it opens. */
    private static Activity openFromOrdersTab() {
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The tab at index 2 is the orders tab; settle lets its list fill.
        Harness.settle();
        // The row is found by the text a comfort-class pickup shows. The signed-in user has only
        // one such order.
        View row = Harness.shownText(home.getWindow().getDecorView(), "接机 舒适型");
        assertTrue(Harness.texts(home).toString(), row != null);
        // Climbs to the item view that is a direct child of the RecyclerView, the view that takes
        // the tap for the whole row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        SpecialCarTest.tap(row);
        return Harness.follow();
    }

    @Test
    public void aPickupWithItsFlightIsEstimatedAndOrderedAheadOnThePayScreen() {
        JiesongJiActivity airport = openAirport();
        // Typed in lower case; the check below expects the booking screen to show it in upper
        // case.
        enterFlight(airport, "mu5183");
        assertEquals("MU5183", shownText(airport, R.id.tv_flight_no));
        assertEquals("航班到达后30分钟上车", shownText(airport, R.id.tv_from_time));
        toPeoplesSquare(airport);
        Harness.waitFor(() -> Harness.shown(airport, R.id.btn_call_car).isEnabled());
        // 浦东 → 人民广场 is 32.57 km, 65 min: 舒适型 costs 15 + 2.7/km + 0.6/min + 1.5 for each km beyond 30
        assertEquals("￥145.9", shownText(airport, R.id.tv_price));

        SpecialCarTest.tap(Harness.shown(airport, R.id.btn_call_car));
        Activity pay = Harness.follow();
        assertTrue(pay.getClass().getName(), pay instanceof PayOrderActivity);
        String id = ((PayOrderActivity) pay).getOrder().id;
        // The pay screen's order id is looked up in the stub's order store to check what the
        // server kept.
        JsonObject stored = OrderHandler.store(Harness.server()).get(id);
        assertEquals("zhuanche", stored.get("orderType").getAsString());
        assertEquals("shenzhou", stored.get("channel").getAsString());
        assertEquals(145.9, stored.get("price").getAsDouble(), 0.001);
        assertEquals("MU5183", stored.getAsJsonObject("detail").get("flt").getAsString());
        // Status 2 with state unpaid is what the stored pickup holds when booked ahead and not yet
        // paid.
        assertEquals(2, stored.get("status").getAsInt());
        assertEquals("unpaid", OrderHandler.store(Harness.server()).state(stored));
        assertTrue(Harness.texts(pay).toString(), Harness.texts(pay).contains("￥145.9"));

        // paid ahead, the trip screen follows the order as a driver is sent
        Pingpp.setNextResult("success");
        ListView methods = (ListView) pay.findViewById(R.id.lv_pay_method);
        // The last listed pay method is chosen before paying.
        methods.setSelection(methods.getCount() - 1);
        Harness.settle();
        // The tap pays; the success toast and then the trip screen follow.
        SpecialCarTest.tap(Harness.shown(pay, R.id.mAppCompatButton));
        assertEquals("支付成功~", ShadowToast.getTextOfLatestToast());
        Activity trip = Harness.follow();
        assertTrue(trip.getClass().getName(), trip instanceof MyStrokeActivity);
        assertEquals(id, trip.getIntent().getStringExtra("order_id"));
        // The test marks the stub order paid itself. Two advances then move the order on to a
        // driver on the way, and push tells the app it changed.
        OrderHandler.store(Harness.server()).markPaid(id);
        UsecarHandler.advance(Harness.server(), id);
        UsecarHandler.advance(Harness.server(), id);
        SpecialCarTest.push(id);
        SpecialCarTest.waitForText(trip, R.id.tv_car_order_tips, "专车正向您飞奔而来");
        assertEquals("王师傅  沪A·D1234", ((TextView) trip.findViewById(R.id.tv_driver_name)).getText().toString());
        assertEquals("司机已接单", ((TextView) trip.findViewById(R.id.tv_order_status)).getText().toString());
    }

    @Test
    public void theFinishedPickupOpensFromTheOrdersTabWhereTheDriverIsRatedWithAPhrase() {
        // A user of its own, so the orders tab shows only this pickup.
        signInAs("u30022", "13800030022");
        String id = bookPickup();
        OrderHandler.store(Harness.server()).markPaid(id);
        // Five advances after payment take the pickup to its finished state, where the order
        // screen offers the rating.
        for (int i = 0; i < 5; i++) {
            UsecarHandler.advance(Harness.server(), id);
        }

        final Activity order = openFromOrdersTab();
        assertTrue(order.getClass().getName(), order instanceof CarOrderActivity);
        // The rating bar appears only after the order's details have loaded.
        Harness.waitFor(() -> order.findViewById(R.id.ratingbar_evaluate_driver) != null);
        // The price is shown here without a currency sign.
        assertEquals("145.9", ((TextView) order.findViewById(R.id.tv_car_order_price)).getText().toString());

        ((RatingBar) order.findViewById(R.id.ratingbar_evaluate_driver)).setRating(5);
        Harness.settle();
        assertEquals("非常满意，无可挑剔", ((TextView) order.findViewById(R.id.tv_evaluate_driver)).getText().toString());
        // neither a phrase nor a comment: nothing is sent
        SpecialCarTest.tap(order.findViewById(R.id.btn_submit_evaluate));
        assertEquals("请至少选择一个评价标语~", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());

        // Tapping the first phrase selects it; its text is expected in the stored rating.
        TextView phrase = (TextView) order.findViewById(R.id.tv_evaluate_driver_0);
        SpecialCarTest.tap(phrase);
        SpecialCarTest.tap(order.findViewById(R.id.btn_submit_evaluate));
        Harness.waitFor(order::isFinishing);
        assertEquals("评价成功，感谢您的评价～", ShadowToast.getTextOfLatestToast());
        JsonObject trip = OrderHandler.store(Harness.server()).get(id).getAsJsonObject("trip");
        assertEquals(5, trip.getAsJsonObject("rating").get("score").getAsInt());
        // Chosen phrases are stored joined with a trailing comma, so one phrase p is stored as
        // "p,".
        assertEquals(phrase.getText() + ",", trip.getAsJsonObject("rating").get("content").getAsString());
    }

    @Test
    public void anUnpaidPickupOpenedFromTheOrdersTabIsCancelledWithAReason() {
        // A user of its own, so the orders tab shows only this pickup.
        signInAs("u30023", "13800030023");
        String id = bookPickup();
        Activity trip = openFromOrdersTab();
        assertTrue(trip.getClass().getName(), trip instanceof MyStrokeActivity);
        // An unpaid pickup opens the trip screen asking for payment, not one following a driver.
        SpecialCarTest.waitForText(trip, R.id.tv_car_order_tips, "请立即支付叫车");

        SpecialCarTest.tap(trip.findViewById(R.id.tv_cancel_order));
        // confirm presses the positive button of the dialog that the cancel tap opened.
        SpecialCarTest.confirm();
        Intent open = Harness.nextIntent();
        // The reasons screen is launched by hand from the trip screen's intent; its result is
        // handed back once it finishes.
        Activity reasons = Harness.launch(CancelReasonActivity.class, open);
        // no reason chosen: nothing is sent
        SpecialCarTest.tap(reasons.findViewById(R.id.btn_submit_cancel));
        assertEquals("请选择取消原因~", ShadowToast.getTextOfLatestToast());
        // The refused submit left the stored status at 2, the booked value.
        assertEquals(2, OrderHandler.store(Harness.server()).get(id).get("status").getAsInt());

        ListView list = (ListView) reasons.findViewById(R.id.lv_cancel_reason);
        // Clicking the second row, position 1, chooses 司机迟迟不来, as the stored reason below shows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        SpecialCarTest.tap(reasons.findViewById(R.id.btn_submit_cancel));
        Harness.waitFor(reasons::isFinishing);
        // The trip screen gets the reasons screen's result here, and only then shows the cancel
        // message.
        shadowOf(trip).receiveResult(open, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        Harness.settle();
        assertTrue(Harness.texts(trip).toString(), Harness.texts(trip).contains("取消成功！已支付的费用将退到您的支付账户"));
        JsonObject stored = OrderHandler.store(Harness.server()).get(id);
        // After the cancel, the stored order holds status 5, and the reason is kept in its trip.
        assertEquals(5, stored.get("status").getAsInt());
        assertEquals("司机迟迟不来", stored.getAsJsonObject("trip").get("cancelReason").getAsString());
    }

    @Test
    public void aDropOffFromTheFixNeedsItsTimeAndIsOrderedForIt() {
        // at noon the picker's first day is today, its second tomorrow
        setClock(12 * 60);
        JiesongJiActivity airport = openAirport();
        View tab = Harness.shownText(airport.getWindow().getDecorView(), "送机");
        // The tab label may not take clicks itself, so the walk climbs to its clickable parent.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        SpecialCarTest.tap(tab);
        // from the fix, 人民广场, to the city's first airport, 浦东: estimated for now
        View page = null;
        // The drop-off page is the view of the SongJiFragment among the screen's fragments; if
        // there were several, the last would win.
        for (android.support.v4.app.Fragment fragment : airport.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SongJiFragment) {
                page = fragment.getView();
            }
        }
        final View dropOff = page;
        // An enabled call button means the estimate for now has come back, although no leave time
        // is chosen yet.
        Harness.waitFor(() -> dropOff.findViewById(R.id.btn_call_car).isEnabled());
        assertEquals("人民广场", ((TextView) dropOff.findViewById(R.id.tv_from_place)).getText().toString());
        assertEquals("上海浦东国际机场", ((TextView) dropOff.findViewById(R.id.tv_to_place)).getText().toString());
        assertEquals("￥145.9", ((TextView) dropOff.findViewById(R.id.tv_car_price)).getText().toString());

        SpecialCarTest.tap(dropOff.findViewById(R.id.btn_call_car));
        // Even with the button enabled, calling without a leave time is refused with a toast, and
        // no pay screen starts.
        assertEquals("请选择出发时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());

        SpecialCarTest.tap(dropOff.findViewById(R.id.layout_from_time));
        // At noon, option 1 is the second day, tomorrow. Its first time is 00:00, as the stored
        // bookingDate shows.
        pick(1);
        Harness.waitFor(() -> dropOff.findViewById(R.id.btn_call_car).isEnabled());
        SpecialCarTest.tap(dropOff.findViewById(R.id.btn_call_car));
        Activity pay = Harness.follow();
        assertTrue(pay.getClass().getName(), pay instanceof PayOrderActivity);
        JsonObject stored = OrderHandler.store(Harness.server()).get(((PayOrderActivity) pay).getOrder().id);
        // SimpleDateFormat takes the default zone that setClock set, and that fixed zone has no
        // daylight saving. Adding 86400000 ms therefore always gives the next local date.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        assertEquals(tomorrow + " 00:00", stored.getAsJsonObject("detail").get("bookingDate").getAsString());
        assertEquals(145.9, stored.get("price").getAsDouble(), 0.001);
        // The drop-off is stored unpaid too, ahead of payment.
        assertEquals("unpaid", OrderHandler.store(Harness.server()).state(stored));
    }

    @Test
    public void aDropOffTimeChosenAfterTwentyThreeFortyIsForTomorrow() {
        // at 23:45 today has no time left to offer
        setClock(23 * 60 + 45);
        JiesongJiActivity airport = openAirport();
        View tab = Harness.shownText(airport.getWindow().getDecorView(), "送机");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        SpecialCarTest.tap(tab);
        View dropOff = null;
        for (android.support.v4.app.Fragment fragment : airport.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SongJiFragment) {
                dropOff = fragment.getView();
            }
        }
        SpecialCarTest.tap(dropOff.findViewById(R.id.layout_from_time));
        // Option 0 is the first day the picker offers; at 23:45 that is already tomorrow.
        pick(0);
        // Calendar.getInstance uses the faked zone, so tomorrow is the same date the app sees. The
        // month is zero-based, hence the + 1 below.
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DATE, 1);
        String time = ((TextView) dropOff.findViewById(R.id.tv_leave_time)).getText().toString();
        assertTrue(time, time.startsWith((tomorrow.get(java.util.Calendar.MONTH) + 1) + "月" + tomorrow.get(java.util.Calendar.DAY_OF_MONTH) + "日"));
        assertTrue(time, time.endsWith("00:00"));
    }

    @Test
    public void aFlightNumberOfTheWrongFormIsRefusedOnItsScreen() {
        JiesongJiActivity airport = openAirport();
        // A number of digits alone, without the letters the other flight numbers start with, is
        // refused.
        EditFlightActivity flight = enterFlight(airport, "5183");
        assertEquals("请输入正确的航班号~", ShadowToast.getTextOfLatestToast());
        // The refused screen stays open, so enterFlight handed no result back.
        assertFalse(flight.isFinishing());
    }

    @Test
    public void aFlightThatDoesNotLandAtTheAirportGetsNoEstimate() {
        JiesongJiActivity airport = openAirport();
        // MU5101 lands at 虹桥 (SHA), not at the airport shown, 浦东
        enterFlight(airport, "MU5101");
        toPeoplesSquare(airport);
        // The refusal comes in a dialog; waiting for it to show means the lookup has answered.
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Harness.texts(airport).toString(), Harness.texts(airport).contains("未查询到该航班，请核对航班号"));
        // With no estimate, the call button stays off and nothing is started.
        assertFalse(Harness.shown(airport, R.id.btn_call_car).isEnabled());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }
}
