/*
 * Robolectric tests of the start path: the splash, the location prompt, then the guide or the home
 * screen, and a home feed and tabs loaded from the test server. launchFromLauncher grants location
 * first, so the splash goes straight on and its next screen can be followed. One test holds
 * BaseApplication's class lock and reads SplashActivity's private subscription by reflection to
 * fix the order in which the permission answer and the city load arrive.
 */
package com.ralrovio.android.prilalio.life;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.ralrovio.android.prilalio.life.activity.StartGuideActivity;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import prilalio.common.app.BaseApplication;
import rx.Subscription;

/** The program's start: splash, guide and the home screen built from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Activity launchFromLauncher() {
        // With location granted before launch there is no prompt, so follow returns the screen
        // after the splash.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        return Harness.follow();
    }

    @Test
    public void theGuideShowsOnTheFirstLaunchOnlyThenTheHomeScreen() {
        Activity guide = launchFromLauncher();
        assertTrue(guide instanceof StartGuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_view_pager);
        // The exit button is looked up with Harness.shown only after the pager has moved to its
        // last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        Harness.settle();
        Harness.shown(guide, R.id.btn_exit_guide).performClick();
        assertTrue(Harness.follow() instanceof MainActivity);

        // A second launch in the same test goes straight home, so the guide's seen state outlives
        // the first launch.
        assertTrue(launchFromLauncher() instanceof MainActivity);
    }

    @Test
    public void withoutLocationTheSplashAsksForItAndAfterARefusalCanGoOn() {
        Activity splash = Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Without the grant, the first launch must request exactly the fine location permission.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);

        // With the rationale flag set, the splash shows a dialog, and its negative button lets the
        // user continue without location.
        shadowOf(Harness.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Button goOn = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(goOn.isShown());
        goOn.performClick();
        assertTrue(Harness.follow() instanceof StartGuideActivity);
    }

    @Test
    public void anAnswerToTheLocationPromptBeforeTheCitiesArriveStartsTheNextScreenOnce() throws Exception {
        SplashActivity splash;
        // the cities load waits for the app's disk cache until the user has answered the prompt
        synchronized (BaseApplication.class) {
            splash = Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
            // Consuming the prompt's start here leaves only the splash's own next screen for the
            // checks at the end.
            assertNotNull(shadowOf(Harness.app()).getNextStartedActivity()); // the prompt
            splash.onRequestPermissionsResult(10011, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        }
        // The private loadSubscription is read by reflection, and the wait ends once it has
        // unsubscribed, when the city load is over.
        Field load = SplashActivity.class.getDeclaredField("loadSubscription");
        load.setAccessible(true);
        Harness.waitFor(() -> ((Subscription) load.get(splash)).isUnsubscribed());
        // the jump waits two seconds after the answer and after the cities
        for (int i = 0; i < 3; i++) {
            // Three settles let the delayed jump run, as the comment above describes.
            Harness.settle();
        }
        assertEquals(StartGuideActivity.class.getName(), shadowOf(Harness.app()).getNextStartedActivity().getComponent().getClassName());
        // A second read returning null proves the guide was started once, not once per trigger.
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }

    @Test
    public void theHomeFeedAndTabsComeFromTheServer() {
        MainActivity home = Harness.home();
        List<String> feed = Harness.texts(home);
        assertTrue(feed.toString(), feed.containsAll(java.util.Arrays.asList("酒店", "电影", "外卖", "咖啡")));
        // brands of the home feed, and no banner whose time window has passed
        assertTrue(feed.toString(), feed.contains("品质酒店"));
        // A banner whose time window has passed must be left out of the feed.
        assertFalse(feed.toString(), feed.contains("双十一狂欢"));

        FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
        // Index 1 is the second tab, and its texts are read after settling.
        tabs.setCurrentTab(1);
        Harness.settle();
        assertTrue(Harness.texts(home).toString(), Harness.texts(home).containsAll(java.util.Arrays.asList("美食外卖", "酒店住宿")));
    }

    @Test
    public void aFailedFeedAnswerShowsTheRetryStateAndRetryLoadsTheFeed() {
        // Only the next request to the banner path fails, so the retry below reaches the server
        // normally.
        Harness.server().failNext("app/v2/main/banner_activities");
        MainActivity home = Harness.home();
        List<String> texts = Harness.texts(home);
        assertTrue(texts.toString(), texts.contains("您的网络好像不太给力，请稍后再试"));
        assertFalse(texts.contains("酒店"));

        // The retry button of the error state reloads the feed in place, with no new screen.
        Harness.shown(home, R.id.btn_do_next).performClick();
        Harness.settle();
        assertTrue(Harness.texts(home).contains("酒店"));
    }
}
