/*
 * Checks the pages hosted by WebViewActivity, OrderWebActivity and CommonWebActivity: the address
 * each loads, and what the JavaScript object registered under the name prilalio does when called.
 * Every test signs in first and reaches its page by tapping through the home screen's tabs. The
 * bridge methods are called straight from the test in place of a page's script, and their effect
 * is read back as the next started intent, the activity's title or finishing state, the order
 * list, or a shown dialog. One test drives the WebViewClient by hand to show that the bridge is
 * present only while the coupons host is loaded.
 */
package prilalio.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilalio.common.R;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import prilalio.common.activity.WebViewActivity;
import prilalio.common.order.OrderWebActivity;
import stub.OrderHandler;

/** The web hosts load their page and their JavaScript bridges do their work. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Each test runs as the signed-in user u10001, the id the coupons bridge reports and the owner
     * of the stored order.
     */
    @Before
    public void setUp() {
        Harness.signIn();
    }

    /**
     * Index 2 shows the order list that the orders test searches; index 3 is the Mine tab with
     * coupons and settings.
     */
    private static MainActivity homeTab(int tab) {
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        Harness.settle();
        return home;
    }

    /**
     * Sleeps 510 ms, clicks, then settles; an interrupt during the sleep keeps the flag set and
     * the click still happens.
     */
    private static void tap(View view) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        Harness.settle();
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.mWebView);
    }

    /**
     * Returns the object the shadow WebView holds under the name prilalio, or null when none is
     * registered, which the other-host test relies on.
     */
    private static Object bridge(Activity activity) {
        return shadowOf(webView(activity)).getJavascriptInterface("prilalio");
    }

    private static String opened() {
        Intent next = Harness.nextIntent();
        return next.getComponent().getClassName() + (next.hasExtra("web_url") ? " " + next.getStringExtra("web_url") : "");
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; contentEquals
     * compares the CharSequence as it is, so styled text matches too. Returns null when nothing in
     * the tree has that text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theCouponsPageOfMineHasTheBridgeThatOpensServicesPagesAndLogin() {
        MainActivity home = homeTab(3);
        tap(Harness.shown(home, com.ralrovio.android.prilalio.life.R.id.layout_my_coupons));
        Activity page = Harness.follow();
        assertEquals(WebViewActivity.class, page.getClass());
        assertEquals("https://app.example/coupon", shadowOf(webView(page)).getLastLoadedUrl());

        BlmJsInterface bridge = (BlmJsInterface) bridge(page);
        // currentUser returns JSON text, and the test checks only that it carries the signed-in
        // id.
        assertTrue(bridge.currentUser().contains("\"id\":\"u10001\""));
        // Given a service name, openService starts that service's native activity, here named by a
        // class-name string.
        bridge.openService("dianying", "zzw", "", "");
        assertEquals("com.prilalio.movie.MovieActivity", opened());
        bridge.open("https://app.example/coupon/rules");
        assertEquals(WebViewActivity.class.getName() + " https://app.example/coupon/rules", opened());
        bridge.login();
        assertEquals("com.ralrovio.android.prilalio.life.ui.main.LoginActivity", opened());
        // a page naming no service has its address opened instead
        bridge.openService("", "", "", "https://app.example/activity");
        assertEquals(WebViewActivity.class.getName() + " https://app.example/activity", opened());
        bridge.close();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageOfAnotherHostThatTheCouponsPageLinksToLoadsWithoutTheBridge() {
        MainActivity home = homeTab(3);
        tap(Harness.shown(home, com.ralrovio.android.prilalio.life.R.id.layout_my_coupons));
        Activity page = Harness.follow();
        WebView web = webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // the user follows an ad's link: it loads in the page, without the bridge
        assertFalse(client.shouldOverrideUrlLoading(web, "https://ads.example/offer"));
        client.onPageStarted(web, "https://ads.example/offer", null);
        assertNull(bridge(page));
        // back on the coupons page the bridge is there again
        client.onPageStarted(web, "https://app.example/coupon", null);
        assertTrue(bridge(page) instanceof BlmJsInterface);
    }

    @Test
    public void anOrdersPageSetsItsTitleAndItsStatusUpdateRefreshesTheOrderList() {
        // Stores an order for u10001 on the test server whose detail address is the page the order
        // host must load; the returned JSON supplies the id later marked paid.
        JsonObject order = OrderHandler.store(Harness.server()).put("u10001", "waimai", "eleme", "网页状态外卖", 18f,
                "https://pages.example/order/detail?name=web");
        MainActivity home = homeTab(2);
        View row = find(home.getWindow().getDecorView(), "网页状态外卖");
        // The order's name sits on a TextView inside the row, so the search climbs to the first
        // clickable ancestor to tap the row itself.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        tap(row);
        Activity page = Harness.follow();
        assertEquals(OrderWebActivity.class, page.getClass());
        assertEquals("https://pages.example/order/detail?name=web", shadowOf(webView(page)).getLastLoadedUrl());

        OrderJsInterface bridge = (OrderJsInterface) bridge(page);
        bridge.setTitle("外卖订单详情");
        Harness.settle();
        assertEquals("外卖订单详情", page.getTitle().toString());

        // paid meanwhile: the page's status update refreshes the list behind it
        assertTrue(Harness.texts(home).contains("待支付"));
        // The order is marked paid on the server only; the list shows the new status only after
        // the bridge's updateStatus.
        OrderHandler.store(Harness.server()).markPaid(order.get("id").getAsString());
        bridge.updateStatus();
        Harness.settle();
        View paidRow = find(home.getWindow().getDecorView(), "网页状态外卖");
        // Climbing to the RecyclerView's direct child limits the paid-status search to this
        // order's row, so another order's status cannot satisfy it.
        while (!(paidRow.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            paidRow = (View) paidRow.getParent();
        }
        assertTrue(find(paidRow, "已支付") != null);
    }

    @Test
    public void theSettingsCommonQuestionsOpenInTheCommonWebHost() {
        MainActivity home = homeTab(3);
        tap(Harness.shown(home, com.ralrovio.android.prilalio.life.R.id.iv_btn_setting));
        Activity settings = Harness.follow();
        tap(Harness.shown(settings, com.ralrovio.android.prilalio.life.R.id.setting_normal_problem));
        Activity page = Harness.follow();
        assertEquals(CommonWebActivity.class, page.getClass());
        assertEquals("https://faq.example/static/qa.html", shadowOf(webView(page)).getLastLoadedUrl());
        // The common web host must register the same BlmJsInterface bridge that the coupons host
        // uses.
        assertTrue(bridge(page) instanceof BlmJsInterface);
    }

    @Test
    public void anAlertThePageAsksForOnTheBridgeThreadIsShown() throws Exception {
        MainActivity home = homeTab(3);
        tap(Harness.shown(home, com.ralrovio.android.prilalio.life.R.id.layout_my_coupons));
        Activity page = Harness.follow();
        BlmJsInterface bridge = (BlmJsInterface) bridge(page);

        // a page's script calls the bridge on the web view's own thread, not on the main thread
        Thread script = new Thread(() -> bridge.alert("优惠券已领取", ""));
        script.start();
        script.join();
        Harness.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("优惠券已领取", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
