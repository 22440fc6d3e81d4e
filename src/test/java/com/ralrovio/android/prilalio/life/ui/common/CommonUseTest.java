/*
 * Robolectric tests for the user's saved addresses and passengers. Each test signs in, opens a
 * list from the fourth home tab, and drives the add, edit, pick and delete screens. Screens do not
 * deliver their results to each other here, so answer hands a finished picker's result to its
 * caller by hand. row scrolls the recycler one position at a time and finds text among the shown
 * views; listed turns row's failure into false. Some tests call the UserApi services directly to
 * prepare or remove server data, or to read back saved fields.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalio.coffee.CoffeeActivity;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.location.ChoseLocationActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.EditAddressActivity;
import com.ralrovio.android.prilalio.life.ui.common.address.ReceiveAddressActivity;
import com.ralrovio.android.prilalio.life.ui.common.passenger.EditPassengerActivity;
import com.ralrovio.android.prilalio.life.ui.common.passenger.PassengerActivity;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.model.Address;
import prilalio.common.widget.mobile.MobileLayout;

/** The user's addresses and passengers, kept on the server, from Mine → 常用 and from an order. */
@RunWith(RobolectricTestRunner.class)
public class CommonUseTest {

    @Before
    public void setUp() {
        // Every test runs as the user Harness.signIn sets up, and the server lists checked below
        // belong to that user.
        Harness.signIn();
    }

    /** Mine tab → 常用 → the row of this id. */
    private static Activity openCommonUse(int row) {
        MainActivity home = Harness.home();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Harness.settle();
        tap(Harness.shown(home, R.id.layout_common_use));
        Activity common = Harness.follow();
        tap(Harness.shown(common, row));
        return Harness.follow();
    }

    /**
     * Sleeps 510 ms before every click, so taps in a row are always more than half a second apart.
     * If interrupted, it restores the flag and still clicks.
     */
    private static void tap(View view) {
        try {
            Thread.sleep(510);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        Harness.settle();
    }

    /**
     * Depth-first search for the first shown TextView whose text contains the given text as a
     * substring. Hidden views never match, and it returns null when nothing does.
     */
    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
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

    /** The list row (the recycler's child) showing this text, scrolled to. */
    private static View row(Activity activity, String text) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.mRecyclerView);
        // A screen without this recycler skips the loop and falls through to the window search.
        for (int position = 0; recycler != null && position < recycler.getAdapter().getItemCount(); position++) {
            // Scrolling to each position lays its row out, since find only sees attached children.
            recycler.scrollToPosition(position);
            Harness.settle();
            View view = find(recycler, text);
            if (view != null) {
                // Climbs from the matched text to the recycler's direct child, which is the row
                // itself.
                while (view.getParent() != recycler) {
                    view = (View) view.getParent();
                }
                return view;
            }
        }
        // Fallback search over the whole window, which climbs to the nearest child of any
        // RecyclerView. If the text is not shown anywhere, it throws with the screen's texts.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no row " + text + " in " + Harness.texts(activity));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Whether a row of the list shows this text. */
    private static boolean listed(Activity activity, String text) {
        // Relies on row throwing AssertionError when the text is absent.
        try {
            row(activity, text);
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static String joined(Activity activity) {
        return Harness.texts(activity).toString();
    }

    /** Delivers what the picker answered to the screen that opened it. */
    private static void answer(Activity caller, Activity picker) {
        // The picker must already have finished. Its own starting intent is passed so the shadow
        // can match the result to the request the caller made.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Harness.settle();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.settle();
    }

    @Test
    public void aNewAddressWithAPlacePickedNearbyIsSavedAndListed() {
        Activity list = openCommonUse(R.id.layout_common_use_address);
        assertTrue(list instanceof ReceiveAddressActivity);
        // The preset addresses must be listed before any change.
        assertTrue(joined(list), joined(list).contains("人民广场") && joined(list).contains("港汇中心18楼"));

        tap(Harness.shown(list, R.id.tv_add_something));
        Activity edit = Harness.follow();
        assertTrue(edit instanceof EditAddressActivity);
        // the area comes from where the user is
        assertEquals("上海市上海市黄浦区", ((TextView) edit.findViewById(R.id.tv_receive_area)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_receiver_name)).setText("李雷");
        ((MobileLayout) edit.findViewById(R.id.mMobileLayout)).setMobile("13800000009");

        tap(Harness.shown(edit, R.id.layout_address_detail));
        Activity places = Harness.follow();
        assertTrue(places instanceof ChoseLocationActivity);
        tap(row(places, "外滩"));
        answer(edit, places);
        // The picked place name fills the address field once the result is delivered.
        assertEquals("外滩", ((TextView) edit.findViewById(R.id.tv_add_receiver_address)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_receiver_address_detail)).setText("外滩源1号");

        tap(Harness.shown(edit, R.id.btn_save_address));
        answer(list, edit);
        // The match must be a real address row, which carries the address info view.
        assertTrue(row(list, "外滩源1号").findViewById(R.id.tv_address_info) != null);
        assertTrue(listed(list, "李雷"));

        // kept on the server: a new visit lists it, and deleting it there removes it
        Activity again = openCommonUse(R.id.layout_common_use_address);
        View added = row(again, "外滩源1号");
        tap(added.findViewById(R.id.tv_delete_address));
        confirmDialog();
        // The toast confirms the server accepted the delete.
        assertEquals("已删除~", ShadowToast.getTextOfLatestToast());
        assertFalse(listed(again, "外滩源1号"));
        // A fresh visit reloads from the server, so the delete is checked there too.
        assertFalse(listed(openCommonUse(R.id.layout_common_use_address), "外滩源1号"));
    }

    @Test
    public void aPlacePickedInAnotherDistrictSavesTheIdsOfThatDistrict() {
        Activity list = openCommonUse(R.id.layout_common_use_address);
        tap(Harness.shown(list, R.id.tv_add_something));
        Activity edit = Harness.follow();
        assertEquals("上海市上海市黄浦区", ((TextView) edit.findViewById(R.id.tv_receive_area)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_receiver_name)).setText("韩梅梅");
        ((MobileLayout) edit.findViewById(R.id.mMobileLayout)).setMobile("13800000008");

        tap(Harness.shown(edit, R.id.layout_address_detail));
        Activity places = Harness.follow();
        tap(row(places, "东方明珠广播电视塔"));
        answer(edit, places);
        assertEquals("上海市上海市浦东新区", ((TextView) edit.findViewById(R.id.tv_receive_area)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_receiver_address_detail)).setText("世纪大道1号");
        tap(Harness.shown(edit, R.id.btn_save_address));
        answer(list, edit);

        Address saved = null;
        // Reads the saved contacts straight from the server and keeps the last one whose detail
        // matches.
        for (Address address : ApiClient.of().createService(UserApi.class).getContacts("u10001").toBlocking().first().data) {
            if ("世纪大道1号".equals(address.detail)) {
                saved = address;
            }
        }
        // The address is deleted before the assertions, so a failed check does not leave it on the
        // server.
        ApiClient.of().createService(com.ralrovio.android.prilalio.life.api.UserApi.class).deleteAddress("u10001", saved.id).toBlocking().first();
        // 浦东新区 of the areas list, not the 黄浦区 the area was first filled with
        assertEquals("浦东新区", saved.county);
        // The ids must be those of the picked place's district.
        assertEquals("310115", saved.countyId);
    }

    @Test
    public void anAddressWithoutItsDetailIsNotSent() {
        Activity list = openCommonUse(R.id.layout_common_use_address);
        tap(row(list, "港汇中心18楼").findViewById(R.id.tv_edit_address));
        Activity edit = Harness.follow();
        EditText detail = (EditText) edit.findViewById(R.id.et_receiver_address_detail);
        assertEquals("港汇中心18楼", detail.getText().toString());
        // Clearing the detail must stop the save on the screen.
        detail.setText("");

        tap(Harness.shown(edit, R.id.btn_save_address));
        // The error is set on the detail field itself, and the screen stays open.
        assertEquals("请填写详细地址~", detail.getError().toString());
        assertFalse(edit.isFinishing());
        // the server still has the detail
        assertTrue(listed(openCommonUse(R.id.layout_common_use_address), "港汇中心18楼"));
    }

    @Test
    public void scrollingThroughTheAddressesKeepsTheDefaultOne() {
        com.ralrovio.android.prilalio.life.api.UserApi api = ApiClient.of().createService(com.ralrovio.android.prilalio.life.api.UserApi.class);
        java.util.List<String> ids = new java.util.ArrayList<>();
        // Eight extra addresses are added through the API, so reaching the preset default row
        // takes scrolling.
        for (int i = 0; i < 8; i++) {
            Address address = new Address();
            address.userId = "u10001";
            address.name = "王五";
            address.phone = "13800000009";
            address.address = "外滩";
            address.detail = "外滩" + i + "号";
            // Each new id is kept from the add response, for the cleanup below.
            ids.add(api.addAddress(address).toBlocking().first().data.get("id").getAsString());
        }
        assertTrue(listed(openCommonUse(R.id.layout_common_use_address), "外滩7号"));
        // The default checkbox is read before cleanup, and the assertion comes after it, so the
        // extra addresses are removed even when the check fails.
        boolean kept = ((CheckBox) row(openCommonUse(R.id.layout_common_use_address), "3号楼201室").findViewById(R.id.cb_default_address)).isChecked();
        for (String id : ids) {
            api.deleteAddress("u10001", id).toBlocking().first();
        }
        assertTrue(kept);
    }

    @Test
    public void anOrderPicksOneOfTheAddresses() {
        Activity coffee = Harness.openFromHome("咖啡");
        assertTrue(coffee instanceof CoffeeActivity);
        tap(Harness.shown(coffee, com.prilalio.coffee.R.id.tv_title));
        Activity list = Harness.follow();
        assertTrue(list instanceof ReceiveAddressActivity);
        String current = ((TextView) coffee.findViewById(com.prilalio.coffee.R.id.tv_title)).getText().toString();
        // Picks whichever of two preset addresses is not the current title, so the tap always
        // changes it.
        String other = "人民广场".equals(current) ? "徐家汇" : "人民广场";

        tap(row(list, other));
        // The address list was started by the coffee screen, so its result goes back there.
        answer(coffee, list);
        assertEquals(other, ((TextView) coffee.findViewById(com.prilalio.coffee.R.id.tv_title)).getText().toString());
    }

    @Test
    public void aNewPassengerIsSavedAndListedAndDeleted() {
        Activity list = openCommonUse(R.id.layout_common_use_passenger);
        assertTrue(list instanceof PassengerActivity);
        assertTrue(joined(list), joined(list).contains("张小明"));

        tap(Harness.shown(list, R.id.tv_add_something));
        Activity edit = Harness.follow();
        assertTrue(edit instanceof EditPassengerActivity);
        ((EditText) edit.findViewById(R.id.et_passenger_name)).setText("王小红");
        ((MobileLayout) edit.findViewById(R.id.layout_mobile)).setMobile("13800000007");
        ((EditText) edit.findViewById(R.id.et_card_no)).setText("110101198503071235");
        // the birthday is read from the card number
        assertEquals("1985-03-07", ((TextView) edit.findViewById(R.id.tv_birthday)).getText().toString());

        // Confirming saves the passenger, and the list receives the result through answer.
        tap(Harness.shown(edit, R.id.btn_confirm));
        answer(list, edit);
        assertTrue(listed(list, "王小红"));

        Activity again = openCommonUse(R.id.layout_common_use_passenger);
        // A long press on the row asks to delete it, and confirmDialog accepts.
        row(again, "王小红").performLongClick();
        confirmDialog();
        assertFalse(listed(again, "王小红"));
        // A fresh visit must not list the passenger, so the delete reached the server.
        assertFalse(listed(openCommonUse(R.id.layout_common_use_passenger), "王小红"));
    }

    @Test
    public void aPassengerWithoutANameOrWithAWrongCardNumberIsNotSent() {
        Activity list = openCommonUse(R.id.layout_common_use_passenger);
        tap(Harness.shown(list, R.id.tv_add_something));
        Activity edit = Harness.follow();
        ((MobileLayout) edit.findViewById(R.id.layout_mobile)).setMobile("13800000007");
        ((EditText) edit.findViewById(R.id.et_card_no)).setText("110101198503071235");

        // The name is checked with a toast before the card number is.
        tap(Harness.shown(edit, R.id.btn_confirm));
        assertEquals("还没输入乘客姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.et_passenger_name)).setText("王小红");
        ((EditText) edit.findViewById(R.id.et_card_no)).setText("110101198503071234");
        tap(Harness.shown(edit, R.id.btn_confirm));
        assertEquals("输入身份证号有误", ShadowToast.getTextOfLatestToast());
        // Each refusal keeps the edit screen open.
        assertFalse(edit.isFinishing());
    }
}
