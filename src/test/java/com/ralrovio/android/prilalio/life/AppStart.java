package com.ralrovio.android.prilalio.life;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;

import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stub server, then the app from its launcher to the home screen and its tabs,
 * printing each screen's visible text and saving a screenshot of it under target/screens/. Run it with
 * {@code mvn test -Dtest=AppStart}; the test run proper leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server at " + Harness.server().baseUrl());
        // The permission is granted before the splash starts, so it is already held for the whole
        // run.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity screen = Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        show(screen, "1-splash");
        screen = Harness.follow();
        // The guide shows on the first launch only; otherwise the splash goes straight to
        // MainActivity.
        if (!(screen instanceof MainActivity)) {
            show(screen, "2-guide");
            ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_view_pager);
            // Harness.shown only finds views that are shown, so the pager moves to its last page
            // before the exit button is looked up.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            Harness.settle();
            Harness.shown(screen, R.id.btn_exit_guide).performClick();
            screen = Harness.follow();
        }
        FragmentTabHost tabs = (FragmentTabHost) screen.findViewById(android.R.id.tabhost);
        // Screens are numbered 1 for the splash and 2 for the guide, and tabs from 3, e.g. tab 0
        // is saved as 3-home-<its tag>.
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            Harness.settle();
            show(screen, (3 + i) + "-home-" + tabs.getCurrentTabTag());
        }
    }

    private static void show(Activity screen, String name) throws Exception {
        // Settles first so texts and screenshot show the screen after its pending work has run.
        Harness.settle();
        System.out.println("== " + name + " (" + screen.getClass().getSimpleName() + ")");
        for (String text : Harness.texts(screen)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        System.out.println("   screenshot: " + Harness.screenshot(screen, name));
    }
}
