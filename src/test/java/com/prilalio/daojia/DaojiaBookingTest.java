/*
 * Exercises booking a home service under Robolectric, with every test on a screen 1000dp high and
 * a fresh process prepared by DaojiaSteps. The tests go from the 到家服务 home list, through service
 * details and the order screen, to the pay screen. Each reads the orders the stub server stored
 * for user u10001. They cover the choices an order carries: slot, quantity, spec, preferences and
 * address. They also cover refusals that leave no order: no time chosen, an area not served, a
 * failed request, a paused service and a sold-out brand. The list filters, search and brand pages
 * are covered too. Activities the app starts are picked up with Harness.follow or nextIntent, and
 * dialogs with ShadowDialog.getLatestDialog.
 */
package com.prilalio.daojia;

import static com.prilalio.daojia.DaojiaSteps.assertShown;
import static com.prilalio.daojia.DaojiaSteps.chooseTime;
import static com.prilalio.daojia.DaojiaSteps.find;
import static com.prilalio.daojia.DaojiaSteps.latestOrder;
import static com.prilalio.daojia.DaojiaSteps.open;
import static com.prilalio.daojia.DaojiaSteps.orders;
import static com.prilalio.daojia.DaojiaSteps.tap;
import static com.prilalio.daojia.DaojiaSteps.tapText;
import static com.prilalio.daojia.DaojiaSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import prilalio.common.order.PayOrderActivity;
import prilalio.common.support.Router;
import prilalio.common.widget.view.SearchView;

/**
 * Booking a home service: from the home feed's 到家服务 entry through the industry's services, a service's detail,
 * the order with its time slot and options, priced and stored by the server, on to the pay screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DaojiaBookingTest {

    @Before
    public void aNewProcess() throws Exception {
        // Runs before every test, so that no screen or order state carries over from the previous
        // one.
        DaojiaSteps.aNewProcess();
    }

    @Test
    public void aServiceBookedFromTheHomeFeedIsPricedByTheServerStoredAndOpensItsPayment() {
        Harness.signIn();
        Activity home = Harness.openFromHome("到家服务");
        assertTrue(home instanceof DaojiaActivity);
        // the feed entry's industry (保洁): its categories and services, 擦玻璃 out of the located district
        assertTrue(Harness.texts(home).containsAll(Arrays.asList("全部服务", "深度保洁", "￥45/小时", "￥299~￥399/次", "不在服\n务范围内")));
        assertNull(find(home.getWindow().getDecorView(), "空调清洗"));

        Activity detail = open(home, "￥45/小时");
        assertTrue(detail instanceof ServiceDetailActivity);
        assertShown(detail, "您的地址(黄浦区)支持该服务");
        Activity order = DaojiaSteps.order((ServiceDetailActivity) detail);
        // two hours at least, the required option preset by the server
        assertEquals("￥90", text(order, R.id.tv_order_price));
        assertShown(order, "60-100平米");

        // Option 1 of the day column is tomorrow, as the 明天(MM-dd)-10:00 pattern below confirms.
        chooseTime(order, 1, "10:00");
        assertTrue(text(order, R.id.tv_service_time).matches("明天\\(\\d\\d-\\d\\d\\)-10:00"));
        tap(Harness.shown(order, R.id.btn_increment));
        // One increment makes three units: 3 × 45 = 135, matching the stored purchaseQuantity 3
        // and price 135.
        assertEquals("￥135", text(order, R.id.tv_order_price));
        tap(Harness.shown(order, R.id.btn_place_order));

        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        JsonObject stored = latestOrder("u10001");
        assertEquals("baojie", stored.get("orderType").getAsString());
        assertEquals("jiajie", stored.get("channel").getAsString());
        assertEquals("s1001", stored.get("serviceId").getAsString());
        assertEquals(3, stored.get("purchaseQuantity").getAsInt());
        assertEquals(135, stored.get("price").getAsFloat(), 0.001);
        assertTrue(stored.get("serviceTime").getAsString().endsWith(" 10:00"));
        // Only the required area option, preset by the server, is sent as personality, as a key
        // with a list of chosen values.
        assertEquals("[{\"key\":\"房屋面积\",\"value\":[\"60-100平米\"]}]", stored.get("personality").toString());
        assertEquals("unpaid", stored.get("state").getAsString());
        assertTrue(Harness.texts(pay).toString(), Harness.texts(pay).containsAll(Arrays.asList("日常保洁", "￥135")));
    }

    @Test
    public void eachPreferenceRowKeepsTheChoiceMadeOnIt() {
        Harness.signIn();
        DaojiaOrderActivity order = DaojiaSteps.order(DaojiaSteps.detail("￥45/小时"));
        choose(order, "房屋面积", 2, "100平米以上");
        choose(order, "房屋类型", 1, "复式");
        choose(order, "重点清洁", "厨房");
        choose(order, "附加服务", "擦窗");
        List<String> texts = Harness.texts(order);
        // indexOfSubList needs the texts to be consecutive. The rows therefore keep their list
        // order (面积, 重点清洁, 类型, 附加服务), not the order they were chosen in, and each row's choice
        // sits right after its label.
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, Arrays.asList(
                "房屋面积", "100平米以上", "重点清洁", "厨房", "房屋类型", "复式", "附加服务", "擦窗")) >= 0);
    }

    @Test
    public void aServiceWithSpecsIsBookedOnlyWithAChosenSpecAtItsPrice() {
        Harness.signIn();
        ServiceDetailActivity detail = DaojiaSteps.detail("￥299~￥399/次");
        tap(Harness.shown(detail, R.id.btn_buy));
        Dialog specs = ShadowDialog.getLatestDialog();
        assertTrue(specs instanceof ServiceBuyDialog);
        // The detail's texts include the open spec dialog. Until a spec is chosen, it shows the
        // range 299 ~ 399.
        assertTrue(Harness.texts(detail).contains("价格：299 ~ 399"));
        tap(specs.findViewById(R.id.btn_buy));
        // Buying without a spec only toasts and starts no activity.
        assertEquals("请选择服务规格", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());

        GridView grid = (GridView) specs.findViewById(R.id.gv_choice_spec);
        pick(grid, "三室两厅");
        // Choosing 三室两厅 fixes the price at that spec's 399, which the order screen and the stored
        // order then carry.
        assertTrue(Harness.texts(detail).toString(), Harness.texts(detail).contains("价格：￥399/次"));
        tap(specs.findViewById(R.id.btn_buy));
        Activity order = Harness.follow();
        assertEquals("￥399", text(order, R.id.tv_order_price));
        chooseTime(order, 1, "09:00");
        tap(Harness.shown(order, R.id.btn_place_order));

        assertTrue(Harness.follow() instanceof PayOrderActivity);
        JsonObject stored = latestOrder("u10001");
        assertEquals("s1002", stored.get("serviceId").getAsString());
        assertEquals(399, stored.get("price").getAsFloat(), 0.001);
    }

    @Test
    public void theQuantityKeepsToItsBoundsAndTheSlotAndAnOrderWithoutATimeIsNotPlaced() {
        Harness.signIn();
        DaojiaOrderActivity order = DaojiaSteps.order(DaojiaSteps.detail("￥45/小时"));
        int before = orders("u10001").size();
        tap(Harness.shown(order, R.id.btn_place_order));
        // Placing without a time toasts, stores nothing and keeps the screen open.
        assertEquals("请选择服务时间～", ShadowToast.getTextOfLatestToast());
        assertEquals(before, orders("u10001").size());
        assertFalse(order.isFinishing());

        tap(Harness.shown(order, R.id.btn_decrement));
        // Two units is the minimum, so decrementing from 2 is refused. Incrementing before a slot
        // is chosen is refused as well, because the cap depends on the slot, and the price stays
        // 90.
        assertEquals("2份起购买", ShadowToast.getTextOfLatestToast());
        tap(Harness.shown(order, R.id.btn_increment));
        assertEquals("请选择服务时间", ShadowToast.getTextOfLatestToast());
        assertEquals("￥90", text(order, R.id.tv_order_price));

        // a slot holds 6 units, fewer than the service's 8
        chooseTime(order, 2, "16:00");
        // From 2 units, four taps reach the slot's 6 and the fifth is refused: 6 × 45 = 270.
        for (int i = 0; i < 5; i++) {
            tap(Harness.shown(order, R.id.btn_increment));
        }
        assertEquals("已达到最大购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals("￥270", text(order, R.id.tv_order_price));
    }

    @Test
    public void anAddressOutsideTheServiceAreaIsRefusedAndAnotherOneServed() {
        Harness.signIn();
        ServiceDetailActivity detail = DaojiaSteps.detail("￥8/平米");
        assertShown(detail, "您的地址暂不支持该服务");
        DaojiaOrderActivity order = DaojiaSteps.order(detail);
        // Opening the order for this out-of-area service shows a refusal dialog and disables
        // placing.
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Harness.texts(order).contains("当前地址不在服务范围内，请选择其他地址?"));
        assertFalse(Harness.shown(order, R.id.btn_place_order).isEnabled());

        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent request = Harness.nextIntent();
        // The address list the positive button asked for is launched by hand. Picking an address
        // sets its result, which is then delivered back to the order screen as if the system
        // returned it.
        Activity addresses = Harness.launch(DaojiaSteps.<Activity>classOf(request), request);
        Harness.settle();
        tapText(addresses.getWindow().getDecorView(), "上海市上海市徐汇区徐家汇港汇中心18楼");
        shadowOf(order).receiveResult(request, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        Harness.settle();
        assertTrue(Harness.shown(order, R.id.btn_place_order).isEnabled());

        chooseTime(order, 1, "11:00");
        tap(Harness.shown(order, R.id.btn_place_order));
        assertTrue(Harness.follow() instanceof PayOrderActivity);
        JsonObject stored = latestOrder("u10001");
        assertEquals("s1003", stored.get("serviceId").getAsString());
        // a1002 is the id of the 徐家汇 address that was picked, and it is stored as the order's
        // contact.
        assertEquals("a1002", stored.get("contactId").getAsString());
        assertEquals(80, stored.get("price").getAsFloat(), 0.001);
    }

    @Test
    public void aFailedOrderRequestLeavesTheOrderToBePlacedAgain() {
        Harness.signIn();
        DaojiaOrderActivity order = DaojiaSteps.order(DaojiaSteps.detail("￥45/小时"));
        chooseTime(order, 1, "14:00");
        int before = orders("u10001").size();
        // Only the next request to the order path fails. The toast shows, nothing is stored and
        // the button stays enabled, so the second tap stores exactly one order.
        Harness.server().failNext("daojia/v1/order");
        tap(Harness.shown(order, R.id.btn_place_order));
        assertEquals("服务器崩溃了，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(before, orders("u10001").size());
        assertTrue(Harness.shown(order, R.id.btn_place_order).isEnabled());

        tap(Harness.shown(order, R.id.btn_place_order));
        assertTrue(Harness.follow() instanceof PayOrderActivity);
        assertEquals(before + 1, orders("u10001").size());
    }

    @Test
    public void aServiceWhoseDetailFailedToLoadIsNotOrderedUntilARetryLoadsIt() {
        Harness.signIn();
        Activity home = Harness.openFromHome("到家服务");
        Harness.server().failNext("daojia/v1/service/details");
        Activity detail = open(home, "￥45/小时");
        // With no detail loaded, buying starts nothing. Tapping 重试 reloads the detail, and
        // ordering then works at the usual 90.
        tap(Harness.shown(detail, R.id.btn_buy));
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());

        tapText(detail.getWindow().getDecorView(), "重试");
        assertShown(detail, "您的地址(黄浦区)支持该服务");
        DaojiaOrderActivity order = DaojiaSteps.order((ServiceDetailActivity) detail);
        assertEquals("￥90", text(order, R.id.tv_order_price));
    }

    @Test
    public void aPausedServiceCannotBeBoughtAndASoldOutBrandClosesTheDaojiaScreens() {
        Harness.signIn();
        Harness.home();
        // the feed's entries open /daojia/home with their industry; these two are other industries'
        Router.openService("daojia", "jiadianqingxi", null, null);
        Activity cleaning = Harness.follow();
        assertShown(cleaning, "暂停接单");
        Activity paused = open(cleaning, "￥129/台");
        // A service marked 暂停接单 opens its detail with the buy button disabled.
        assertFalse(Harness.shown(paused, R.id.btn_buy).isEnabled());

        Router.openService("daojia", "jiadianweixiu", null, null);
        Activity repairs = Harness.follow();
        DaojiaOrderActivity order = DaojiaSteps.order((ServiceDetailActivity) open(repairs, "￥50/次"));
        chooseTime(order, 1, "10:00");
        int before = orders("u10001").size();
        tap(Harness.shown(order, R.id.btn_place_order));
        // The server answers this brand's order with a sold-out dialog. Its positive button
        // finishes both the order screen and the repairs list, and no order is stored.
        AlertDialog soldOut = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Harness.texts(order).contains("修修师傅今日已约满，请选择其他商家"));
        soldOut.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertTrue(order.isFinishing());
        assertTrue(repairs.isFinishing());
        assertEquals(before, orders("u10001").size());
    }

    @Test
    public void theDetailShowsTheServiceAreaAndCallsCustomerService() {
        Harness.signIn();
        ServiceDetailActivity detail = DaojiaSteps.detail("￥45/小时");
        tap(Harness.shown(detail, R.id.tv_btn_look_area));
        assertTrue(Harness.texts(detail).containsAll(Arrays.asList("上海市", "黄浦区、静安区、徐汇区、长宁区")));
        // Dismissing the area dialog keeps getLatestDialog and the detail's texts on the next
        // dialog only.
        ShadowDialog.getLatestDialog().dismiss();

        // the platform's and the brand's customer service, each with its own phone
        tap(Harness.shown(detail, R.id.tv_daojia_kefu));
        assertTrue(Harness.texts(detail).containsAll(Arrays.asList("联系生活到家客服", "联系家洁到家客服")));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "联系家洁到家客服");
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Harness.texts(detail).contains("02150000001"));
        // Confirming the call dialog starts a dial intent for the brand's own number, not the
        // platform's.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dial = Harness.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02150000001", dial.getData().toString());
    }

    @Test
    public void theServicesAreSortedByPriceAndFilteredByBrand() {
        Harness.signIn();
        Activity home = Harness.openFromHome("到家服务");
        tap(Harness.shown(home, R.id.layout_selector_three));
        // Sorting by price ascending puts 8/平米 before 45/小时 before the 299~399 spec range.
        pick(shadowOf(Harness.app()).getLatestPopupWindow().getContentView(), "价格从低到高");
        List<String> texts = Harness.texts(home);
        assertTrue(texts.toString(), texts.indexOf("￥8/平米") < texts.indexOf("￥45/小时")
                && texts.indexOf("￥45/小时") < texts.indexOf("￥299~￥399/次"));

        // the first tap fetches the industry's brands, the next one shows them
        tap(Harness.shown(home, R.id.layout_selector_one));
        // After the brand filter, only the chosen brand's ￥8/平米 service is listed.
        tap(Harness.shown(home, R.id.layout_selector_one));
        pick(shadowOf(Harness.app()).getLatestPopupWindow().getContentView(), "优家保洁");
        assertEquals("优家保洁", text(home, R.id.tv_selector_one));
        assertShown(home, "￥8/平米");
        assertNull(find(home.getWindow().getDecorView(), "￥45/小时"));
    }

    @Test
    public void theTimeFilterListsTheServicesWithASlotThen() {
        Harness.signIn();
        Activity home = Harness.openFromHome("到家服务");
        tap(Harness.shown(home, R.id.layout_selector_two));
        android.view.View popup = shadowOf(Harness.app()).getLatestPopupWindow().getContentView();
        pick(popup, "明天");
        pick(popup, "10:00");
        assertEquals("明天(10:00)", text(home, R.id.tv_selector_two));
        // 深度保洁's two-hour slots start at 09, 11, 13 and 15
        assertShown(home, "￥45/小时");
        assertShown(home, "￥8/平米");
        // A slot must start at the chosen hour, so tomorrow at 10:00 hides the 299~399 service
        // while the other two stay listed.
        assertNull(find(home.getWindow().getDecorView(), "￥299~￥399/次"));
    }

    @Test
    public void aPickedPlaceDecidesWhichServicesServeIt() {
        Harness.signIn();
        Activity home = Harness.openFromHome("到家服务");
        tap(Harness.shown(home, R.id.tv_title));
        Intent request = Harness.nextIntent();
        // The place picker the title asked for is launched by hand, and its result is delivered
        // back to the home list.
        Activity picker = Harness.launch(DaojiaSteps.<Activity>classOf(request), request);
        Harness.settle();
        tapText(picker.getWindow().getDecorView(), "徐家汇");
        shadowOf(home).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Harness.settle();
        assertEquals("徐家汇", text(home, R.id.tv_title));
        // 擦玻璃 serves 徐汇, 深度保洁 does not
        List<String> texts = Harness.texts(home);
        // In each list row, the out-of-area label comes three texts before the price. Only one
        // such label remains, and it sits on the 299~399 row.
        assertEquals(texts.toString(), "不在服\n务范围内", texts.get(texts.indexOf("￥299~￥399/次") - 3));
        assertEquals(1, java.util.Collections.frequency(texts, "不在服\n务范围内"));
    }

    @Test
    public void searchFindsABrandWhosePageListsItsServicesByCategory() {
        Harness.signIn();
        Activity home = Harness.openFromHome("到家服务");
        tap(Harness.shown(home, R.id.iv_btn_search));
        Activity search = Harness.follow();
        SearchView keyword = (SearchView) search.findViewById(R.id.mSearchView);
        keyword.setQuery("洗衣", true);
        Harness.settle();
        // A keyword matching nothing shows the empty message. 家洁 finds the brand under the 品牌
        // heading.
        assertShown(search, "没有找到相关的商家和服务");
        keyword.setQuery("家洁", true);
        Harness.settle();
        assertTrue(Harness.texts(search).containsAll(Arrays.asList("品牌", "家洁到家")));

        Activity business = open(search, "家洁到家");
        assertTrue(business instanceof DaoJiaBusinessActivity);
        assertTrue(Harness.texts(business).containsAll(Arrays.asList("干净整洁每一天", "全部服务", "￥45/小时", "￥299 ~ ￥399 /次")));
        // a category of the brand lists the brand's services in it
        pick(Harness.shown(business, R.id.mGridView), "深度保洁");
        assertShown(business, "￥299 ~ ￥399 /次");
        assertNull(find(business.getWindow().getDecorView(), "￥45/小时"));
    }

    @Test
    public void aBrandPageRestoredInANewProcessListsItsServices() {
        Harness.signIn();
        // the system re-creates the page from the intent the search opened it with: no 到家服务 screen ran first
        Intent intent = new Intent(Harness.app(), DaoJiaBusinessActivity.class).putExtra("brandId", "b101").putExtra("brandCode", "jiajie");
        // Only brandId and brandCode are given. The page must load the brand and its services from
        // these extras alone.
        Activity business = Harness.launch(DaoJiaBusinessActivity.class, intent);
        Harness.settle();
        assertTrue(Harness.texts(business).toString(), Harness.texts(business).containsAll(Arrays.asList("干净整洁每一天", "全部服务", "￥45/小时")));
    }

    /** Taps the order's single-choice row, turns the picker's wheel to this option, labelled so, and confirms. */
    private static void choose(Activity order, String row, int option, String label) {
        pick(Harness.shown(order, R.id.lv_order_extra), row);
        android.view.View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Checks that the wheel shows this label at the option's index before turning it there, so
        // a changed option order fails here rather than later.
        assertEquals(label, wheel(picker).getDisplayedValues()[option]);
        wheel(picker).setValue(option);
        tapText(picker, "确定");
    }

    /** Taps the order's multiple-choice row, ticks this option and confirms. */
    private static void choose(Activity order, String row, String option) {
        pick(Harness.shown(order, R.id.lv_order_extra), row);
        Dialog tips = ShadowDialog.getLatestDialog();
        pick(tips.getWindow().getDecorView(), option);
        tap(tips.findViewById(R.id.btn_confirm));
    }

    /**
     * Depth-first search for the first NumberPicker under the view. Returns null when there is
     * none.
     */
    private static NumberPicker wheel(android.view.View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the item showing this text in the list or grid under the view. */
    private static void pick(android.view.View root, String label) {
        // find locates the view showing the label. The loop climbs to the child that sits directly
        // in the AdapterView, whose position is what performItemClick needs.
        android.view.View item = find(root, label);
        assertTrue(label, item != null);
        while (!(item.getParent() instanceof android.widget.AdapterView)) {
            item = (android.view.View) item.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
        int position = list.getPositionForView(item);
        try {
            // The same real 600 ms pause as a tap. On interrupt, the flag is restored and the
            // click still happens.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        list.performItemClick(item, position, list.getItemIdAtPosition(position));
        Harness.settle();
    }
}
