/*
 * Drives the hospital appointment screens under Robolectric against the stub server and checks
 * both what they show and the orders the server ends up holding. Each test signs in through
 * Harness and then either enters from the web bridge and follows each started activity in turn, or
 * launches a screen directly with the extras the screen before it would hand on. Harness.settle
 * runs pending work before dialogs and texts are read. Rows and clickable parents are found by
 * climbing from a shown text. Expected dates are computed from the device clock, so the strings
 * change with the day the test runs.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.web.JsInterface;
import com.ralrovio.android.prilalio.life.widget.view.MobileLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import prilalio.common.order.PaySuccessActivity;
import stub.OrderHandler;

/**
 * Booking a hospital appointment (guahao), opened as the web bridge opens a service: the hospitals
 * of the area, a department, its doctors, a doctor's week with the free half-days, a numbered slot,
 * the booking terms, the patient and the booking stored on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HospitalAppointmentTest {

    /**
     * Runs before each test to undo static state that Robolectric keeps between tests in the same
     * JVM.
     */
    @Before
    public void aNewProcess() throws Exception {
        // With the default EventBus dropped, the next getDefault builds a fresh bus, so screens
        // from earlier tests that never unregistered get no events here.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // ButterKnife's debouncing listener turns this static flag off on a click and back on from
        // a posted runnable. If an earlier test ended before that runnable ran, every click in
        // this test would be swallowed.
        java.lang.reflect.Field debounced = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounced.setAccessible(true);
        debounced.set(null, true);
    }

    @Test
    public void anAppointmentFromTheBridgeTakesASlotAndIsStored() throws Exception {
        Harness.signIn();
        Activity home = Harness.home();
        // Opens the service the way a page's script call would; Harness.follow then picks up the
        // activity that call started.
        new JsInterface(home, null, null).openService("guahao", "quyiyuan", "", "");
        Activity hospitals = Harness.follow();
        assertTrue(hospitals instanceof HospitalActivity);
        Harness.waitFor(() -> Harness.shownText(hospitals.getWindow().getDecorView(), "上海市第一人民医院") != null);
        // only the hospitals of the area: none of Beijing
        assertTrue(Harness.shownText(hospitals.getWindow().getDecorView(), "北京协和医院") == null);

        // The hospital name is a text view inside its row, so clickable climbs to the ancestor
        // that actually handles the tap.
        Harness.tap(clickable(Harness.shownText(hospitals.getWindow().getDecorView(), "上海市第一人民医院")));
        Harness.settle();
        AlertDialog departments = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("心内科", departmentOf(departments, 0));
        // Clicks the first department, the one just checked, through the list's own item-click
        // path.
        departments.getListView().performItemClick(null, 0, 0);
        Activity doctors = Harness.follow();
        assertTrue(doctors instanceof DoctorListActivity);
        Harness.waitFor(() -> Harness.shownText(doctors.getWindow().getDecorView(), "王建国") != null);
        // 王建国 has free slots tomorrow; 李秀英's only half-day is stopped
        assertEquals("可预约", reservedOf(doctors, "王建国"));
        assertEquals("已约满", reservedOf(doctors, "李秀英"));

        Harness.tap(clickable(Harness.shownText(doctors.getWindow().getDecorView(), "王建国")));
        Activity detail = Harness.follow();
        assertTrue(detail instanceof DoctorDetailActivity);
        AdapterView<?> week = (AdapterView<?>) Harness.shown(detail, R.id.mGridView);
        // Calendar.DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 5 and taking mod 7 maps
        // Monday to 0 and Sunday to 6. A Wednesday tomorrow (4) gives cell 2.
        int tomorrow = (day(1).get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Calls the grid's listener directly, with tomorrow's cell as both the position and the
        // id.
        week.getOnItemClickListener().onItemClick(week, null, tomorrow, tomorrow);
        Harness.settle();
        Dialog times = ShadowDialog.getLatestDialog();
        assertTrue(times instanceof ChoiceDoctorTimeDialog);
        // The assertion message prints every text found, so a failure shows which slots were
        // offered instead.
        List<String> slots = Harness.texts(detail);
        assertTrue(slots.toString(), slots.containsAll(java.util.Arrays.asList("08:00-08:30", "08:30-09:00", "09:00-09:30")));
        AdapterView<?> list = (AdapterView<?>) times.findViewById(R.id.mListView);
        // Position 1 is the second slot, 08:30-09:00, which the order screen and the stored order
        // are later expected to carry.
        list.getOnItemClickListener().onItemClick(list, null, 1, 1);
        times.findViewById(R.id.btn_submit).performClick();
        Harness.settle();
        // the hospital's booking terms come first
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Harness.texts(detail).toString(), Harness.texts(detail).contains("请携带本人身份证于就诊当日取号，爽约三次将暂停预约资格。"));
        // Accepting the hospital's terms is the step that moves on to the order screen.
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Activity order = Harness.follow();
        assertTrue(order instanceof HospitalOrderActivity);
        assertTrue(Harness.texts(order).contains(date(1) + " 08:30-09:00"));
        // These phone, ID card and name values pass the screen's checks. The third test shows an
        // empty name or an altered ID card being refused.
        fill(order, "13800000001", "310101199001011234", "张三");
        Harness.tap(Harness.shown(order, R.id.confirm_btn));
        // the success page on top of the home screen
        Intent done = Harness.nextIntent();
        // The success page's intent is started first and the home screen's second, and they are
        // consumed in that order.
        assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());

        // latestOrder reads index 0 of the user's list, so the newest order is expected to come
        // first.
        JsonObject stored = latestOrder();
        assertEquals("guahao", stored.get("orderType").getAsString());
        assertEquals("上海市第一人民医院 心内科 王建国", stored.get("name").getAsString());
        // The price is compared as a float within 0.001.
        assertEquals(25, stored.get("price").getAsFloat(), 0.001);
        assertEquals("张三", stored.get("patientName").getAsString());
        assertEquals(date(1) + " 08:30-09:00", stored.get("subTitle").getAsString());
        // The success page must open the same URL that the server stored for the order.
        assertEquals(stored.get("url").getAsString(), done.getStringExtra("web_url"));
    }

    @Test
    public void aBookedSlotIsNoLongerOfferedAndCannotBeBookedTwice() {
        Harness.signIn();
        Bundle slot = slotOfZhaoLei();
        Activity first = Harness.launch(HospitalOrderActivity.class, new Intent(Harness.app(), HospitalOrderActivity.class).putExtras(slot));
        fill(first, "13800000001", "310101199001011234", "张三");
        Harness.tap(Harness.shown(first, R.id.confirm_btn));
        // Consumes the success page and home intents of the first booking, so they are not
        // mistaken for anything the second attempt starts.
        Harness.nextIntent();
        Harness.nextIntent();
        // Counted after the first booking, so the refused second attempt can be shown to add
        // nothing.
        int orders = OrderHandler.store(Harness.server()).list("u10001").size();

        // A fresh Bundle for the same slot, as if the detail screen handed on data that is no
        // longer current.
        Activity second = Harness.launch(HospitalOrderActivity.class, new Intent(Harness.app(), HospitalOrderActivity.class).putExtras(slotOfZhaoLei()));
        fill(second, "13800000001", "310101199001011234", "张三");
        Harness.tap(Harness.shown(second, R.id.confirm_btn));
        Harness.settle();
        // The refusal appears as text on the order screen; the list of all texts is the failure
        // message.
        assertTrue(Harness.texts(second).toString(), Harness.texts(second).contains("该号源已被预约，请重新选择"));
        assertEquals(orders, OrderHandler.store(Harness.server()).list("u10001").size());

        // the doctor's only half-day is full now
        Bundle dept = new Bundle();
        // Title, hospital id and department code are the extras this list screen is given here to
        // load one department's doctors.
        dept.putString("title", "呼吸内科");
        dept.putString("hospitalId", "h1002");
        dept.putString("deptCode", "d01");
        Activity doctors = Harness.launch(DoctorListActivity.class, new Intent(Harness.app(), DoctorListActivity.class).putExtras(dept));
        Harness.waitFor(() -> Harness.shownText(doctors.getWindow().getDecorView(), "赵磊") != null);
        // The doctor's row now reports the booked half-day as full.
        assertEquals("已约满", reservedOf(doctors, "赵磊"));
    }

    @Test
    public void sameDayNumbersAreNotOfferedAndThePatientMustBeNamed() {
        Harness.signIn();
        Bundle dept = new Bundle();
        dept.putString("title", "消化内科");
        dept.putString("hospitalId", "h1001");
        dept.putString("deptCode", "d02");
        Activity doctors = Harness.launch(DoctorListActivity.class, new Intent(Harness.app(), DoctorListActivity.class).putExtras(dept));
        Harness.waitFor(() -> Harness.shownText(doctors.getWindow().getDecorView(), "陈明") != null);
        // today's afternoon is left out of the open dates, the one four days on is listed
        TextView dates = (TextView) row(doctors, "陈明").findViewById(R.id.tv_reserved_date);
        // The expected text is built with the app's own DateUtil.getdate2, so it follows that
        // format, and the morning suffix is appended to it.
        assertEquals(com.ralrovio.android.prilalio.life.util.DateUtil.getdate2(date(4)) + "上午", dates.getText().toString());

        // The order screen is given a slot from another department; only the form checks matter in
        // this part.
        Activity order = Harness.launch(HospitalOrderActivity.class, new Intent(Harness.app(), HospitalOrderActivity.class).putExtras(slotOfZhaoLei()));
        // Counted before both attempts, so neither refused submit can add an order unnoticed.
        int orders = OrderHandler.store(Harness.server()).list("u10001").size();
        // An empty name with an otherwise valid phone and ID card isolates the name check, which
        // is reported as a toast.
        fill(order, "13800000001", "310101199001011234", "");
        Harness.tap(Harness.shown(order, R.id.confirm_btn));
        Harness.settle();
        assertEquals("请填写真实姓名~", ShadowToast.getTextOfLatestToast());
        // The same ID card except for its last digit is refused, and this time the message is set
        // as an error on the field rather than shown as a toast.
        fill(order, "13800000001", "310101199001011235", "张三");
        Harness.tap(Harness.shown(order, R.id.confirm_btn));
        Harness.settle();
        assertEquals("请填写真实的身份证号", ((TextView) Harness.shown(order, R.id.et_id_card)).getError().toString());
        // Neither refused attempt reached the server's order list.
        assertEquals(orders, OrderHandler.store(Harness.server()).list("u10001").size());
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** The extras DoctorDetailActivity hands on for 赵磊's only slot (tomorrow morning). */
    private static Bundle slotOfZhaoLei() {
        // Each call builds an identical slot, so two launches ask for the same number. The second
        // test relies on this.
        Bundle bundle = new Bundle();
        bundle.putString("hospitalId", "h1002");
        bundle.putString("hospitalName", "上海市徐汇区中心医院");
        bundle.putString("deptCode", "d01");
        bundle.putString("deptName", "呼吸内科");
        bundle.putString("doctorCode", "doc301");
        bundle.putString("doctorName", "赵磊");
        bundle.putString("doctorTitle", "主任医师");
        bundle.putString("clinicDate", date(1));
        bundle.putString("clinicDuration", "上午");
        bundle.putFloat("regFee", 30);
        bundle.putString("hid", "h1002-d01-doc301-1-上午-0");
        bundle.putString("hbTime", "08:00-08:30");
        return bundle;
    }

    /**
     * Writes straight into the three views without key events; an empty string leaves the field
     * empty.
     */
    private static void fill(Activity order, String phone, String idCard, String name) {
        ((MobileLayout) Harness.shown(order, R.id.mMobileLayout)).setMobile(phone);
        ((TextView) Harness.shown(order, R.id.et_id_card)).setText(idCard);
        ((TextView) Harness.shown(order, R.id.et_contact_name)).setText(name);
    }

    /**
     * Today's date and time on the default-zone calendar, shifted by whole days with month and
     * year rolling over. An offset of 1 on the last day of a month gives the first of the next
     * month.
     */
    private static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    /**
     * Formats as yyyy-MM-dd with zero padding, the form the screens show and the server stores in
     * these tests.
     */
    private static String date(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day(offset).getTime());
    }

    /**
     * Items read as a prefix, then " · ", then the department, and the text after the
     * three-character separator is returned. Without a separator, indexOf gives -1 and
     * substring(2) drops only the first two characters.
     */
    private static String departmentOf(AlertDialog dialog, int position) {
        String item = dialog.getListView().getAdapter().getItem(position).toString();
        return item.substring(item.indexOf(" · ") + 3);
    }

    /**
     * Climbs from the name's text view to the first ancestor that holds tv_reserved, which is the
     * doctor's row. A name that is not shown gives null, and the loop then throws.
     */
    private static View row(Activity activity, String name) {
        View row = Harness.shownText(activity.getWindow().getDecorView(), name);
        while (row.findViewById(R.id.tv_reserved) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static String reservedOf(Activity activity, String name) {
        return ((TextView) row(activity, name).findViewById(R.id.tv_reserved)).getText().toString();
    }

    /**
     * assertNotNull turns a text that is not shown into an assertion failure before the climb. The
     * view itself is returned if it is already clickable.
     */
    private static View clickable(View view) {
        assertNotNull(view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }


    /**
     * Reads u10001's orders straight from the stub server's store, taking index 0 as the newest.
     */
    private static JsonObject latestOrder() {
        return OrderHandler.store(Harness.server()).list("u10001").get(0);
    }
}
