/*
 * Robolectric tests drive the utility-bill screens from a cold launch: each test starts at the
 * splash, gets past the guide if it appears, and signs in either the seeded user or a fresh one
 * with a stub-server session. It then opens the bill home from the home feed and walks the screens
 * by tapping views and following each started activity through Harness. Results are checked
 * against on-screen texts, the latest toast, and the orders the stub server's OrderHandler store
 * keeps per user id. Every tap goes through tap, which sleeps past the double-tap guard and
 * settles, so steps run in the order written. Results between activities are handed over by hand
 * with receiveResult, and leave drives a finished screen through pause, stop and destroy so the
 * screen underneath reacts as it would on a device.
 */
package com.prilalio.lifepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.util.GsonUtils;
import stub.OrderHandler;
import stub.StubServer;

/**
 * Utility bills: from the home feed's 生活缴费 entry (/shenghuojiaofei/home) through a bound account's bill, or a newly
 * bound account (company, number), to an unpaid order on the server and the pay screen; the bill list, the monthly
 * query, family groups and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class LifePayTest {

    /**
     * Runs before every test, so each test begins on MainActivity with the location permission
     * granted and the family-name tags cleared.
     */
    @Before
    public void fromLauncher() {
        // the family names taken are a static a new process starts without
        com.prilalio.lifepay.util.LifePayBillUtils.clearTags();
        // the splash saves the located city (上海) the categories are loaded for
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Starts the splash the way the launcher would; follow then returns whichever activity the
        // splash started next.
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity screen = Harness.follow();
        // When the splash leads to the guide instead of the home screen, the guide has to be
        // dismissed before any test can use the home feed.
        if (!(screen instanceof MainActivity)) {
            ViewPager pager = (ViewPager) screen.findViewById(com.ralrovio.android.prilalio.life.R.id.guide_view_pager);
            // Jumps to the pager's last page, index count minus one (2 for a three-page guide),
            // and settles it, so the exit button is found as shown before it is clicked.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            Harness.settle();
            Harness.shown(screen, com.ralrovio.android.prilalio.life.R.id.btn_exit_guide).performClick();
            Harness.follow();
        }
    }

    /**
     * The id comes from System.nanoTime, so each call gets its own user with no groups or orders
     * left by other tests. The stub server issues a session for that id, and the token goes into
     * sid so later requests are accepted. The id is returned so a test can look up this user's
     * orders.
     */
    private static String signInAsNewUser() {
        String id = "u" + System.nanoTime();
        StubServer.Sessions.Session session = Harness.server().sessions().issue(id, "13800000009");
        User user = GsonUtils.fromJson("{\"id\":\"" + id + "\",\"phone\":\"13800000009\",\"sid\":\"" + session.token + "\"}", User.class);
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
        return id;
    }

    /**
     * The cast fails with ClassCastException if the 生活缴费 entry opens any other screen, which makes
     * the cast itself part of what is checked.
     */
    private static LifePayActivity openLifePay() {
        return (LifePayActivity) Harness.openFromHome("生活缴费");
    }

    /**
     * Every tap waits first, then settles, so whatever the click starts or posts has run before
     * the next line reads the screen.
     */
    private static void tap(View view) {
        pause();
        view.performClick();
        Harness.settle();
    }

    /** Taps within half a second of each other are dropped as double taps. */
    private static void pause() {
        // 600 ms is the shortest sleep used that still clears the half-second window with some
        // margin.
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // Restores the interrupt flag the catch would otherwise swallow, so the thread stays
            // marked as interrupted.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Finds the shown view with this exact text, then climbs its parents until it reaches the
     * direct child of a RecyclerView. That child is the whole list item, whose click is what opens
     * the entry.
     */
    private static View row(Activity activity, String text) {
        View view = Harness.shownText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            // The error lists every shown text, so a failing lookup reports what the screen
            // actually held.
            throw new AssertionError("no " + text + " in " + Harness.texts(activity));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }


    /**
     * The tests take index 0 as the order they just placed.
     */
    private static List<JsonObject> orders(String userId) {
        return OrderHandler.store(Harness.server()).list(userId);
    }

    /**
     * Places the order and checks that the next screen started is PayOrderActivity; that screen is
     * returned so its texts can be checked.
     */
    private static Activity orderAndPay(Activity order) {
        tap(Harness.shown(order, R.id.btn_place_order));
        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        return pay;
    }

    @Test
    public void aBoundAccountsBillIsOrderedFromTheHomeFeed() {
        Harness.signIn();
        // The seeded user u10001 is shared with other tests, so the count before the test is the
        // baseline rather than zero.
        int before = orders("u10001").size();
        LifePayActivity home = openLifePay();
        List<String> shown = Harness.texts(home);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("我家", "黄浦区人民大道200号",
                "水费", "市北自来水 (1000200030)", "电费", "燃气费")));
        // Only the bound categories are expected; 宽带费 must not appear on this home screen.
        assertFalse(shown.contains("宽带费"));

        tap(row(home, "水费"));
        Activity order = Harness.follow();
        assertTrue(order instanceof LifePayOrderActivity);
        // The amount has to appear both formatted with two decimals and yuan (56.80元) and as the
        // plain price 56.8.
        assertTrue(Harness.texts(order).containsAll(java.util.Arrays.asList("市北自来水", "1000200030", "56.80元", "56.8")));
        Activity pay = orderAndPay(order);

        // Exactly one new order has been stored for the user, unpaid, with the bill's price and
        // the shenghuojiaofei type.
        assertEquals(before + 1, orders("u10001").size());
        JsonObject stored = orders("u10001").get(0);
        assertEquals("shenghuojiaofei", stored.get("orderType").getAsString());
        assertEquals(56.8, stored.get("price").getAsDouble(), 0.001);
        assertEquals("unpaid", stored.get("state").getAsString());
        assertTrue(Harness.texts(pay).contains("水费缴费"));
    }

    @Test
    public void aNewlyBoundAccountWithTwoBillsListsThemAndOrdersThePickedOne() {
        String userId = signInAsNewUser();
        LifePayActivity home = openLifePay();
        tap(row(home, "电费"));
        Activity orgs = Harness.follow();
        tap(row(orgs, "上海电力"));
        Activity add = Harness.follow();
        EditText number = (EditText) add.findViewById(R.id.et_account_num);

        // the harmless mistakes: no number, then one the company's rule refuses
        tap(add.findViewById(R.id.btn_do_next));
        assertEquals("请输入户号", ShadowToast.getTextOfLatestToast());
        // A five-digit number is rejected by 上海电力's rule, while the ten-digit number below passes
        // it.
        number.setText("20003");
        tap(add.findViewById(R.id.btn_do_next));
        assertEquals("请输入正确的户号", ShadowToast.getTextOfLatestToast());

        number.setText("2000300040");
        tap(add.findViewById(R.id.btn_do_next));
        Activity bills = Harness.follow();
        assertTrue(bills instanceof BillListActivity);
        // The account has two bills; choosing the 97.60元 row is what makes the stored price 97.6,
        // not the other bill's amount.
        tap(row(bills, "97.60元"));
        Activity order = Harness.follow();
        orderAndPay(order);
        assertEquals(97.6, orders(userId).get(0).get("price").getAsDouble(), 0.001);
    }

    @Test
    public void electricityInTheCityOfPreChargeIsChargedWithAnAmountOfOnesOwn() {
        String userId = signInAsNewUser();
        LifePayActivity home = openLifePay();
        tap(home.findViewById(R.id.tv_city));
        Activity cities = Harness.follow();
        // the city is looked up by its name in the picker's search box
        EditText search = (EditText) cities.findViewById(R.id.mSearchView).findViewById(android.support.v7.appcompat.R.id.search_src_text);
        search.requestFocus();
        search.setText("天津");
        RecyclerView found = (RecyclerView) cities.findViewById(R.id.mRecyclerView);
        // The search filter does not update the list at once, so this waits until it shows exactly
        // one row before that row is tapped.
        Harness.waitFor(() -> found.isShown() && found.getChildCount() == 1);
        tap(found.getChildAt(0));
        // Robolectric does not deliver the picker's result to the home screen, so the picker's
        // result code and intent are passed to it by hand.
        shadowOf(home).receiveResult(cities.getIntent(), shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        Harness.settle();
        tap(row(home, "电费"));
        Activity orgs = Harness.follow();
        tap(row(orgs, "天津电力"));
        Activity add = Harness.follow();
        ((EditText) add.findViewById(R.id.et_account_num)).setText("2200110033");
        tap(add.findViewById(R.id.btn_do_next));

        Activity recharge = Harness.follow();
        assertTrue(recharge instanceof LifePayRechargeActivity);
        // The recharge screen shows the company, the number, the masked holder name, the balance
        // and the usage.
        assertTrue(Harness.texts(recharge).toString(), Harness.texts(recharge).containsAll(java.util.Arrays.asList("天津电力", "2200110033", "*磊", "26.40元", "45度")));
        // the harmless mistake: an amount below 1 yuan
        EditText amount = (EditText) recharge.findViewById(R.id.et_recharge_price);
        amount.setText("0.5");
        tap(recharge.findViewById(R.id.btn_do_next));
        assertEquals("缴费金额必须大于1元", ShadowToast.getTextOfLatestToast());
        // The refused amount must not start any activity.
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());

        amount.setText("50");
        tap(recharge.findViewById(R.id.btn_do_next));
        Activity order = Harness.follow();
        // The typed 50 comes back formatted as 50.0元, and it is stored as the price instead of any
        // bill amount.
        assertTrue(Harness.texts(order).toString(), Harness.texts(order).containsAll(java.util.Arrays.asList("天津电力", "50.0元")));
        orderAndPay(order);
        JsonObject stored = orders(userId).get(0);
        assertEquals(50, stored.get("price").getAsDouble(), 0.001);
        assertEquals("unpaid", stored.get("state").getAsString());
    }

    @Test
    public void anAccountWithNothingToPayLeadsToTheMonthsBillAndIsKeptInTheFamily() {
        signInAsNewUser();
        LifePayActivity home = openLifePay();
        tap(row(home, "水费"));
        Activity orgs = Harness.follow();
        tap(row(orgs, "城投水务"));
        Activity add = Harness.follow();
        ((EditText) add.findViewById(R.id.et_account_num)).setText("1200300400");
        tap(add.findViewById(R.id.btn_do_next));

        // With nothing to pay, the flow goes to the month's bill query, which is marked 该账单已缴纳,
        // instead of the bill list or an order.
        Activity query = Harness.follow();
        assertTrue(query instanceof QueryBillActivity);
        assertTrue(Harness.texts(query).toString(), Harness.texts(query).containsAll(java.util.Arrays.asList("城投水务", "1200300400", "42.50元", "该账单已缴纳")));
        // the home screen reloaded the user's groups: the account is bound in the new group
        assertTrue(Harness.texts(home).toString(), Harness.texts(home).containsAll(java.util.Arrays.asList("我家", "城投水务 (1200300400)")));
    }

    @Test
    public void aSearchClearedRightAfterTypingShowsAllTheCompaniesAgain() {
        signInAsNewUser();
        LifePayActivity home = openLifePay();
        tap(row(home, "水费"));
        Activity orgs = Harness.follow();
        prilalio.common.widget.view.SearchView search = (prilalio.common.widget.view.SearchView) orgs.findViewById(R.id.mSearchView);
        // The query is set and then cleared without submitting, so only the delayed search decides
        // what the list shows.
        search.setQuery("城投", false);
        search.setQuery("", false);
        // well past the search's 600 ms pause
        pause();
        // Two pauses add up to 1200 ms, twice the search delay.
        pause();
        Harness.settle();
        List<String> shown = Harness.texts(orgs);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("市北自来水", "城投水务")));
    }

    @Test
    public void familyGroupsAreAddedAsTabsAndATakenNameIsRefused() {
        signInAsNewUser();
        LifePayActivity home = openLifePay();
        tap(home.findViewById(R.id.iv_btn_add_account));
        Activity family = Harness.follow();
        // A new group starts with the name 我家 already filled in.
        assertEquals("我家", ((TextView) family.findViewById(R.id.tv_family_type)).getText().toString());
        tap(family.findViewById(R.id.btn_save));
        assertTrue(family.isFinishing());
        Harness.settle();
        // After the first group is saved, the home screen shows it together with the located
        // city's categories, each marked 可添加.
        assertTrue(Harness.texts(home).toString(), Harness.texts(home).containsAll(java.util.Arrays.asList("我家", "上海", "水费", "可添加")));

        // a second group under a name of one's own: a taken name is refused before any request
        tap(home.findViewById(R.id.iv_btn_add_account));
        family = Harness.follow();
        // Opens the group-type dialog. The test sets its wheel to the last value and relies on
        // that value to enable the et_self_name field.
        tap(family.findViewById(R.id.layout_chose_family));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = findPicker(picker.getWindow().getDecorView());
        wheel.setValue(wheel.getMaxValue());
        Harness.shownText(picker.getWindow().getDecorView(), "确定").performClick();
        EditText name = (EditText) family.findViewById(R.id.et_self_name);
        name.setText("我家");
        tap(family.findViewById(R.id.btn_save));
        assertEquals("我家名称已存在，请重新命名", ShadowToast.getTextOfLatestToast());
        // The refused name leaves the screen open, so the same form can be saved again with
        // another name.
        assertFalse(family.isFinishing());

        name.setText("外婆家");
        tap(family.findViewById(R.id.btn_save));
        assertTrue(family.isFinishing());
        Harness.settle();
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) home.findViewById(R.id.tabs);
        // The new group becomes a second tab, and that tab is the one selected.
        assertEquals(2, tabs.getTabCount());
        assertEquals("外婆家", tabs.getTabAt(1).getText().toString());
        assertTrue(tabs.getTabAt(1).isSelected());
    }

    @Test
    public void aFailedBillQueryIsToldAndOpensNothing() {
        Harness.signIn();
        LifePayActivity home = openLifePay();
        // Only the next request to this path fails, so tapping 水费 meets the failure once.
        Harness.server().failNext("shenghuojiaofei/v1/bills");
        tap(row(home, "水费"));
        assertEquals("查询失败,请重试~", ShadowToast.getTextOfLatestToast());
        // After the failure toast, no activity has been started.
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }

    @Test
    public void aFamilyGroupIsRenamedAndDeletedInItsSettings() {
        signInAsNewUser();
        LifePayActivity home = openLifePay();
        tap(home.findViewById(R.id.iv_btn_add_account));
        // Creates the default 我家 group so there is a group to rename and then delete.
        tap(Harness.follow().findViewById(R.id.btn_save));

        tap(home.findViewById(R.id.layout_account_manage));
        Activity settings = Harness.follow();
        assertEquals("我家", ((TextView) settings.findViewById(R.id.tv_family_type)).getText().toString());
        tap(settings.findViewById(R.id.layout_chose_family));
        Activity rename = Harness.follow();
        ((EditText) rename.findViewById(R.id.et_account_name)).setText("老家");
        tap(rename.findViewById(R.id.btn_save));
        // The rename screen's result is handed to settings by hand, since Robolectric does not
        // deliver it.
        shadowOf(settings).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        Harness.settle();
        assertEquals("老家", ((TextView) settings.findViewById(R.id.tv_family_type)).getText().toString());
        // Leaving settings drives its lifecycle, and the home screen reloads its groups only after
        // that.
        leave(settings);
        // the home screen reloaded the renamed group from the server
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) home.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        assertEquals("老家", tabs.getTabAt(0).getText().toString());

        tap(home.findViewById(R.id.layout_account_manage));
        settings = Harness.follow();
        tap(settings.findViewById(R.id.btn_delete));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        leave(settings);
        // no group left: the located city's categories without tabs
        assertEquals(0, tabs.getTabCount());
        assertFalse(home.findViewById(R.id.layout_account_tabs).isShown());
        assertTrue(Harness.texts(home).containsAll(java.util.Arrays.asList("上海", "水费", "可添加")));
    }

    /** The user leaves the screen: it finishes and the system stops and destroys it (Robolectric does not). */
    private static void leave(Activity activity) {
        // Presses back only if the screen is not already finishing. The assertion then makes sure
        // it does finish.
        if (!activity.isFinishing()) {
            activity.onBackPressed();
        }
        assertTrue(activity.isFinishing());
        // Running pause, stop and destroy through the instrumentation calls the activity's real
        // lifecycle callbacks, in the same order the system would.
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(activity);
        system.callActivityOnStop(activity);
        system.callActivityOnDestroy(activity);
        Harness.settle();
    }

    /**
     * Searches depth-first in child order and returns the first NumberPicker it finds. It returns
     * null when the tree holds none.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
