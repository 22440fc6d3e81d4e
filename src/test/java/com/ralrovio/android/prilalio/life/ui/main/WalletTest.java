/*
 * Drives the wallet through Robolectric as a user would. Orders are placed in the order store
 * behind Harness.server(). The Orders tab row opens the order's page, and the page's JavaScript
 * bridge opens the checkout. Taps, grid entries and activity results then carry the flow on. After
 * each step the test calls Harness.settle or Harness.follow, so posted work and the newly started
 * activity are handled before the next assertion. Store balances are compared in cents, and the
 * test methods share no fields.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.ui.blmpay.PayDialogActivity;
import com.ralrovio.android.prilalio.life.ui.blmpay.SetPayPwdActivity;
import com.ralrovio.android.prilalio.life.ui.blmpay.SetSuccessActivity;
import com.ralrovio.android.prilalio.life.ui.main.balance.RechargeBalanceActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.widget.gridpasswordview.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import prilalio.common.order.PayOrderActivity;
import prilalio.common.order.PaySuccessActivity;
import prilalio.common.web.OrderJsInterface;
import stub.OrderHandler;

/**
 * The wallet: the payment password set at the first balance payment of an order (from the Orders tab, through the
 * order's page to the checkout), the balance payment with it, and the top-up sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Waits 600 ms before the click, which is longer than the 510 ms PayOrderTest uses to get past
     * the screens' double-tap window. An interrupt cuts the wait short and sets the interrupt flag
     * again. Afterwards settle runs whatever the click posted.
     */
    private static void tap(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        Harness.settle();
    }

    /**
     * Depth-first search that returns the first shown TextView whose text equals the given text
     * exactly. A view that is not shown cuts off its whole subtree, so rows in tabs that are not
     * visible never match. It returns null when nothing matches.
     */
    private static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test is part of the loop condition, so a plain View runs zero iterations.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A new unpaid order of u10001, as a service places it. */
    private static JsonObject unpaidOrder(String name, float price) {
        // The price is passed in yuan as a float; the store keeps balances in cents, so 1.2 here
        // later costs 120. The detail URL carries the order's name.
        return OrderHandler.store(Harness.server()).put("u10001", "waimai", "eleme", name, price, "https://pages.example/order/detail?id=" + name);
    }

    /** Orders tab → the order's row → its page → "pay now" on the page → the checkout of the order. */
    private static PayOrderActivity checkoutFromTheOrdersTab(JsonObject order) {
        // Tab index 2 is the Orders tab that this flow opens. The tab switch is settled before the
        // search so the list rows exist.
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Harness.settle();
        View name = withText(home.getWindow().getDecorView(), order.get("name").getAsString());
        // Climbs from the matched text to the view directly under the RecyclerView, which is the
        // row whose click opens the order's page.
        while (!(name.getParent() instanceof RecyclerView)) {
            name = (View) name.getParent();
        }
        tap(name);
        Activity page = Harness.follow();
        // Calls the bridge registered as "prilalio" directly, as the page's script would, with the
        // order id and the type "waimai".
        WebView webView = (WebView) page.findViewById(R.id.mWebView);
        ((OrderJsInterface) shadowOf(webView).getJavascriptInterface("prilalio")).payNow(order.get("id").getAsString(), "waimai");
        return (PayOrderActivity) Harness.follow();
    }

    /** The footer button of the checkout, with the wallet balance box checked as the checkout starts. */
    private static void payWithTheBalance(PayOrderActivity checkout) {
        // Before a payment password exists this shows the first-use dialog; once one is set it
        // opens PayDialogActivity instead.
        tap(checkout.findViewById(R.id.mAppCompatButton));
    }

    /**
     * setPassword fills the whole grid at once; settle then lets the grid's listener act on the
     * complete entry.
     */
    private static void enter(Activity screen, int grid, String digits) {
        ((GridPasswordView) screen.findViewById(grid)).setPassword(digits);
        Harness.settle();
    }

    /** Sets the payment password on the screen the checkout opened. */
    private static void setPassword(SetPayPwdActivity screen, String password) {
        // The four-digit grid checks the middle of the phone number shown as 138****0001, and 0000
        // is correct for it. The six-digit grid takes the new password, then the same grid takes
        // it again as the confirmation.
        enter(screen, R.id.mGridPasswordView_4, "0000");
        enter(screen, R.id.mGridPasswordView_6, password);
        enter(screen, R.id.mGridPasswordView_6, password);
    }

    @Test
    public void theFirstBalancePaymentSetsThePaymentPasswordThenPaysFromTheWallet() {
        Harness.signIn();
        JsonObject order = unpaidOrder("外卖 钱包支付", 1.2f);
        OrderHandler.Store store = OrderHandler.store(Harness.server());
        // The balance is read before paying, so the check below is a difference: 1.2 yuan must
        // remove exactly 120.
        int balance = store.balance("u10001");
        PayOrderActivity checkout = checkoutFromTheOrdersTab(order);

        payWithTheBalance(checkout);
        // The dialog's message is read through the checkout's texts, because the dialog belongs to
        // that activity.
        assertTrue(Harness.texts(checkout).contains("为了保证您的账户安全，首次使用余额支付需设置支付密码"));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        SetPayPwdActivity setPassword = (SetPayPwdActivity) Harness.follow();
        assertTrue(Harness.texts(setPassword).contains("请输入138****0001的中间四位"));
        setPassword(setPassword, "246810");
        // The password screen finishes only after the password is saved, and only then is the
        // success screen started.
        Harness.waitFor(() -> setPassword.isFinishing());
        assertTrue(Harness.follow() instanceof SetSuccessActivity);

        // The same footer button now opens the password dialog, which shows the order's amount.
        payWithTheBalance(checkout);
        PayDialogActivity pay = (PayDialogActivity) Harness.follow();
        assertTrue(Harness.texts(pay).contains("￥1.2"));
        enter(pay, R.id.mGridPasswordView, "246810");
        Harness.waitFor(() -> pay.isFinishing());
        assertEquals("paid", store.state(order));
        // 1.2 yuan becomes 120 cents taken from the wallet.
        assertEquals(balance - 120, store.balance("u10001"));

        // the checkout hears the dialog's answer and opens the order's success page
        shadowOf(checkout).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Harness.settle();
        // The toast and the success page both come from the checkout's result handling, not from
        // the dialog itself.
        assertEquals("支付成功~", ShadowToast.getTextOfLatestToast());
        assertEquals(PaySuccessActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aWrongPhoneCheckOrTwoDifferentPasswordsSetNothing() {
        Harness.signIn();
        PayOrderActivity checkout = checkoutFromTheOrdersTab(unpaidOrder("外卖 密码规则", 0.6f));
        payWithTheBalance(checkout);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        SetPayPwdActivity screen = (SetPayPwdActivity) Harness.follow();

        // the middle four digits of 13800000001 are 0000
        enter(screen, R.id.mGridPasswordView_4, "1380");
        // The wrong check only shows a toast; the prompt below proves the screen is still waiting
        // for the middle digits.
        assertEquals("咦,肿么把自己手机号都忘记了呀！", ShadowToast.getTextOfLatestToast());
        assertTrue(Harness.texts(screen).toString(), Harness.texts(screen).contains("请输入138****0001的中间四位"));

        enter(screen, R.id.mGridPasswordView_4, "0000");
        enter(screen, R.id.mGridPasswordView_6, "135790");
        enter(screen, R.id.mGridPasswordView_6, "135791");
        // The second entry differs from the first in its last digit, so the confirmation fails and
        // nothing is stored.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // The screen stays open, so no password was set.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aWrongPaymentPasswordLeavesTheOrderUnpaid() {
        Harness.signIn();
        JsonObject order = unpaidOrder("外卖 密码错误", 0.5f);
        OrderHandler.Store store = OrderHandler.store(Harness.server());
        PayOrderActivity checkout = checkoutFromTheOrdersTab(order);
        payWithTheBalance(checkout);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        SetPayPwdActivity setPassword = (SetPayPwdActivity) Harness.follow();
        // The password 112233 is set here, and the payment later uses its reverse.
        setPassword(setPassword, "112233");
        Harness.waitFor(() -> setPassword.isFinishing());
        // Consumes the start of SetSuccessActivity, so the next follow finds the pay dialog.
        Harness.follow();
        // Read after the setup, so the final check shows that the failed payment took nothing.
        int balance = store.balance("u10001");

        payWithTheBalance(checkout);
        PayDialogActivity pay = (PayDialogActivity) Harness.follow();
        enter(pay, R.id.mGridPasswordView, "332211");
        // The toast comes after the server rejects the password, so the test polls for it.
        Harness.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The dialog stays open for another try.
        assertFalse(pay.isFinishing());
        assertEquals("unpaid", store.state(order));
        assertEquals(balance, store.balance("u10001"));
    }

    @Test
    public void aTopUpStaysUnpaidUntilThePaymentGoesThroughThenFillsTheWallet() {
        Harness.signIn();
        Harness.home();
        OrderHandler.Store store = OrderHandler.store(Harness.server());
        int balance = store.balance("u10001");
        // the wallet page opens the sheet with the chosen top-up item
        ARouter.getInstance().build("/balance/home").withFloat("price", 50).withString("id", "r50").withString("display", "50元").navigation();
        // The route starts the top-up sheet with the chosen amount, item id and display label.
        Activity sheet = Harness.follow();
        assertTrue(sheet instanceof RechargeBalanceActivity);
        List<String> texts = Harness.texts(sheet);
        // The title joins the display label with the masked phone number.
        assertTrue(texts.toString(), texts.contains("钱包充值50元 - 138****0001"));

        // the payment is cancelled: the order stays unpaid and the button can be tapped again
        tap(sheet.findViewById(R.id.btn_recharge));
        // The cancelled toast comes from Ping++'s default answer; the button must be enabled again
        // afterwards.
        Harness.waitFor(() -> "您已取消支付~".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sheet.findViewById(R.id.btn_recharge).isEnabled());
        // Takes the first listed order of u10001 as the top-up that the first tap created on the
        // server.
        JsonObject topUp = store.list("u10001").get(0);
        assertEquals("balance", topUp.get("orderType").getAsString());
        // The price is 50 yuan, as passed to the route, not 50 cents.
        assertEquals(50.0, topUp.get("price").getAsDouble(), 0.001);
        assertEquals("unpaid", store.state(topUp));

        // Makes the next Ping++ payment report success.
        Pingpp.setNextResult("success");
        tap(sheet.findViewById(R.id.btn_recharge));
        Harness.waitFor(() -> sheet.isFinishing());
        assertEquals("充值成功~", ShadowToast.getTextOfLatestToast());
        // RESULT_OK tells the screen that opened the sheet that the top-up went through.
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).getResultCode());
        JsonObject paid = store.list("u10001").get(0);
        // Even after the client's success the wallet is unchanged; only markPaid credits it, 50
        // yuan being 5000 cents.
        assertEquals(balance, store.balance("u10001"));
        store.markPaid(paid.get("id").getAsString());
        assertEquals(balance + 5000, store.balance("u10001"));
    }

    @Test
    public void aBankPaymentOfUnknownOutcomeIsAskedAfterUntilTheButtonCanBeTappedAgain() {
        Harness.signIn();
        Harness.home();
        ARouter.getInstance().build("/balance/home").withFloat("price", 50).withString("id", "r50").withString("display", "50元").navigation();
        Activity sheet = Harness.follow();
        // Chooses the ICBC row, so the button opens the bank's page instead of Ping++.
        tap(sheet.findViewById(R.id.layout_icbc));
        tap(sheet.findViewById(R.id.btn_recharge));
        // The intent of the bank page that was started; it is handed back below as the page's
        // result.
        Intent bank = Harness.nextIntent();
        // The button stays disabled while the bank page is open, so a second top-up can't start.
        assertFalse(sheet.findViewById(R.id.btn_recharge).isEnabled());

        // the bank page can't tell how the payment went: the order is asked after, and it stays unpaid
        shadowOf(sheet).receiveResult(bank, -2, null);
        // -2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0) and comes with no data. The sheet
        // then asks after the order, and the button comes back once that query settles.
        Harness.waitFor(() -> sheet.findViewById(R.id.btn_recharge).isEnabled());
        assertFalse(sheet.isFinishing());
    }
}
