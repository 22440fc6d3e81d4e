/*
 * Drives the coffee ordering screens as a user would, through the Harness: signing in, opening an
 * entry of the home feed, following the screen just started and letting pending work settle. A
 * test server's order store and its one-shot failure switch (failNext) let the tests check stored
 * orders and failed calls. Helpers find views by their shown text, climb from a product name to
 * its menu or cart row, tap tags and rows, and read the wheels of a picker dialog. Prices are
 * checked as the screens show them and against the order stored on the server; the shared static
 * cart is reset before each test.
 */
package com.prilalio.coffee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.ralrovio.android.prilalio.life.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.List;

import prilalio.common.model.Address;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.util.GsonUtils;
import stub.OrderHandler;
import stub.UserHandler;

/** Order coffee delivery: the home feed's 咖啡 entry, the nearest store's menu, the cart, the order and its payment. */
@RunWith(RobolectricTestRunner.class)
public class CoffeeDeliveryTest {

    @Before
    public void freshCart() {
        // the screens keep the cart and the address in static fields, which outlive one test in this JVM
        CoffeeActivity.selectedAddress = null;
        CoffeeActivity.cartItems.clear();
    }

    /** The signed-in user's coffee home: the menu for the contact address, and the picker it opens closed on that address. */
    private static Activity openCoffee() {
        Harness.signIn();
        // Opening 咖啡 starts the address picker by itself. Choosing 人民广场 closes the picker and
        // leaves the coffee home on that address's store.
        Activity coffee = Harness.openFromHome("咖啡");
        Activity picker = Harness.follow();
        assertTrue(picker instanceof ChoseAddressActivity);
        text(picker, "人民广场").performClick();
        Harness.settle();
        assertTrue(picker.isFinishing());
        return coffee;
    }

    private static View text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    private static View text(View view, String text) {
        // Hidden views and everything under them are skipped, so text in a hidden part of the
        // screen never matches. The search is depth first and returns the first match in child
        // order, or null when nothing matches.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The menu row (or cart row) that shows this product. */
    private static View row(View list, String product) {
        View view = text(list, product);
        assertNotNull(product + " not shown", view);
        // Climbs from the text to the nearest ancestor that holds the plus/minus control, so the
        // product's text must sit inside such a row.
        while (view.findViewById(R.id.mIncAndDecButton) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps a button of the menu row that shows this product. */
    private static void tapInRow(Activity coffee, String product, int buttonId) {
        row(coffee.findViewById(R.id.mStickylist), product).findViewById(buttonId).performClick();
        Harness.settle();
    }

    /** Taps the menu row of this product itself: its detail page opens. */
    private static void tapProduct(Activity coffee, String product) {
        ListView list = ((StickyListHeadersListView) coffee.findViewById(R.id.mStickylist)).getWrappedList();
        View view = row(list, product);
        // performItemClick needs the list's direct child, which may be above the row that row()
        // found; its position is passed as the id as well.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, position);
    }

    private static String count(View row) {
        return ((TextView) row.findViewById(R.id.tv_count_num)).getText().toString();
    }

    private static void tapTag(Activity coffee, int position) {
        ListView menu = (ListView) coffee.findViewById(R.id.lv_starbucks_menu);
        // getChildAt counts visible children, so position equals the adapter position only while
        // the tag list is scrolled to the top. Tag 3 is the one these tests tap to bring 牛角面包 into
        // view.
        menu.performItemClick(menu.getChildAt(position), position, position);
        Harness.settle();
    }

    /** In the spec dialog opened last: picks the options, raises the count, adds to the cart. */
    private static void chooseSpec(int extraCups, String... options) {
        // The spec dialog is the latest dialog shown. Each option is tapped by its text, and each
        // extra tap raises the count above its starting one cup, so chooseSpec(1, ...) adds two
        // cups.
        Dialog spec = ShadowDialog.getLatestDialog();
        for (String option : options) {
            text(spec.getWindow().getDecorView(), option).performClick();
        }
        for (int i = 0; i < extraCups; i++) {
            spec.findViewById(R.id.btn_increment).performClick();
        }
        spec.findViewById(R.id.btn_add_shop_car).performClick();
        Harness.settle();
    }

    /** The count on the cart bar's badge (the tag menu's rows have badges of their own). */
    private static String badge(Activity activity) {
        return ((TextView) Harness.shown(activity, R.id.shop_car_container).findViewById(R.id.mBadgeView)).getText().toString();
    }

    /** Hands the result the finished screen set back to the screen that opened it. */
    private static void returnResult(Activity from, Activity to) {
        // Robolectric finds the request code from the intent the picker was started with, so the
        // finished screen's own intent stands for that request.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Harness.settle();
    }

    private static void wheels(View view, List<NumberPicker> found) {
        // Collects every NumberPicker depth first in layout order, shown or not, so in the picker
        // dialog index 0 is the leftmost wheel.
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String shownText(Activity activity, int id) {
        return ((TextView) Harness.shown(activity, id)).getText().toString();
    }

    @Test
    public void drinksFromTheNearestStoreAreOrderedWithFeeAndTipAndPaid() {
        Activity coffee = openCoffee();
        List<String> menu = Harness.texts(coffee);
        // The menu of the store nearest 人民广场 lists the latte at ￥31.
        assertTrue(menu.toString(), menu.containsAll(java.util.Arrays.asList("人民广场", "经典咖啡", "面包", "拿铁", "￥31")));

        // two large iced lattes (31 + 3 each) and a croissant (15)
        tapInRow(coffee, "拿铁", R.id.btn_increment);
        // Two cups at 34 make 68; with the croissant at 15, the badge counts 2 + 1 = 3 and the
        // goods total is 68 + 15 = 83.
        chooseSpec(1, "大杯", "冰");
        tapTag(coffee, 3);
        tapInRow(coffee, "牛角面包", R.id.btn_increment);
        assertEquals("3", badge(coffee));
        assertEquals("￥83", shownText(coffee, R.id.tv_goods_price));

        Harness.shown(coffee, R.id.btn_settlement).performClick();
        Activity order = Harness.follow();
        assertTrue(order instanceof CoffeeOrderActivity);
        List<String> texts = Harness.texts(order);
        // The order shows the store, the latte with its specs and count, the 253m distance and a
        // ￥6 delivery fee, so the amount to pay is 83 + 6 = 89.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("咖啡馆(南京东路店)", "拿铁(大杯)(冰)", "x2", "￥68",
                "牛角面包", "￥15", "￥83", "￥6", "(253m)", "89")));
        assertFalse(shownText(order, R.id.tv_deliver_date).isEmpty());

        // the last delivery time of the first day on offer
        Harness.shown(order, R.id.layout_delivery_date).performClick();
        Harness.settle();
        Dialog times = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new java.util.ArrayList<>();
        wheels(times.getWindow().getDecorView(), wheels);
        NumberPicker day = wheels.get(0);
        NumberPicker time = wheels.get(1);
        // The day wheel stays on its first entry. The expected text joins the shown day and time
        // labels with a space, as the order screen shows it.
        time.setValue(time.getMaxValue());
        String chosen = day.getDisplayedValues()[0] + " " + time.getDisplayedValues()[time.getMaxValue()];
        text(times.getWindow().getDecorView(), "确定").performClick();
        Harness.settle();
        assertEquals(chosen, shownText(order, R.id.tv_deliver_date));
        // Choosing a time leaves the amount to pay at 89.
        assertEquals("89", shownText(order, R.id.tv_need_pay));

        // a tip of 2 on the range bar
        ((RangeBar) order.findViewById(R.id.mRangeBar_coffee)).setSeekPinByIndex(2);
        // Pin index 2 adds a tip of 2, so 89 + 2 = 91.
        assertEquals("91", shownText(order, R.id.tv_need_pay));

        Harness.shown(order, R.id.btn_place_order).performClick();
        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        // The stored order carries the coffee type, the full 91, the unpaid state and the chosen
        // time; placing it also empties the shared cart.
        JsonObject stored = OrderHandler.store(Harness.server()).list("u10001").get(0);
        assertEquals("coffee", stored.get("orderType").getAsString());
        assertEquals(91.0, stored.get("price").getAsDouble(), 0.001);
        assertEquals("unpaid", stored.get("state").getAsString());
        assertEquals(chosen, stored.get("deliverTime").getAsString());
        assertTrue(CoffeeActivity.cartItems.isEmpty());
        assertEquals(stored.get("name").getAsString(), shownText(pay, R.id.tv_order_name));
        assertEquals("￥91", shownText(pay, R.id.tv_need_pay));

        // The next payment is set to report success. The last payment method in the list is
        // selected before paying, and the pay screen closes after the success toast.
        Pingpp.setNextResult("success");
        ListView methods = (ListView) pay.findViewById(R.id.lv_pay_method);
        methods.setSelection(methods.getCount() - 1);
        Harness.settle();
        Harness.shown(pay, R.id.mAppCompatButton).performClick();
        Harness.settle();
        assertEquals("支付成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theDetailPageAndTheCartPopupChangeTheSameCart() {
        Activity coffee = openCoffee();
        tapInRow(coffee, "拿铁", R.id.btn_increment);
        // One large latte at 31 + 3 = 34.
        chooseSpec(0, "大杯");

        // the croissant's detail page: two of them into the cart
        tapTag(coffee, 3);
        tapProduct(coffee, "牛角面包");
        Activity detail = Harness.follow();
        assertTrue(detail instanceof CoffeeDetailActivity);
        assertTrue(Harness.texts(detail).toString(), Harness.texts(detail).containsAll(java.util.Arrays.asList("牛角面包", "￥15")));
        // One tap above the starting count adds two croissants, so the badge reads 1 + 2 = 3 and
        // the total is 34 + 30 = 64; the detail page closes after adding.
        Harness.shown(detail, R.id.btn_increment).performClick();
        Harness.shown(detail, R.id.btn_add_shop_car).performClick();
        Harness.settle();
        assertTrue(detail.isFinishing());
        assertEquals("3", badge(coffee));
        assertEquals("￥64", shownText(coffee, R.id.tv_goods_price));

        // the cart popup: its lines priced with their specs, one more croissant, then emptied
        Harness.shown(coffee, R.id.shop_car_container).performClick();
        Harness.settle();
        PopupWindow cart = shadowOf(Harness.app()).getLatestPopupWindow();
        assertTrue(cart.isShowing());
        View latte = row(cart.getContentView(), "拿铁");
        assertEquals("￥34", ((TextView) latte.findViewById(R.id.tv_car_price)).getText().toString());
        View croissants = row(cart.getContentView(), "牛角面包");
        croissants.findViewById(R.id.btn_increment).performClick();
        Harness.settle();
        assertEquals("￥45", ((TextView) croissants.findViewById(R.id.tv_car_price)).getText().toString());
        assertEquals("4", badge(coffee));
        assertEquals("￥79", shownText(coffee, R.id.tv_goods_price));

        cart.getContentView().findViewById(R.id.tv_btn_clear_shop_car).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(text(ask.getWindow().getDecorView(), "清空购物车？"));
        ((android.support.v7.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertTrue(CoffeeActivity.cartItems.isEmpty());
        assertFalse(cart.isShowing());
        assertFalse(Harness.shown(coffee, R.id.btn_settlement).isEnabled());
    }

    @Test
    public void aDetailPageTurnedSidewaysStillShowsAndAddsItsCoffee() {
        Activity coffee = openCoffee();
        tapTag(coffee, 3);
        tapProduct(coffee, "牛角面包");
        // the phone is turned on the croissant's page: the screen is built again
        Activity detail = Robolectric.buildActivity(CoffeeDetailActivity.class, Harness.nextIntent()).setup().recreate().get();
        Harness.settle();
        assertTrue(Harness.texts(detail).toString(), Harness.texts(detail).containsAll(java.util.Arrays.asList("牛角面包", "￥15")));
        Harness.shown(detail, R.id.btn_add_shop_car).performClick();
        Harness.settle();
        assertTrue(detail.isFinishing());
        // Without raising the count, one croissant is added, so the badge reads 1.
        assertEquals("1", badge(coffee));
    }

    @Test
    public void aDrinkInTwoSpecsCanOnlyBeTakenOffInTheCart() {
        Activity coffee = openCoffee();
        // nothing in the cart yet: no settling
        assertFalse(Harness.shown(coffee, R.id.btn_settlement).isEnabled());

        tapInRow(coffee, "拿铁", R.id.btn_increment);
        // A standard latte (31) and a large one (34) stay two cart lines, while the menu row
        // counts both cups.
        chooseSpec(0);
        tapInRow(coffee, "拿铁", R.id.btn_increment);
        chooseSpec(0, "大杯");
        assertEquals(2, CoffeeActivity.cartItems.size());
        assertEquals("2", count(row(coffee.findViewById(R.id.mStickylist), "拿铁")));

        // Minus on a product with several spec lines is refused with a tip popup. The count, the
        // lines and the 31 + 34 = 65 total stay unchanged.
        tapInRow(coffee, "拿铁", R.id.btn_decrement);
        PopupWindow tip = shadowOf(Harness.app()).getLatestPopupWindow();
        assertEquals("多规格商品只能去购物车删除哦", ((TextView) tip.getContentView()).getText().toString());
        assertEquals("2", count(row(coffee.findViewById(R.id.mStickylist), "拿铁")));
        assertEquals(2, CoffeeActivity.cartItems.size());
        assertEquals("￥65", shownText(coffee, R.id.tv_goods_price));
    }

    @Test
    public void anotherAddressLoadsItsStoresMenuAndEmptiesTheCartOfTheFormerStore() {
        Activity coffee = openCoffee();
        tapTag(coffee, 3);
        tapInRow(coffee, "牛角面包", R.id.btn_increment);
        // Leaving the coffee screen keeps the static cart with its croissant.
        Harness.shown(coffee, R.id.iv_btn_back).performClick();
        assertEquals(1, CoffeeActivity.cartItems.size());

        // next time the user is in Xujiahui, more than 2 km from the remembered address: the picker asks again
        LocationClient.setFix(LocationClient.fixAt("徐家汇"));
        try {
            Activity again = Harness.openFromHome("咖啡");
            Activity picker = Harness.follow();
            assertTrue(picker instanceof ChoseAddressActivity);
            text(picker, "徐家汇").performClick();
            Harness.settle();
            // The picker's result reaches the new coffee screen only when handed back explicitly.
            returnResult(picker, again);

            assertEquals("徐家汇", shownText(again, R.id.tv_title));
            List<String> menu = Harness.texts(again);
            // the Xujiahui store has sold out its only cake: no 蛋糕 tag there
            assertTrue(menu.toString(), menu.containsAll(java.util.Arrays.asList("经典咖啡", "面包", "拿铁")));
            assertFalse(menu.toString(), menu.contains("蛋糕"));
            // The new store's menu replaces the old one, and the croissant of the former store is
            // dropped from the cart.
            assertTrue(CoffeeActivity.cartItems.isEmpty());
            assertFalse(Harness.shown(again, R.id.btn_settlement).isEnabled());
        } finally {
            // The device location is reset even when an assertion fails, so later tests see the
            // default one.
            LocationClient.setFix(null);
        }
    }

    @Test
    public void aGuestWhereNoStoreDeliversIsToldSo() {
        LocationClient.setFix(LocationClient.fixAt("广州塔"));
        try {
            // A guest, not signed in, located at 广州塔 has no store in range: the notice shows, no
            // menu appears and no reload button is offered.
            Activity coffee = Harness.openFromHome("咖啡");
            List<String> texts = Harness.texts(coffee);
            assertTrue(texts.toString(), texts.contains("当前地址尚未支持星巴克配送\n敬请期待~"));
            assertFalse(texts.contains("拿铁"));
            assertFalse(coffee.findViewById(R.id.btn_do_next).isShown());
        } finally {
            LocationClient.setFix(null);
        }
    }

    @Test
    public void aFailedMenuLoadOffersAReloadThatShowsTheMenu() {
        Harness.signIn();
        // failNext fails only the next call to the menu path, so the reload that follows gets the
        // menu.
        Harness.server().failNext("coffee/v1/nearByMerchantAndGoods");
        Activity coffee = Harness.openFromHome("咖啡");
        assertFalse(Harness.texts(coffee).contains("拿铁"));
        TextView reload = (TextView) Harness.shown(coffee, R.id.btn_do_next);
        assertEquals("重新加载", reload.getText().toString());

        reload.performClick();
        Harness.settle();
        assertTrue(Harness.texts(coffee).toString(), Harness.texts(coffee).containsAll(java.util.Arrays.asList("人民广场", "拿铁", "￥31")));
        assertFalse(coffee.findViewById(R.id.layout_recycler_body).isShown());
    }

    @Test
    public void aMenuLoadFailingAfterSignInEmptiesTheCartAndLeavesNothingToSettle() {
        Activity coffee = Harness.openFromHome("咖啡");
        tapTag(coffee, 3);
        tapInRow(coffee, "牛角面包", R.id.btn_increment);
        assertEquals("￥15", shownText(coffee, R.id.tv_goods_price));

        // settling sends the guest to sign in; the menu load that follows the sign-in fails
        Harness.shown(coffee, R.id.btn_settlement).performClick();
        final Activity login = Harness.follow();
        ((EditText) login.findViewById(com.ralrovio.android.prilalio.life.R.id.et_mobile)).setText("13800000001");
        Harness.tap(login.findViewById(com.ralrovio.android.prilalio.life.R.id.btn_get_code));
        ((EditText) login.findViewById(com.ralrovio.android.prilalio.life.R.id.et_code)).setText(UserHandler.sentCode(Harness.server(), "13800000001"));
        // The failure is set just before the login, so the menu load that the sign-in starts is
        // the call that fails.
        Harness.server().failNext("coffee/v1/nearByMerchantAndGoods");
        Harness.tap(login.findViewById(com.ralrovio.android.prilalio.life.R.id.btn_login));
        // waitFor keeps checking until the login screen closes and the reload button appears.
        Harness.waitFor(() -> login.isFinishing());
        Harness.waitFor(() -> coffee.findViewById(R.id.btn_do_next) != null && coffee.findViewById(R.id.btn_do_next).isShown());

        // The failed load leaves an empty cart, nothing to settle and a blank goods price.
        assertTrue(CoffeeActivity.cartItems.isEmpty());
        assertFalse(coffee.findViewById(R.id.btn_settlement).isEnabled());
        assertEquals("", ((TextView) coffee.findViewById(R.id.tv_goods_price)).getText().toString());
    }

    @Test
    public void anAddressBeyondTheStoresRangeIsRefusedAndLeadsBackToTheAddress() {
        Activity coffee = openCoffee();
        tapTag(coffee, 3);
        tapInRow(coffee, "牛角面包", R.id.btn_increment);
        Harness.shown(coffee, R.id.btn_settlement).performClick();
        Activity order = Harness.follow();
        // ￥6 is the delivery fee for the original address.
        assertTrue(Harness.texts(order).contains("￥6"));

        // the address editor answers with the user's office in Xujiahui, 5.3 km from the Nanjing Road store
        Harness.shown(order, R.id.mReceiveAddressLayout).performClick();
        Intent edit = Harness.nextIntent();
        Address office = GsonUtils.fromJson("{\"id\":\"a1002\",\"userId\":\"u10001\",\"name\":\"张三\",\"phone\":\"13800000001\","
                + "\"province\":\"上海市\",\"city\":\"上海市\",\"county\":\"徐汇区\",\"address\":\"徐家汇\",\"detail\":\"港汇中心18楼\","
                + "\"latitude\":31.200,\"longitude\":121.444}", Address.class);
        // The editor's result is handed back directly, with the address in the "receive_address"
        // extra.
        shadowOf(order).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("receive_address", office));
        Harness.settle();

        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertNotNull(text(refused.getWindow().getDecorView(), "收货地址超出门店配送范围，请重新选择收货地址"));
        // For an address out of range, placing the order is disabled and the delivery fee
        // disappears. Confirming the dialog opens the address editor again.
        assertFalse(Harness.shown(order, R.id.btn_place_order).isEnabled());
        assertFalse(Harness.texts(order).contains("￥6"));
        ((android.support.v7.app.AlertDialog) refused).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Harness.settle();
        Intent again = Harness.nextIntent();
        assertEquals("com.ralrovio.android.prilalio.life.ui.common.address.EditAddressActivity", again.getComponent().getClassName());
    }

    @Test
    public void aFailedOrderKeepsTheCartAndCanBePlacedAgain() {
        Activity coffee = openCoffee();
        tapInRow(coffee, "美式咖啡", R.id.btn_increment);
        chooseSpec(0);
        Harness.shown(coffee, R.id.btn_settlement).performClick();
        Activity order = Harness.follow();
        // The number of orders the user already has, compared after the failed attempt.
        int placed = OrderHandler.store(Harness.server()).list("u10001").size();

        Harness.server().failNext("coffee/v1/order");
        Harness.shown(order, R.id.btn_place_order).performClick();
        Harness.settle();
        // The failed call adds no order, shows the server's error text and keeps both the cart
        // line and the order screen.
        assertEquals(placed, OrderHandler.store(Harness.server()).list("u10001").size());
        assertTrue(Harness.texts(order).toString(), Harness.texts(order).contains("服务器崩溃了，请稍后重试"));
        assertEquals(1, CoffeeActivity.cartItems.size());
        assertFalse(order.isFinishing());

        Harness.shown(order, R.id.btn_place_order).performClick();
        assertTrue(Harness.follow() instanceof PayOrderActivity);
        // The retry adds exactly one order; the first entry of the stored list is taken as that
        // order, priced 33.
        JsonObject stored = OrderHandler.store(Harness.server()).list("u10001").get(0);
        assertEquals(placed + 1, OrderHandler.store(Harness.server()).list("u10001").size());
        assertEquals(33.0, stored.get("price").getAsDouble(), 0.001);
    }
}
