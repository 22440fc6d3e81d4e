/*
 * Drives sign-in through the Mine tab's screens, with the stub server sending and checking SMS
 * codes, and checks the session check made when the home screen starts. Each test gets the home
 * activity from Harness, switches to the fourth tab, and clicks through the local tap helper. That
 * helper waits out the screens' half-second tap debounce and then settles. UserHandler.sentCode
 * reads codes back from the stub server and, as the tests assert, gives null for a number with no
 * code pending, including one whose code was already used.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.util.GsonUtils;
import stub.UserHandler;

/** Sign-in with a phone number and an SMS code, from the Mine tab; the session check at start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Index 3 is the fourth tab; settle lets its fragment attach before any views are looked up.
     */
    private static MainActivity mineTab() {
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Harness.settle();
        return home;
    }

    /** A tap as a user makes it: the screens drop a tap that comes within half a second of the one before. */
    private static void tap(View view) {
        try {
            // 600 ms is past the 500 ms window, so each tap counts even right after another one.
            // Each tap adds real waiting time to the test.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and goes on with the click rather than failing the test.
            Thread.currentThread().interrupt();
        }
        view.performClick();
        Harness.settle();
    }

    private static Activity loginFromTheMineTab(MainActivity home) {
        // While signed out, tapping the avatar starts the login activity.
        tap(Harness.shown(home, R.id.iv_mine_avatar));
        Activity login = Harness.follow();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    @Test
    public void signInWithTheSmsCodeFromTheMineTab() {
        MainActivity home = mineTab();
        assertFalse(Harness.texts(home).contains("张三"));
        final Activity login = loginFromTheMineTab(home);

        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        tap(login.findViewById(R.id.btn_get_code));
        assertEquals("验证码正在穿越~", ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.btn_get_code).isEnabled());
        ((EditText) login.findViewById(R.id.et_code)).setText(UserHandler.sentCode(Harness.server(), "13800000001"));
        // The code entered was read back from the stub server for this number; the login activity
        // finishes itself once the server accepts the code.
        tap(login.findViewById(R.id.btn_login));
        Harness.waitFor(() -> login.isFinishing());

        User user = BaseApplication.getCurrentUser();
        assertEquals("u10001", user.getId());
        // The signed-in user must be both the in-memory current user and the one saved for later
        // reads.
        assertEquals("u10001", User.getUser(Harness.app()).getId());
        // the Mine tab shows the user's nickname and coupon count from the server
        Harness.waitFor(() -> Harness.texts(home).contains("张三"));
        List<String> mine = Harness.texts(home);
        // The coupon count comes from the server after sign-in, and the failure message lists
        // every text on the screen.
        assertEquals(mine.toString(), "2", ((android.widget.TextView) Harness.shown(home, R.id.tv_my_coupon_count)).getText().toString());
        // the code is used once
        assertNull(UserHandler.sentCode(Harness.server(), "13800000001"));
    }

    @Test
    public void aWrongCodeIsRefusedAndNobodyIsSignedIn() {
        Activity login = loginFromTheMineTab(mineTab());
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000002");
        tap(login.findViewById(R.id.btn_get_code));
        String sent = UserHandler.sentCode(Harness.server(), "13800000002");
        ((EditText) login.findViewById(R.id.et_code)).setText(sent.equals("000000") ? "111111" : "000000");
        // The code entered always differs from the one sent: 111111 if 000000 was sent, and 000000
        // otherwise.
        tap(login.findViewById(R.id.btn_login));
        Harness.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        // The current user object stays signed out after the refused code.
        assertFalse(BaseApplication.getCurrentUser().isLogin());
    }

    @Test
    public void anEmptyOrShortPhoneNumberIsCaughtBeforeAnyCodeIsSent() {
        Activity login = loginFromTheMineTab(mineTab());
        EditText mobile = (EditText) login.findViewById(R.id.et_mobile);
        EditText code = (EditText) login.findViewById(R.id.et_code);

        // an empty phone number: the code field's done key asks for it
        code.setText("123456");
        // With the phone field empty, the done key on the code field is refused before any request
        // is made, and focus moves to the phone field.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Harness.settle();
        assertEquals("请输入手机号~", ShadowToast.getTextOfLatestToast());
        assertTrue(mobile.hasFocus());

        // ten digits: no code can be asked for, by SMS or by voice call
        mobile.setText("1380000000");
        // Ten digits is one fewer than the eleven-digit numbers accepted elsewhere, so the SMS
        // button stays disabled.
        assertFalse(login.findViewById(R.id.btn_get_code).isEnabled());
        tap(login.findViewById(R.id.tv_get_speech_code));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The stub server recorded no code for the short number, so the voice-call route also
        // asked for none.
        assertNull(UserHandler.sentCode(Harness.server(), "1380000000"));
        assertFalse(BaseApplication.getCurrentUser().isLogin());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSignsTheUserOutAtStart() {
        // A session id that the stub server never issued, saved as if left over from an earlier
        // run.
        User stale = GsonUtils.fromJson("{\"id\":\"u10001\",\"phone\":\"13800000001\",\"sid\":\"expired-session\"}", User.class);
        User.saveUser(Harness.app(), stale);
        BaseApplication.setCurrentUser(stale);

        // Starting the home screen runs the session check, which the server refuses.
        MainActivity home = Harness.home();
        Harness.waitFor(() -> "账号已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(BaseApplication.getCurrentUser().isLogin());
        // The saved user is signed out as well, so a later start would not try the same session
        // again.
        assertFalse(User.getUser(Harness.app()).isLogin());
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Harness.settle();
        // The stale user's masked phone number no longer shows on the Mine tab.
        assertFalse(Harness.texts(home).contains("138****0001"));
    }
}
