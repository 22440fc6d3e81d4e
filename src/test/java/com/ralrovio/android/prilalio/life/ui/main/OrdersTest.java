/*
 * Checks the Orders tab against the orders held by the stub server's OrderHandler store, some
 * seeded there and some added by a test through put. Each test signs in, switches to the third tab
 * and finds rows by their text. row scrolls the RecyclerView one position at a time and searches
 * the rows bound after each step, so an order far down the list is still found. withText and
 * recycler walk the view tree depth first. tap waits out the screens' half-second debounce before
 * clicking and settling.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilalio.food.FoodOrderActivity;
import com.prilalio.usecar.CarOrderActivity;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import prilalio.common.order.OrderWebActivity;
import stub.OrderHandler;
import stub.UserHandler;

/** The Orders tab: the signed-in user's orders from the server with their status, delete, detail, order again. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * A 600 ms sleep takes each click past the screens' 500 ms debounce window; settle then runs
     * what the click started.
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

    private static MainActivity ordersTab() {
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Index 2 is the third tab; settle lets its fragment attach and start loading.
        Harness.settle();
        return home;
    }

    /** The shown row of the order list that holds this text, scrolling the list down to it. */
    private static View row(MainActivity home, String text) {
        RecyclerView list = recycler(Harness.shown(home, R.id.rv_order));
        // Each adapter position is scrolled to once, and step lets the layout bind the new rows
        // before the children are read.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            Harness.step();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // The screen-wide text check comes before searching the row itself.
                if (Harness.texts(home).contains(text) && holds(row, text)) {
                    return row;
                }
            }
        }
        // Reached when no bound row showed the text at any scroll position, including when the
        // list is still empty.
        throw new AssertionError("no order row " + text);
    }

    private static boolean holds(View view, String text) {
        return withText(view, text) != null;
    }

    /** The shown view under this one that shows the text. */
    private static View withText(View view, String text) {
        // Views that are not shown, themselves or through a hidden parent, are skipped along with
        // their whole subtree.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares the shown CharSequence character by character, so styled text
        // still matches a plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children are searched in order, depth first, and the first match is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView recycler(View view) {
        // Returns the first RecyclerView found depth first, or null if there is none, in which
        // case callers then throw.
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

    private static String status(View row) {
        return ((TextView) row.findViewById(R.id.tv_order_list_status)).getText().toString();
    }

    @Test
    public void theTabListsTheUsersOrdersWithTheirStatusAndARowOpensItsDetailPage() {
        Harness.signIn();
        // Adds one of this user's orders with a detail URL, then marks it paid on the server.
        JsonObject paid = OrderHandler.store(Harness.server()).put("u10001", "dianying", "zzw", "电影票 订单页", 45f, "https://pages.example/order/detail?id=mine1");
        OrderHandler.store(Harness.server()).markPaid(paid.get("id").getAsString());
        MainActivity home = ordersTab();

        assertEquals("已支付", status(row(home, "电影票 订单页")));
        // These two rows come from orders the stub server holds for u10001 before the test adds
        // any.
        assertEquals("已完成", status(row(home, "老弄堂生煎")));
        assertEquals("已退款", status(row(home, "电影票 1张")));
        // another user's order is not listed
        List<String> texts = Harness.texts(home);
        // This order belongs to another user, so it must not be listed.
        assertFalse(texts.contains("专车 上海虹桥国际机场"));

        tap(row(home, "电影票 订单页"));
        Intent detail = Harness.nextIntent();
        assertEquals(OrderWebActivity.class.getName(), detail.getComponent().getClassName());
        // The row opens the detail URL that was stored with the order.
        assertEquals("https://pages.example/order/detail?id=mine1", detail.getStringExtra("web_url"));
    }

    @Test
    public void aCarOrderOpensTheCarOrderScreenAndOrderAgainRefillsTheFoodCart() {
        Harness.signIn();
        MainActivity home = ordersTab();

        tap(row(home, "专车 上海火车站"));
        Intent car = Harness.nextIntent();
        assertEquals(CarOrderActivity.class.getName(), car.getComponent().getClassName());
        // A car order opens its own screen, with the order id passed as an extra.
        assertEquals("h1002", car.getStringExtra("order_id"));

        // The order-again button sits inside the row, so it is looked up within that row.
        tap(row(home, "老弄堂生煎").findViewById(R.id.btn_align_order));
        Intent again = Harness.nextIntent();
        assertEquals(FoodOrderActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void aCancelledOrderIsDeletedOnTheServerAndAnUnpaidOneCannotBe() {
        Harness.signIn();
        OrderHandler.Store store = OrderHandler.store(Harness.server());
        JsonObject cancelled = store.put("u10001", "jiudian", "ctrip", "酒店 超时未付", 300f, "https://pages.example/order/detail?id=c1");
        // The object returned by put is changed in place, moving its creation an hour back. The
        // row then reads as cancelled, so the store lists this same object.
        cancelled.addProperty("createdAt", System.currentTimeMillis() - 60L * 60 * 1000);
        store.put("u10001", "jiudian", "ctrip", "酒店 待付款", 200f, "https://pages.example/order/detail?id=c2");
        MainActivity home = ordersTab();

        // an unpaid order: a long press offers nothing
        View unpaid = row(home, "酒店 待付款");
        assertEquals("待支付", status(unpaid));
        // The latest dialog, possibly null, is kept so an identity check afterwards shows that no
        // new dialog opened.
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        unpaid.performLongClick();
        Harness.settle();
        assertTrue(ShadowDialog.getLatestDialog() == before);

        View row = row(home, "酒店 超时未付");
        assertEquals("已取消", status(row));
        row.performLongClick();
        Harness.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Harness.texts(home).contains("删除订单"));
        // Confirms the deletion through the dialog's positive button.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        // The store marks the same object as removed, and the row leaves the list on screen.
        assertTrue(cancelled.has("removed"));
        assertFalse(Harness.texts(home).contains("酒店 超时未付"));
    }

    @Test
    public void theCompletedFilterShowsOnlyCompletedOrders() {
        Harness.signIn();
        MainActivity home = ordersTab();
        // Finding the refunded order first makes sure the full list has loaded before the filter
        // is chosen.
        row(home, "电影票 1张");

        ((Toolbar) Harness.shown(home, R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_completed, 0);
        // The filter is chosen through the toolbar menu's item, just above, and settle lets the
        // list reload.
        Harness.settle();
        RecyclerView list = recycler(Harness.shown(home, R.id.rv_order));
        // Exactly two of this user's orders are completed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("已完成", status(row(home, "老弄堂生煎")));
        assertEquals("已完成", status(row(home, "专车 上海火车站")));
    }

    @Test
    public void signedOutTheTabAsksToSignInAndThenListsTheOrders() {
        final MainActivity home = ordersTab();
        assertTrue(Harness.texts(home).toString(), Harness.texts(home).contains("亲爱的用户，您尚未登录"));
        // The sign-in link has no id lookup here, so it is found by its text.
        tap(withText(home.getWindow().getDecorView(), "去登录"));
        final Activity login = Harness.follow();
        assertTrue(login instanceof LoginActivity);

        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        tap(login.findViewById(R.id.btn_get_code));
        ((EditText) login.findViewById(R.id.et_code)).setText(UserHandler.sentCode(Harness.server(), "13800000001"));
        tap(login.findViewById(R.id.btn_login));
        Harness.waitFor(() -> login.isFinishing());

        // The list fills on the same tab after login, without the test switching tabs again.
        Harness.waitFor(() -> recycler(Harness.shown(home, R.id.rv_order)).getAdapter().getItemCount() > 0);
        assertFalse(Harness.texts(home).contains("亲爱的用户，您尚未登录"));
        assertEquals("已完成", status(row(home, "老弄堂生煎")));
    }
}
