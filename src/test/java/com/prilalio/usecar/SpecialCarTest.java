/*
 * Drives the special-car hailing screens under Robolectric against the stub server. It also holds
 * helpers that the airport-transfer tests reuse: tap, waitForText, confirm, searchPlace and push.
 * Tests open the car screen from the home feed and choose a destination through the search screen,
 * which is launched by hand and whose result is handed back. They then place the order and move it
 * on by advancing the stub order and pushing a change message, the pair that driverMoves runs.
 * start signs no user in: each test that needs a user signs one in itself, and the signed-out test
 * depends on that.
 */
package com.prilalio.usecar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;
import com.ralrovio.android.prilalio.life.ui.specialcar.SpecialCarActivity;
import com.ralrovio.android.prilalio.life.ui.specialcar.SpecialCarDriverActivity;
import com.ralrovio.android.prilalio.life.ui.specialcar.SpecialCarOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.promotion.ChosePromotionsActivity;
import prilalio.common.util.GsonUtils;
import stub.OrderHandler;
import stub.StubServer;
import stub.UsecarHandler;

/**
 * Hailing a special car: from the home feed's 专车 entry, the supplier's cars near the fix, the fare to a searched
 * destination, the order on the server, the trip followed as the driver moves it on, the fare less a coupon, and on
 * to the pay screen; or the trip cancelled before it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialCarTest {

    @Before
    public void start() {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Takes the splash screen's intent off the queue; no user is signed in at this point.
        Harness.nextIntent();
    }

    private static void signInAs(String userId, String phone) {
        // The session token the stub issues goes into the saved user as sid, and that user is both
        // saved and made current.
        StubServer.Sessions.Session session = Harness.server().sessions().issue(userId, phone);
        User user = GsonUtils.fromJson("{\"id\":\"" + userId + "\",\"phone\":\"" + phone + "\",\"sid\":\"" + session.token + "\"}", User.class);
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
    }

    static String text(Activity activity, int id) {
        // The view is cast without a null check, so an id missing from the screen fails with an
        // exception.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(View view) {
        try {
            // Every tap waits 600 ms of real time first, so successive taps are always at least
            // that far apart on the clock.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // The interrupt flag is set again rather than lost, and the click still goes ahead.
            Thread.currentThread().interrupt();
        }
        view.performClick();
        // settle runs what the click queued before the caller checks the result.
        Harness.settle();
    }

    static void waitForText(final Activity activity, final int id, final String expected) {
        try {
            Harness.waitFor(() -> expected.equals(text(activity, id)));
        } catch (AssertionError e) {
            // If the wait ends in an AssertionError, assertEquals checks once more, so the failure
            // reports the expected text against the text actually shown.
            assertEquals(expected, text(activity, id));
        }
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
    }

    /** The search screen (SearchFromToActivity): types the keyword, taps the found place and hands it back. */
    static void searchPlace(Activity caller, String keyword) {
        // The caller's tap fired the intent for the search screen; it is taken here and the screen
        // is launched from it by hand.
        Intent pick = Harness.nextIntent();
        final Activity search = Harness.launch(SearchFromToActivity.class, pick);
        Harness.settle();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery(keyword, false);
        final ListView list = (ListView) search.findViewById(R.id.lv_location);
        // Search results arrive after the query is set, so the row is looked for until it shows.
        Harness.waitFor(() -> position(list, keyword) >= 0);
        int position = position(list, keyword);
        // position is an adapter position, so the child index is position minus the first visible
        // position. For example, position 4 with first visible 3 is child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        Harness.settle();
        // Tapping a found place must finish the search screen.
        assertTrue(search.isFinishing());
        // The result goes to the caller by hand, together with the intent it started the search
        // with.
        shadowOf(caller).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Harness.settle();
    }

    /**
     * Searches only the rows laid out as children. It answers the first visible position plus the
     * child index, for example 3 + 1 = 4, or −1 when no row shows the text.
     */
    private static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }


    /**
     * Walks the view tree depth first; contentEquals compares the characters, so styled text
     * matches as well.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The server's push that the order changed, as the push service hands it to the app. */
    static void push(String orderId) {
        // The bundle carries what a received message holds: the content type zhuanche and, as the
        // extra, the order id in JSON.
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_CONTENT_TYPE, "zhuanche");
        extras.putString(JPushInterface.EXTRA_EXTRA, "{\"orderId\":\"" + orderId + "\"}");
        JPushInterface.deliver(Harness.app(), JPushInterface.ACTION_MESSAGE_RECEIVED, extras);
        Harness.settle();
    }

    private static void driverMoves(String orderId) {
        // The stub order is moved on before the push, so the app finds the new state when it
        // reloads.
        UsecarHandler.advance(Harness.server(), orderId);
        push(orderId);
    }

    private static SpecialCarActivity openSpecialCar() {
        final Activity car = Harness.openFromHome("专车");
        assertTrue(car.getClass().getName(), car instanceof SpecialCarActivity);
        // The car screen counts as ready once the from field holds the fix's place and 舒适型 is
        // listed.
        Harness.waitFor(() -> text(car, R.id.tv_special_car_from).length() > 0 && Harness.texts(car).contains("舒适型"));
        return (SpecialCarActivity) car;
    }

    /** From 人民广场 (the fix) to 徐家汇: 5.56 km, 11 min; 滴滴专车's 舒适型 costs 14 + 2.9/km + 0.5/min = 35.68, 9 tenths of it 32.11. */
    private static SpecialCarActivity toXujiahui() {
        SpecialCarActivity car = openSpecialCar();
        tap(car.findViewById(R.id.tv_special_car_to));
        searchPlace(car, "徐家汇");
        // The destination field shows the place that the search handed back.
        assertEquals("徐家汇", text(car, R.id.tv_special_car_to));
        // The call button enables only once the fare has come back.
        Harness.waitFor(() -> car.findViewById(R.id.btn_call_zhuanche).isEnabled());
        return car;
    }

    private static SpecialCarOrderActivity call(SpecialCarActivity car) {
        tap(car.findViewById(R.id.btn_call_zhuanche));
        Activity trip = Harness.follow();
        assertTrue(trip.getClass().getName(), trip instanceof SpecialCarOrderActivity);
        return (SpecialCarOrderActivity) trip;
    }

    @Test
    public void aCarHailedFromTheHomeEntryIsFollowedToItsFareAndPaidLessTheCoupon() {
        // u10002 holds the special-car coupon of 8 yuan
        signInAs("u10002", "13900000002");
        SpecialCarActivity car = toXujiahui();
        assertEquals("人民广场", text(car, R.id.tv_special_car_from));
        // 32.11 less the 8 of the coupon; saved from the 35.68 of the supplier's fare
        assertEquals("约 24.11元", text(car, R.id.tv_cost_price));
        assertEquals("已为您优惠11.57元", text(car, R.id.tv_reduce_price));

        SpecialCarOrderActivity trip = call(car);
        JsonObject stored = null;
        // Takes the user's special-car order with status 1; if several match, the last in the list
        // wins.
        for (JsonObject order : OrderHandler.store(Harness.server()).list("u10002")) {
            if ("zhuanche".equals(order.get("orderType").getAsString()) && order.has("status") && order.get("status").getAsInt() == 1) {
                stored = order;
            }
        }
        String id = stored.get("id").getAsString();
        // The stored price is the supplier's fare at nine tenths, 32.11, before any coupon.
        assertEquals(32.11, stored.get("price").getAsDouble(), 0.001);
        assertEquals("didi", stored.get("channel").getAsString());

        // Each driverMoves is one step: the driver accepts, arrives, starts the trip, and with the
        // fourth step the fare is due.
        driverMoves(id);
        waitForText(trip, R.id.tv_special_cars_status, "司机已接单");
        assertEquals("王师傅  沪A·D1234", text(trip, R.id.tv_driver_name));
        driverMoves(id);
        waitForText(trip, R.id.tv_wait_special_cars_tips, "专车已就位，请上车");
        driverMoves(id);
        waitForText(trip, R.id.tv_wait_special_cars_tips, "祝您旅途愉快!");
        driverMoves(id);
        // the fare is due: the coupons are offered, and the pay screen charges the fare less the coupon
        Activity coupons = Harness.follow();
        assertTrue(coupons.getClass().getName(), coupons instanceof ChosePromotionsActivity);
        Harness.settle();
        // The coupon screen shows the fare and the 8 off; 32.11 − 8 = 24.11 is what the pay screen
        // charges.
        assertEquals("￥32.11", text(coupons, R.id.tv_order_price));
        assertEquals("-￥8", text(coupons, R.id.tv_coupon_reduce));
        tap(coupons.findViewById(R.id.btn_pay_order));
        Activity pay = Harness.follow();
        assertTrue(pay.getClass().getName(), pay instanceof PayOrderActivity);
        assertEquals(id, ((PayOrderActivity) pay).getOrder().id);
        // After paying through the coupon screen, the stored price itself has dropped to 24.11.
        assertEquals(24.11, OrderHandler.store(Harness.server()).get(id).get("price").getAsDouble(), 0.001);
        assertTrue(Harness.texts(pay).toString(), Harness.texts(pay).contains("￥24.11"));
    }

    @Test
    public void aTripGoingOnIsOfferedOnOpeningAndCancellingItAfterTheDriverCameShowsTheCancelledView() {
        signInAs("u30011", "13800030011");
        SpecialCarOrderActivity first = call(toXujiahui());
        // Right after the call, the trip is waiting for a driver.
        assertTrue(Harness.texts(first).toString(), Harness.texts(first).contains("等待接单"));

        SpecialCarActivity again = (SpecialCarActivity) Harness.openFromHome("专车");
        // Opening the car screen again with a trip under way pops a dialog that offers the trip.
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Harness.texts(again).toString(), Harness.texts(again).contains("您有进行中的行程，去瞅瞅吗？"));
        confirm();
        Activity trip = Harness.follow();
        assertTrue(trip instanceof SpecialCarOrderActivity);
        // The trip screen opened from the dialog carries the order id in its intent.
        String id = trip.getIntent().getStringExtra("order_id");
        driverMoves(id);
        waitForText(trip, R.id.tv_special_cars_status, "司机已接单");

        // After the driver has accepted, this button and its confirm cancel the trip. The trip
        // screen finishes and the cancelled view follows.
        tap(trip.findViewById(R.id.btn_do_special_cars));
        confirm();
        Harness.waitFor(trip::isFinishing);
        Activity cancelled = Harness.follow();
        assertTrue(cancelled.getClass().getName(), cancelled instanceof SpecialCarDriverActivity);
        // The cancelled view is opened with cancel_car_state 1, and the stored order now holds
        // status 5.
        assertEquals(1, cancelled.getIntent().getIntExtra("cancel_car_state", 0));
        assertEquals(5, OrderHandler.store(Harness.server()).get(id).get("status").getAsInt());
        assertTrue(Harness.texts(cancelled).toString(), Harness.texts(cancelled).contains("您取消了订单"));
    }

    @Test
    public void aFareTheServerFailsToGiveKeepsTheCallButtonOffUntilRetried() {
        signInAs("u30012", "13800030012");
        SpecialCarActivity car = openSpecialCar();
        // failNext fails only the next fare request, so the retry below gets the price.
        Harness.server().failNext("zhuanche/countCostByCarType");
        tap(car.findViewById(R.id.tv_special_car_to));
        searchPlace(car, "徐家汇");
        Harness.waitFor(() -> "价格失败，请重试".equals(text(car, R.id.tv_coupon_tips)));
        assertFalse(car.findViewById(R.id.btn_call_zhuanche).isEnabled());

        // The retry control is found by its Retry label and climbed to its clickable ancestor.
        View retry = Harness.shownText(car.getWindow().getDecorView(), "Retry");
        while (!retry.isClickable()) {
            retry = (View) retry.getParent();
        }
        tap(retry);
        Harness.waitFor(() -> car.findViewById(R.id.btn_call_zhuanche).isEnabled());
        // This user holds no coupon, so the price is the plain 32.11.
        assertEquals("约 32.11元", text(car, R.id.tv_cost_price));
    }

    @Test
    public void aKeywordClearedBeforeItsSearchLeavesThePlacesNearTheFix() throws InterruptedException {
        tap(openSpecialCar().findViewById(R.id.tv_special_car_to));
        Activity search = Harness.launch(SearchFromToActivity.class, Harness.nextIntent());
        SearchView box = (SearchView) search.findViewById(R.id.search_view);
        // The keyword is cleared before its search could run. The sleep and settle give any
        // pending search the time to fire.
        box.setQuery("徐", false);
        box.setQuery("", false);
        Thread.sleep(600);
        Harness.settle();
        ListView list = (ListView) search.findViewById(R.id.lv_location);
        // The list keeps its one header and shows the places near the fix rather than results for
        // 徐.
        assertEquals(1, list.getHeaderViewsCount());
        Harness.waitFor(() -> position(list, "人民广场") >= 0);
    }

    @Test
    public void signedOutTheSearchsEmptyHomeRowAsksToLogInEachTimeItIsTapped() {
        SpecialCarActivity car = openSpecialCar();
        tap(car.findViewById(R.id.tv_special_car_to));
        org.robolectric.android.controller.ActivityController<SearchFromToActivity> search =
                org.robolectric.Robolectric.buildActivity(SearchFromToActivity.class, Harness.nextIntent()).setup();
        // Built through a controller with setup instead of the Harness, so the test can destroy it
        // at the end.
        Harness.settle();
        // The home address row is empty because no user is signed in.
        View home = search.get().findViewById(R.id.layout_home_address);
        tap(home);
        // nextIntent takes this tap's login intent off the queue, so the second check sees only
        // the second tap's intent.
        assertEquals(LoginActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
        // back without logging in, the row is tapped again
        tap(home);
        assertEquals(LoginActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
        // destroy closes the search screen the test built itself.
        search.destroy();
    }
}
