/*
 * Pays server-side orders through the shared pay screen. Each test places an order of u10001,
 * priced in cents, in the order store. It opens the order's page from the Orders tab and calls the
 * page's JavaScript bridge payNow to reach the pay screen. The helpers scroll the pay-method
 * ListView so rows are laid out before they are read or tapped, and they pause before taps so the
 * screens' double-tap guard lets them through. Ping++ results are set per payment, bank results
 * come through the bank page's bridge, and activity results are copied back with receiveResult.
 */
package prilalio.common.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.prilalio.common.R;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import prilalio.common.web.OrderJsInterface;
import stub.OrderHandler;

/** An order placed on the server is paid from its page through the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {

    /**
     * Set again in setUp before each test; tests read balances and order states from it and mark
     * orders paid through it.
     */
    private OrderHandler.Store store;

    @Before
    public void setUp() {
        Harness.signIn();
        store = OrderHandler.store(Harness.server());
    }

    /** A new order of the signed-in user on the server, priced in cents. */
    private JsonObject place(String type, String name, long cents) {
        // Cents become yuan for the store, so 2230 becomes 22.3. The name is put into the detail
        // URL, and openPage checks that URL.
        return store.put("u10001", type, "test", name, cents / 100f, "https://pages.example/order/detail?name=" + name);
    }

    /** Orders tab → the order's row → its detail page, as the order list opens it. */
    static Activity openPage(JsonObject order) {
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Harness.settle();
        View row = find(home.getWindow().getDecorView(), order.get("name").getAsString());
        // Climbs from the matched text to its first clickable ancestor, which is the order's row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        tap(row);
        Activity page = Harness.follow();
        // Confirms that the page loaded the order's own URL before it is used.
        assertEquals(order.get("url").getAsString(), shadowOf(webView(page)).getLastLoadedUrl());
        return page;
    }

    /** The page's "pay now" (its bridge) → the pay screen. */
    static Activity payNow(Activity page, JsonObject order) {
        ((OrderJsInterface) shadowOf(webView(page)).getJavascriptInterface("prilalio"))
                .payNow(order.get("id").getAsString(), order.get("orderType").getAsString());
        // The pay screen is the activity started by the bridge call.
        return Harness.follow();
    }

    /**
     * openPage and payNow stay separate so a test can call payNow again on the same page.
     */
    static Activity openPay(JsonObject order) {
        return payNow(openPage(order), order);
    }

    /** A user's tap: not within the half second the screens take for a double tap. */
    static void tap(View view) {
        // The 510 ms pause is just over the half second, so the tap is not dropped as a double
        // tap.
        pause();
        view.performClick();
        Harness.settle();
    }

    private static void pause() {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.mWebView);
    }

    /**
     * Depth-first search for the first TextView with exactly this text. Unlike a shown-only search
     * it also matches hidden views, and it returns null when nothing matches.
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

    /** Scrolls to the pay method row of this channel and taps it. */
    private static void tapChannel(Activity pay, String channelName) {
        ListView list = (ListView) pay.findViewById(R.id.lv_pay_method);
        // row() scrolls the channel into view first, so getPositionForView and performItemClick
        // act on a laid-out child.
        View row = row(list, channelName);
        int position = list.getPositionForView(row);
        pause();
        // Goes through the item click listener with the row's real position and id, as a touch
        // would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Harness.settle();
    }

    /** The price shown on the row of this channel ("" when it carries none). */
    private static String channelPrice(Activity pay, String channelName) {
        // The text is read from the row's price view, which is empty for channels that carry no
        // amount.
        return ((TextView) row((ListView) pay.findViewById(R.id.lv_pay_method), channelName)
                .findViewById(R.id.tv_pay_method_price)).getText().toString();
    }

    private static View row(ListView list, String channelName) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            // Items are matched on channelName; null items are skipped.
            if (item != null && channelName.equals(((prilalio.common.model.order.PayMethodModel.PayMethod) item).channelName)) {
                // setSelection scrolls the match into view, and the child index is the position
                // minus the first visible position. A channel that is not listed ends in an
                // AssertionError.
                list.setSelection(position);
                Harness.settle();
                return list.getChildAt(position - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no channel " + channelName);
    }

    /** Scrolls the pay methods to their footer and taps the pay button. */
    private static void tapPay(Activity pay) {
        ListView list = (ListView) pay.findViewById(R.id.lv_pay_method);
        // The pay button is only laid out near the end of the list, so the list is scrolled to its
        // last position first.
        list.setSelection(list.getCount() - 1);
        Harness.settle();
        View button = Harness.shown(pay, R.id.mAppCompatButton);
        // A disabled button would ignore the tap, so the test fails here instead.
        assertTrue(button.isEnabled());
        tap(button);
        // Scrolls back to the top for later row lookups.
        list.setSelection(0);
        Harness.settle();
    }

    private static String yuan(long cents) {
        // Formats the way the screen does, so the expected texts match exactly.
        return prilalio.common.util.FormatUtils.formatYuan(cents / 100f);
    }

    @Test
    public void anOrderIsPaidFromItsPageWithTheBalanceAndTheChosenChannel() {
        int balance = store.balance("u10001");
        // The price is the balance plus 2230 cents, so with the balance used, 22.3 yuan is left
        // for the channel.
        JsonObject order = place("dianying", "付款测试电影票", balance + 2230);

        Activity pay = openPay(order);
        List<String> texts = Harness.texts(pay);
        // The balance is shown with two decimals from cents, beside the full price and the
        // channels.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("付款测试电影票", yuan(balance + 2230),
                "￥" + String.format("%.2f", balance / 100.0), "支付宝", "微信支付", "银联支付")));
        // the balance is taken first; the first channel carries the rest
        assertTrue(((CheckBox) pay.findViewById(R.id.cb_balance_checked)).isChecked());
        assertEquals("￥22.3", channelPrice(pay, "支付宝"));
        tapChannel(pay, "微信支付");
        // Choosing another channel moves the remainder: 支付宝 goes blank and 微信支付 takes the ￥22.3.
        assertEquals("", channelPrice(pay, "支付宝"));
        assertEquals("￥22.3", channelPrice(pay, "微信支付"));

        // Ping++ answers "cancel" unless told otherwise: the order stays unpaid, the button is back
        tapPay(pay);
        assertEquals("您已取消支付~", ShadowToast.getTextOfLatestToast());
        // After a cancel the screen stays open and the order stays unpaid.
        assertFalse(pay.isFinishing());
        assertEquals("unpaid", store.state(order));

        Pingpp.setNextResult("success");
        tapPay(pay);
        assertEquals("支付成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        Intent success = Harness.nextIntent();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        // The success page gets the order's page URL under web_url.
        assertEquals(order.get("url").getAsString(), success.getStringExtra("web_url"));
        // the billing stand-in leaves the order unpaid until the test's own call
        assertEquals("unpaid", store.state(order));
    }

    @Test
    public void turningTheBalanceOffPutsTheWholePriceOnTheChannel() {
        int balance = store.balance("u10001");
        // With the balance on, only 730 cents are left, shown as ￥7.3.
        JsonObject order = place("waimai", "余额测试外卖", balance + 730);

        Activity pay = openPay(order);
        assertEquals("￥7.3", channelPrice(pay, "支付宝"));
        // Tapping the balance row unchecks the box, and the channel then carries the full price.
        tap(pay.findViewById(R.id.layout_balance));
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_balance_checked)).isChecked());
        assertEquals(yuan(balance + 730), channelPrice(pay, "支付宝"));
    }

    @Test
    public void aBalanceThatCoversTheOrderAsksForAPayPasswordFirst() {
        // At 100 cents the balance covers the order, so no channel carries an amount.
        JsonObject order = place("waimai", "全额余额外卖", 100);

        Activity pay = openPay(order);
        assertEquals("", channelPrice(pay, "支付宝"));
        tapPay(pay);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Harness.texts(pay).contains("为了保证您的账户安全，首次使用余额支付需设置支付密码"));
        // Clicked without the pause, since the dialog's button has no double-tap guard to wait
        // for.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = Harness.nextIntent();
        // Only the class name of the started intent is checked; the password screen is not
        // followed into.
        assertEquals("com.ralrovio.android.prilalio.life.ui.blmpay.SetPayPwdActivity", next.getComponent().getClassName());
    }

    @Test
    public void aBankChannelOpensTheBanksPageAndItsAnswerCompletesThePayment() {
        JsonObject order = place("jiudian", "银行付款酒店", 30000);

        Activity pay = openPay(order);
        // The balance is turned off so the whole 30000 cents go to the bank.
        tap(pay.findViewById(R.id.layout_balance));
        tapChannel(pay, "建设银行");
        tapPay(pay);
        Activity bank = Harness.follow();
        assertTrue(bank instanceof BankPayWebActivity);
        String url = shadowOf(webView(bank)).getLastLoadedUrl();
        // The bank URL carries the order's serial number and the amount in cents.
        assertTrue(url, url.endsWith("pay/bank/ccb?orderNo=" + order.get("serialNum").getAsString() + "&amount=30000"));

        // Calls the bank page's bridge the way its page would report the outcome.
        invoke(shadowOf(webView(bank)).getJavascriptInterface("prilalio"), "payResult", "success");
        assertTrue(bank.isFinishing());
        // The bank page's result is copied back to the pay screen, which then ends with the
        // success toast.
        shadowOf(pay).receiveResult(bank.getIntent(), shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        Harness.settle();
        assertEquals("支付成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theScreenCountsDownAndAnOrderPastItsTimeIsCancelled() {
        JsonObject order = place("waimai", "超时外卖订单", 1230);

        Activity page = openPage(order);
        Activity pay = payNow(page, order);
        String left = ((TextView) pay.findViewById(R.id.tv_pay_time)).getText().toString();
        // Just after opening, fewer than 15 minutes remain, so the countdown reads 14 : 5x.
        assertTrue(left, left.contains("14 : 5"));
        // Moves the main looper 15 minutes ahead, past the time left, so the timeout dialog shows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(15));
        Harness.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Harness.texts(pay).contains("付款超时，该订单已自动取消，请重新下单~"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertTrue(pay.isFinishing());

        // past its time on the server too, the order can no longer be paid from its page
        order.addProperty("createdAt", System.currentTimeMillis() - OrderHandler.PAY_TIME - 1);
        // createdAt is set one millisecond past PAY_TIME before the page's pay now is called
        // again.
        Activity again = payNow(page, order);
        assertTrue(Harness.texts(again).toString(), Harness.texts(again).contains("订单已超时，请重新下单"));
        // No channels are offered, only the timeout message.
        assertFalse(Harness.texts(again).contains("支付宝"));
    }

    @Test
    public void aPaidOrderIsNotOfferedForPaymentAgain() {
        JsonObject order = place("dianying", "已付电影票", 3600);
        // Marks the order paid on the server before the pay screen opens, so the screen shows it
        // as paid.
        store.markPaid(order.get("id").getAsString());

        Activity pay = openPay(order);
        List<String> texts = Harness.texts(pay);
        assertTrue(texts.toString(), texts.contains("订单已支付"));
        assertFalse(texts.contains("支付宝"));
    }

    private static void invoke(Object bridge, String method, String argument) {
        try {
            // The bridge's type is not imported here, so its public one-String method is found by
            // name. Any reflective failure becomes an AssertionError, and settle runs what the
            // call posted.
            bridge.getClass().getMethod(method, String.class).invoke(bridge, argument);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Harness.settle();
    }
}
