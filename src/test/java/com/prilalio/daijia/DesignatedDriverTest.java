/*
 * Drives the designated-driver flow end to end under Robolectric, against a stub server whose
 * order and trip state the tests read and advance. Each test signs in as its own user, opens the
 * 代驾 entry from the home feed, and then checks the located pickup point, the nearby driver count,
 * and the order stored after calling. The order screen is followed through the states the server
 * steps it into, until the trip ends or the order is cancelled. The helpers wait on the UI with
 * Harness.waitFor.
 */
package com.prilalio.daijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MyLocationData;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import prilalio.common.app.BaseApplication;
import prilalio.common.location.LocationHelper;
import prilalio.common.model.User;
import prilalio.common.util.GsonUtils;
import prilalio.common.widget.mobile.MobileLayout;
import stub.OrderHandler;
import stub.StubServer;
import stub.UsecarHandler;

/**
 * Calling a designated driver: from the home feed's 代驾 entry, the drivers near the located pickup point, the order
 * stored on the server and its screen following the driver until the trip ends, or cancelling it.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignatedDriverTest {

    @Before
    public void start() {
        // Location permission is granted before the splash starts, so the location client can
        // produce a fix without a permission prompt.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Consumes the intent the splash screen starts, so later nextIntent and follow calls see
        // only what the tests trigger.
        Harness.nextIntent();
    }

    /** Each test is its own user, so that an order one leaves going on does not open another's screen. */
    private static void signInAs(String userId, String phone) {
        // The stub server issues the session, and its token goes in as the user's sid so that
        // requests are accepted as this user.
        StubServer.Sessions.Session session = Harness.server().sessions().issue(userId, phone);
        User user = GsonUtils.fromJson("{\"id\":\"" + userId + "\",\"phone\":\"" + phone + "\",\"sid\":\"" + session.token + "\"}", User.class);
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        try {
            // This is real wall-clock time, so every tap adds 600 ms to the test. On interrupt,
            // the flag is restored and the click still happens.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        Harness.settle();
    }

    /**
     * Searches depth-first for the first visible TextView whose text equals the given string
     * exactly, and returns null when there is none. contentEquals compares the characters whatever
     * CharSequence the view holds.
     */
    private static View shownText(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static DaiJiaActivity openDaijia() {
        final Activity daijia = Harness.openFromHome("代驾");
        assertTrue(daijia.getClass().getName(), daijia instanceof DaiJiaActivity);
        // The tips line starts with 附近 only once the nearby drivers have been counted, so
        // returning earlier would read stale text.
        Harness.waitFor(() -> text(daijia, R.id.tv_diajia_service_tips).startsWith("附近"));
        return (DaiJiaActivity) daijia;
    }

    private static DaiJiaOrderActivity call(DaiJiaActivity daijia) {
        tap(daijia.findViewById(R.id.btn_call_daijia));
        Activity order = Harness.follow();
        assertTrue(order.getClass().getName(), order instanceof DaiJiaOrderActivity);
        // Calling replaces the booking screen: it must be finishing once the order screen has been
        // started.
        assertTrue(daijia.isFinishing());
        return (DaiJiaOrderActivity) order;
    }

    private static void waitForText(final Activity activity, final int id, final String expected) {
        try {
            // On timeout, assertEquals replaces the bare AssertionError with one that shows the
            // expected text and the actual text.
            Harness.waitFor(() -> expected.equals(text(activity, id)));
        } catch (AssertionError e) {
            assertEquals(expected, text(activity, id));
        }
    }

    @Test
    public void aDriverCalledFromTheHomeEntryIsFollowedUntilTheTripEnds() {
        signInAs("u30001", "13800030001");
        DaiJiaActivity daijia = openDaijia();
        // 人民广场 is the fix; two of the daijia channel's drivers are within 5 km, one of the booking channel's
        assertEquals("人民广场", text(daijia, R.id.tv_daijia_from));
        assertEquals("附近有2位司机", text(daijia, R.id.tv_diajia_service_tips));
        assertEquals("13800030001", ((MobileLayout) daijia.findViewById(R.id.layout_user_mobile)).getMobile());
        // The label itself may not take clicks, so the loop climbs to the nearest clickable
        // ancestor, which is the tab.
        View tab = shownText(daijia.getWindow().getDecorView(), "代驾(预约)");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tap(tab);
        // Switching to the booking channel recounts the drivers: only one of that channel's
        // drivers is within 5 km.
        waitForText(daijia, R.id.tv_diajia_service_tips, "附近有1位司机");

        DaiJiaOrderActivity order = call(daijia);
        String id = order.getIntent().getStringExtra("order_id");
        JsonObject stored = OrderHandler.store(Harness.server()).get(id);
        assertEquals("daijia", stored.get("orderType").getAsString());
        assertEquals("u30001", stored.get("userId").getAsString());
        // 39 is the price the server priced and stored for this order.
        assertEquals(39, stored.get("price").getAsDouble(), 0.001);
        waitForText(order, R.id.tv_from_address, "上车点：上海市黄浦区人民大道185号人民广场");

        // Each advance moves the stub order one state on. The first assigns a driver (赵师傅), the
        // second starts the trip, and the third ends it. While driving, the cancel button is
        // hidden.
        UsecarHandler.advance(Harness.server(), id);
        waitForText(order, R.id.tv_wait_daijia_tips, "司机正向您飞奔而来");
        assertEquals("赵师傅", text(order, R.id.tv_driver_name));
        UsecarHandler.advance(Harness.server(), id);
        waitForText(order, R.id.tv_wait_daijia_tips, "行驶中,注意安全");
        assertFalse(order.findViewById(R.id.btn_cancel_daijia).isShown());
        UsecarHandler.advance(Harness.server(), id);
        Harness.waitFor(() -> !order.findViewById(R.id.tv_wait_daijia_tips).isShown());

        // the trip is over: back leaves at once, and the entry books anew
        order.onBackPressed();
        assertTrue(order.isFinishing());
        assertTrue(openDaijia() instanceof DaiJiaActivity);
    }

    @Test
    public void anOrderGoingOnReopensItsScreenWhereCancellingEndsIt() {
        signInAs("u30002", "13800030002");
        String id = call(openDaijia()).getIntent().getStringExtra("order_id");

        final Activity again = Harness.openFromHome("代驾");
        // The entry may open the order screen directly, or open the booking screen that forwards
        // to it; follow takes the forwarded activity in the second case.
        Activity order = again instanceof DaiJiaOrderActivity ? again : Harness.follow();
        assertEquals(id, order.getIntent().getStringExtra("order_id"));
        Harness.waitFor(() -> order.findViewById(R.id.btn_cancel_daijia).isShown());

        tap(order.findViewById(R.id.btn_cancel_daijia));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(order::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5, OrderHandler.store(Harness.server()).get(id).get("status").getAsInt());
        // With the order cancelled, the entry opens the booking screen again rather than the order
        // screen.
        assertTrue(openDaijia() instanceof DaiJiaActivity);
    }

    @Test
    public void aWrongPhoneIsMarkedOnTheFieldAndNothingIsSent() {
        signInAs("u30003", "13800030003");
        DaiJiaActivity daijia = openDaijia();
        MobileLayout mobile = (MobileLayout) daijia.findViewById(R.id.layout_user_mobile);
        // Seven digits are not a valid mobile number, so the call is refused on the field itself.
        mobile.focusEditText(true).setText("1380003");
        tap(daijia.findViewById(R.id.btn_call_daijia));
        EditText field = mobile.focusEditText(false);
        assertEquals("请输入正确的手机号", String.valueOf(field.getError()));
        // No activity started and no order stored for this user show that nothing reached the
        // server.
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
        assertFalse(daijia.isFinishing());
        List<JsonObject> orders = OrderHandler.store(Harness.server()).list("u30003");
        assertTrue(orders.toString(), orders.isEmpty());
    }

    @Test
    public void theUsersMarkFollowsTheFixesWhileTheScreenIsOpen() {
        signInAs("u30004", "13800030004");
        DaiJiaActivity daijia = openDaijia();
        // the user walks to 外滩 and the location client's next scan has the fix there
        LocationClient.setFix(LocationClient.fixAt("外滩"));
        try {
            LocationHelper.getLocationClient().requestLocation();
            // The activity's private locData is read by reflection and compared exactly with the
            // latitude of the 外滩 fix.
            Harness.waitFor(() -> ((MyLocationData) ReflectionHelpers.getField(daijia, "locData")).latitude == 31.246);
        } finally {
            // Clears the override so that later tests get the default fix again.
            LocationClient.setFix(null);
        }
    }
}
