/*
 * The tests drive the fresh-groceries shop under Robolectric against the stub server. They cover
 * the city's catalogue by category and sub-category, the detail page, search, and the cart with
 * its stock and quantity limits. They also cover the order screen with freight and promotions, on
 * to the unpaid order stored on the server and the pay screen. The cart is the static
 * FreshActivity.shopCarList, shared by the list, detail, search, category and cart screens, so it
 * is cleared before each test and many assertions read it directly. row() finds a list row by its
 * text, plus() adds through a row's increment button, and orderScreen() waits for the order
 * screen's server answers. Cart popup taps are separated by pause(), because those popups ignore a
 * tap that comes too soon after the previous one.
 */
package com.prilalio.fresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.prilalio.fresh.model.FreshCategory;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.GsonUtils;
import stub.OrderHandler;
import stub.StubServer;

/**
 * Buying fresh groceries: from the home feed's 生鲜 entry through the city's catalogue, the detail page, search, the
 * cart and the order with freight stored on the server, on to the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FreshGroceriesTest {

    @Before
    public void newProcess() {
        // the cart is a static that a new process starts without
        FreshActivity.shopCarList.clear();
    }

    /** The program's start (the splash saves the server's cities), then the home feed's 生鲜 entry. */
    private static FreshActivity openFresh() {
        // The location permission is granted before the splash starts. The catalogue then opens on
        // 上海, which the first test checks.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // This discards the intent the splash started, so later nextIntent() and follow() calls
        // see only the screens the test opens.
        Harness.nextIntent();
        return (FreshActivity) Harness.openFromHome("生鲜");
    }

    private static void signInAs(String userId, String phone) {
        // A session is issued on the stub server for the given user. The User JSON is built around
        // its token as sid, then saved both in storage and as the current user, so the app's
        // requests carry this identity. Tests use this for users whose server data differs from
        // Harness.signIn's user, such as one with no address or an address in Beijing.
        StubServer.Sessions.Session session = Harness.server().sessions().issue(userId, phone);
        User user = GsonUtils.fromJson("{\"id\":\"" + userId + "\",\"phone\":\"" + phone + "\",\"sid\":\"" + session.token + "\"}", User.class);
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
    }

    /** The list row (or popup row) that shows this text. */
    private static View row(View view, String text) {
        // Hidden subtrees are skipped, so a row in an unselected tab or a closed popup never
        // matches.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // On an exact text match, the search climbs to the ancestor whose parent is a
            // RecyclerView or AbsListView. That ancestor is the list row, so callers can reach the
            // row's own buttons or click it as an item. The depth-first search returns the first
            // match.
            while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AbsListView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(Activity activity, String text) {
        View row = row(activity.getWindow().getDecorView(), text);
        // The failure message lists every shown text of the activity for diagnosis.
        assertNotNull("no row " + text + " in " + Harness.texts(activity), row);
        return row;
    }

    private static void plus(Activity activity, String name, int times) {
        for (int i = 0; i < times; i++) {
            // The row is looked up again for every tap. Settling after each tap updates the cart,
            // the count and the totals before the next tap.
            row(activity, name).findViewById(R.id.btn_increment).performClick();
            Harness.settle();
        }
    }

    private static void tapItem(View listRow) {
        AdapterView<?> list = (AdapterView<?>) listRow.getParent();
        // The position comes from the list itself. The id passed is 0, which these screens' click
        // handlers accept in the tests below.
        list.performItemClick(listRow, list.getPositionForView(listRow), 0);
        Harness.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) Harness.shown(activity, id)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
    }

    /** The cart popups drop a tap within half a second of the last one. */
    private static void pause() throws InterruptedException {
        // 600 ms is above the half-second window, leaving a margin for the clock.
        Thread.sleep(600);
    }

    /** The order screen once its freight and promotions have come back. */
    private static FreshOrderActivity orderScreen() {
        final FreshOrderActivity order = (FreshOrderActivity) Harness.follow();
        // Both conditions hold only after the freight and promotion answers have arrived. Reading
        // the prices any earlier could see the values from before those answers.
        Harness.waitFor(() -> order.findViewById(R.id.btn_place_order).isEnabled() && ((TextView) order.findViewById(R.id.tv_deliver_date)).length() > 0);
        Harness.settle();
        return order;
    }

    @Test
    public void aCartFromTheHomeEntryBecomesAnUnpaidOrderWithFreightOnThePayScreen() {
        Harness.signIn();
        FreshActivity fresh = openFresh();
        List<String> shown = Harness.texts(fresh);
        // The title shows the located city 上海, and the first category's items are listed with
        // prices.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("上海", "水果", "蔬菜", "肉禽", "海鲜", "智利车厘子", "￥59.9")));

        plus(fresh, "新西兰奇异果", 1);
        // One kiwi fruit makes the cart total 39.9, and the tip shows that freight is not
        // included.
        assertEquals("￥39.9", text(fresh, R.id.tv_goods_price));
        assertEquals("不含运费", text(fresh, R.id.tv_shop_car_tips));

        Harness.shown(fresh, R.id.btn_settlement).performClick();
        FreshOrderActivity order = orderScreen();
        // 39.9 is below Shanghai's free-freight amount of 99: 10 freight
        assertEquals("￥39.9", text(order, R.id.tv_shengxian_total_price));
        assertEquals("￥10", text(order, R.id.tv_shengxian_deliver_fee));
        // 39.9 goods plus 10 freight gives 49.9, shown here without the currency sign.
        assertEquals("49.9", text(order, R.id.tv_need_pay));

        Harness.shown(order, R.id.btn_place_order).performClick();
        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        // The pay screen's order_id extra is the key to the order in the server's store. The
        // stored price of 49.9 already includes the 10 postFee.
        JsonObject stored = OrderHandler.store(Harness.server()).get(pay.getIntent().getStringExtra("order_id"));
        assertEquals("shengxian", stored.get("orderType").getAsString());
        assertEquals("u10001", stored.get("userId").getAsString());
        assertEquals(49.9, stored.get("price").getAsDouble(), 0.001);
        assertEquals(10, stored.get("postFee").getAsDouble(), 0.001);
        assertEquals("unpaid", OrderHandler.store(Harness.server()).state(stored));
        assertTrue(Harness.texts(pay).toString(), Harness.texts(pay).contains("￥49.9"));

        // the cart is emptied, and the home screen left beneath shows it so
        assertTrue(FreshActivity.shopCarList.isEmpty());
        // Placing the order empties the shared cart. The FreshActivity beneath the pay screen
        // shows this with an empty total and a disabled settle button.
        assertEquals("", text(fresh, R.id.tv_goods_price));
        assertFalse(Harness.shown(fresh, R.id.btn_settlement).isEnabled());
    }

    @Test
    public void aCartOfAtLeast199IsDeliveredFreeAndTheActivityItTakesIsWhatTheServerStores() {
        Harness.signIn();
        FreshActivity fresh = openFresh();
        // Four cherries at 59.9 make 239.6.
        plus(fresh, "智利车厘子", 4);
        Harness.shown(fresh, R.id.btn_settlement).performClick();
        FreshOrderActivity order = orderScreen();
        assertEquals("￥239.6", text(order, R.id.tv_shengxian_total_price));
        assertEquals("￥0", text(order, R.id.tv_shengxian_deliver_fee));
        assertEquals("-￥30", text(order, R.id.tv_activity_promotion_reduce));
        // 239.6 minus the 30 promotion gives 209.6, with freight 0. The stored price matches this
        // figure, and the commodity line keeps num 4.
        assertEquals("209.6", text(order, R.id.tv_need_pay));

        Harness.shown(order, R.id.btn_place_order).performClick();
        JsonObject stored = OrderHandler.store(Harness.server()).get(Harness.follow().getIntent().getStringExtra("order_id"));
        assertEquals(209.6, stored.get("price").getAsDouble(), 0.001);
        assertEquals(0, stored.get("postFee").getAsDouble(), 0.001);
        assertEquals(4, stored.getAsJsonArray("commodityList").get(0).getAsJsonObject().get("num").getAsInt());
    }

    @Test
    public void categoriesSubCategoriesAndTheCityPickerChangeTheListAndItsPrices() throws Exception {
        FreshActivity fresh = openFresh();
        ((TabLayout) fresh.findViewById(R.id.tabs)).getTabAt(1).select();
        // Tab 1 is the second category, whose list includes 有机菠菜.
        Harness.settle();
        assertTrue(Harness.texts(fresh).toString(), Harness.texts(fresh).contains("有机菠菜"));

        // The arrow opens the sub-category popup. Picking 根茎 narrows the list to root vegetables,
        // so 土豆 appears and 有机菠菜 goes.
        Harness.shown(fresh, R.id.iv_arrow_down).performClick();
        Harness.settle();
        PopupWindow subCategories = shadowOf(Harness.app()).getLatestPopupWindow();
        tapItem(row(subCategories.getContentView(), "根茎"));
        List<String> roots = Harness.texts(fresh);
        assertTrue(roots.toString(), roots.contains("土豆") && !roots.contains("有机菠菜"));

        Harness.shown(fresh, R.id.tv_title).performClick();
        // The title tap only starts the city picker. The test launches the picker from the
        // captured intent and hands its result back with receiveResult, because Robolectric does
        // not pass results between activities by itself.
        Intent pick = Harness.nextIntent();
        Activity cities = Harness.launch(SupportCityActivity.class, pick);
        Harness.settle();
        tapItem(row(cities, "北京"));
        shadowOf(fresh).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        Harness.settle();
        List<String> beijing = Harness.texts(fresh);
        assertEquals("北京", text(fresh, R.id.tv_title));
        // Beijing's catalogue differs from Shanghai's: 乳品 appears, 肉禽 is gone, and the cherries
        // cost 62 instead of 59.9.
        assertTrue(beijing.toString(), beijing.containsAll(Arrays.asList("乳品", "智利车厘子", "￥62")) && !beijing.contains("肉禽"));

        // Beijing's 乳品 has no sub-categories
        ((TabLayout) fresh.findViewById(R.id.tabs)).getTabAt(2).select();
        Harness.settle();
        // The empty-list message is shown instead of rows.
        assertTrue(Harness.texts(fresh).toString(), Harness.texts(fresh).contains("商品都卖完了\n下次记得早点来噢~"));
    }

    @Test
    public void theDetailPageShowsTheServersCommodityAndItsCartStepReachesTheList() {
        FreshActivity fresh = openFresh();
        row(fresh, "智利车厘子").performClick();
        // The detail activity is built by hand from the started intent, so the test can drive its
        // lifecycle.
        ActivityController<CommodityInfoActivity> detail = Robolectric.buildActivity(CommodityInfoActivity.class, Harness.nextIntent()).setup();
        Harness.settle();
        CommodityInfoActivity info = detail.get();
        assertEquals("智利车厘子", text(info, R.id.tv_goods_name));
        assertEquals("500g", text(info, R.id.tv_goods_spec));
        assertEquals("智利", text(info, R.id.tv_goods_origin_place));

        Harness.shown(info, R.id.mIncAndDecButton).findViewById(R.id.btn_increment).performClick();
        Harness.settle();
        // Adding on the detail page puts one cherry, 59.9, into the shared cart.
        assertEquals("￥59.9", text(info, R.id.tv_goods_price));

        // After the detail is torn down, the list shows the same total and a row count of 1,
        // because both screens read shopCarList.
        detail.pause().stop().destroy();
        Harness.settle();
        assertEquals("￥59.9", text(fresh, R.id.tv_goods_price));
        assertEquals("1", ((TextView) row(fresh, "智利车厘子").findViewById(R.id.tv_count_num)).getText().toString());
    }

    @Test
    public void aQuickMinusThenPlusKeepsTheMinusButtonAndTheCountShown() {
        FreshActivity fresh = openFresh();
        plus(fresh, "智利车厘子", 1);
        View row = row(fresh, "智利车厘子");
        // The count goes 1, 0, 1 before anything settles. The row must end with its minus button
        // and count showing, as they do for a count of 1.
        row.findViewById(R.id.btn_decrement).performClick();
        row.findViewById(R.id.btn_increment).performClick();
        Harness.settle();
        assertTrue(row.findViewById(R.id.btn_decrement).isShown() && row.findViewById(R.id.tv_count_num).isShown());
    }

    @Test
    public void searchFindsByNameAndABlankOrUnknownKeywordFindsNothing() {
        FreshActivity fresh = openFresh();
        Harness.shown(fresh, R.id.iv_btn_search).performClick();
        Activity search = Harness.follow();
        EditText keyword = (EditText) search.findViewById(R.id.et_search_text);

        // A blank keyword searches nothing and records no history: the "shengxian" entry stays
        // null.
        keyword.setText("  ");
        search.findViewById(R.id.btn_search_submit).performClick();
        Harness.settle();
        assertNull(DeviceIdStore.getString("shengxian"));

        keyword.setText("芒果");
        search.findViewById(R.id.btn_search_submit).performClick();
        Harness.settle();
        List<String> mangoes = Harness.texts(search);
        assertTrue(mangoes.toString(), mangoes.containsAll(Arrays.asList("海南芒果", "攀枝花芒果")) && !mangoes.contains("智利车厘子"));
        plus(search, "海南芒果", 2);
        // Two mangoes at 25.9 make 51.8.
        assertEquals("￥51.8", text(search, R.id.tv_goods_price));

        keyword.setText("榴莲");
        search.findViewById(R.id.btn_search_submit).performClick();
        Harness.settle();
        assertTrue(Harness.texts(search).toString(), Harness.texts(search).contains("哎呀～没有找到该商品哦\n换个关键字试试吧"));
        // The unknown keyword is still recorded. History lists the newest first, joined by commas,
        // and the blank search left no entry.
        assertEquals("榴莲,芒果", DeviceIdStore.getString("shengxian"));
    }

    @Test
    public void moreThanTheStockBlocksSettlingUntilTheInvalidEntriesAreCleared() throws Exception {
        Harness.signIn();
        FreshActivity fresh = openFresh();
        // One cherry first, so a valid entry is left once the invalid ones are cleared.
        plus(fresh, "智利车厘子", 1);
        ((TabLayout) fresh.findViewById(R.id.sub_tabs)).getTabAt(1).select();
        // Sub-tab 1 lists the cherries. Scrolling to position 2 lays out 泰国山竹, which row() needs
        // because it skips views that are not shown.
        Harness.settle();
        ((RecyclerView) row(fresh, "智利车厘子").getParent()).scrollToPosition(2);
        Harness.settle();
        // 泰国山竹 has 3 in stock
        plus(fresh, "泰国山竹", 4);
        // Four of an item with 3 in stock are still accepted locally: 59.9 + 4 × 45 = 239.9.
        assertEquals("￥239.9", text(fresh, R.id.tv_goods_price));

        // Settling runs the server's status check. The over-stock entry blocks it with a toast, no
        // screen is started, and the settle button is disabled.
        Harness.shown(fresh, R.id.btn_settlement).performClick();
        Harness.settle();
        assertEquals("购物车有失效商品，请清空后下单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
        assertFalse(Harness.shown(fresh, R.id.btn_settlement).isEnabled());

        pause();
        // The cart popup now shows the delete-invalid button.
        Harness.shown(fresh, R.id.shop_car_container).performClick();
        Harness.settle();
        View cart = shadowOf(Harness.app()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_btn_delete_no_buy).getVisibility());
        pause();
        cart.findViewById(R.id.tv_btn_delete_no_buy).performClick();
        // Confirming the delete removes 泰国山竹 and keeps the cherry entry, so the total falls back
        // to 59.9.
        confirm();
        assertEquals(1, FreshActivity.shopCarList.size());
        assertEquals("￥59.9", text(fresh, R.id.tv_goods_price));

        // With the cart valid again, settling reaches the order screen with the cherry alone.
        Harness.shown(fresh, R.id.btn_settlement).performClick();
        assertEquals("￥59.9", text(orderScreen(), R.id.tv_shengxian_total_price));
    }

    @Test
    public void clearingTheInvalidEntriesOnTheDetailPageKeepsItsOwnValidEntry() throws Exception {
        Harness.signIn();
        FreshActivity fresh = openFresh();
        ((TabLayout) fresh.findViewById(R.id.sub_tabs)).getTabAt(1).select();
        Harness.settle();
        RecyclerView list = (RecyclerView) row(fresh, "智利车厘子").getParent();
        list.scrollToPosition(2);
        Harness.settle();
        // 泰国山竹 has 3 in stock: the status check marks it invalid
        plus(fresh, "泰国山竹", 4);
        // This settle attempt runs the status check that marks 泰国山竹 invalid. The list is then
        // scrolled back so the cherries can be found again.
        Harness.shown(fresh, R.id.btn_settlement).performClick();
        Harness.settle();
        list.scrollToPosition(0);
        Harness.settle();

        // The cherries' detail page adds one cherry and then clears invalid entries through its
        // own cart popup, with pauses between the popup taps.
        row(fresh, "智利车厘子").performClick();
        CommodityInfoActivity info = Robolectric.buildActivity(CommodityInfoActivity.class, Harness.nextIntent()).setup().get();
        Harness.settle();
        Harness.shown(info, R.id.mIncAndDecButton).findViewById(R.id.btn_increment).performClick();
        Harness.settle();
        pause();
        Harness.shown(info, R.id.shop_car_container).performClick();
        Harness.settle();
        pause();
        shadowOf(Harness.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_btn_delete_no_buy).performClick();
        confirm();

        // Only the cherry entry remains, with count 1. Clearing from the detail page kept the
        // entry it had just added.
        assertEquals(1, FreshActivity.shopCarList.size());
        assertEquals(1, FreshActivity.shopCarList.get(0).count);
        assertEquals("￥59.9", text(info, R.id.tv_goods_price));
    }

    @Test
    public void oneCommodityTakesAtMostTwenty() {
        FreshActivity fresh = openFresh();
        // Each of the 20 taps adds one. Reaching 20 shows the limit toast and disables the
        // increment button, for a total of 20 × 39.9 = 798.
        plus(fresh, "新西兰奇异果", 20);
        assertEquals("该商品最多购买20件", ShadowToast.getTextOfLatestToast());
        assertFalse(row(fresh, "新西兰奇异果").findViewById(R.id.btn_increment).isEnabled());
        assertEquals(20, FreshActivity.shopCarList.get(0).count);
        assertEquals("￥798", text(fresh, R.id.tv_goods_price));
    }

    @Test
    public void orderingWithoutAnAddressAsksForOneAndOpensTheAddressForm() {
        signInAs("u10009", "13800000009");
        FreshActivity fresh = openFresh();
        plus(fresh, "智利车厘子", 1);
        Harness.shown(fresh, R.id.btn_settlement).performClick();
        // follow() is used instead of orderScreen(), because orderScreen() waits for a delivery
        // date, and this test places the order without waiting for one.
        FreshOrderActivity order = (FreshOrderActivity) Harness.follow();
        Harness.shown(order, R.id.btn_place_order).performClick();
        Harness.settle();
        assertTrue(Harness.texts(order).toString(), Harness.texts(order).contains("请填写收货地址"));
        confirm();
        // Confirming the prompt starts the address editor, matched here by its class name.
        assertEquals("com.ralrovio.android.prilalio.life.ui.common.address.EditAddressActivity", Harness.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aCommodityNotDeliveredToTheAddressStopsTheOrderAndBackOffersToClearTheCart() {
        // u10002's address is in Beijing; 黑猪五花肉 is sold in Shanghai only
        signInAs("u10002", "13900000002");
        FreshActivity fresh = openFresh();
        ((TabLayout) fresh.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2 is the category that holds 黑猪五花肉 in Shanghai.
        Harness.settle();
        plus(fresh, "黑猪五花肉", 1);
        Harness.shown(fresh, R.id.btn_settlement).performClick();
        final FreshOrderActivity order = (FreshOrderActivity) Harness.follow();
        // The order screen checks delivery against the address and shows a dialog naming the item.
        // No delivery date is filled in.
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Harness.texts(order).toString(), Harness.texts(order).contains("黑猪五花肉不在该地址的配送范围内"));
        assertEquals("", text(order, R.id.tv_deliver_date));
        ShadowDialog.getLatestDialog().dismiss();

        // Back asks whether to clear the cart. Confirming empties shopCarList, and the list
        // beneath then shows an empty total.
        order.onBackPressed();
        Harness.settle();
        assertTrue(Harness.texts(order).toString(), Harness.texts(order).contains("清空购物车？"));
        confirm();
        assertTrue(FreshActivity.shopCarList.isEmpty());
        assertEquals("", text(fresh, R.id.tv_goods_price));
    }

    @Test
    public void theCategoryListAndTheCartPageLeadToTheOrder() throws Exception {
        Harness.signIn();
        // opened as the older dispatcher (life.util.UIHelper) opens it: the area's categories as a sticky event
        URL url = new URL(Harness.server().baseUrl() + "shengxian/v1/categories?channel=yiguo&areaId=2");
        JsonObject answer = GsonUtils.fromJson(new java.util.Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next(), JsonObject.class);
        ArrayList<FreshCategory> categories = GsonUtils.fromJson(answer.get("data"), new TypeToken<ArrayList<FreshCategory>>() {
        }.getType());
        // The categories are posted sticky before the launch, so the activity receives them when
        // it registers on the bus.
        EventBus.getDefault().postSticky(categories);
        // Position 0 selects the first category, 水果. Its sub-category labels and items then show
        // with this area's prices.
        Activity menu = Harness.launch(FreshCategoryActivity.class, new Intent(Harness.app(), FreshCategoryActivity.class)
                .putExtra("supplier", "yiguo").putExtra("areaId", "2").putExtra("position", 0));
        Harness.settle();
        List<String> fruit = Harness.texts(menu);
        assertTrue(fruit.toString(), fruit.containsAll(Arrays.asList("水果", "全部", "进口水果", "国产水果", "智利车厘子", "￥62")));

        // Beijing's 乳品 has no sub-categories: refused
        Harness.shown(menu, R.id.tv_title).performClick();
        Harness.settle();
        // The title popup lists the categories. Picking 乳品 is refused with a toast, and the title
        // stays 水果.
        tapItem(row(shadowOf(Harness.app()).getLatestPopupWindow().getContentView(), "乳品"));
        assertEquals("该城市暂无此品类", ShadowToast.getTextOfLatestToast());
        assertEquals("水果", text(menu, R.id.tv_title));

        plus(menu, "智利车厘子", 2);
        plus(menu, "美国蛇果", 1);
        // The badge counts items, not lines: 2 cherries + 1 apple = 3.
        assertEquals("3", ((TextView) Harness.shown(menu, R.id.layout_shop_car).findViewById(R.id.mBadgeView)).getText().toString());

        Harness.shown(menu, R.id.layout_shop_car).performClick();
        Activity cart = Harness.follow();
        // 2 × 62 + 29.9 = 153.9.
        assertEquals("￥153.9", text(cart, R.id.tv_order_price));
        // A long press offers to remove the line. Confirming removes the apple, leaving 124.
        row(cart, "美国蛇果").performLongClick();
        Harness.settle();
        confirm();
        assertEquals("￥124", text(cart, R.id.tv_order_price));

        // The pause keeps the confirm-order tap apart from the dialog tap just before it.
        pause();
        Harness.shown(cart, R.id.btn_confirm_order).performClick();
        assertEquals("￥124", text(orderScreen(), R.id.tv_shengxian_total_price));
    }
}
