/*
 * Checks the payment-promotions screen that an order's web page opens, reading the amounts it
 * shows for each mix of activity and coupon. openPromotions stores an order on the stub server,
 * finds its row on the orders tab, taps through to the order page and calls that page's bridge to
 * reach ChosePromotionsActivity. chooseCoupon then goes through the coupon page and hands its
 * result back by hand. Every test first signs in, because the stored orders and the coupon-page
 * address both belong to user u10001.
 */
package prilalio.common.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.prilalio.common.R;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prilalio.common.web.OrderJsInterface;
import stub.OrderHandler;

/** The discounts of an order placed on its page, the server computing what each takes off. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    @Before
    public void setUp() {
        Harness.signIn();
    }

    /** Orders tab → the order's row → its page, whose "pay" (showPay) opens the promotions. */
    private static Activity openPromotions(String type, String supplier, String name, float price) {
        // The stored order's id is read back from this object, so showPay names the same order the
        // server holds.
        JsonObject order = OrderHandler.store(Harness.server()).put("u10001", type, supplier, name, price,
                "https://pages.example/order/detail?name=" + name);
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Harness.settle();
        // The search is depth-first and returns the first view in child order whose text equals
        // the name, or null if there is none.
        View row = find(home.getWindow().getDecorView(), name);
        // The matching text view is usually not the click target, so this climbs to its nearest
        // clickable ancestor.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        tap(row);
        Activity page = Harness.follow();
        ((OrderJsInterface) shadowOf((WebView) page.findViewById(R.id.mWebView)).getJavascriptInterface("prilalio"))
                .showPay(order.get("id").getAsString(), type, supplier, price);
        Activity promotions = Harness.follow();
        assertTrue(promotions instanceof ChosePromotionsActivity);
        return promotions;
    }

    /** Taps "my coupon", picks the coupon of this id on the coupon page ("" none) and comes back. */
    private static void chooseCoupon(Activity promotions, String couponId) {
        tap(promotions.findViewById(R.id.layout_my_coupon));
        Activity page = Harness.follow();
        assertTrue(page instanceof PayCouponActivity);
        Object bridge = shadowOf((WebView) page.findViewById(R.id.mWebView)).getJavascriptInterface("prilalio");
        // The method is looked up by name, so any bridge exposing setCouponId(String) works; a
        // missing method or an exception inside it becomes an AssertionError and fails the test.
        try {
            bridge.getClass().getMethod("setCouponId", String.class).invoke(bridge, couponId);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Choosing a coupon must finish the coupon page; otherwise no result would be returned to
        // read below.
        assertTrue(page.isFinishing());
        // The promotions screen only gets the finished page's result through this call, which
        // passes the page's own intent, result code and result data to it; settle then lets the
        // screen redraw.
        shadowOf(promotions).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        Harness.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared, so the interruption
            // is not lost.
            Thread.currentThread().interrupt();
        }
        view.performClick();
        Harness.settle();
    }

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
    public void anOrdersPageOffersItsActivityAndCouponAndTheCouponPageChangesTheChoice() {
        // With a 40-8 activity and the best coupon of 5 picked in advance, 45 - 8 - 5 = 32 is left
        // to pay.
        Activity promotions = openPromotions("waimai", "eleme", "优惠外卖订单", 45f);
        // waimai 45: the 40-8 activity adds up with the user's best coupon (5)
        assertEquals("￥45", text(promotions, R.id.tv_order_price));
        assertEquals("-￥8", text(promotions, R.id.tv_activity_price));
        assertEquals("￥5", text(promotions, R.id.tv_coupon));
        assertEquals("-￥5", text(promotions, R.id.tv_coupon_reduce));
        assertEquals("￥32", text(promotions, R.id.tv_need_pay));

        tap(promotions.findViewById(R.id.layout_my_coupon));
        Activity page = Harness.follow();
        // The coupon page is told the order type, channel, user, the amount as a float (45.0) and
        // the coupon already picked, cp1001.
        assertEquals("https://pages.example/coupon/selection?orderType=waimai&channel=eleme&userId=u10001&amount=45.0&count=0&couponId=cp1001",
                shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
        // This page is only opened to check its address; chooseCoupon opens a fresh one.
        page.finish();

        // no coupon chosen on the page: the activity alone
        chooseCoupon(promotions, "");
        // With the coupon cleared, only the activity is taken off: 45 - 8 = 37, and the coupon
        // line shows a count instead of an amount.
        assertEquals("-￥8", text(promotions, R.id.tv_activity_price));
        assertEquals("-￥0", text(promotions, R.id.tv_coupon_reduce));
        assertEquals(promotions.getString(R.string.coupon_num, 1), text(promotions, R.id.tv_coupon));
        assertEquals("￥37", text(promotions, R.id.tv_need_pay));
    }

    @Test
    public void aCouponExcludesAnExclusiveActivityUntilTheActivityIsTappedAgain() {
        Activity promotions = openPromotions("dianying", "zzw", "优惠电影票", 72f);
        // the 3-off activity excludes coupons and applies while no coupon is chosen
        assertEquals("-￥3", text(promotions, R.id.tv_activity_price));
        assertEquals(promotions.getString(R.string.not_use_coupon), text(promotions, R.id.tv_coupon));
        assertEquals("￥69", text(promotions, R.id.tv_need_pay));

        // Coupon cp1002 takes 10 off, and the exclusive activity falls to 0 with its radio
        // unchecked, so 72 - 10 = 62.
        chooseCoupon(promotions, "cp1002");
        assertEquals("-￥10", text(promotions, R.id.tv_coupon_reduce));
        assertEquals("-￥0", text(promotions, R.id.tv_activity_price));
        assertEquals(promotions.getString(R.string.not_use_promotions), text(promotions, R.id.tv_promotions_tips));
        assertFalse(((CompoundButton) promotions.findViewById(R.id.radio_check_state)).isChecked());
        assertEquals("￥62", text(promotions, R.id.tv_need_pay));

        // Tapping the activity again switches it back on and drops the coupon, returning to 72 - 3
        // = 69.
        tap(promotions.findViewById(R.id.layout_promotions));
        assertTrue(((CompoundButton) promotions.findViewById(R.id.radio_check_state)).isChecked());
        assertEquals("-￥0", text(promotions, R.id.tv_coupon_reduce));
        assertEquals("￥69", text(promotions, R.id.tv_need_pay));
    }

    @Test
    public void aCouponTheUserCannotUseIsRefusedAndNothingIsTakenOff() {
        Activity promotions = openPromotions("jiudian", "ctrip", "优惠酒店订单", 300f);
        // the user's hotel coupon is used already
        assertEquals(promotions.getString(R.string.no_coupon_use), text(promotions, R.id.tv_coupon));

        // Choosing the used coupon shows the failure text where the coupon goes and leaves the
        // full 300 to pay.
        chooseCoupon(promotions, "cp1003");
        assertEquals("获取优惠失败,请重试", text(promotions, R.id.tv_coupon));
        assertEquals("-￥0", text(promotions, R.id.tv_coupon_reduce));
        assertEquals("￥300", text(promotions, R.id.tv_need_pay));
    }
}
