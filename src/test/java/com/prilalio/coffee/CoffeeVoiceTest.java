package com.prilalio.coffee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonix.aisdk.base.MinonixApi;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Order coffee by voice: the coffee home's voice button opens /voice/coffee. The voice SDK checks the app key the
 * screen passes and refuses it (no key is issued to this app), so the job is checked up to that check: the screen's
 * creation stops right after the refusal, as the code behaves with a refused key.
 */
@RunWith(RobolectricTestRunner.class)
public class CoffeeVoiceTest {

    /**
     * Cart and address are reset before every test, so an earlier test's cart or address cannot
     * change what this one sees.
     */
    @Before
    public void freshCart() {
        // the screens keep the cart and the address in static fields, which outlive one test in this JVM
        CoffeeActivity.selectedAddress = null;
        CoffeeActivity.cartItems.clear();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the label. It returns null
     * when nothing matches, so clicking the result then throws instead of silently doing nothing.
     */
    private static View text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theVoiceButtonOpensTheAssistantWhichStopsAtTheRefusedAppKey() {
        Harness.signIn();
        Activity coffee = Harness.openFromHome("咖啡");
        Activity picker = Harness.follow();
        // The place picked here becomes the order address; the voice intent below must carry it as
        // contact_id a1001.
        text(picker.getWindow().getDecorView(), "人民广场").performClick();
        Harness.settle();

        Harness.shown(coffee, R.id.iv_btn_voice_assistant).performClick();
        Harness.settle();
        // The started intent is only recorded, not run. The screen is launched by hand below so
        // the exception from its creation can be caught.
        Intent voice = Harness.nextIntent();
        assertEquals(CoffeeVoiceAssistantActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals("u10001", voice.getStringExtra("user_id"));
        assertEquals("a1001", voice.getStringExtra("contact_id"));

        // Emptying the log means the refusal searched for below can only come from this launch.
        ShadowLog.clear();
        try {
            Harness.launch(CoffeeVoiceAssistantActivity.class, voice);
            fail("the voice screen got past the refused app key");
        } catch (NullPointerException e) {
            // the SDK's init answered null for the refused key; the screen's next call on it fails
            assertEquals(CoffeeVoiceAssistantActivity.class.getName(), e.getStackTrace()[0].getClassName());
            assertEquals("initView", e.getStackTrace()[0].getMethodName());
        }
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The |= keeps the flag set once any entry matches. The message is compared exactly,
            // trailing space included.
            refused |= item.throwable instanceof IllegalAccessException && "invalid appid ".equals(item.throwable.getMessage());
        }
        assertTrue(refused);
        try {
            // The SDK singleton must still be uninitialized; this call throwing shows the refused
            // key left it so.
            MinonixApi.getInstance().startRecognition(null);
            fail("the voice SDK was initialized without a valid key");
        } catch (RuntimeException e) {
            assertEquals("The MinonixApi object must be initialized before you set or use Method on it", e.getMessage());
        }
    }

    @Test
    public void aGuestIsSentToSignInBeforeTheVoiceAssistant() {
        // No sign-in here, so the user is a guest.
        Activity coffee = Harness.openFromHome("咖啡");
        assertTrue(Harness.texts(coffee).contains("拿铁"));
        Harness.shown(coffee, R.id.iv_btn_voice_assistant).performClick();
        Harness.settle();
        assertEquals(LoginActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());
    }
}
