/*
 * Orders food delivery through the app's own screens against the stub server, one user journey per
 * test. The tests check the totals at each step: the menu's cart bar with packing, the minimum
 * order and special prices; the spec dialog and cart popup; and the server-priced checkout. They
 * then check the stored order and the screen that follows, either payment or success for cash on
 * delivery. The refusals are covered too: a closed restaurant, an address out of range and a
 * missing address. The helpers find a view by its visible text, climb to its clickable row or the
 * row's stepper, and tap.
 */
package com.prilalio.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import prilalio.common.order.PayOrderActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.order.PaySuccessActivity;
import prilalio.common.util.GsonUtils;
import stub.OrderHandler;

import static org.robolectric.Shadows.shadowOf;

/**
 * Ordering food delivery: from the home feed's food entry through the restaurants near the address,
 * a restaurant's menu and cart, the checkout priced by the server, to the stored order and its payment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FoodOrderTest {

    @Before
    public void aNewProcess() throws Exception {
        // what a new process starts without: the carts kept per restaurant, the event bus's subscribers,
        // the time of the last tap (each test's clock starts again) and a tap still being debounced
        RestaurantActivity.choiceFoods.clear();
        // Nulling EventBus's static default instance makes the next EventBus.getDefault() build a
        // fresh bus, so earlier tests' subscribers and sticky events are gone.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field lastClick = prilalio.common.util.DisplayUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        // ButterKnife's debouncer keeps a static flag that a click clears until the main looper
        // runs again. Setting it to true keeps a tap left over from an earlier test from
        // swallowing this test's first click.
        java.lang.reflect.Field debounced = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounced.setAccessible(true);
        debounced.set(null, true);
    }

    @Test
    public void anOrderFromTheHomeFeedIsPricedByTheServerStoredAndOpensItsPayment() {
        Harness.signIn();
        Activity list = Harness.openFromHome("外卖");
        assertTrue(list instanceof RestaurantActivity);
        // The restaurant row shows the minimum order of ￥20 and the delivery fee of ￥5, both
        // loaded from the server.
        assertShown(list, "￥20起送  |  配送费￥5");

        Activity menu = open(list, "老弄堂生煎");
        plus(menu, "鲜肉生煎(4只)");
        plus(menu, "鲜肉生煎(4只)");
        // 2 × 12 and 2 × 1 packing
        assertEquals("￥26", text(menu, R.id.tv_goods_price));
        Harness.shown(menu, R.id.btn_settlement).performClick();

        Activity checkout = Harness.follow();
        assertTrue(checkout instanceof FoodOrderActivity);
        List<String> texts = Harness.texts(checkout);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("鲜肉生煎(4只)", "x2", "￥24", "餐盒", "￥2", "配送费", "￥5")));
        // The checkout's amount due is read now, before the order is placed, so it can be compared
        // with the price the server stores.
        String needPay = text(checkout, R.id.tv_need_pay);
        assertFalse(checkout.isFinishing());

        Harness.tap(Harness.shown(checkout, R.id.btn_place_order));
        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        JsonObject stored = latestOrder("u10001");
        assertEquals("waimai", stored.get("orderType").getAsString());
        assertEquals("老弄堂生煎", stored.get("name").getAsString());
        // The ￥ sign is stripped from the shown amount before it is parsed. The float comparison
        // allows a tolerance of 0.001.
        assertEquals(Float.parseFloat(needPay.replace("￥", "")), stored.get("price").getAsFloat(), 0.001);
        assertEquals("unpaid", stored.get("state").getAsString());
        // The pay screen names the order by its first food and the number of units, which is 2
        // here.
        assertTrue(Harness.texts(pay).toString(), Harness.texts(pay).contains("鲜肉生煎(4只)等2件"));
    }

    @Test
    public void checkoutWaitsForTheMinimumOrderAndTheSpecialPriceHoldsForOneUnit() {
        Harness.signIn();
        Activity menu = open(Harness.openFromHome("外卖"), "老弄堂生煎");
        TextView settlement = (TextView) Harness.shown(menu, R.id.btn_settlement);
        plus(menu, "牛肉粉丝汤");
        // 10 + 1 packing against a minimum of 20
        assertEquals("还差￥9起送", settlement.getText().toString());
        // The button stays disabled while goods plus packing are below the ￥20 minimum: 20 - 11
        // leaves the ￥9 shown.
        assertFalse(settlement.isEnabled());

        plus(menu, "虾仁生煎(4只)");
        plus(menu, "虾仁生煎(4只)");
        // one shrimp at the special 8, the second at its 16, each with 1 packing
        assertEquals("￥37", text(menu, R.id.tv_goods_price));
        // 11 for the soup, 8 + 1 for the first shrimp and 16 + 1 for the second make 37. That is
        // past the minimum, so the button turns on.
        assertTrue(settlement.isEnabled());

        settlement.performClick();
        Activity checkout = Harness.follow();
        List<String> texts = Harness.texts(checkout);
        // the server prices both at 16 and takes the saving of one unit off
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("虾仁生煎(4只)", "x2", "￥32", "特价优惠", "-￥8", "餐盒", "￥3")));
    }

    @Test
    public void aFoodWithSpecsIsChosenInItsDialogChangedInTheCartAndPricedAsChosen() {
        Harness.signIn();
        Activity category = open(Harness.openFromHome("外卖"), "川湘菜");
        assertTrue(category instanceof RestaurantCategoryActivity);
        // The category screen lists only that category's restaurants, so the 生煎 shop from the full
        // list is absent.
        assertNull(Harness.shownText(category.getWindow().getDecorView(), "老弄堂生煎"));
        Activity menu = open(category, "川味小馆");

        plus(menu, "水煮鱼");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Tapping + on a food that has specs opens its spec dialog instead of adding to the cart.
        assertTrue(dialog instanceof FoodSpecDialog);
        Harness.shownText(dialog.getWindow().getDecorView(), "大份").performClick();
        Harness.shownText(dialog.getWindow().getDecorView(), "特辣").performClick();
        assertEquals("￥58", ((TextView) dialog.findViewById(R.id.tv_price)).getText().toString());
        dialog.findViewById(R.id.btn_add_shop_car).performClick();
        Harness.settle();
        // The cart bar adds ￥3 of packing to the ￥58 choice, making ￥61. Checkout later shows it
        // as ￥6 of packing for two.
        assertEquals("￥61", text(menu, R.id.tv_goods_price));
        // a food with specs leaves the cart only from the cart itself
        minus(menu, "水煮鱼");
        assertEquals("￥61", text(menu, R.id.tv_goods_price));

        // the cart lists the choice; one more there
        Harness.shown(menu, R.id.shop_car_container).performClick();
        Harness.settle();
        // The cart opens as a popup window, not an activity, so it is reached through
        // Robolectric's latest popup.
        View cart = shadowOf(Harness.app()).getLatestPopupWindow().getContentView();
        View line = Harness.shownText(cart, "大份 / 特辣");
        assertNotNull(line);
        // Cart lines use their own stepper id (mIncAndDecButton), not the menu's
        // mIncAndDecButton_food. The loop climbs from the spec label to the line that holds that
        // stepper.
        while (line.findViewById(R.id.mIncAndDecButton) == null) {
            line = (View) line.getParent();
        }
        line.findViewById(R.id.btn_increment).performClick();
        Harness.settle();
        // Two units of the ￥61 choice make ￥122. At checkout this splits into 2 × 58 = 116 for the
        // food plus ￥6 packing.
        assertEquals("￥122", text(menu, R.id.tv_goods_price));
        Harness.shown(menu, R.id.shop_car_container).performClick();
        Harness.settle();

        Harness.shown(menu, R.id.btn_settlement).performClick();
        Activity checkout = Harness.follow();
        List<String> texts = Harness.texts(checkout);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("水煮鱼(大份)", "x2", "￥116", "餐盒", "￥6", "配送费", "￥6")));
    }

    @Test
    public void aRestaurantFoundBySearchTakingCashOnDeliveryConfirmsTheOrderAndSkipsPayment() {
        Harness.signIn();
        Activity list = Harness.openFromHome("外卖");
        Harness.shown(list, R.id.iv_btn_search).performClick();
        Activity search = Harness.follow();
        ((TextView) Harness.shown(search, R.id.et_search_text)).setText("奶茶");
        Harness.shown(search, R.id.btn_search_submit).performClick();
        Harness.settle();
        // The search results are narrowed by the keyword, so a restaurant that does not match is
        // not shown.
        assertNull(Harness.shownText(search.getWindow().getDecorView(), "老弄堂生煎"));
        Activity menu = open(search, "甜心奶茶");
        plus(menu, "柠檬水");
        plus(menu, "柠檬水");
        Harness.shown(menu, R.id.btn_settlement).performClick();

        Activity checkout = Harness.follow();
        assertShown(checkout, "货到付款");
        Harness.tap(Harness.shown(checkout, R.id.btn_place_order));
        // For a cash-on-delivery restaurant, placing the order first asks for confirmation in this
        // dialog.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(Harness.texts(checkout).contains("该商家仅支持货到付款，要下单吗？"));
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        Activity done = Harness.follow();
        // Confirming leads straight to the success screen rather than to PayOrderActivity.
        assertTrue(done instanceof PaySuccessActivity);
        JsonObject stored = latestOrder("u10001");
        assertEquals("甜心奶茶", stored.get("name").getAsString());
        assertEquals(16, stored.get("price").getAsFloat(), 0.001);
        // The success screen opens the stored order's url, passed to it in the "web_url" extra.
        assertEquals(stored.get("url").getAsString(), done.getIntent().getStringExtra("web_url"));
    }

    @Test
    public void anotherDeliveryAddressListsTheRestaurantsNearIt() {
        Harness.signIn();
        Activity list = Harness.openFromHome("外卖");
        // The distance and time text belongs to the user's current address, so it should disappear
        // once another address is picked.
        assertShown(list, "441m  |  30分钟");
        Harness.shown(list, R.id.tv_title).performClick();
        // The title starts the address picker for a result. Robolectric only records that start,
        // so the test reads the intent and launches the picker itself.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity picker = Harness.launch(classOf(request), request);
        Harness.settle();
        View place = assertShown(picker, "外滩");
        while (!place.isClickable()) {
            place = (View) place.getParent();
        }
        place.performClick();
        Harness.settle();
        // The picker's result code and intent are handed back to the list by hand, standing in for
        // the framework's result delivery.
        shadowOf(list).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Harness.settle();
        assertEquals("外滩", text(list, R.id.tv_title));
        assertNull(Harness.shownText(list.getWindow().getDecorView(), "441m  |  30分钟"));
        assertShown(list, "老弄堂生煎");
    }

    @Test
    public void aClosedRestaurantTakesNoOrderAndAnAddressOutOfRangeIsRefused() {
        Harness.signIn();
        Activity category = open(Harness.openFromHome("外卖"), "小吃夜宵");
        // The category row shows the closed state and its opening hour, as loaded from the server.
        assertShown(category, "休息中~zZ");
        assertShown(category, "22:00开始营业");
        Activity closed = open(category, "深夜食堂");
        View row = assertShown(closed, "烤串拼盘");
        while (row.findViewById(R.id.mIncAndDecButton_food) == null) {
            row = (View) row.getParent();
        }
        // On a closed restaurant's menu the food's + button is disabled. The plus below still taps
        // it, to show that nothing enters the cart.
        assertFalse(row.findViewById(R.id.btn_increment).isEnabled());
        plus(closed, "烤串拼盘");
        assertFalse(Harness.shown(closed, R.id.btn_settlement).isEnabled());
        // With an empty cart the price text is blank rather than ￥0.
        assertEquals("", text(closed, R.id.tv_goods_price));

        // u10002's address is in Beijing
        signInAs("u10002", "13800000002");
        Activity menu = open(Harness.openFromHome("外卖"), "老弄堂生煎");
        plus(menu, "鲜肉生煎(4只)");
        plus(menu, "鲜肉生煎(4只)");
        Harness.shown(menu, R.id.btn_settlement).performClick();
        Activity checkout = Harness.follow();
        // The checkout checks whether the address is in range as it opens, then shows this toast
        // and finishes itself.
        assertEquals("当前地址不在商家配送范围内", ShadowToast.getTextOfLatestToast());
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void anOrderWithoutADeliveryAddressIsNotPlaced() {
        // u-food-1 has no delivery address on the server, so the checkout opens but has nothing to
        // deliver to.
        signInAs("u-food-1", "13800000071");
        Activity menu = open(Harness.openFromHome("外卖"), "老弄堂生煎");
        plus(menu, "鲜肉生煎(4只)");
        plus(menu, "鲜肉生煎(4只)");
        Harness.shown(menu, R.id.btn_settlement).performClick();
        Activity checkout = Harness.follow();
        Harness.tap(Harness.shown(checkout, R.id.btn_place_order));
        Harness.settle();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        assertFalse(checkout.isFinishing());
        // Nothing reaches the order store: latestOrder returns null when the user has no orders.
        assertNull(latestOrder("u-food-1"));
    }

    /** Signs in another user of the server, as Harness.signIn does for u10001. */
    private static void signInAs(String userId, String phone) {
        // The session is issued by the stub server, and its token becomes the user's sid. The user
        // is saved and also made current, so that requests carry this user.
        stub.StubServer.Sessions.Session session = Harness.server().sessions().issue(userId, phone);
        User user = GsonUtils.fromJson("{\"id\":\"" + userId + "\",\"phone\":\"" + phone + "\",\"sid\":\"" + session.token + "\"}", User.class);
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Resolves the intent's component to its class so that Harness.launch can start it. A
            // class that cannot be found fails the test as an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject latestOrder(String userId) {
        List<JsonObject> orders = OrderHandler.store(Harness.server()).list(userId);
        // Takes the first entry of the store's list for the user as the newest order, or null when
        // the list is empty.
        return orders.isEmpty() ? null : orders.get(0);
    }

    // ---- helpers: the views a user looks at and taps ------------------------------------------

    private static String text(Activity activity, int id) {
        return ((TextView) Harness.shown(activity, id)).getText().toString();
    }


    /**
     * Harness.waitFor reports a timeout as an AssertionError. It is caught so that the
     * assertNotNull below fails instead, with every text the screen shows in its message.
     */
    private static View assertShown(Activity activity, String text) {
        // the screen's rows come from the server: wait for them, then tell what the screen shows
        try {
            Harness.waitFor(() -> Harness.shownText(activity.getWindow().getDecorView(), text) != null);
        } catch (AssertionError timedOut) {
            // reported below
        }
        View view = Harness.shownText(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + Harness.texts(activity), view);
        return view;
    }

    /** Taps the row showing this text and opens the screen it starts. */
    private static Activity open(Activity activity, String text) {
        // Climbs from the matching text to its nearest clickable ancestor, which must exist below
        // the window's root view.
        View view = assertShown(activity, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return Harness.follow();
    }

    /** Taps "+" in the menu row of this food. */
    private static void plus(Activity menu, String food) {
        step(menu, food, R.id.btn_increment);
    }

    private static void minus(Activity menu, String food) {
        step(menu, food, R.id.btn_decrement);
    }

    /**
     * Climbs from the food's name to the row that holds the menu stepper, so the button clicked is
     * that food's own. Settling afterwards lets the cart bar update.
     */
    private static void step(Activity menu, String food, int button) {
        View view = assertShown(menu, food);
        while (view.findViewById(R.id.mIncAndDecButton_food) == null) {
            view = (View) view.getParent();
        }
        view.findViewById(button).performClick();
        Harness.settle();
    }
}
