/*
 * Robolectric tests that drive the movie-ticket screens the way a user would. Each test starts the
 * app from the splash screen, taps its way through the screens, and checks both what is shown and
 * what the harness's server has stored. The tap helpers wait 600 ms before each tap and settle the
 * main looper after it, so every tap is taken and its effects are visible before the next
 * assertion. Seats are chosen by real touch events. The touch point is computed from SeatView's
 * private layout fields, so those fields must keep their names and their numeric types.
 */
package com.prilalio.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MyLocationData;
import com.google.gson.JsonObject;
import com.pingplusplus.android.Pingpp;
import com.prilalio.movie.api.MovieApi;
import com.prilalio.movie.view.SeatView;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.LoginActivity;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import prilalio.common.api.ApiClient;
import prilalio.common.location.LocationHelper;
import prilalio.common.location.MarkMapActivity;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.widget.view.SearchView;
import stub.OrderHandler;
import stub.UserHandler;

/**
 * Movie tickets: from the home feed's 电影 entry through a film, its cinemas, a cinema's shows and the seat map to the
 * order stored on the server and its payment; the seat rules, the sign-in on the way, a seat sold meanwhile, the
 * district filter and a failed film list.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieTicketTest {

    /**
     * The program's start: the splash loads the city list the services look up their city ids in (上海: zzw 310100),
     * then the home screen.
     */
    private static void fromLauncher() {
        // The location permission is granted before launch, so screens that locate the user
        // already have it.
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Activity screen = Harness.follow();
        // On a first start the splash can open a guide pager instead of the home screen; the
        // guide's exit button is used only on its last page.
        if (!(screen instanceof MainActivity)) {
            ViewPager pager = (ViewPager) screen.findViewById(com.ralrovio.android.prilalio.life.R.id.guide_view_pager);
            // The last page's index is one less than the page count: with 3 pages the pager moves
            // to item 2.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            Harness.settle();
            Harness.shown(screen, com.ralrovio.android.prilalio.life.R.id.btn_exit_guide).performClick();
            // After the guide is left, the next screen is followed, which is the home screen the
            // callers expect.
            Harness.follow();
        }
    }

    /** A tap as a user makes it: the screens drop a tap that comes within half a second of the one before. */
    private static void tap(View view) {
        // The 600 ms wait is longer than the half-second window, so two helper taps in a row are
        // never merged into one.
        pause();
        view.performClick();
        // Settling runs the work the click posted, such as started screens or finished requests,
        // before the caller asserts.
        Harness.settle();
    }

    private static void pause() {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the interrupt is not lost; the tap then simply
            // happens sooner.
            Thread.currentThread().interrupt();
        }
    }

    /** Taps the row (list item) that shows this text. */
    private static void tapRow(View root, String text) {
        // The match is on contained text, so a label such as "人民广场影城 2km" also matches, and the
        // first visible match in child order wins.
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no row " + text);
        }
        // The walk climbs to the first clickable ancestor, or stops at the row that is a direct
        // child of a list, whichever comes first.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // List rows are tapped through the list, because a row's tap reaches the list's item-click
        // listener rather than the row's own click handler.
        if (view.getParent() instanceof AdapterView) {
            // The row's index among the list's current children is passed as the item position.
            tapItem((AdapterView<?>) view.getParent(), ((AdapterView<?>) view.getParent()).indexOfChild(view));
        } else {
            tap(view);
        }
    }

    private static void tapItem(AdapterView<?> list, int position) {
        pause();
        // performItemClick calls the list's OnItemClickListener with the row view, its position
        // and the adapter's id for that position.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Harness.settle();
    }

    private static View find(View view, String text) {
        // A hidden view and everything under it are skipped, so text on other pager pages or in
        // gone layouts never matches.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        // The search is depth-first, and it returns as soon as any child subtree yields a match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page of the movie home screen's pager, by its tab: 0 showing, 1 coming, 2 cinemas. */
    private static View page(Activity movies, int tab) {
        ((ViewPager) movies.findViewById(R.id.mViewPager_movie)).setCurrentItem(tab);
        // Settling after the page switch lets the pager create and lay out the page's fragment
        // before its view is read.
        Harness.settle();
        // The fragment is taken by its index in the fragment manager's list, which is assumed to
        // match the tab index.
        Fragment fragment = ((MovieActivity) movies).getSupportFragmentManager().getFragments().get(tab);
        return fragment.getView();
    }

    /** Taps the seat in the map where the seat map draws it (row and column of the server's seat map). */
    private static void tapSeat(SeatView map, int row, int col) throws Exception {
        float width = field(map, "seatWidth");
        float height = field(map, "seatHeight");
        float distance = field(map, "distance");
        // This is the centre of the seat cell. For example, with width 40, distance 10, offsetX 5
        // and col 2, x = 80 + 10 + 10 + 20 = 120.
        float x = col * width + (col - 1) * distance + 2 * field(map, "offsetX") + width / 2;
        // Rows place the gap before the seat height. For example, with height 40, distance 10,
        // offsetY 5 and row 1, y = 10 + 0 + 10 + 20 = 40.
        float y = row * distance + (row - 1) * height + 2 * field(map, "offsetY") + height / 2;
        long now = SystemClock.uptimeMillis();
        // A down followed 50 ms later by an up at the same point, with no move between them, is
        // read as a single tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Harness.settle();
    }

    private static float field(SeatView map, String name) throws Exception {
        Field field = SeatView.class.getDeclaredField(name);
        field.setAccessible(true);
        // The fields may be ints or floats; reading them as a Number covers both.
        return ((Number) field.get(map)).floatValue();
    }

    /** Home feed 电影 → cinema tab → the cinema's row → its plans screen. */
    private static Activity cinemaPlans(String cinema) {
        fromLauncher();
        Activity movies = Harness.openFromHome("电影");
        // Tab 2 is the cinemas page; tapping the cinema's row opens that cinema's plans screen.
        tapRow(page(movies, 2), cinema);
        return Harness.follow();
    }

    /** On a cinema's plans screen: tomorrow's tab, its first show → the seat map. */
    private static SelectSeatActivity tomorrowsFirstShow(Activity plans) {
        ((TabLayout) plans.findViewById(R.id.mTabLayout)).getTabAt(1).select();
        Harness.settle();
        tapItem((AdapterView<?>) plans.findViewById(R.id.mNoScrollListView), 0);
        return (SelectSeatActivity) Harness.follow();
    }

    private static List<String> seatChips(Activity seats) {
        LinearLayout chips = (LinearLayout) seats.findViewById(R.id.layout_chose_seats);
        // One chip is shown per chosen seat, in layout order, so an empty list means no seat is
        // chosen.
        String[] texts = new String[chips.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) chips.getChildAt(i)).getText().toString();
        }
        return Arrays.asList(texts);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void buyTicketsFromTheHomeEntryThroughFilmCinemaShowAndSeatsToPayment() throws Exception {
        fromLauncher();
        Harness.signIn();
        // The count is taken first because the store keeps orders from earlier tests; the order
        // step must add exactly one.
        int ordersBefore = OrderHandler.store(Harness.server()).list("u10001").size();

        Activity movies = Harness.openFromHome("电影");
        assertTrue(movies instanceof MovieActivity);
        tapRow(page(movies, 0), "星际归途");

        Activity film = Harness.follow();
        // The texts are the failure message, so a mismatch shows what the screen actually listed.
        assertTrue(Harness.texts(film).toString(), Harness.texts(film).containsAll(Arrays.asList("星际归途", "科幻   128分钟", "林远")));
        tap(Harness.shown(film, R.id.btn_select_seat_and_pay));

        // the cinemas showing the film, nearest first, with its price and times there
        Activity cinemas = Harness.follow();
        List<String> rows = Harness.texts(cinemas);
        // Each cinema row carries its own price for the film: ¥65 at 人民广场影城 and ¥88 at 外滩星光影院.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("人民广场影城", "￥65", "外滩星光影院", "￥88")));
        tapRow(cinemas.getWindow().getDecorView(), "人民广场影城");

        Activity plans = Harness.follow();
        assertTrue(plans instanceof CinemaMovieActivity);
        assertEquals("星际归途", text(plans, R.id.tv_movie_name));
        // loading the shows leaves no dialog over them
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The check passes when no dialog was ever made or the latest one has been dismissed.
        assertFalse(dialog != null && dialog.isShowing());

        SelectSeatActivity seats = tomorrowsFirstShow(plans);
        SeatView map = (SeatView) seats.findViewById(R.id.seat_view);
        tapSeat(map, 2, 1);
        tapSeat(map, 2, 2);
        assertEquals(Arrays.asList("2排1座", "2排2座"), seatChips(seats));
        // Two seats at ¥65 each give ¥130.
        assertEquals("票价：￥130", text(seats, R.id.tv_order_price));
        tap(Harness.shown(seats, R.id.btn_confirm_order));

        // the order: two seats of ¥65; with no coupon chosen the 3-off activity applies (it excludes coupons)
        Activity order = Harness.follow();
        assertTrue(order instanceof MovieOrderActivity);
        assertEquals("13800000001", text(order, R.id.tv_user_phone));
        assertEquals("-￥3", text(order, R.id.tv_promotion_reduce));
        // ¥130 less the ¥3 activity is ¥127, the amount the server must store.
        assertEquals("￥127", text(order, R.id.tv_need_pay));
        tap(Harness.shown(order, R.id.btn_confirm_order));

        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        List<JsonObject> orders = OrderHandler.store(Harness.server()).list("u10001");
        assertEquals(ordersBefore + 1, orders.size());
        // The newest order is expected first in the user's list.
        JsonObject stored = orders.get(0);
        assertEquals("dianying", stored.get("orderType").getAsString());
        assertEquals(127.0, stored.get("price").getAsDouble(), 0.001);
        // Seats are stored as "row:col" strings, in the order they were chosen.
        assertEquals("[\"2:1\",\"2:2\"]", stored.get("seatNo").toString());
        assertEquals("unpaid", stored.get("state").getAsString());
        List<String> payScreen = Harness.texts(pay);
        assertTrue(payScreen.toString(), payScreen.containsAll(Arrays.asList("星际归途", "￥127", stored.get("subTitle").getAsString())));

        // The next payment through the Pingpp entry point reports success, so the pay screen takes
        // its success branch.
        Pingpp.setNextResult("success");
        // the pay button is the pay methods' list footer
        AdapterView<?> methods = (AdapterView<?>) pay.findViewById(R.id.lv_pay_method);
        pause();
        // The footer sits at the last position, count - 1; no row view is needed for the footer's
        // item click.
        methods.performItemClick(null, methods.getCount() - 1, 0);
        Harness.settle();
        assertEquals("支付成功~", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theSeatMapRefusesSoldSeatsAFifthSeatAndASingleSeatLeftBetween() throws Exception {
        fromLauncher();
        Harness.signIn();
        SelectSeatActivity seats = tomorrowsFirstShow(cinemaPlans("人民广场影城"));
        SeatView map = (SeatView) seats.findViewById(R.id.seat_view);

        // IMAX厅: 5排6座 is sold for every show
        tapSeat(map, 5, 6);
        // A tap on a sold seat leaves the selection empty, so no chip appears.
        assertTrue(seatChips(seats).isEmpty());

        // 1排2座 leaves 1排1座 alone; the seat chosen before it is dropped again by its chip
        tapSeat(map, 3, 1);
        tapSeat(map, 1, 2);
        // Tapping a chip removes its seat, leaving only 1排2座 and the gap at 1排1座 beside it.
        tap(find(seats.findViewById(R.id.layout_chose_seats), "3排1座"));
        assertEquals(Arrays.asList("1排2座"), seatChips(seats));
        tap(Harness.shown(seats, R.id.btn_confirm_order));
        assertEquals("选座不能隔空哦~", ShadowToast.getTextOfLatestToast());
        // Since the refused confirm starts no screen, the queue of started activities is empty.
        assertTrue(shadowOf(Harness.app()).getNextStartedActivity() == null);

        tapSeat(map, 1, 3);
        tapSeat(map, 1, 4);
        tapSeat(map, 1, 5);
        // With 1排2座 through 1排5座 chosen, 1排6座 would be a fifth seat, so it is refused with a
        // toast.
        tapSeat(map, 1, 6);
        assertEquals("每次最多可选4个座位~", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1排2座", "1排3座", "1排4座", "1排5座"), seatChips(seats));
        // Four seats at ¥65 each give ¥260.
        assertEquals("票价：￥260", text(seats, R.id.tv_order_price));
    }

    @Test
    public void aRefusedSelectionCanBeSentOnceADroppedSeatClosesTheGap() throws Exception {
        fromLauncher();
        Harness.signIn();
        SelectSeatActivity seats = tomorrowsFirstShow(cinemaPlans("人民广场影城"));
        SeatView map = (SeatView) seats.findViewById(R.id.seat_view);
        // 1排1座 and 1排3座 leave 1排2座 alone
        tapSeat(map, 1, 1);
        // Choosing 1排1座 and 1排3座 leaves 1排2座 as a single empty seat between them.
        tapSeat(map, 1, 3);
        tap(Harness.shown(seats, R.id.btn_confirm_order));
        assertEquals("选座不能隔空哦~", ShadowToast.getTextOfLatestToast());

        tap(find(seats.findViewById(R.id.layout_chose_seats), "1排1座"));
        assertEquals(Arrays.asList("1排3座"), seatChips(seats));
        View confirm = Harness.shown(seats, R.id.btn_confirm_order);
        // The earlier refusal leaves the button enabled, so a corrected selection can still be
        // sent.
        assertTrue(confirm.isEnabled());
        tap(confirm);
        assertTrue(Harness.follow() instanceof MovieOrderActivity);
    }

    @Test
    public void signingInOnTheSeatMapGoesOnToTheOrderWithTheUsersPhone() throws Exception {
        fromLauncher();
        SelectSeatActivity seats = tomorrowsFirstShow(cinemaPlans("人民广场影城"));
        SeatView map = (SeatView) seats.findViewById(R.id.seat_view);
        // No sign-in happens beforehand, so confirming the seat leads to the login screen.
        tapSeat(map, 6, 1);
        tap(Harness.shown(seats, R.id.btn_confirm_order));

        final Activity login = Harness.follow();
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(com.ralrovio.android.prilalio.life.R.id.et_mobile)).setText("13800000001");
        tap(login.findViewById(com.ralrovio.android.prilalio.life.R.id.btn_get_code));
        ((EditText) login.findViewById(com.ralrovio.android.prilalio.life.R.id.et_code)).setText(UserHandler.sentCode(Harness.server(), "13800000001"));
        tap(login.findViewById(com.ralrovio.android.prilalio.life.R.id.btn_login));

        Activity order = Harness.follow();
        assertTrue(order instanceof MovieOrderActivity);
        assertEquals("13800000001", text(order, R.id.tv_user_phone));
        // Once signed in, the order on the order screen belongs to the signed-in user's id.
        assertEquals("u10001", ((MovieOrderActivity) order).getOrder().customerUserId);
    }

    @Test
    public void seatsSoldMeanwhileAreRefusedAtTheOrderAndNothingIsStoredForThem() throws Exception {
        fromLauncher();
        Harness.signIn();
        SelectSeatActivity seats = tomorrowsFirstShow(cinemaPlans("人民广场影城"));
        SeatView map = (SeatView) seats.findViewById(R.id.seat_view);
        tapSeat(map, 7, 1);
        tapSeat(map, 7, 2);
        tap(Harness.shown(seats, R.id.btn_confirm_order));
        MovieOrderActivity order = (MovieOrderActivity) Harness.follow();

        // the same two seats are bought meanwhile (another device of the user)
        assertEquals(0, ApiClient.of().createService(MovieApi.class).createOrder(order.getOrder()).toBlocking().first().code);
        // The count is taken after the parallel purchase, so the refused confirm must leave it
        // unchanged.
        int ordersBefore = OrderHandler.store(Harness.server()).list("u10001").size();

        tap(Harness.shown(order, R.id.btn_confirm_order));
        Dialog alert = ShadowDialog.getLatestDialog();
        // The refusal names the first sold seat it found.
        assertTrue(Harness.texts(order).toString(), Harness.texts(order).contains("座位7排1座已售出，请重新选座"));
        assertEquals(ordersBefore, OrderHandler.store(Harness.server()).list("u10001").size());
        assertTrue(shadowOf(Harness.app()).getNextStartedActivity() == null);
        // the user goes back to pick other seats
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertTrue(order.isFinishing());
    }

    @Test
    public void theCinemaTabFindsCinemasByDistrictAndByName() {
        fromLauncher();
        Activity movies = Harness.openFromHome("电影");
        View cinemas = page(movies, 2);
        assertNotNull(find(cinemas, "人民广场影城"));

        tap(Harness.shown(movies, R.id.iv_btn_condition));
        PopupWindow popup = shadowOf(Harness.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView districts = (GridView) popup.getContentView().findViewById(R.id.mGridView);
        // Index 2 of the district grid is 徐汇区; the assertion guards the index used below.
        assertEquals("徐汇区", ((TextView) districts.getChildAt(2)).getText().toString());
        tapItem(districts, 2);
        assertNotNull(find(cinemas, "当前选择区域：徐汇区"));
        assertNotNull(find(cinemas, "徐家汇国际影城"));
        // After the filter, cinemas outside the district are gone from the page.
        assertTrue(find(cinemas, "人民广场影城") == null);

        // a second search shows its own rows only
        tap(Harness.shown(movies, R.id.iv_btn_search));
        Activity search = Harness.follow();
        SearchView keyword = (SearchView) search.findViewById(R.id.mSearchView);
        // Passing true submits the query, which runs the search rather than only filling the
        // field.
        keyword.setQuery("外滩", true);
        Harness.settle();
        assertNotNull(find(search.getWindow().getDecorView(), "外滩星光影院"));
        keyword.setQuery("影城", true);
        Harness.settle();
        // The second query replaces the first one's results instead of adding to them.
        assertTrue(find(search.getWindow().getDecorView(), "外滩星光影院") == null);
        assertNotNull(find(search.getWindow().getDecorView(), "人民广场影城"));
        tapRow(search.getWindow().getDecorView(), "徐家汇国际影城");
        Activity plans = Harness.follow();
        assertEquals("徐家汇国际影城", text(plans, R.id.tv_cinema_name));
    }

    @Test
    public void aDistrictWithoutCinemasForTheFilmStillLetsTheUserSearch() {
        fromLauncher();
        Activity movies = Harness.openFromHome("电影");
        tapRow(page(movies, 0), "星际归途");
        tap(Harness.shown(Harness.follow(), R.id.btn_select_seat_and_pay));
        Activity cinemas = Harness.follow();
        assertTrue(cinemas instanceof SelectCinemaActivity);

        // no cinema of 徐汇区 shows the film
        tap(Harness.shown(cinemas, R.id.iv_btn_condition));
        GridView districts = (GridView) shadowOf(Harness.app()).getLatestPopupWindow().getContentView().findViewById(R.id.mGridView);
        assertEquals("徐汇区", ((TextView) districts.getChildAt(2)).getText().toString());
        tapItem(districts, 2);
        // The empty-result message is shown in place of the list, while the search button stays
        // usable.
        assertNotNull(find(cinemas.getWindow().getDecorView(), "该电影暂无排片"));

        tap(Harness.shown(cinemas, R.id.iv_btn_search));
        assertTrue(Harness.follow() instanceof CinemaSearchActivity);
    }

    @Test
    public void aFailedFilmListShowsTheErrorAndItsRetryLoadsTheFilms() {
        fromLauncher();
        // Only the next request to this path fails, so the retry reaches the server normally.
        Harness.server().failNext("dianying/v1/film/showing");
        Activity movies = Harness.openFromHome("电影");
        View showing = page(movies, 0);
        assertTrue(find(showing, "星际归途") == null);

        // The retry control is found by its text inside the failed page, and tapping it reloads
        // that page's films.
        tap(find(showing, "重新加载"));
        assertNotNull(find(showing, "星际归途"));
    }

    @Test
    public void theCinemasMapFollowsTheUsersFixes() {
        Activity plans = cinemaPlans("人民广场影城");
        tap(Harness.shown(plans, R.id.layout_cinema_address));
        Activity map = Harness.follow();
        assertTrue(map instanceof MarkMapActivity);
        // the user walks to 外滩 and the location client's next scan has the fix there
        LocationClient.setFix(LocationClient.fixAt("外滩"));
        try {
            LocationHelper.getLocationClient().requestLocation();
            // The wait polls until the map's private location data carries the new fix's latitude.
            Harness.waitFor(() -> ((MyLocationData) ReflectionHelpers.getField(map, "locData")).latitude == 31.246);
        } finally {
            // The fix is cleared in every case, so later tests get the location client's default
            // again.
            LocationClient.setFix(null);
        }
    }
}
