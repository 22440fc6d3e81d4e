package com.ralrovio.android.prilalio.life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.util.GsonUtils;
import stub.StubServer;

/**
 * The one shared test and start harness: the stub server (started once, before the app, with the app's API base
 * URL setting pointed at it), the app's screens opened the way the program opens them, and waiting for the
 * program's background (RxJava) work.
 */
public final class Harness {
    /**
     * Kept static for the whole JVM: Robolectric keeps this class's statics between tests, so
     * every test and Application shares one server.
     */
    private static StubServer server;

    private Harness() {
    }

    /** Starts the backend replacement on a free loopback port and points the app's API setting at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port.
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.base.url", "http://127.0.0.1:" + server.port() + "/");
        }
        return server;
    }

    /**
     * Starts the test behind the sign-in: the server issues a session to a user of its data (u10001, 13800000001) and
     * the app keeps that user as its own login would.
     */
    public static User signIn() {
        // The id and phone must be a user in the server's data, and the same pair goes into the
        // saved User below.
        StubServer.Sessions.Session session = server().sessions().issue("u10001", "13800000001");
        User user = GsonUtils.fromJson("{\"id\":\"u10001\",\"phone\":\"13800000001\",\"sid\":\"" + session.token + "\"}", User.class);
        User.saveUser(app(), user);
        BaseApplication.setCurrentUser(user);
        return user;
    }

    /** The home screen, as the launcher reaches it after the splash. */
    public static MainActivity home() {
        MainActivity home = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        settle();
        return home;
    }

    /** Taps the home feed entry that shows this label (a service, brand or item) and opens the screen it routes to. */
    public static Activity openFromHome(String label) {
        final MainActivity home = home();
        try {
            // the feed comes from the server
            waitFor(() -> shownText(home.getWindow().getDecorView(), label) != null);
        } catch (AssertionError timedOut) {
            // told below
        }
        View entry = shownText(home.getWindow().getDecorView(), label);
        if (entry == null) {
            throw new AssertionError("no home entry " + label + " in " + texts(home));
        }
        // The label is usually a text view inside a clickable item, so the walk climbs to it; it
        // stops at the root view if no ancestor is clickable.
        while (!entry.isClickable() && entry.getParent() instanceof View) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        return follow();
    }

    /** The shown text view that reads exactly this text, or null. */
    public static View shownText(View view, String text) {
        // A hidden subtree is skipped whole, so hidden pages of a pager never match.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares the characters of styled text too; the match must be exact.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shownText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, moving its clock on, until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        // Uses the wall clock, because step() moves the looper's clock on by itself.
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                step();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets background work and the main looper run for a moment: 50 ms of the looper's clock, task by task, each
     * task taking a millisecond as on a device (a view that reposts itself until its scroller ends needs time to pass).
     */
    public static void step() {
        try {
            // Real time for the background (RxJava) threads to run and post their results.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 50;
        Duration next = looper.getNextScheduledTaskTime();
        // A zero time means nothing is queued. Each task moves the clock 1 ms, so a task that
        // reposts itself at once stops running past the end: from uptime 1000 at most about 51
        // tasks run before 1050 is passed.
        while (!next.isZero() && next.toMillis() <= end) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            next = looper.getNextScheduledTaskTime();
        }
        // The looper clock always ends at least 50 ms further on, even with no tasks.
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /** A tap a user makes, well apart from the one before (the wall clock that isFastDoubleClick reads). */
    public static void tap(View view) {
        try {
            // Zeroing the last click time makes the previous tap look long past, so the
            // double-click guard lets this one through.
            java.lang.reflect.Field lastClick = prilalio.common.util.DisplayUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        settle();
    }

    /** Settles: runs background work and the main looper for a while. */
    public static void settle() {
        // 20 steps: at least 1 s of looper clock and 200 ms of real sleep.
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    /** Opens a screen as the system does; what earlier screens started and nobody followed is dropped first. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // Each call takes one queued start off, so later follow() calls see only what this screen
        // starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            continue;
        }
        // setup() takes the activity through create, start and resume to visible, as the system
        // would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the next Activity the program starts and returns its Intent. */
    public static Intent nextIntent() {
        // An array so the callback can hand out the intent it took off the queue.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(app()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the next Activity the program starts, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        Intent intent = nextIntent();
        try {
            // The intent must name an explicit component whose class is on the test class path.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = launch(cls, intent);
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown view with this id (a pager may hold several pages with the same ids); fails if there is none. */
    public static View shown(Activity activity, int id) {
        // The first match in depth-first order.
        View view = shown(activity.getWindow().getDecorView(), id);
        if (view == null) {
            throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id));
        }
        return view;
    }

    private static View shown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees on the screen: the activity's shown views and its latest shown dialog. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Only the latest dialog is read; earlier ones still showing are not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screens/&lt;name&gt;.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero size, which a window that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Relative to the working directory, so under the module's target/ when run from Maven.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
