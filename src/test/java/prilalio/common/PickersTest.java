/*
 * Opens each picker from the screen that uses it and acts on it as a user does: typing into a
 * SearchView, tapping a row or a day in the grid. The picker's result is handed back to the opener
 * with receiveResult, and the test reads the opener's field. Every test starts signed in through
 * setUp. The lookup helpers turn a missing text into an AssertionError that lists the screen's
 * texts. The wait helpers poll until search results, which arrive later, appear.
 */
package prilalio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.location.ChoseLocationActivity;
import com.ralrovio.android.prilalio.life.ui.common.ImagePreviewActivity;
import com.ralrovio.android.prilalio.life.ui.common.SupportCityActivity;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import prilalio.common.calendar.ChoiceDateActivity;
import prilalio.common.gallery.ImageGalleryActivity;

/** The city, place, date and image pickers, each opened from a service's screen. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void setUp() {
        Harness.signIn();
    }

    /**
     * Waits 600 ms so that taps in a row are not merged, then clicks and settles.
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

    /** The clickable view (or row) that shows this text. */
    private static View shownText(Activity activity, String text) {
        // After the shown text is found, the loop climbs to the first clickable ancestor, so the
        // click reaches the row's listener. If no ancestor is clickable it stops at the topmost
        // View.
        View view = Harness.shownText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + Harness.texts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }


    /**
     * Polls the screen's texts. If the wait gives up, the error is thrown again with the texts
     * that were on screen, to show what was there instead.
     */
    private static void waitForText(final Activity activity, final String text) {
        try {
            Harness.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Harness.texts(activity).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + Harness.texts(activity));
        }
    }

    private static void waitForShown(final Activity activity, final int id) {
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view must exist under this id, since its isShown result is read on every
                // poll.
                return activity.findViewById(id).isShown();
            }
        });
    }

    /** The picker's list of search results, once it shows them. */
    private static RecyclerView results(Activity activity, int id) {
        // Waits until the list is both shown and has at least one child laid out, so the callers'
        // getChildAt(0) finds a row.
        final RecyclerView list = (RecyclerView) activity.findViewById(id);
        Harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.isShown() && list.getChildCount() > 0;
            }
        });
        return list;
    }

    /** Types into the screen's search box as a user does. */
    private static void type(Activity activity, int searchViewId, String text) {
        SearchView search = (SearchView) activity.findViewById(searchViewId);
        // The SearchView's inner EditText is found by the appcompat id. Focus comes first, then
        // the whole text is set, so the query listener fires as it does for typing.
        EditText box = (EditText) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        box.requestFocus();
        box.setText(text);
        Harness.settle();
    }

    /** Delivers what the picker answered to the screen that opened it. */
    private static void answer(Activity caller, Activity picker) {
        // Asserts that the picker ended itself. The result code and data are then copied to the
        // caller's onActivityResult, and settle lets the caller apply them.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Harness.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) Harness.shown(activity, id)).getText().toString();
    }

    @Test
    public void aCityIsPickedAmongTheServersCitiesWhereTheServicesSupplierWorks() {
        // the program's start: the splash saves the located city, which heads the list
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With location already granted, the splash can locate and save the city before it moves
        // on.
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // Consumes the activity the splash starts, so later follow calls see only the screens
        // opened here.
        Harness.nextIntent();
        Activity lifePay = Harness.openFromHome("生活缴费");
        // a new family group of the signed-in user: its city
        tap(Harness.shown(lifePay, R.id.iv_btn_add_account));
        // The add button opens the new family group's form, and its city row opens the city
        // picker.
        Activity family = Harness.follow();
        tap(Harness.shown(family, R.id.layout_chose_city));
        Activity cities = Harness.follow();
        assertTrue(cities instanceof SupportCityActivity);
        List<String> shown = Harness.texts(cities);
        // chinaums works in 上海, 北京 and 广州; 石家庄 has another supplier, 杭州 none
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("上海", "北京", "广州")));
        assertFalse(shown.toString(), shown.contains("石家庄") || shown.contains("杭州"));

        // The single letter "b" leaves exactly one matching city, and the checks below show it is
        // 北京.
        type(cities, R.id.mSearchView, "b");
        RecyclerView found = results(cities, R.id.mRecyclerView);
        assertEquals(1, found.getAdapter().getItemCount());
        tap(found.getChildAt(0));
        // The picker's result goes to the family form that opened it, not to the life-pay screen.
        answer(family, cities);
        assertEquals("北京", text(family, R.id.tv_address_city));
    }

    @Test
    public void aPlaceIsFoundByTheMapSearchInTheCityAndNamesTheRestaurantsSpot() {
        Activity restaurants = Harness.openFromHome("外卖");
        // The title of the restaurant list opens the place picker.
        tap(Harness.shown(restaurants, R.id.tv_title));
        Activity places = Harness.follow();
        assertTrue(places instanceof ChoseLocationActivity);

        // the search keeps to the city the user is in (上海): a place in 北京 is not found
        type(places, R.id.search_view, "天安门");
        // A place outside the user's city gives no results, so the empty tip is shown.
        waitForShown(places, R.id.tv_empty_tips);
        // The search box is reused; the new text replaces the old query.
        type(places, R.id.search_view, "国际机场");
        waitForText(places, "上海虹桥国际机场");
        List<String> found = Harness.texts(places);
        assertTrue(found.toString(), found.contains("上海浦东国际机场") && !found.contains("北京首都国际机场"));
        // Once there are results, the empty tip is hidden again.
        assertFalse(places.findViewById(R.id.tv_empty_tips).isShown());
        tap(shownText(places, "上海虹桥国际机场"));
        answer(restaurants, places);
        assertEquals("上海虹桥国际机场", text(restaurants, R.id.tv_title));
    }

    @Test
    public void theTrainDateIsPickedWithinTheThirtyDaysOnSale() {
        Activity train = Harness.openFromHome("火车票");
        tap(Harness.shown(train, R.id.layout_action_leave_date));
        Activity dates = Harness.follow();
        assertTrue(dates instanceof ChoiceDateActivity);
        GridView days = (GridView) dates.findViewById(R.id.date_pickerView);
        // today and the 29 days after it; the chosen day is marked
        assertEquals(30, days.getAdapter().getCount());
        assertTrue(Harness.texts(dates).contains("出发"));
        // Position 29 is the last day on sale, 29 days after today.
        LocalDate last = LocalDate.now().plusDays(29);
        // Scrolls the grid so the last day is laid out. Its child index is the position minus the
        // first visible position.
        days.setSelection(29);
        Harness.settle();
        days.performItemClick(days.getChildAt(29 - days.getFirstVisiblePosition()), 29, 29);
        answer(train, dates);
        // last.toString() is yyyy-MM-dd, and substring(5) drops the year and its dash, so the
        // shown date must begin with MM-dd.
        assertTrue(text(train, R.id.tv_leave_date), text(train, R.id.tv_leave_date).startsWith(last.toString().substring(5)));
    }

    @Test
    public void aScenicSpotsPhotosAreListedAndOneOpensInTheGallery() {
        Activity scenic = Harness.openFromHome("景点门票");
        // Tapping the spot's row opens its ticket page, whose photo count is checked next.
        tap(shownText(scenic, "东方明珠广播电视塔"));
        Activity ticket = Harness.follow();
        assertEquals("2张照片", text(ticket, R.id.tv_attractions_photo_count));
        tap(Harness.shown(ticket, R.id.layout_backdrop_frame));
        Activity photos = Harness.follow();
        assertTrue(photos instanceof ImagePreviewActivity);
        RecyclerView grid = (RecyclerView) photos.findViewById(R.id.mRecyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());

        // The second photo, at index 1, opens the gallery; its title gives the 1-based position
        // over the count.
        tap(grid.getChildAt(1));
        Activity gallery = Harness.follow();
        assertTrue(gallery instanceof ImageGalleryActivity);
        assertEquals("2/2", gallery.getTitle().toString());
    }
}
