/*
 * Drives a paid flight order's after-sale flows (refund, change to another day and the
 * reimbursement voucher) and checks both the screens and the order stored on the stub server. Each
 * test first places a flight order over HTTP for the user from setup, and marks it paid in the
 * server's order store when needed. It then opens the order's detail page, takes the bridge object
 * that page registers and calls it as the page's script would. Results are read back from the
 * stored order's detail, so the tests check server state as well as screen text.
 */
package com.prilalio.ticket;

import static com.prilalio.ticket.TicketSteps.click;
import static com.prilalio.ticket.TicketSteps.giveBack;
import static com.prilalio.ticket.TicketSteps.orders;
import static com.prilalio.ticket.TicketSteps.tap;
import static com.prilalio.ticket.TicketSteps.tapInDialog;
import static com.prilalio.ticket.TicketSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrovio.android.prilalio.life.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;

import prilalio.common.model.User;
import prilalio.common.order.PayOrderActivity;
import prilalio.common.order.PaySuccessActivity;
import prilalio.common.support.Router;
import prilalio.common.web.OrderJsInterface;
import stub.OrderHandler;

/**
 * Changing or refunding a flight and the reimbursement voucher, from the order's detail page: its script calls the
 * bridge the page's host registers, for a paid flight order of the user.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightChangeTest {

    /** The passenger row as the change screen shows it: the name and the card number with its middle hidden. */
    private static final String PASSENGER = "张三  3101**********1234";

    /**
     * Set before each test; flightOrder sends its sid and id as the Authorization and ID headers,
     * so orders belong to this user.
     */
    private User user;

    @Before
    public void start() {
        // Runs before every test, so each order-placing call has the user it needs.
        user = TicketSteps.start();
    }

    /** A flight order of the user (CZ3580 上海-深圳 in three days, cabin M, one adult), placed on the server as the order screen places it. */
    private String flightOrder(boolean paid) throws Exception {
        // The flight date is built from LocalDate.now plus three days at 15:00, so on any run the
        // refund screen shows 15:00 and the change calendar marks a day three days ahead.
        String body = "{\"channel\":\"zhenlv\",\"count\":1,\"orderFlights\":[{\"flightNo\":\"CZ3580\",\"fromDate\":\""
                + LocalDate.now().plusDays(3) + " 15:00\",\"cabinCode\":\"M\"}],"
                + "\"passengers\":[{\"name\":\"张三\",\"passengerType\":\"ADU\",\"credentialType\":\"NI\",\"credentialCode\":\"310101199001011234\"}],"
                + "\"contactor\":{\"name\":\"张三\",\"phone\":\"13800000001\"}}";
        // Posts straight to the stub server's jipiao/order endpoint instead of going through the
        // booking screens.
        HttpURLConnection connection = (HttpURLConnection) new URL(Harness.server().baseUrl() + "jipiao/order").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Authorization", user.getSid());
        connection.setRequestProperty("ID", user.getId());
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        // Reading the input stream sends the request. With HttpURLConnection, an error status
        // makes getInputStream throw, which fails the test here. The answer's data.id is the order
        // id used by all later calls.
        JsonObject answer = new JsonParser().parse(new InputStreamReader(connection.getInputStream(), "UTF-8")).getAsJsonObject();
        String id = answer.getAsJsonObject("data").get("id").getAsString();
        // No payment screen runs, so a paid order is marked in the server's store directly; unpaid
        // orders are left as placed.
        if (paid) {
            OrderHandler.store(Harness.server()).markPaid(id);
        }
        return id;
    }

    /** The bridge of the order's detail page, as its script reaches it. */
    private static OrderJsInterface detailPage(String orderId) {
        // Opens the detail page at the server's order/detail URL with the id as query; follow
        // returns the screen the router started.
        Router.openOrderDetail(Harness.server().baseUrl() + "order/detail?id=" + orderId);
        Activity page = Harness.follow();
        // Robolectric's WebView shadow keeps the objects added with addJavascriptInterface. The
        // one named prilalio is the bridge the page script calls, so tests call its methods
        // directly.
        return (OrderJsInterface) shadowOf((WebView) page.findViewById(R.id.mWebView)).getJavascriptInterface("prilalio");
    }

    /**
     * flightOrder places exactly one passenger, so index 0 is that passenger's ticket.
     */
    private static JsonObject ticket(String orderId) {
        return detail(orderId).getAsJsonArray("passengers").get(0).getAsJsonObject();
    }

    /**
     * The stored order's detail object, which holds the passengers and flightSchedule arrays the
     * tests read.
     */
    private static JsonObject detail(String orderId) {
        return OrderHandler.store(Harness.server()).get(orderId).getAsJsonObject("detail");
    }

    @Test
    public void aTicketIsRefundedLessTheFeeOfItsCabinRule() throws Exception {
        String id = flightOrder(true);
        // settlePrice is read before refunding as the base of the expected amount: a settle price
        // of 1000 would give 1000 * 0.8 + 80 = 880.
        float settle = ticket(id).get("settlePrice").getAsFloat();
        detailPage(id).refundOrder(id, "jipiao");
        Activity refund = Harness.follow();
        assertTrue(Harness.texts(refund).containsAll(java.util.Arrays.asList("上海", "深圳", "15:00", "提交退票申请")));

        tap(refund, PASSENGER);
        click(Harness.shown(refund, R.id.btn_submit_change_flight));
        // Submitting asks for confirmation; the yes label is taken from the app's own string
        // resource.
        tapInDialog(refund.getString(R.string.yes));

        // Finishing with RESULT_OK is how the refund screen reports success to the screen that
        // opened it.
        assertTrue(refund.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(refund).getResultCode());
        JsonObject ticket = ticket(id);
        assertEquals(0, ticket.get("canCancel").getAsInt());
        assertEquals("已退票", ticket.get("refundStatus").getAsString());
        // economy: 20% of the fare is kept; the airport fee and fuel tax (80) come back
        assertEquals(settle * 0.8 + 80, ticket.get("refundAmount").getAsDouble(), 0.1);
    }

    @Test
    public void aRefundNeedsAPassengerAndForIllnessTheAirlinesProofWhichSendsItToReview() throws Exception {
        String id = flightOrder(true);
        float settle = ticket(id).get("settlePrice").getAsFloat();
        detailPage(id).refundOrder(id, "jipiao");
        Activity refund = Harness.follow();
        click(Harness.shown(refund, R.id.btn_submit_change_flight));
        assertEquals("请选择乘机人～", toast());

        tap(refund, PASSENGER);
        click(Harness.shown(refund, R.id.layout_refund_reason));
        // The reason picker is the first NumberPicker found depth-first in the latest dialog;
        // value 2 gives 因病全退, as the next assertion shows.
        NumberPicker reasons = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        reasons.setValue(2);
        tapInDialog("确定");
        assertEquals("因病全退", ((TextView) Harness.shown(refund, R.id.tv_refund_reason)).getText().toString());
        click(Harness.shown(refund, R.id.btn_submit_change_flight));
        assertEquals("请上传航司证明", toast());
        // The submit without proof left the ticket unchanged on the server.
        assertEquals(1, ticket(id).get("canCancel").getAsInt());

        // A four-byte temporary .jpg is set as TakePhoto's next image, and the add-image tap below
        // attaches it as the airline's proof.
        File proof = File.createTempFile("proof", ".jpg");
        Files.write(proof.toPath(), new byte[]{1, 2, 3, 4});
        com.takephoto.TakePhoto.setNextImage(proof.getPath());
        click(Harness.shown(refund, R.id.iv_add_image));
        click(Harness.shown(refund, R.id.btn_submit_change_flight));
        tapInDialog(refund.getString(R.string.yes));
        assertEquals("退票申请已提交，航司审核证明后全额退款", toast());
        assertTrue(refund.isFinishing());
        assertEquals("审核中", ticket(id).get("refundStatus").getAsString());
        // An illness refund keeps no fee: a settle price of 1000 gives 1000 + 80 = 1080, while the
        // status stays 审核中.
        assertEquals(settle + 80, ticket(id).get("refundAmount").getAsDouble(), 0.1);
    }

    @Test
    public void anUnpaidOrderIsNotRefunded() throws Exception {
        String id = flightOrder(false);
        detailPage(id).refundOrder(id, "jipiao");
        Activity refund = Harness.follow();
        tap(refund, PASSENGER);
        click(Harness.shown(refund, R.id.btn_submit_change_flight));
        tapInDialog(refund.getString(R.string.yes));
        assertEquals("订单未支付，不能退票", toast());
        // A refused refund keeps the screen open and the ticket still cancellable.
        assertFalse(refund.isFinishing());
        assertEquals(1, ticket(id).get("canCancel").getAsInt());
    }

    @Test
    public void aTicketIsChangedToAnotherDayThroughThePricedCalendarFlightAndCabin() throws Exception {
        String id = flightOrder(true);
        String ticketNo = ticket(id).get("ticketNo").getAsString();
        detailPage(id).changeOrder(id, "jipiao");
        Activity change = Harness.follow();
        tap(change, PASSENGER);
        click(Harness.shown(change, R.id.btn_submit_change_flight));

        Activity calendar = Harness.follow();
        GridView days = (GridView) calendar.findViewById(R.id.mCalendarPickerView);
        // the booked day (in three days) is marked; two days after it is chosen
        assertTrue(Harness.texts(calendar).contains("原订"));
        // dayPosition gives the adapter position of the day two days after the booked one. A
        // GridView holds only its visible children, so the child index is the position less
        // getFirstVisiblePosition: position 40 with 35 first visible is child 5. The position is
        // also passed as the item id.
        int cell = TicketSteps.dayPosition(days, LocalDate.now().plusDays(5));
        days.performItemClick(days.getChildAt(cell - days.getFirstVisiblePosition()), cell, cell);
        Harness.settle();
        // giveBack hands the calendar's result to the change screen, which then opens the flight
        // list for that day.
        giveBack(calendar, change);

        Activity flights = Harness.follow();
        tap(flights, "宝安国际机场T3");
        Activity cabins = Harness.follow();
        RecyclerView list = (RecyclerView) cabins.findViewById(R.id.mRecyclerView_cabin);
        // Books the first cabin in the list.
        click(list.getChildAt(0).findViewById(R.id.layout_pre_book));

        // A change ends on PaySuccessActivity carrying the order's stored url, not on the pay
        // screen.
        Intent success = Harness.nextIntent();
        assertEquals(PaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(OrderHandler.store(Harness.server()).get(id).get("url").getAsString(), success.getStringExtra("web_url"));
        JsonObject flight = detail(id).getAsJsonArray("flightSchedule").get(0).getAsJsonObject();
        assertEquals(LocalDate.now().plusDays(5) + " 15:00", flight.get("fromDate").getAsString());
        // The change issues a new ticket number and records the new flight and time as
        // endorseFlight.
        assertNotEquals(ticketNo, ticket(id).get("ticketNo").getAsString());
        assertEquals("CZ3580 " + LocalDate.now().plusDays(5) + " 15:00", ticket(id).get("endorseFlight").getAsString());
    }

    @Test
    public void theVoucherIsAskedForWithItsFeeOrderAndItsContactChangedOnceThatIsPaid() throws Exception {
        String id = flightOrder(true);
        detailPage(id).baoxiao(id, "jipiao");
        Activity voucher = Harness.follow();
        // no voucher yet: the user's default address is offered
        String address = ((TextView) Harness.shown(voucher, R.id.tv_receive_address)).getText().toString();
        assertTrue(address, address.startsWith("张三   13800000001"));
        // The voucher fee is placed as an order of its own, so the count before submitting is kept
        // to check for exactly one new order.
        int before = orders().size();
        click(Harness.shown(voucher, R.id.btn_submit_baoxiao));

        Activity pay = Harness.follow();
        assertTrue(pay instanceof PayOrderActivity);
        assertEquals(before + 1, orders().size());
        JsonObject fee = TicketSteps.latestOrder();
        // The voucher fee is 10.
        assertEquals(10, fee.get("price").getAsDouble(), 0.001);
        // Waits until the pay screen shows the amount, which may appear after the screen opens.
        TicketSteps.waitForText(pay, "￥10");

        // the billing stand-in: the fee is paid by the test's own call
        OrderHandler.store(Harness.server()).markPaid(fee.get("id").getAsString());
        // Once the fee is paid, the voucher page shows 已支付 and 保存修改; submitting then only saves
        // the contact, placing no order and starting no screen.
        detailPage(id).baoxiao(id, "jipiao");
        Activity paid = Harness.follow();
        String saved = ((TextView) Harness.shown(paid, R.id.tv_receive_address)).getText().toString();
        assertTrue(Harness.texts(paid).containsAll(java.util.Arrays.asList("已支付", "保存修改")));
        click(Harness.shown(paid, R.id.btn_submit_baoxiao));
        assertEquals("保存成功", toast());
        assertEquals(before + 1, orders().size());
        assertNull(shadowOf(Harness.app()).getNextStartedActivity());

        // A third opening reads the address saved by the previous submit.
        detailPage(id).baoxiao(id, "jipiao");
        assertEquals(saved, ((TextView) Harness.shown(Harness.follow(), R.id.tv_receive_address)).getText().toString());
    }

    /**
     * Depth-first: returns the view itself if it is of the type, else the first match among its
     * children in order, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
