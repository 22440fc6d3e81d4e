/*
 * Robolectric tests that drive the profile screen reached from the Mine tab of MainActivity:
 * changing the nickname, refusing bad nicknames, uploading an avatar and logging out. Each test
 * signs a user in first, opens the home, switches to the Mine tab and taps the avatar to start
 * PersonalCenterActivity. Every click goes through tap(), which calls Harness.settle() after the
 * click so its effects are in place before the next check. Results are read from the visible
 * TextViews and from the stored user given by User.getUser. The logout test also reads the
 * greenDAO order and message tables.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.prilalio.greendao.BlmOrder;
import com.prilalio.greendao.Message;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.takephoto.TakePhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.util.GsonUtils;
import stub.StubServer;

/** The profile from the Mine tab: nickname, avatar, log out. The user is u10002, so u10001's profile stays as seeded. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Issues a stub-server session for u10002 and builds a user carrying its token as sid. The
     * user is persisted with User.saveUser and set as BaseApplication's current user, so screens
     * opened afterwards, such as the Mine tab's masked number, read this user.
     */
    private static void signInAsSecondUser() {
        StubServer.Sessions.Session session = Harness.server().sessions().issue("u10002", "13800000002");
        User user = GsonUtils.fromJson("{\"id\":\"u10002\",\"phone\":\"13800000002\",\"sid\":\"" + session.token + "\"}", User.class);
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
    }

    private static void tap(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // Catching the exception clears the thread's interrupt flag, so it is set again here
            // for any caller that checks it.
            Thread.currentThread().interrupt();
        }
        view.performClick();
        Harness.settle();
    }

    private static MainActivity mineTab() {
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Harness.settle();
        return home;
    }

    private static Activity profile(MainActivity home) {
        // Tapping the Mine tab's avatar must start PersonalCenterActivity. Harness.follow()
        // returns the started activity, and the assert fails the test if anything else opened.
        tap(Harness.shown(home, R.id.iv_mine_avatar));
        Activity personal = Harness.follow();
        assertTrue(personal instanceof PersonalCenterActivity);
        return personal;
    }

    /** Types the nickname into the dialog and confirms it. */
    private static MaterialEditText changeNickname(Activity personal, String nickname) {
        tap(Harness.shown(personal, R.id.rl_change_nick));
        // The nickname dialog is the latest dialog Robolectric recorded. Its field is returned so
        // callers can read the validation error left on it after the positive button was tapped.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        MaterialEditText field = (MaterialEditText) dialog.findViewById(R.id.et_nick);
        field.setText(nickname);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return field;
    }

    @Test
    public void changeTheNicknameAndTheMineTabShowsIt() {
        signInAsSecondUser();
        MainActivity home = mineTab();
        // The phone number is shown masked, with the middle four of its eleven digits hidden:
        // 13800000002 becomes 138****0002.
        assertTrue(Harness.texts(home).contains("138****0002"));
        Activity personal = profile(home);
        assertEquals("138****0002", ((TextView) personal.findViewById(R.id.tv_bind_mobile)).getText().toString());

        changeNickname(personal, "李四");
        // The save completes later, so the test waits until the stored user carries the new
        // nickname before checking the screens.
        Harness.waitFor(() -> "李四".equals(User.getUser(Harness.app()).getNickname()));
        assertEquals("李四", ((TextView) personal.findViewById(R.id.tv_nick)).getText().toString());
        // Settling again lets the home's Mine tab pick up the new name. The assert's message
        // prints every text found, for diagnosis.
        Harness.settle();
        assertTrue(Harness.texts(home).toString(), Harness.texts(home).contains("李四"));
    }

    @Test
    public void aNicknameOfDigitsOrOfMoreThanEightCharactersIsRefusedOnTheField() {
        signInAsSecondUser();
        Activity personal = profile(mineTab());
        // Keeps the nickname shown before the attempts, to prove afterwards that neither refused
        // value reached the screen.
        String before = ((TextView) personal.findViewById(R.id.tv_nick)).getText().toString();

        // A nickname made only of digits gets the format error.
        MaterialEditText field = changeNickname(personal, "12345");
        assertEquals("昵称格式不正确~", String.valueOf(field.getError()));
        // Ten letters, two over the limit of eight, get the length error instead.
        field = changeNickname(personal, "abcdefghij");
        assertEquals("昵称太长,不能超过8位~", String.valueOf(field.getError()));

        Harness.settle();
        assertEquals(before, ((TextView) personal.findViewById(R.id.tv_nick)).getText().toString());
        assertFalse("abcdefghij".equals(User.getUser(Harness.app()).getNickname()));
    }

    @Test
    public void aPickedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        signInAsSecondUser();
        Activity personal = profile(mineTab());
        // The photo is a small file named avatar.jpg in the app's cache dir. Its path is handed to
        // TakePhoto before the avatar row is tapped.
        File photo = new File(Harness.app().getCacheDir(), "avatar.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2, 3});
        out.close();

        TakePhoto.setNextImage(photo.getAbsolutePath());
        tap(Harness.shown(personal, R.id.rl_change_avatar));
        // The stored user's avatar stays null until the upload has finished and the profile has
        // been saved.
        Harness.waitFor(() -> User.getUser(Harness.app()).getAvatar() != null);
        String avatar = User.getUser(Harness.app()).getAvatar();
        // The avatar must be a URL on the stub server under common/v1/image/. This ties it to that
        // server's upload endpoint.
        assertTrue(avatar, avatar.startsWith(Harness.server().baseUrl() + "common/v1/image/"));
    }

    @Test
    public void logOutEmptiesTheUserAndTheCachedOrdersAndMessages() {
        // Uses Harness.signIn() rather than u10002. The last assert expects that user's masked
        // number, 138****0001, to be gone from the Mine tab after logout.
        Harness.signIn();
        MainActivity home = mineTab();
        // Seeds one cached order and one message, so the zero counts at the end show that logout
        // deleted rows, not merely that the tables started empty.
        BaseApplication.getDaoSession().getBlmOrderDao().insert(GsonUtils.fromJson("{\"id\":\"cached1\",\"status\":2}", BlmOrder.class));
        BaseApplication.getDaoSession().getMessageDao().insert(new Message(7L, "出票通知", "您的电影票已出票", "1", "{}", false, new Date()));
        Activity personal = profile(home);

        tap(Harness.shown(personal, R.id.btn_logout));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        // Logout must finish the profile screen. It must also clear the login both in memory and
        // in the stored user, and empty both tables.
        assertTrue(personal.isFinishing());
        assertFalse(BaseApplication.getCurrentUser().isLogin());
        assertFalse(User.getUser(Harness.app()).isLogin());
        assertEquals(0, BaseApplication.getDaoSession().getBlmOrderDao().count());
        assertEquals(0, BaseApplication.getDaoSession().getMessageDao().count());
        assertFalse(Harness.texts(home).contains("138****0001"));
    }
}
