package com.prilalio.ticket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.OrderHandler;

/** The user's steps on the ticket screens, shared by the ticket tests. */
final class TicketSteps {

    private TicketSteps() {
    }

    /**
     * The start of a test as of a new process: a fresh event bus (the screens an earlier test left are never
     * destroyed under Robolectric and would stay registered on the old one, taking the sticky events meant for this
     * test's screens), and the user signed in.
     */
    static prilalio.common.model.User start() {
        try {
            // Clearing the static defaultInstance makes the next EventBus.getDefault() build a new
            // bus. Screens from an earlier test stay registered only on the old one.
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are turned into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
        return Harness.signIn();
    }

    /**
     * Taps the view as a user does: the screens ignore a tap within half a second of the one before
     * (measured on the wall clock), so the tap waits for that first.
     */
    static void click(View view) {
        try {
            // This is a real sleep, 10 ms past the half-second throttle, so every tap costs about
            // half a second of test time.
            Thread.sleep(510);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        Harness.settle();
    }

    /** Taps the shown text (or the clickable row holding it) on the screen. */
    static void tap(Activity activity, String text) {
        View view = shownText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + Harness.texts(activity));
        }
        // The walk climbs to the nearest clickable ancestor. It stops at the decor view, whose
        // parent is not a View, so with no clickable ancestor the root gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** Taps the text in the latest shown dialog. */
    static void tapInDialog(String text) {
        // This fails with a NullPointerException if no dialog has been shown yet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = shownText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        click(view);
    }

    /** The view with this id in the row (list item) that shows the text. */
    static View inRow(Activity activity, String text, int id) {
        View view = shownText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + Harness.texts(activity));
        }
        // The nearest ancestor that holds the id wins. A higher ancestor could find the same id in
        // another row.
        while (view.getParent() instanceof View) {
            view = (View) view.getParent();
            View found = view.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no row of " + text);
    }

    private static View shownText(View view, String text) {
        return shownText(view, text, false);
    }

    private static View shownText(View view, String text, boolean clickable) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals requires the whole text to match, not a part of it. The search is
        // depth-first, and the first match in child order is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && (!clickable || view.isClickable())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shownText(group.getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the result the finished screen set back to the screen that started it, as the system does. */
    static void giveBack(Activity finished, Activity caller) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        // The finished screen's own intent is passed along, so the caller's result handling
        // receives the request it made.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        Harness.settle();
    }

    /** Picks a city among the hot cities of the station or airport chooser that the view opens. */
    static void chooseCity(Activity screen, int layoutId, String city) {
        click(Harness.shown(screen, layoutId));
        Activity chooser = Harness.follow();
        // Only a clickable TextView is matched, so the hot-city button is chosen over a label with
        // the same text.
        View hotCity = shownText(chooser.getWindow().getDecorView(), city, true);
        if (hotCity == null) {
            throw new AssertionError("no hot city " + city + " in " + Harness.texts(chooser));
        }
        click(hotCity);
        giveBack(chooser, screen);
    }

    /** Picks the passengers on the passenger list that the order screen opens. */
    static void choosePassengers(Activity order, String... names) {
        click(Harness.shown(order, R.id.tv_add_passenger));
        Activity list = Harness.follow();
        for (String name : names) {
            tap(list, name);
        }
        click(Harness.shown(list, R.id.btn_confirm));
        giveBack(list, order);
    }

    /** Pays the shown order through Ping++ with a payment that goes through: scrolls to the pay button below the pay methods and taps it. */
    static void pay(final Activity payScreen) {
        Harness.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                View button = payScreen.findViewById(R.id.mAppCompatButton);
                // The button exists and is enabled only once the pay screen has loaded its order.
                return button != null && button.isEnabled();
            }
        });
        android.widget.ListView methods = (android.widget.ListView) payScreen.findViewById(R.id.lv_pay_method);
        // Selecting the last pay method scrolls the button below the list into view. Harness.shown
        // needs the button shown.
        methods.setSelection(methods.getCount() - 1);
        Harness.settle();
        // The payment result has to be set before the tap that starts the payment.
        com.pingplusplus.android.Pingpp.setNextResult("success");
        click(Harness.shown(payScreen, R.id.mAppCompatButton));
    }

    /** Waits until the screen shows the text. */
    static void waitForText(final Activity activity, final String text) {
        try {
            Harness.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Harness.texts(activity).contains(text);
            }
        });
        } catch (AssertionError e) {
            // The timeout is rethrown with the texts the screen did show.
            throw new AssertionError("no " + text + " in " + Harness.texts(activity));
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The signed-in user's (u10001) orders on the server, latest first. */
    static List<JsonObject> orders() {
        return OrderHandler.store(Harness.server()).list("u10001");
    }

    static JsonObject latestOrder() {
        // The list is ordered latest first, so index 0 is the newest. It throws if the user has no
        // orders.
        return orders().get(0);
    }

    /** The amount shown in the bottom bar of an order screen, after its currency sign. */
    static String needPay(Activity activity) {
        return ((TextView) Harness.shown(activity, R.id.tv_need_pay_label)).getText().toString()
                + ((TextView) Harness.shown(activity, R.id.tv_need_pay)).getText().toString();
    }

    /** The calendar cell of the date: the server lists only the days with a flight still to board. */
    static int dayPosition(android.widget.GridView days, java.time.LocalDate date) {
        for (int i = 0; i < days.getCount(); i++) {
            prilalio.common.widget.calendar.CalendarData.DayItem item = (prilalio.common.widget.calendar.CalendarData.DayItem) days.getItemAtPosition(i);
            // DayItem's month is zero-based, hence +1. Null items, such as padding cells, are
            // skipped.
            if (item != null && java.time.LocalDate.of(item.year, item.month + 1, item.day).equals(date)) {
                return i;
            }
        }
        throw new AssertionError(date + " is not in the calendar");
    }
}
