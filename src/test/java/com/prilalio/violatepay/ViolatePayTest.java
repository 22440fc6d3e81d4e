/*
 * Drives the traffic-fine screens under Robolectric against the stub server, from the home entry
 * through to the pay screen, checking what is shown (texts, toasts, dialogs) and what the server
 * stored. Each test signs in, either as the shared harness user with a saved plate or as a fresh
 * user with nothing saved, and steps from screen to screen with Harness.follow. Every user tap
 * goes through tap, which waits out the double-tap window before clicking and calls Harness.settle
 * after it. The plate keyboard is reached by reflection on ViolatePopupHelper's static instance
 * and its listener, so the setup clears that instance before each test.
 */
package com.prilalio.violatepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prilalio.violatepay.widget.ViolatePopupHelper;
import com.takephoto.TakePhoto;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.ui.main.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.User;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.util.GsonUtils;
import stub.OrderHandler;
import stub.StubServer;
import stub.ViolatePayHandler;

/**
 * Traffic fines: from the home feed's 违章缴费 entry (/weizhang/home) through a saved plate's violations, the
 * details the authority asks for (with the SMS code) or a plate typed on the plate keyboard, to an unpaid order on
 * the server and the pay screen; the counter-only violation and the form's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ViolatePayTest {

    /**
     * Puts each test in the same starting state: the keyboard singleton is cleared, fine location
     * is granted before the splash screen launches, and Harness.nextIntent takes the intent the
     * splash screen starts.
     */
    @Before
    public void newProcess() throws Exception {
        // the plate keyboard is a singleton a new process starts without
        Field instance = ViolatePopupHelper.class.getDeclaredField("instance");
        // setAccessible lets the test write the field whatever its declared visibility.
        instance.setAccessible(true);
        // The receiver argument is null because the field is static.
        instance.set(null, null);
        shadowOf(Harness.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Harness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Harness.nextIntent();
    }

    /**
     * The id is made unique per call from System.nanoTime, so nothing saved under another id, such
     * as plates or orders, shows up for this user.
     */
    private static String signInAsNewUser() {
        String id = "u" + System.nanoTime();
        // The stub server issues a session for this id, and its token becomes the user's sid, so
        // the user's requests are accepted.
        StubServer.Sessions.Session session = Harness.server().sessions().issue(id, "13800000009");
        // The JSON is built by concatenation; the id, the phone and the token are put in as they
        // are, with no escaping.
        User user = GsonUtils.fromJson("{\"id\":\"" + id + "\",\"phone\":\"13800000009\",\"sid\":\"" + session.token + "\"}", User.class);
        // The user is both saved and set as current, so screens that read either source see the
        // same signed-in user.
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
        return id;
    }

    private static ViolatePayActivity openViolatePay() {
        // The cast holds only if the 违章缴费 entry opens ViolatePayActivity; any other screen fails
        // here with a ClassCastException.
        return (ViolatePayActivity) Harness.openFromHome("违章缴费");
    }

    private static void tap(View view) {
        // The pause comes before the click so the previous tap is outside the window, and the
        // settle after it runs what the click posted.
        pause();
        view.performClick();
        Harness.settle();
    }

    /** Taps within half a second of each other are dropped as double taps. */
    private static void pause() {
        try {
            // 600 ms leaves a 100 ms margin over the half-second window.
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }


    /**
     * The climb stops at the direct child of a RecyclerView, which is the row that takes the
     * click, so the text must sit inside a RecyclerView.
     */
    private static View row(Activity activity, String text) {
        View view = Harness.shownText(activity.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in " + Harness.texts(activity), view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Types on the plate keyboard that tapping the first plate box opens. */
    private static void typePlate(Activity activity, String plate) throws Exception {
        // The province box is tapped first because that tap opens the keyboard; the field read
        // below depends on the instance it leaves behind.
        tap(activity.findViewById(R.id.edit_province));
        Field field = ViolatePopupHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        Object keyboard = field.get(null);
        field = ViolatePopupHelper.class.getDeclaredField("keyboardListener");
        field.setAccessible(true);
        // Keys go through the helper's own listener, so they take the same path as real key
        // presses.
        KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) field.get(keyboard);
        // Each char is sent as its own key code: for 粤A66666 that is 粤, A and then five 6s. The
        // settle after each key lets the screen update before the next key.
        for (char c : plate.toCharArray()) {
            keys.onPress(c);
            keys.onKey(c, new int[]{c});
            Harness.settle();
        }
    }

    /**
     * Searches depth-first and returns the first RecyclerView in child order, or null when the
     * tree has none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The system destroys a finished screen (Robolectric does not), which unregisters it from the event bus. */
    private static void destroyFinished(Activity activity) {
        // Called only on a screen that closed itself, so a screen still open fails the test here
        // instead of being destroyed.
        assertTrue(activity.isFinishing());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** The condition form's text row with this label. */
    private static EditText formRow(Activity activity, String label) {
        View row = Harness.shownText(activity.getWindow().getDecorView(), label);
        assertNotNull("no " + label + " in " + Harness.texts(activity), row);
        // The label and its edit box share a parent, so the search on that parent finds this row's
        // edit_label and no other row's.
        return (EditText) ((View) row.getParent()).findViewById(R.id.edit_label);
    }

    private static List<JsonObject> orders(String userId) {
        return OrderHandler.store(Harness.server()).list(userId);
    }

    @Test
    public void aSavedPlatesFinesArePaidAfterTheDetailsTheAuthorityAsksFor() throws Exception {
        // Uses the shared harness user u10001, which already has a saved plate and may have orders
        // from earlier tests.
        Harness.signIn();
        // The count is taken first so the later check is that one order was added, whatever was
        // stored before.
        int before = orders("u10001").size();
        ViolatePayActivity home = openViolatePay();
        ListView plates = (ListView) home.findViewById(R.id.mListView);
        // Position 0 is the user's first saved plate; the SMS code is later looked up for 沪A12345.
        plates.performItemClick(plates.getChildAt(0), 0, 0);
        Activity bills = Harness.follow();

        // the two payable violations are chosen, their points and amounts added up
        assertTrue(Harness.texts(bills).containsAll(Arrays.asList("违规    2次", "扣分    3次", "罚款   ￥400", "代办费  ￥35", "合计：￥435")));
        // the counter-only violation can't be chosen
        RecyclerView list = findRecycler(bills.getWindow().getDecorView());
        // Scrolls the third row into view so the text search can find it, since row only matches
        // text that is shown.
        list.scrollToPosition(2);
        Harness.settle();
        // row() returns a plain view and is clicked directly, so the double-tap pause is taken by
        // hand here.
        pause();
        row(bills, "超过规定时速50%以上").performClick();
        Harness.settle();
        assertEquals("当前的违章不可办", ShadowToast.getTextOfLatestToast());

        tap(bills.findViewById(R.id.btn_submit));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirming dialog's positive button is what moves on to the details form.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity details = Harness.follow();
        assertTrue(details instanceof ViolateConditionActivity);

        // an empty row is named before anything is sent
        tap(details.findViewById(R.id.btn_submit));
        assertEquals("请输入车主姓名", ShadowToast.getTextOfLatestToast());

        formRow(details, "车主姓名").setText("张伟");
        formRow(details, "车主电话").setText("13800138001");
        tap(Harness.shownText(details.getWindow().getDecorView(), "发送"));
        // The stub server keeps the code it sent for the plate, and the test reads it from there.
        String code = ViolatePayHandler.sentCode(Harness.server(), "沪A12345");
        assertNotNull(code);
        // a wrong code: the server refuses to save, the form stays
        formRow(details, "短信验证码").setText("000000".equals(code) ? "111111" : "000000");
        // The code typed above always differs from the one sent: 111111 if the sent code happens
        // to be 000000, otherwise 000000.
        tap(details.findViewById(R.id.btn_submit));
        assertEquals("保存失败～", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());

        formRow(details, "短信验证码").setText(code);
        tap(details.findViewById(R.id.btn_submit));
        Activity order = Harness.follow();
        assertTrue(order instanceof ViolateOrderActivity);
        tap(order.findViewById(R.id.btn_place_order));
        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);

        // Exactly one order is added by placing the order; index 0 is taken as that new order.
        assertEquals(before + 1, orders("u10001").size());
        JsonObject stored = orders("u10001").get(0);
        assertEquals("weizhang", stored.get("orderType").getAsString());
        // 435 is the ￥400 in fines plus the ￥35 fee, matching the total on the bills screen.
        assertEquals(435, stored.get("price").getAsDouble(), 0.001);
        assertEquals("unpaid", stored.get("state").getAsString());
    }

    @Test
    public void aFailedUploadOfTheLicencePhotoTheAuthorityAsksForLeavesTheFormUsable() throws Exception {
        // A fresh user has no saved plates, so the home screen shows the plate form.
        signInAsNewUser();
        ViolatePayActivity home = openViolatePay();
        // 京A: the authority asks for the driver's licence photo among the details
        typePlate(home, "京A88888");
        ((EditText) home.findViewById(R.id.ed_car_vin)).setText("LFV2A21K8D3000888");
        ((EditText) home.findViewById(R.id.ed_car_engine_no)).setText("888123");
        // Querying the typed plate leads to the bills screen.
        tap(home.findViewById(R.id.btn_search_submit));
        Activity bills = Harness.follow();
        tap(bills.findViewById(R.id.btn_submit));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity details = Harness.follow();
        assertTrue(details instanceof ViolateConditionActivity);

        // The file is written to the cache dir and passed to TakePhoto as the next image, so the
        // pick returns it without a camera.
        File photo = new File(Harness.app().getCacheDir(), "driver.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2, 3});
        out.close();
        TakePhoto.setNextImage(photo.getAbsolutePath());
        // The stub server fails the next request to the image path, so the upload of this photo
        // fails.
        Harness.server().failNext("common/v1/image");
        tap(Harness.shown(details, R.id.tv_btn_upload));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first entry of the photo-source dialog.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Harness.settle();

        assertEquals("图片上传失败，请重试~", ShadowToast.getTextOfLatestToast());
        // the loading indicator is gone and the row offers the upload again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Harness.shown(details, R.id.tv_btn_upload).isShown());
    }

    @Test
    public void aPlateTypedOnThePlateKeyboardIsQueriedSavedAndPaidWithoutDetails() throws Exception {
        String userId = signInAsNewUser();
        ViolatePayActivity home = openViolatePay();
        // With no saved plates the query form is shown.
        assertTrue(home.findViewById(R.id.btn_search_submit).isShown());

        typePlate(home, "粤A66666");
        EditText vin = (EditText) home.findViewById(R.id.ed_car_vin);
        EditText engineNo = (EditText) home.findViewById(R.id.ed_car_engine_no);
        // the authority's rule for 粤A, from the server
        assertEquals("请输入车架号后6位", vin.getHint().toString());
        assertEquals("请输入车架号后4位", engineNo.getHint().toString());

        // the harmless mistake: no vin
        tap(home.findViewById(R.id.btn_search_submit));
        assertEquals("请输入正确的车架号", ShadowToast.getTextOfLatestToast());

        vin.setText("666666");
        engineNo.setText("6666");
        tap(home.findViewById(R.id.btn_search_submit));
        Activity bills = Harness.follow();
        // The bills screen opens with the total for the fines found for this plate.
        assertTrue(Harness.texts(bills).contains("合计：￥385"));
        // the queried plate was saved: the home screen now lists it
        assertTrue(Harness.texts(home).contains("粤A•66666"));

        // no details needed for 粤A: straight to the order
        tap(bills.findViewById(R.id.btn_submit));
        Activity order = Harness.follow();
        assertTrue(order instanceof ViolateOrderActivity);
        tap(order.findViewById(R.id.btn_place_order));
        // No details form comes up for 粤A; placing the order opens the pay screen.
        assertTrue(Harness.follow() instanceof PayOrderActivity);
        JsonObject stored = orders(userId).get(0);
        // The stored name is the plate without the • separator that the plate list shows.
        assertEquals("违章代缴 粤A66666", stored.get("name").getAsString());
        assertEquals(385, stored.get("price").getAsDouble(), 0.001);
    }

    @Test
    public void aPlateAddedWithItsLicencePhotoIsListedEditedAndDeleted() throws Exception {
        signInAsNewUser();
        ViolatePayActivity home = openViolatePay();
        // The plate row opens the plate list screen, which is empty for a fresh user.
        tap(home.findViewById(R.id.rl_click_car_number));
        MyPlateNumberActivity plates = (MyPlateNumberActivity) Harness.follow();
        assertEquals("您尚未添加车牌信息～", ShadowToast.getTextOfLatestToast());

        tap(plates.findViewById(R.id.btn_add_plate_number));
        ViolateEditActivity edit = (ViolateEditActivity) Harness.follow();
        // the harmless mistake: saving with no plate
        tap(edit.findViewById(R.id.btn_save));
        // Saving with no plate is refused with a toast, and the screen stays open.
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());

        typePlate(edit, "粤A66666");
        ((EditText) edit.findViewById(R.id.ed_car_vin)).setText("666666");
        ((EditText) edit.findViewById(R.id.ed_car_engine_no)).setText("6666");
        File photo = new File(Harness.app().getCacheDir(), "driving.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2, 3});
        out.close();
        // The same file trick as above supplies the licence photo for the pick.
        TakePhoto.setNextImage(photo.getAbsolutePath());
        tap(edit.findViewById(R.id.tv_btn_driving_upload));
        android.app.Dialog source = ShadowDialog.getLatestDialog();
        ListView choices = ((AlertDialog) source).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        Harness.settle();
        // The picked photo is shown in place of the upload button.
        assertTrue(edit.findViewById(R.id.iv_driving).isShown());

        tap(edit.findViewById(R.id.btn_save));
        assertEquals("保存成功～", ShadowToast.getTextOfLatestToast());
        // Saving closes the edit screen; it is destroyed here, as the system would do, before the
        // other screens' lists are checked.
        destroyFinished(edit);
        // both screens reload from the server
        assertTrue(Harness.texts(plates).toString(), Harness.texts(plates).contains("粤A•66666"));
        assertTrue(Harness.texts(home).toString(), Harness.texts(home).contains("粤A•66666"));

        // editing shows what the server kept, the licence photo included
        tap(plates.findViewById(R.id.tv_edit_btn));
        edit = (ViolateEditActivity) Harness.follow();
        assertEquals("666666", ((EditText) edit.findViewById(R.id.ed_car_vin)).getText().toString());
        assertTrue(edit.findViewById(R.id.iv_driving).isShown());
        // finish comes first because destroyFinished asserts that the screen is finishing.
        edit.finish();
        destroyFinished(edit);

        // Deleting asks for confirmation; the positive button sends the delete.
        tap(plates.findViewById(R.id.tv_delete_btn));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // the home screen drops the plate and, with none left, shows the input form again
        assertFalse(Harness.texts(home).contains("粤A•66666"));
        // With no plates left, the query form is shown again.
        assertTrue(home.findViewById(R.id.btn_search_submit).isShown());
    }
}
