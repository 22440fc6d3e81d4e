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
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.ralrovio.android.prilalio.life.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import prilalio.common.order.PayOrderActivity;
import stub.OrderHandler;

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

    /** Taps a button of the menu row that shows this product. */
    private static void tapInRow(Activity coffee, String product, int buttonId) {
        View view = text(coffee.findViewById(R.id.mStickylist), product);
        assertNotNull(product + " not shown in " + Harness.texts(coffee), view);
        while (view.findViewById(R.id.mIncAndDecButton) == null) {
            view = (View) view.getParent();
        }
        view.findViewById(buttonId).performClick();
        Harness.settle();
    }

    private static void tapTag(Activity coffee, int position) {
        ListView menu = (ListView) coffee.findViewById(R.id.lv_starbucks_menu);
        menu.performItemClick(menu.getChildAt(position), position, position);
        Harness.settle();
    }

    /** In the spec dialog opened last: picks the options, raises the count, adds to the cart. */
    private static void chooseSpec(int extraCups, String... options) {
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

    private static String shownText(Activity activity, int id) {
        return ((TextView) Harness.shown(activity, id)).getText().toString();
    }

    @Test
    public void drinksFromTheNearestStoreAreOrderedWithFeeAndTipAndPaid() {
        Activity coffee = openCoffee();
        List<String> menu = Harness.texts(coffee);
        assertTrue(menu.toString(), menu.containsAll(java.util.Arrays.asList("人民广场", "经典咖啡", "面包", "拿铁", "￥31")));

        // two large iced lattes (31 + 3 each) and a croissant (15)
        tapInRow(coffee, "拿铁", R.id.btn_increment);
        chooseSpec(1, "大杯", "冰");
        tapTag(coffee, 3);
        tapInRow(coffee, "牛角面包", R.id.btn_increment);
        assertEquals("3", badge(coffee));
        assertEquals("￥83", shownText(coffee, R.id.tv_goods_price));

        Harness.shown(coffee, R.id.btn_settlement).performClick();
        Activity order = Harness.follow();
        assertTrue(order instanceof CoffeeOrderActivity);
        List<String> texts = Harness.texts(order);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("咖啡馆(南京东路店)", "拿铁(大杯)(冰)", "x2", "￥68",
                "牛角面包", "￥15", "￥83", "￥6", "(253m)", "￥89")));
        assertFalse(shownText(order, R.id.tv_deliver_date).isEmpty());

        // a tip of 2 on the range bar
        ((RangeBar) order.findViewById(R.id.mRangeBar_coffee)).setSeekPinByIndex(2);
        assertTrue(Harness.texts(order).contains("￥91"));

        Harness.shown(order, R.id.btn_place_order).performClick();
        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        JsonObject stored = OrderHandler.store(Harness.server()).list("u10001").get(0);
        assertEquals("coffee", stored.get("orderType").getAsString());
        assertEquals(91.0, stored.get("price").getAsDouble(), 0.001);
        assertEquals("unpaid", stored.get("state").getAsString());
        assertTrue(CoffeeActivity.cartItems.isEmpty());
        assertEquals(stored.get("name").getAsString(), shownText(pay, R.id.tv_order_name));
        assertEquals("￥91", shownText(pay, R.id.tv_need_pay));

        Pingpp.setNextResult("success");
        ListView methods = (ListView) pay.findViewById(R.id.lv_pay_method);
        methods.setSelection(methods.getCount() - 1);
        Harness.settle();
        Harness.shown(pay, R.id.mAppCompatButton).performClick();
        Harness.settle();
        assertEquals("支付成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }
}
