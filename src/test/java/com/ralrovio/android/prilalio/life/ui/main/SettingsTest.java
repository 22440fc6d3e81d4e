/*
 * Drives the Mine tab of the home screen and the settings screen under Robolectric, checking which
 * activity each entry starts and what the intent carries. Each test reaches the screens through
 * mineTab and settings, which tap real views and let Harness settle, so the steps run in the order
 * a user would take them. The two update tests share the UpdateChecker singleton: offerVersion37
 * plants an offer there before settings opens, and forgetTheUpdate clears it after every test. The
 * two tests differ only in whether the shadow package manager is given archive info signed with
 * this app's key.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;

import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.activity.StartGuideActivity;
import com.ralrovio.android.prilalio.life.model.UpdateInfo;
import com.ralrovio.android.prilalio.life.service.UpdateChecker;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import prilalio.common.activity.WebViewActivity;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.web.CommonWebActivity;

/** The shell screens from the Mine tab: coupons, settings, about, help, what's new, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Sleeps 600 ms, clicks, then lets Harness settle the work the click posted; if the sleep is
     * interrupted, the thread's interrupt flag is restored and the click still goes ahead.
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
     * Index 3 of the tab host is the Mine tab; settling after the switch comes before any test
     * looks up that tab's views.
     */
    private static MainActivity mineTab() {
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Harness.settle();
        return home;
    }

    private static Activity settings() {
        return settings(mineTab());
    }

    /**
     * Fails the test unless the activity followed to is a SettingActivity; taking home as a
     * parameter lets an update test plant its offer after the home screen is up but before
     * settings opens.
     */
    private static Activity settings(MainActivity home) {
        tap(Harness.shown(home, R.id.iv_btn_setting));
        Activity settings = Harness.follow();
        assertTrue(settings instanceof SettingActivity);
        return settings;
    }

    /**
     * UpdateChecker is a singleton that outlives each test, so an offer planted by offerVersion37
     * is cleared here rather than carried into the next test.
     */
    @After
    public void forgetTheUpdate() {
        UpdateChecker.getInstance().setUpdateInfo(null);
    }

    @Test
    public void theCouponsPageOpensForASignedInUserAndAsksOthersToSignIn() {
        MainActivity home = mineTab();
        tap(Harness.shown(home, R.id.layout_my_coupons));
        // A signed-out user's tap on the coupons row starts LoginActivity; after Harness.signIn, a
        // fresh mineTab and the same tap start WebViewActivity with the coupons address in its
        // web_url extra.
        assertEquals(LoginActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());

        Harness.signIn();
        home = mineTab();
        tap(Harness.shown(home, R.id.layout_my_coupons));
        Intent coupons = Harness.nextIntent();
        assertEquals(WebViewActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals("https://app.example/coupon", coupons.getStringExtra("web_url"));
    }

    @Test
    public void settingsOpenAboutHelpAndWhatsNewAndKeepThePushSwitch() {
        Activity settings = settings();

        // The About page is checked by what its WebView last loaded, while help and what's new are
        // checked only through the intents they start.
        tap(Harness.shown(settings, R.id.setting_about_us));
        Activity about = Harness.follow();
        assertTrue(about instanceof AboutActivity);
        assertEquals("https://portal.example/info/about", shadowOf((WebView) about.findViewById(R.id.mWebView)).getLastLoadedUrl());

        tap(Harness.shown(settings, R.id.setting_normal_problem));
        Intent help = Harness.nextIntent();
        assertEquals(CommonWebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://faq.example/static/qa.html", help.getStringExtra("web_url"));

        tap(Harness.shown(settings, R.id.setting_new_info));
        assertEquals(StartGuideActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());

        // The push switch starts checked, and one tap must turn it off in DeviceIdStore's stored
        // setting as well.
        SwitchCompat receive = (SwitchCompat) Harness.shown(settings, R.id.switch_receive_msg);
        assertTrue(receive.isChecked());
        tap(receive);
        assertFalse(DeviceIdStore.isReceivePushService());
    }

    @Test
    public void anUpdatePackageNotSignedLikeThisAppIsDeletedAndNotInstalled() {
        // External storage is reported as mounted so the update has a place to download to;
        // afterwards the apk is looked for in the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity home = mineTab();
        // the home screen's check found version 37, whose package is not this app's
        offerVersion37("4.3.0");
        Activity settings = settings(home);
        // The version banner in settings must show the offered version string, here 4.3.0.
        assertTrue(Harness.texts(settings).contains("发现新版本：V 4.3.0"));

        tap(Harness.shown(settings, R.id.layout_setting_check_update));
        // The dialog's positive button starts the download; waitFor polls until the failure toast
        // text appears instead of checking once.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Harness.waitFor(() -> "抱歉,安装包下载失败~".equals(ShadowToast.getTextOfLatestToast()));

        // No archive info was registered for this apk, so it cannot match this app: the file named
        // after the version must be gone and no install activity started.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "prilalio_life_4.3.0.apk").exists());
        assertEquals(null, shadowOf(Harness.app()).getNextStartedActivity());
    }

    @Test
    public void anUpdatePackageSignedLikeThisAppOpensForInstallThroughAReadableContentUri() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity home = mineTab();
        // the package the server sends for version 37 is this app's, signed with this app's key
        PackageManager pm = Harness.app().getPackageManager();
        // The one signature is set on both the installed app's package info and the archive info
        // registered for the apk path, so the two compare equal.
        Signature key = new Signature("0a0b0c");
        shadowOf(pm).getInternalMutablePackageInfo(Harness.app().getPackageName()).signatures = new Signature[]{key};
        PackageInfo archive = new PackageInfo();
        archive.packageName = Harness.app().getPackageName();
        archive.signatures = new Signature[]{key};
        // The path follows the name the first update test also checks, prilalio_life_ plus the
        // version plus .apk, here prilalio_life_4.3.1.apk; a different name would not match the
        // registered archive info.
        File apk = new File(Environment.getExternalStorageDirectory(), "prilalio_life_4.3.1.apk");
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        offerVersion37("4.3.1");
        Activity settings = settings(home);

        tap(Harness.shown(settings, R.id.layout_setting_check_update));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent install = Harness.nextIntent();

        // a file:// URI would make startActivity throw FileUriExposedException on Android 7 and later
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        // Besides the content scheme, the intent must carry the read grant flag so the activity
        // receiving it may open the URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the URI through the app's own content resolver checks it is served: its first
        // row must name the apk and give its length in bytes.
        Cursor shared = Harness.app().getContentResolver().query(install.getData(), null, null, null, null);
        assertTrue(shared.moveToFirst());
        assertEquals(apk.getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(apk.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        shared.close();
    }

    /** The home screen's check found version 37 on the server. */
    private static void offerVersion37(String ver) {
        // Both update tests offer code 37 with a download address on the test server's app/ver
        // path; only the version string differs, and it also sets the apk's file name.
        UpdateInfo newer = new UpdateInfo();
        newer.code = 37;
        newer.ver = ver;
        newer.content = "新版本";
        newer.url = Harness.server().baseUrl() + "app/ver";
        UpdateChecker.getInstance().setUpdateInfo(newer);
    }
}
