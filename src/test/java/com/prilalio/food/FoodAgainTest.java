package com.prilalio.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.util.GsonUtils;
import stub.OrderHandler;

/**
 * "Order again" of a food order, from the Orders tab through the food module's provider
 * (/waimai/service) to the checkout or the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FoodAgainTest {

    @Before
    public void aNewProcess() throws Exception {
        // what a new process starts without: the carts kept per restaurant, the event bus's subscribers,
        // the time of the last tap (each test's clock starts again) and a tap still being debounced
        RestaurantActivity.choiceFoods.clear();
        // Clearing the default instance makes the next EventBus.getDefault() build a fresh bus.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field lastClick = prilalio.common.util.DisplayUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // With 0, the first tap of a test is never taken for a double tap.
        lastClick.set(null, 0L);
        java.lang.reflect.Field debounced = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounced.setAccessible(true);
        // Butterknife's debounce flag is static, and a disabled flag left from an earlier test
        // would swallow the first click.
        debounced.set(null, true);
        // These two permissions are granted up front so the screens find them held.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void aCompletedFoodOrderIsOrderedAgainFromTheOrdersTabAndPaid() {
        // Signs in u10001, whose order history has the completed order h1001.
        Harness.signIn();
        MainActivity home = ordersTab();
        // h1001: two 鲜肉生煎 of 老弄堂生煎, completed
        orderAgain(home, "老弄堂生煎");

        // The provider sends an orderable order straight to checkout.
        Activity checkout = Harness.follow();
        assertTrue(checkout instanceof FoodOrderActivity);
        List<String> texts = Harness.texts(checkout);
        // ￥24 is 2 × 12 for the two 鲜肉生煎, and ￥5 is the restaurant's delivery fee.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("老弄堂生煎", "鲜肉生煎(4只)", "x2", "￥24", "配送费", "￥5")));
        // Placing the order stores a new order and opens its payment.
        Harness.shown(checkout, R.id.btn_place_order).performClick();

        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        // The first order in the list is the one just placed.
        JsonObject stored = OrderHandler.store(Harness.server()).list("u10001").get(0);
        assertEquals("老弄堂生煎", stored.get("name").getAsString());
        // The subtitle counts units, not lines, so two of one food reads 等2件.
        assertEquals("鲜肉生煎(4只)等2件", stored.get("subTitle").getAsString());
        // Ordering again only places the order and does not pay it.
        assertEquals("unpaid", stored.get("state").getAsString());
    }

    @Test
    public void foodsNoLongerOnSaleLeaveTheRestInTheMenuAndAClosedRestaurantIsNotReordered() {
        // A separate user keeps the orders tab down to the two orders put here.
        signInAs("u-food-2", "13800000072");
        // the user's earlier orders, past their pay time: one with a food sold out since, one of a closed restaurant
        earlierOrder("u-food-2", "深夜食堂", 104, 10401);
        // Food ids 10101 and 10104 of restaurant 101.
        earlierOrder("u-food-2", "老弄堂生煎", 101, 10101, 10104);
        MainActivity home = ordersTab();

        orderAgain(home, "老弄堂生煎");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's message is read from the home screen's texts.
        assertTrue(Harness.texts(home).contains("部分货品已下线"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity menu = Harness.follow();
        assertTrue(menu instanceof ChoiceFoodActivity);
        // one 鲜肉生煎 and its packing is in the cart, 咖喱牛肉汤 is not
        assertEquals("￥13", ((TextView) Harness.shown(menu, R.id.tv_goods_price)).getText().toString());
        View row = Harness.shownText(menu.getWindow().getDecorView(), "鲜肉生煎(4只)");
        // Walks up from the food name to the row that holds its +/- control.
        while (row.findViewById(R.id.mIncAndDecButton_food) == null) {
            row = (View) row.getParent();
        }
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_count_num)).getText().toString());

        // The orders tab is fetched again before the second order.
        home = ordersTab();
        orderAgain(home, "深夜食堂");
        assertEquals("该商家已下线", ShadowToast.getTextOfLatestToast());
        // No screen is started for a restaurant that is no longer open; only the toast is shown.
        assertTrue(shadowOf(Harness.app()).peekNextStartedActivity() == null);
    }

    private static MainActivity ordersTab() {
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Harness.settle();
        return home;
    }

    /** Taps "order again" in the row of the order of this restaurant. */
    private static void orderAgain(Activity home, String name) {
        View row = Harness.shownText(home.getWindow().getDecorView(), name);
        assertFalse(name + " not in " + Harness.texts(home), row == null);
        // Walks up from the restaurant name to the order row that holds the 再来一单 button.
        while (row.findViewById(R.id.btn_align_order) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.btn_align_order).performClick();
        Harness.settle();
    }


    /** An unpaid food order of the user placed two days ago (now cancelled), one of each food. */
    private static void earlierOrder(String userId, String restaurant, int restaurantId, int... foodIds) {
        // The order is stored under the waimai type with price 30. The fields below shape it as a
        // food order the provider reads back.
        JsonObject order = OrderHandler.store(Harness.server()).put(userId, "waimai", "ele", restaurant, 30, "");
        // Two days is 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms. The long literal keeps the product
        // in long arithmetic.
        order.addProperty("createdAt", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        order.addProperty("restaurantId", restaurantId);
        JsonArray foods = new JsonArray();
        // Each food id is listed once with quantity 1.
        for (int id : foodIds) {
            JsonObject food = new JsonObject();
            food.addProperty("id", id);
            food.addProperty("quantity", 1);
            foods.add(food);
        }
        order.add("foods", foods);
    }

    /** Signs in another user of the server, as Harness.signIn does for u10001. */
    private static void signInAs(String userId, String phone) {
        // The server issues a session for this user. Its token goes into the user's sid.
        stub.StubServer.Sessions.Session session = Harness.server().sessions().issue(userId, phone);
        User user = GsonUtils.fromJson("{\"id\":\"" + userId + "\",\"phone\":\"" + phone + "\",\"sid\":\"" + session.token + "\"}", User.class);
        // The user is both saved and set as current, so screens and requests see this user.
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
    }
}
