package com.prilalio.daojia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import prilalio.common.adapter.FragmentListPagerAdapter;
import stub.OrderHandler;

/** The steps a user takes through the daojia screens, shared by the booking and review tests. */
final class DaojiaSteps {

    /**
     * This class only holds static steps.
     */
    private DaojiaSteps() {
    }

    /**
     * What a new process starts without: the event bus's subscribers and sticky events, the chosen place, the time
     * of the last tap and a tap still being debounced (each test's clock starts again).
     */
    static void aNewProcess() throws Exception {
        // Clearing the default instance makes the next EventBus.getDefault() build a fresh bus
        // with no subscribers or sticky events from an earlier test.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Without this, a place chosen in an earlier test would carry over.
        DaojiaActivity.currentPoi = null;
        java.lang.reflect.Field lastClick = prilalio.common.util.DisplayUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // A last tap time of 0 means the first tap of a test is never taken as the second half of
        // a double tap.
        lastClick.set(null, 0L);
        java.lang.reflect.Field debounced = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounced.setAccessible(true);
        // Butterknife's debounce flag is static. If an earlier test left it off, the next click
        // would be swallowed.
        debounced.set(null, true);
    }

    /** The home feed's 到家服务 entry, then the service row showing this price. */
    static ServiceDetailActivity detail(String price) {
        Activity home = Harness.openFromHome("到家服务");
        return (ServiceDetailActivity) open(home, price);
    }

    /** 立即预约 on a service without specs: the order screen. */
    static DaojiaOrderActivity order(ServiceDetailActivity detail) {
        // This works only for a service without specs, which opens the order screen directly.
        Harness.shown(detail, R.id.btn_buy).performClick();
        return (DaojiaOrderActivity) Harness.follow();
    }

    /** u10001 books 日常保洁 for tomorrow at this slot, from the home feed to the pay screen: the stored order. */
    static JsonObject book(String slot) {
        DaojiaOrderActivity order = order(detail("￥45/小时"));
        // Day tab 1 is tomorrow.
        chooseTime(order, 1, slot);
        tap(Harness.shown(order, R.id.btn_place_order));
        Harness.follow();
        return latestOrder("u10001");
    }

    /** Opens the order's time screen, picks the slot on the given day tab and hands the choice back. */
    static void chooseTime(Activity order, int day, String slot) {
        Harness.shown(order, R.id.rl_choice_time).performClick();
        Intent request = Harness.nextIntent();
        // The time screen is started for a result. Robolectric does not launch it, so it is
        // launched here from the same intent.
        Activity times = Harness.launch(ServiceTimeActivity.class, request);
        Harness.settle();
        ViewPager pager = (ViewPager) times.findViewById(R.id.mViewPager);
        pager.setCurrentItem(day);
        Harness.settle();
        View page = ((FragmentListPagerAdapter) pager.getAdapter()).getItem(day).getView();
        // The slot text sits inside a clickable cell, so the loop below walks up to it.
        View cell = find(page, slot);
        assertNotNull(slot, cell);
        while (!cell.isClickable()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        Harness.settle();
        // The time screen's result is handed back to the order screen as if the time screen had
        // closed.
        shadowOf(order).receiveResult(request, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        Harness.settle();
    }

    /** A user's tap: not within the half second the screens take for a double tap. */
    static void tap(View view) {
        try {
            // 600 ms is more than the half second in which a second tap is ignored.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so a caller can still see it.
            Thread.currentThread().interrupt();
        }
        view.performClick();
        Harness.settle();
    }

    static List<JsonObject> orders(String userId) {
        return OrderHandler.store(Harness.server()).list(userId);
    }

    static JsonObject latestOrder(String userId) {
        List<JsonObject> orders = orders(userId);
        // Returns null instead of throwing when the user has no orders, so callers can assert that
        // nothing was stored.
        return orders.isEmpty() ? null : orders.get(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) Harness.shown(activity, id)).getText().toString();
    }

    static View find(View view, String text) {
        // Hidden views and their children are skipped, so only text a user could see is matched.
        if (view == null || !view.isShown()) {
            return null;
        }
        // contentEquals compares against the CharSequence as shown, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth first in child order, so the first match on screen wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View assertShown(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + Harness.texts(activity), view);
        return view;
    }

    static void tapText(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
        // The matched text is usually a label inside a clickable row, so the tap goes to the
        // nearest clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Taps the row showing this text and opens the screen it starts. */
    static Activity open(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
        return Harness.follow();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> Class<T> classOf(Intent intent) {
        try {
            // A missing class becomes an AssertionError so callers do not need to declare the
            // checked exception.
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
