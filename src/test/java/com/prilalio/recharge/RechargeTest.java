/*
 * Drives the recharge screen under Robolectric as a user would, through Harness, and checks both
 * the views and the orders the test server records. Each test signs in (or stays signed out),
 * opens the screen from the home feed, finds a page's view by fragment class, and then sets text,
 * clicks and selects tabs, settling Harness after each step. Harness.follow or Harness.nextIntent
 * then reads the screen that was started. Order counts are taken before and after each step rather
 * than checked as absolutes, because the server's store for u10001 is shared with the other tests.
 * Every click that comes soon after another is preceded by pause() so that it is not dropped.
 */
package com.prilalio.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.GsonUtils;
import prilalio.common.widget.mobile.MobileNumberEditText;
import stub.OrderHandler;
import stub.StubServer;

/**
 * Phone credit, phone data and fuel card recharge: from the home feed's 充值 entry (/chongzhi/home) through the number's prices or
 * the saved fuel card's amounts to an unpaid order on the server and the pay screen; the number field's checks, the
 * cards added and deleted on their own screens, and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * Runs before every test, so the number page starts with contacts access; the one test that
     * needs it refused denies it again afterwards.
     */
    @Before
    public void contactsAllowed() {
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private static RechargeActivity openRecharge() {
        // The cast fails with ClassCastException if the home entry opens any other activity.
        return (RechargeActivity) Harness.openFromHome("充值");
    }

    /**
     * Builds a user with no saved cards or orders: System.nanoTime makes the id differ from every
     * earlier one, so nothing the server already holds belongs to it. The session token is issued
     * for that id and copied into the user's sid, then the user is both saved and set as current.
     * Returns the id.
     */
    private static String signInAsNewUser() {
        String id = "u" + System.nanoTime();
        StubServer.Sessions.Session session = Harness.server().sessions().issue(id, "13800000009");
        User user = GsonUtils.fromJson("{\"id\":\"" + id + "\",\"phone\":\"13800000009\",\"sid\":\"" + session.token + "\"}", User.class);
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
        return id;
    }

    /** The view of the recharge screen's page of this class (both pages have the same ids). */
    private static View page(RechargeActivity activity, Class<? extends Fragment> cls) {
        // Returns the first attached fragment of the class, so the result is the first match if
        // there are two.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Failing here with the class name is clearer than a NullPointerException on the first
        // findViewById.
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /**
     * Depth-first, with the view itself checked before its children, so an outer match wins over a
     * nested one; returns null when nothing in the tree is of the class.
     */
    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // contentEquals compares the whole text, so a view showing a longer string that merely
        // contains the text does not match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text, or the clickable view around it. */
    private static void tap(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + Harness.texts(activity), view);
        // Climbs until it reaches a clickable view or the parent stops being a View at the root.
        // In the second case the click goes to the topmost view even if that view is not
        // clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Harness.settle();
    }

    /** Taps within half a second of each other are dropped as double taps. */
    private static void pause() throws InterruptedException {
        // Six hundred milliseconds clears the half-second window with some margin; waiting less
        // lets the next click be ignored.
        Thread.sleep(600);
    }

    private static void selectTab(View page, int position) throws InterruptedException {
        // Pauses first because tests select tabs right after another tap; getTabAt returns null
        // past the last tab, which would throw here.
        pause();
        ((TabLayout) page.findViewById(R.id.main_tabs)).getTabAt(position).select();
        Harness.settle();
    }

    private static String text(View page, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // page lacks it.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static List<JsonObject> orders(String userId) {
        // Tests read get(0) as the order just placed, so they rely on the store listing the newest
        // order first.
        return OrderHandler.store(Harness.server()).list(userId);
    }

    /** Hands the result the finished screen set back to the screen that opened it. */
    private static void returnResult(Activity from, Activity to) {
        // Robolectric does not deliver results between activities by itself. This passes the
        // finished screen's starting intent, result code and result intent to the opener's result
        // callback, and it only does so once the screen has called finish.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        Harness.settle();
    }

    // ---- phone data -----------------------------------------------------------------------------

    @Test
    public void dataForTheUsersOwnNumberBecomesAnUnpaidOrderOnThePayScreen() throws Exception {
        // Harness.signIn signs in u10001, whose number, saved fuel card and orders the later
        // assertions expect.
        Harness.signIn();
        int before = orders("u10001").size();
        RechargeActivity recharge = openRecharge();
        View mobile = page(recharge, MobileRechargeFragment.class);
        // The number field starts with the signed-in user's own number, without any typing.
        assertEquals("13800000001", find(mobile, MobileNumberEditText.class).getMobile());

        // Tab 1 is the data tab: the sizes asserted next are only listed after this selection.
        selectTab(mobile, 1);
        assertEquals("Bound number (上海移动)", text(mobile, R.id.tv_recharge_tips));
        List<String> shown = Harness.texts(recharge);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("100M", "300M", "500M", "1G", "2G", "￥", "9.8")));

        // the second card, then order
        GridView grid = (GridView) mobile.findViewById(R.id.gv_recharge);
        // Position and id 1 pick the second card; the amount due then becomes that card's price.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("19.6", text(mobile, R.id.tv_need_pay));
        // Without this pause the order click lands inside the double-tap window of the item click.
        pause();
        mobile.findViewById(R.id.btn_place_order).performClick();
        Activity pay = Harness.follow();

        assertTrue(pay instanceof PayOrderActivity);
        // Opening the pay screen also finishes the recharge screen, so the back stack does not
        // return to it.
        assertTrue(recharge.isFinishing());
        assertEquals(before + 1, orders("u10001").size());
        JsonObject order = orders("u10001").get(0);
        assertEquals("liuliang", order.get("orderType").getAsString());
        assertEquals(19.6, order.get("price").getAsDouble(), 0.001);
        assertEquals("unpaid", order.get("state").getAsString());
        assertTrue(Harness.texts(pay).containsAll(java.util.Arrays.asList("流量充值300M", "13800000001 上海移动", "￥19.6")));
    }

    @Test
    public void creditForTheUsersOwnNumberListsItsFaceValuesAndBecomesAnUnpaidOrder() throws Exception {
        Harness.signIn();
        int before = orders("u10001").size();
        RechargeActivity recharge = openRecharge();
        View mobile = page(recharge, MobileRechargeFragment.class);
        // The default tab is credit, and its prices load asynchronously; the tip changes once the
        // number's carrier is known, so the test waits for that instead of settling once.
        Harness.waitFor(() -> "Bound number (上海移动)".equals(text(mobile, R.id.tv_recharge_tips)));
        assertFalse(Harness.texts(recharge).contains("服务器崩溃了"));

        // the fourth face value, 50元 at the carrier's price
        GridView grid = (GridView) mobile.findViewById(R.id.gv_recharge);
        // Index 3 is the fourth face value; its price of 49 is what the amount due, the order and
        // the pay screen all show.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals("49", text(mobile, R.id.tv_need_pay));
        pause();
        mobile.findViewById(R.id.btn_place_order).performClick();
        Activity pay = Harness.follow();

        assertTrue(pay instanceof PayOrderActivity);
        assertEquals(before + 1, orders("u10001").size());
        JsonObject order = orders("u10001").get(0);
        assertEquals(49, order.get("price").getAsDouble(), 0.001);
        assertEquals("unpaid", order.get("state").getAsString());
        assertTrue(Harness.texts(pay).containsAll(java.util.Arrays.asList("话费充值50元", "13800000001 上海移动", "￥49")));
    }

    @Test
    public void theNumberFieldRefusesAWrongNumberAndTellsAStrangeOrUnservedOne() throws Exception {
        Harness.signIn();
        RechargeActivity recharge = openRecharge();
        View mobile = page(recharge, MobileRechargeFragment.class);
        selectTab(mobile, 1);
        EditText number = find(mobile, MobileNumberEditText.class);
        TextView tips = (TextView) mobile.findViewById(R.id.tv_recharge_tips);
        View button = mobile.findViewById(R.id.btn_place_order);

        // not a mobile number: the tip turns red and the grid goes back to its placeholders, no order
        number.setText("238 0000 0001");
        Harness.settle();
        assertEquals("手机号码有误，请重新输入~", tips.getText().toString());
        assertFalse(button.isEnabled());
        assertTrue(Harness.texts(recharge).containsAll(java.util.Arrays.asList("30M", "2G")));

        // someone else's number: its prices, with the strange-number tip
        number.setText("");
        number.setText("13912345678");
        Harness.settle();
        assertEquals("Unknown number (北京移动)", tips.getText().toString());
        assertTrue(button.isEnabled());

        // a number no carrier holds: the server's answer with a retry
        number.setText("");
        // This prefix passes the format check but the server refuses it; its message and a retry
        // control are shown in place of prices, and ordering stays disabled.
        number.setText("12000001234");
        Harness.settle();
        assertTrue(Harness.texts(recharge).containsAll(java.util.Arrays.asList("暂不支持该号码充值", "重试")));
        assertFalse(button.isEnabled());
    }

    @Test
    public void signedOutThePricesLoadButRechargingOpensTheLogin() throws Exception {
        // No sign-in here: the prices still load for a typed number, but placing an order or
        // adding a card starts LoginActivity instead.
        RechargeActivity recharge = openRecharge();
        View mobile = page(recharge, MobileRechargeFragment.class);
        selectTab(mobile, 1);
        find(mobile, MobileNumberEditText.class).setText("18600001234");
        Harness.settle();
        assertTrue(Harness.texts(recharge).contains("Unknown number (广州联通)"));

        pause();
        mobile.findViewById(R.id.btn_place_order).performClick();
        // Harness.nextIntent reads the intent the click started; the login screen itself is not
        // opened.
        assertEquals(LoginActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());

        // the fuel page offers only to add a card, which also asks to log in
        tap(recharge, "加油卡");
        View fuel = page(recharge, FuelRechargeFragment.class);
        fuel.findViewById(R.id.add_fuel_card).performClick();
        assertEquals(LoginActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
    }

    @Test
    public void withoutTheContactsPermissionTheNumberPageAsksForIt() {
        // Overrides the grant from the method run before each test; opening the screen then makes
        // exactly one request, for contacts.
        shadowOf(Harness.app()).denyPermissions(Manifest.permission.READ_CONTACTS);
        RechargeActivity recharge = openRecharge();
        assertEquals(java.util.Arrays.asList(Manifest.permission.READ_CONTACTS),
                java.util.Arrays.asList(shadowOf(recharge).getLastRequestedPermission().requestedPermissions));
    }

    // ---- fuel card ------------------------------------------------------------------------------

    @Test
    public void theSavedFuelCardIsRechargedWithTheHundredYuanAmountByDefault() throws Exception {
        Harness.signIn();
        int before = orders("u10001").size();
        RechargeActivity recharge = openRecharge();
        tap(recharge, "加油卡");
        View fuel = page(recharge, FuelRechargeFragment.class);

        // The saved card of u10001 in the first category fills the page without any input.
        assertEquals("1000113100000000001", text(fuel, R.id.tv_card));
        assertEquals("张三", text(fuel, R.id.tv_card_name));
        GridView grid = (GridView) fuel.findViewById(R.id.gv_recharge);
        // Position 0 is checked by default here, and its sale price is what the amount due shows.
        assertEquals(0, grid.getCheckedItemPosition());
        assertTrue(Harness.texts(recharge).toString(), Harness.texts(recharge).containsAll(java.util.Arrays.asList("仅售￥99.5", "99.5")));

        pause();
        fuel.findViewById(R.id.btn_place_order).performClick();
        Activity pay = Harness.follow();

        assertTrue(pay instanceof PayOrderActivity);
        assertEquals(before + 1, orders("u10001").size());
        JsonObject order = orders("u10001").get(0);
        assertEquals("jiayouka", order.get("orderType").getAsString());
        assertEquals(99.5, order.get("price").getAsDouble(), 0.001);
        // The order's name and subtitle are built from the category, the face value, the card
        // number and the holder shown on the page.
        assertEquals("中石化加油卡充值100元", order.get("name").getAsString());
        assertEquals("1000113100000000001 张三", order.get("subTitle").getAsString());
    }

    @Test
    public void aFailedFuelOrderOffersARetryThatPlacesIt() throws Exception {
        Harness.signIn();
        int before = orders("u10001").size();
        RechargeActivity recharge = openRecharge();
        tap(recharge, "加油卡");
        View fuel = page(recharge, FuelRechargeFragment.class);
        // the second category: u10001 has no such card, so the page offers to add one
        selectTab(fuel, 1);
        assertTrue(fuel.findViewById(R.id.add_fuel_card).isShown());
        selectTab(fuel, 0);
        assertEquals("1000113100000000001", text(fuel, R.id.tv_card));

        // Makes only the next call to the fuel order path fail, so the retry below goes through.
        Harness.server().failNext("jiayouka/v1/order");
        pause();
        fuel.findViewById(R.id.btn_place_order).performClick();
        Harness.settle();
        // The failed order leaves no record and re-enables the button, and the error appears in a
        // snackbar.
        assertEquals(before, orders("u10001").size());
        assertTrue(fuel.findViewById(R.id.btn_place_order).isEnabled());
        assertTrue(Harness.texts(recharge).toString(), Harness.texts(recharge).contains("服务器崩溃了，请稍后重试"));

        pause();
        // The snackbar's action repeats the order itself, with no second tap on the page button.
        Harness.shown(recharge, R.id.snackbar_action).performClick();
        assertTrue(Harness.follow() instanceof PayOrderActivity);
        assertEquals(before + 1, orders("u10001").size());
    }

    @Test
    public void aCardAddedOnTheEditScreenGetsItsAmountsAndDeletingItBringsBackTheAddView() throws Exception {
        // A fresh user has no saved card, so both categories show the add view.
        signInAsNewUser();
        RechargeActivity recharge = openRecharge();
        tap(recharge, "加油卡");
        View fuel = page(recharge, FuelRechargeFragment.class);
        assertTrue(fuel.findViewById(R.id.add_fuel_card).isShown());
        selectTab(fuel, 1);
        assertTrue(fuel.findViewById(R.id.add_fuel_card).isShown());

        fuel.findViewById(R.id.add_fuel_card).performClick();
        EditFuelCardActivity edit = (EditFuelCardActivity) Harness.follow();
        // The edit screen is told the category by an extra; tab 1 passes "2".
        assertEquals("2", edit.getIntent().getStringExtra("fuel_card_type"));
        ((EditText) edit.findViewById(R.id.et_fuel_card_id)).setText("8000000000000007");
        ((EditText) edit.findViewById(R.id.et_fuel_card_name)).setText("王五");
        ((EditText) edit.findViewById(R.id.et_idCard_no)).setText("310101199001011234");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13800000009");
        edit.findViewById(R.id.btn_confirm).performClick();
        Harness.settle();
        // not the category's prefix: refused on the screen
        assertEquals("油卡账号输入错误,请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.et_fuel_card_id)).setText("9000000000000077");
        ((EditText) edit.findViewById(R.id.et_fuel_card_name)).setText("");
        pause();
        edit.findViewById(R.id.btn_confirm).performClick();
        Harness.settle();
        assertEquals("姓名错误,请重新输入", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.et_fuel_card_name)).setText("王五");
        pause();
        edit.findViewById(R.id.btn_confirm).performClick();
        Harness.settle();
        // The edit screen finishes on a valid card; only after its result is handed back does the
        // page show the new card and its amounts.
        returnResult(edit, recharge);
        assertEquals("9000000000000077", text(fuel, R.id.tv_card));
        assertEquals("王五", text(fuel, R.id.tv_card_name));
        assertFalse(fuel.findViewById(R.id.add_fuel_card).isShown());
        // the ￥100 amount is picked, here the second one
        assertEquals(1, ((GridView) fuel.findViewById(R.id.gv_recharge)).getCheckedItemPosition());
        assertEquals("99.6", text(fuel, R.id.tv_need_pay));

        // my cards lists it; a long press deletes it, and with no card left the add view comes back
        fuel.findViewById(R.id.iv_my_flue_card).performClick();
        MyFuelCardActivity cards = (MyFuelCardActivity) Harness.follow();
        View row = withText(cards.getWindow().getDecorView(), "9000000000000077");
        assertNotNull(Harness.texts(cards).toString(), row);
        // Climbs from the matched text to the RecyclerView's direct child, which is the whole row,
        // because layout_chose is searched within that row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.layout_chose).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertTrue(Harness.texts(cards).contains("您还没有添加加油卡~"));
        // its add control, wired by its binding, opens the card form
        pause();
        Harness.shown(cards, R.id.tv_add_something).performClick();
        assertEquals(EditFuelCardActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
        // The cards screen is finished by hand, so that returnResult can pass its result back to
        // the recharge screen.
        cards.finish();
        returnResult(cards, recharge);
        // With the last card deleted and the result received, the page shows the add view again.
        assertTrue(fuel.findViewById(R.id.add_fuel_card).isShown());

        pause();
        fuel.findViewById(R.id.add_fuel_card).performClick();
        assertEquals(EditFuelCardActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aCardOfTheOtherCategoryShowsItsOwnHundredYuanPrice() throws Exception {
        signInAsNewUser();
        RechargeActivity recharge = openRecharge();
        tap(recharge, "加油卡");
        View fuel = page(recharge, FuelRechargeFragment.class);
        // Adds a card of the first category, which the page shows as soon as the result is handed
        // back.
        addCard(recharge, fuel, "1000113100000000088");
        // 中石化's amounts: the ￥200 one, the second, is picked instead of the ￥100 one
        GridView grid = (GridView) fuel.findViewById(R.id.gv_recharge);
        // The same grid serves both categories; its id here comes from the adapter, unlike the
        // literal ids used elsewhere.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        assertEquals("199", text(fuel, R.id.tv_need_pay));

        // After switching to the second category, the grid is refilled and its ￥100 amount, again
        // at position 1, is picked with a price of 99.6.
        selectTab(fuel, 1);
        addCard(recharge, fuel, "9000000000000088");
        // 中石油's ￥100 amount is the second too
        assertEquals(1, grid.getCheckedItemPosition());
        assertEquals("99.6", text(fuel, R.id.tv_need_pay));
    }

    /** Adds a card of the page's category for 王五 on the edit screen and hands it back. */
    private static void addCard(RechargeActivity recharge, View fuel, String cardId) throws InterruptedException {
        // Pauses first because callers tap just before; every field except the card number is
        // filled with values that pass the edit screen's checks.
        pause();
        fuel.findViewById(R.id.add_fuel_card).performClick();
        EditFuelCardActivity edit = (EditFuelCardActivity) Harness.follow();
        ((EditText) edit.findViewById(R.id.et_fuel_card_id)).setText(cardId);
        ((EditText) edit.findViewById(R.id.et_fuel_card_name)).setText("王五");
        ((EditText) edit.findViewById(R.id.et_idCard_no)).setText("310101199001011234");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13800000009");
        edit.findViewById(R.id.btn_confirm).performClick();
        Harness.settle();
        returnResult(edit, recharge);
    }

    @Test
    public void clearingTheNumberAfterContactSuggestionsBringsTheHistoryBack() throws Exception {
        Harness.signIn();
        // Saves one number to the device's history, so the suggestion list has something to show
        // before any contacts match.
        DeviceIdStore.saveMobiles("13800000001");
        RechargeActivity recharge = openRecharge();
        // RoboCursor answers every query on the phone contacts URI with this one row.
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(java.util.Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        contacts.setResults(new Object[][]{{"李四", "13912345678"}});
        shadowOf(recharge.getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
        MobileNumberEditText number = find(page(recharge, MobileRechargeFragment.class), MobileNumberEditText.class);
        // The suggestion adapter is attached asynchronously, so the test waits for it before
        // typing.
        Harness.waitFor(() -> number.getAdapter() != null);

        // "139 1" matches no saved number, and the contact found replaces the history
        number.setText("");
        // Digits are appended one at a time, settling after each, so the field reacts to every
        // change as it would to typing.
        for (char c : "1391".toCharArray()) {
            number.append(String.valueOf(c));
            Harness.settle();
        }
        // A partial number that matches no saved entry makes the contact search replace the list,
        // with the contact as the first suggestion.
        Harness.waitFor(() -> number.getAdapter().getCount() > 0 && "13912345678".equals(number.getAdapter().getItem(0)));
        number.setText("");
        Harness.settle();
        // Clearing the field swaps the contact results back out for the history: two entries, with
        // the saved number first.
        assertEquals(2, number.getAdapter().getCount());
        assertEquals("13800000001", number.getAdapter().getItem(0));
    }
}
