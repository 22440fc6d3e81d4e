/*
 * Places errands through the app's screens against the stub server. The setup signs in, grants
 * location and starts the program from its splash screen. openErrand then waits for the
 * server-priced fee before a test reads any values. The tests check the prefilled address,
 * receiver and time, then the fee by distance and the tip. placedOrder taps the place-order
 * button, expects the pay screen and reads back the stored order by that screen's order id. A
 * blank product name is refused on the field, with no screen started and no order stored.
 */
package com.prilalio.paotui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.location.ChoseLocationActivity;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prilalio.common.order.PayOrderActivity;
import stub.OrderHandler;

/**
 * Running an errand: from the home feed's 跑腿 entry, the delivery time and the user's nearest address come from the
 * server, the fee by distance, the tip, and the order stored unpaid at fee + tip on the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrandOrderTest {

    @Before
    public void start() {
        Harness.signIn();
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The splash screen is started like a real launch. The intent it starts is taken off the
        // queue, so that later getNextStartedActivity and nextIntent calls see only what the test
        // itself causes.
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Harness.nextIntent();
    }

    private static PaotuiOrderActivity openErrand() {
        final PaotuiOrderActivity errand = (PaotuiOrderActivity) Harness.openFromHome("跑腿");
        // The fee comes from the server after the screen opens, so the test waits until the fee
        // text is no longer empty.
        Harness.waitFor(() -> text(errand, R.id.tv_deliver_fee_paotui).length() > 0);
        return errand;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        try {
            // Waits 600 ms before the click so that it does not follow the previous tap too
            // closely. On interruption the thread's interrupt flag is set again, not lost.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        Harness.settle();
    }

    private static View shownText(View view, String text) {
        // A depth-first search that returns the first shown TextView whose text equals the given
        // text exactly, or null. contentEquals compares the CharSequence, so styled text matches
        // too.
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

    private static JsonObject placedOrder(PaotuiOrderActivity errand) {
        tap(errand.findViewById(R.id.btn_place_order));
        Activity pay = Harness.follow();
        assertTrue(pay.getClass().getName(), pay instanceof PayOrderActivity);
        // Once the order is placed, the errand screen finishes itself and is replaced by the pay
        // screen.
        assertTrue(errand.isFinishing());
        // The order is read from the store under the id the pay screen was given, so the order
        // checked is the one this tap created.
        return OrderHandler.store(Harness.server()).get(((PayOrderActivity) pay).getOrder().id);
    }

    @Test
    public void anErrandFromTheHomeEntryIsStoredUnpaidAtFeePlusTip() {
        PaotuiOrderActivity errand = openErrand();
        // the user's nearest address, the first delivery slot, and buying near the receiver: 1 km, ￥8
        assertEquals("人民广场3号楼201室", text(errand, R.id.tv_receive_address_paotui));
        assertEquals("张三", text(errand, R.id.et_receiver_paotui));
        assertTrue(text(errand, R.id.tv_paotui_deliver_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("￥8", text(errand, R.id.tv_deliver_fee_paotui));
        assertEquals("(1.0km)", text(errand, R.id.tv_deliver_distance_paotui));

        ((EditText) errand.findViewById(R.id.et_paotui_product_name)).setText("两瓶矿泉水");
        ((RangeBar) errand.findViewById(R.id.mRangeBar_paotui)).setSeekPinByIndex(3);
        Harness.settle();
        assertEquals("￥3", text(errand, R.id.tv_tips_fee_paotui));
        assertEquals("11", text(errand, R.id.tv_need_pay));

        JsonObject stored = placedOrder(errand);
        assertEquals("paotui", stored.get("orderType").getAsString());
        assertEquals("u10001", stored.get("userId").getAsString());
        assertEquals("跑腿 - 两瓶矿泉水", stored.get("name").getAsString());
        assertEquals(11, stored.get("price").getAsDouble(), 0.001);
        assertEquals(3, stored.get("tipFee").getAsDouble(), 0.001);
        // The state is read through the store's state method rather than from a field of the
        // order.
        assertEquals("unpaid", OrderHandler.store(Harness.server()).state(stored));
    }

    @Test
    public void aPlaceToBuyAtFartherAwayRaisesTheFeeTheOrderIsStoredAt() {
        PaotuiOrderActivity errand = openErrand();
        tap(errand.findViewById(R.id.tv_paotui_buy_address));
        Intent pick = Harness.nextIntent();
        // The place picker is launched by hand from the recorded intent, and its result is passed
        // back below with receiveResult.
        ChoseLocationActivity places = Harness.launch(ChoseLocationActivity.class, pick);
        Harness.settle();
        SearchView search = (SearchView) places.findViewById(R.id.search_view);
        search.requestFocus();
        // Sets the query without submitting it. The results load asynchronously, so the test waits
        // for the place to show.
        search.setQuery("徐家汇", false);
        final View results = places.findViewById(R.id.recycler_result);
        Harness.waitFor(() -> shownText(results, "徐家汇") != null);
        View place = shownText(results, "徐家汇");
        while (!place.isClickable()) {
            place = (View) place.getParent();
        }
        tap(place);
        shadowOf(errand).receiveResult(pick, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        Harness.settle();
        // 人民广场 → 徐家汇 is 5.56 km: 8 for 3 km and 2 for each of the 3 started km beyond
        assertEquals("徐家汇", text(errand, R.id.tv_paotui_buy_address));
        assertEquals("￥14", text(errand, R.id.tv_deliver_fee_paotui));

        ((EditText) errand.findViewById(R.id.et_paotui_product_name)).setText("一份报纸");
        JsonObject stored = placedOrder(errand);
        // No tip was set, so the stored price is the distance fee alone.
        assertEquals(14, stored.get("price").getAsDouble(), 0.001);
    }

    @Test
    public void nothingToBuyIsRefusedOnTheFieldAndNothingIsSent() {
        PaotuiOrderActivity errand = openErrand();
        int before = OrderHandler.store(Harness.server()).list("u10001").size();
        ((EditText) errand.findViewById(R.id.et_paotui_product_name)).setText("   ");
        tap(errand.findViewById(R.id.btn_place_order));
        assertEquals("请填写要买的东西~", ((EditText) errand.findViewById(R.id.et_paotui_product_name)).getError().toString());
        // A refused order starts no screen and sends nothing, so the user's order count stays the
        // same.
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
        assertEquals(before, OrderHandler.store(Harness.server()).list("u10001").size());
    }
}
