/*
 * Drives the train-ticket screens end to end under Robolectric through the shared TicketSteps
 * helpers and the Harness, which start screens, follow the intents they fire and serve requests
 * from a stub server. Every test starts from TicketSteps.start. Most reach the timetable through
 * schedule and the order screen through orderScreen. They then compare what the screens show with
 * what the server stored, read through orders and latestOrder. The count of stored orders is taken
 * before an order is placed, so the checks after the tap see exactly the orders that tap added.
 */
package com.prilalio.ticket;

import static com.prilalio.ticket.TicketSteps.chooseCity;
import static com.prilalio.ticket.TicketSteps.choosePassengers;
import static com.prilalio.ticket.TicketSteps.click;
import static com.prilalio.ticket.TicketSteps.inRow;
import static com.prilalio.ticket.TicketSteps.latestOrder;
import static com.prilalio.ticket.TicketSteps.needPay;
import static com.prilalio.ticket.TicketSteps.orders;
import static com.prilalio.ticket.TicketSteps.tap;
import static com.prilalio.ticket.TicketSteps.tapInDialog;
import static com.prilalio.ticket.TicketSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.prilalio.ticket.train.TrainOrderActivity;
import com.ralrovio.android.prilalio.life.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilalio.common.model.Passenger;
import prilalio.common.order.PayOrderActivity;

/** Train tickets: from the home feed entry through timetable, seats and passengers to the order and its payment. */
@RunWith(RobolectricTestRunner.class)
public class TrainTicketTest {

    @Before
    public void start() {
        TicketSteps.start();
    }

    /** The timetable from 上海 to the city chosen, one day after the default date. */
    private static Activity schedule(String to) {
        // Only the destination is set here; the departure stays whatever the home screen's query
        // starts with.
        Activity home = Harness.openFromHome("火车票");
        chooseCity(home, R.id.layout_to_from_station, to);
        click(Harness.shown(home, R.id.btn_query_ticket));
        Activity schedule = Harness.follow();
        // the next day: no train of it has left yet
        click(Harness.shown(schedule, R.id.tv_next_day));
        return schedule;
    }

    /** The order screen of a G1001 second-class seat, 上海虹桥 to 深圳北. */
    private static Activity orderScreen() {
        Activity schedule = schedule("深圳");
        // tap finds the row showing the train number; the seat screen is the activity that tap
        // starts.
        tap(schedule, "G1001");
        Activity seats = Harness.follow();
        // inRow picks the prebook button in the row whose text is 二等座, so the order is always for
        // the second-class seat.
        click(inRow(seats, "二等座", R.id.btn_prebook));
        return Harness.follow();
    }

    @Test
    public void aSeatIsBookedFromTheHomeEntryStoredOnTheServerAndPaid() {
        Activity schedule = schedule("深圳");
        // The shown texts are also passed as the failure message, so a failing check prints what
        // the timetable actually listed.
        List<String> rows = Harness.texts(schedule);
        // G1001 上海虹桥 08:00 - 深圳北 15:40, 1892 km: second class 1892 x 0.46 = ￥870.5
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("G1001", "上海虹桥", "深圳北", "7时40分", "￥870.5")));

        tap(schedule, "G1001");
        Activity seats = Harness.follow();
        assertTrue(Harness.texts(seats).containsAll(java.util.Arrays.asList("二等座", "￥870.5", "一等座", "￥1400")));
        // the timetable with the train's stops
        click(Harness.shown(seats, R.id.layout_train_time_schedule));
        List<String> stops = Harness.texts(seats);
        assertTrue(stops.toString(), stops.containsAll(java.util.Arrays.asList("杭州东", "长沙南", "广州南")));
        ShadowDialog.getLatestDialog().dismiss();

        click(inRow(seats, "二等座", R.id.btn_prebook));
        Activity order = Harness.follow();
        choosePassengers(order, "张三");
        ((EditText) Harness.shown(order, R.id.et_train_contact_name)).setText("张三");
        // fare, ￥5 service fee and the first insurance (铁路乘意险, ￥10), which starts switched on
        assertEquals("￥885.5", needPay(order));
        // Counted before placing, so the check after the tap proves exactly one new stored order.
        int before = orders().size();
        click(Harness.shown(order, R.id.btn_place_order));

        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        assertEquals(before + 1, orders().size());
        JsonObject stored = latestOrder();
        assertEquals("huoche", stored.get("orderType").getAsString());
        // The stored price equals the total shown before placing, 870.5 + 5 + 10 = 885.5, compared
        // with a tolerance because it is read as a double.
        assertEquals(885.5, stored.get("price").getAsDouble(), 0.001);
        assertTrue(stored.get("name").getAsString().contains("G1001"));
        // The pay screen's amount can arrive after the screen opens, so the text is waited for
        // before the screen's texts are read.
        TicketSteps.waitForText(pay, "￥885.5");
        // The pay screen shows the order name exactly as the server stored it.
        assertTrue(Harness.texts(pay).contains(stored.get("name").getAsString()));

        TicketSteps.pay(pay);
        assertEquals("支付成功~", toast());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void theOrderIsRefusedWithoutAPassengerOrAContactName() {
        Activity order = orderScreen();
        // Counted before the first refusal. It must still match after the second, so neither
        // refused tap stored an order.
        int before = orders().size();
        click(Harness.shown(order, R.id.btn_place_order));
        // With no passenger, the passenger check answers first, even though the contact name is
        // empty too.
        assertEquals("请添加乘客~", toast());

        choosePassengers(order, "张三");
        click(Harness.shown(order, R.id.btn_place_order));
        // A passenger alone is not enough: the contact name is checked next, and that refusal also
        // stores nothing.
        assertEquals("请填写联系人姓名~", toast());
        assertEquals(before, orders().size());
        // Neither refused tap started any activity, so the pay screen never opened.
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());
    }

    @Test
    public void anotherInsuranceReplacesTheFirstInTheTotalAndTheOrder() {
        Activity order = orderScreen();
        // Two passengers double every per-head amount in the total.
        choosePassengers(order, "张三", "张小明");
        ((EditText) Harness.shown(order, R.id.et_train_contact_name)).setText("张三");
        // two tickets: 2 x (870.5 + 5 + 10)
        assertEquals("￥1771", needPay(order));

        // Both switches carry the same id in every insurance row, so each is found by the
        // insurance name in its row.
        SwitchCompat second = (SwitchCompat) inRow(order, "铁路综合险", R.id.switch_insurance);
        SwitchCompat first = (SwitchCompat) inRow(order, "铁路乘意险", R.id.switch_insurance);
        // Turning the second insurance on must turn the first off, so only one insurance counts.
        // settle lets that change and the new total run before they are checked.
        second.setChecked(true);
        Harness.settle();
        assertFalse(first.isChecked());
        // 1761 = 2 × (870.5 + 5 + 5): the second insurance adds ￥5 a head where the first added
        // ￥10.
        assertEquals("￥1761", needPay(order));

        click(Harness.shown(order, R.id.btn_place_order));
        Harness.follow();
        // The stored price follows the switch, not the total shown when the screen opened.
        assertEquals(1761, latestOrder().get("price").getAsDouble(), 0.001);
    }

    @Test
    public void aPassengerChosenBeforeTheInsurancesCameCanBeRemoved() {
        Activity schedule = schedule("深圳");
        tap(schedule, "G1001");
        Activity seats = Harness.follow();
        click(inRow(seats, "二等座", R.id.btn_prebook));
        // the insurances come late: 张三 is chosen on the order screen before they have come
        ActivityController<TrainOrderActivity> screen =
                Robolectric.buildActivity(TrainOrderActivity.class, Harness.nextIntent()).create().start().resume();
        // The order screen is built from the intent the seat screen fired, but it is only created,
        // started and resumed. It is made visible after the passenger result arrives, which gives
        // the order of events the comment above describes.
        Activity order = screen.get();
        // The passenger is built by hand and returned in a one-element list under
        // chose_passengers, as an activity result the order screen receives.
        Passenger passenger = new Passenger();
        passenger.id = "p1001";
        passenger.name = "张三";
        passenger.phone = "13800000001";
        passenger.cardType = "身份证";
        passenger.idCard = "310101199001011234";
        passenger.type = 1;
        shadowOf(order).callOnActivityResult(6, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("chose_passengers", new ArrayList<>(Collections.singletonList(passenger))));
        screen.visible();
        Harness.settle();
        List<String> texts = Harness.texts(order);
        // ￥10/人x1 is the insurance counted for the one passenger; ￥5/人 is the service fee.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("￥10/人x1", "￥5/人")));

        // After the delete, the insurance row drops its count, even though the passenger was added
        // before the insurances came.
        click(Harness.shown(order, R.id.iv_btn_delete_passenger));
        texts = Harness.texts(order);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("￥10/人", "￥5/人")));
    }

    @Test
    public void aFailedOrderCanBeRetriedFromTheMessage() {
        Activity order = orderScreen();
        choosePassengers(order, "张三");
        ((EditText) Harness.shown(order, R.id.et_train_contact_name)).setText("张三");
        int before = orders().size();
        // failNext fails only the next request to the order path, so the retry below goes through.
        Harness.server().failNext("huoche/v1/order");
        click(Harness.shown(order, R.id.btn_place_order));
        // The failed place stores nothing and opens no pay screen.
        assertEquals(before, orders().size());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());

        // The failure is reported in a snackbar, and its action button places the order again.
        View retry = order.findViewById(R.id.snackbar_action);
        click(retry);
        assertTrue(Harness.follow() instanceof PayOrderActivity);
        // The retry stores exactly one order.
        assertEquals(before + 1, orders().size());
    }

    @Test
    public void aCancelledFilterEditShowsTheSubmittedStationNotOneWhoseNameItContains() {
        Activity home = Harness.openFromHome("火车票");
        // Both ends are set here, unlike schedule, which sets only the destination.
        chooseCity(home, R.id.layout_from_station, "北京");
        chooseCity(home, R.id.layout_to_from_station, "上海");
        click(Harness.shown(home, R.id.btn_query_ticket));
        Activity schedule = Harness.follow();
        click(Harness.shown(schedule, R.id.tv_next_day));
        click(Harness.shown(schedule, R.id.tv_filter_one));
        tapInDialog("北京南");
        tapInDialog(schedule.getString(R.string.ticket_submit));

        // 北京南 contains 北京, so the two boxes are read separately. After cancelling, only the
        // submitted 北京南 may stay ticked.
        click(Harness.shown(schedule, R.id.tv_filter_one));
        View filter = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Both buttons are found before the cancel, and their checked state is read after the
        // dialog closes.
        CompoundButton beijing = (CompoundButton) Harness.shownText(filter, "北京");
        CompoundButton beijingSouth = (CompoundButton) Harness.shownText(filter, "北京南");
        tapInDialog(schedule.getString(R.string.cancel));
        assertTrue(beijingSouth.isChecked());
        assertFalse(beijing.isChecked());
    }

    @Test
    public void theHighSpeedSwitchLeavesOutOtherTrainsAndTheSameStationIsRefused() {
        Activity home = Harness.openFromHome("火车票");
        chooseCity(home, R.id.layout_from_station, "北京");
        chooseCity(home, R.id.layout_to_from_station, "北京");
        click(Harness.shown(home, R.id.btn_query_ticket));
        // The same station at both ends is refused with a toast, and no screen opens.
        assertEquals("起始站和终点站不能一样哦~", toast());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());

        chooseCity(home, R.id.layout_to_from_station, "上海");
        // The high-speed switch is turned on before the query. The timetable must then keep the G
        // and D trains and leave out the T train T109.
        click(Harness.shown(home, R.id.switch_train_best));
        click(Harness.shown(home, R.id.btn_query_ticket));
        Activity schedule = Harness.follow();
        click(Harness.shown(schedule, R.id.tv_next_day));
        List<String> rows = Harness.texts(schedule);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("G1", "G7", "D311")));
        assertFalse(rows.toString(), rows.contains("T109"));
    }
}
