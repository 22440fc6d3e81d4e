/*
 * Exercises the laundry pickup screens and the laundry API against the stub server. One test
 * enters from the web bridge, goes through the goods screen to the appointment screen, and checks
 * the stored order against what the screen showed. The other tests launch the appointment screen
 * directly for users whose addresses lead to other outcomes, and call the API directly with a time
 * that has already passed. signInAs signs in users other than the default, putting a server-issued
 * session into both the saved user and the in-memory user.
 */
package com.ralrovio.android.prilalio.life.ui.laundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.LaundryApi;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.ralrovio.android.prilalio.life.web.JsInterface;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.Address;
import prilalio.common.model.User;
import prilalio.common.order.PaySuccessActivity;
import prilalio.common.util.GsonUtils;
import stub.OrderHandler;
import stub.StubServer;

/**
 * Booking a laundry pickup (xihu), opened as the web bridge opens a service: the supplier's goods
 * and prices in the city, the appointment at the user's address with the first pickup time still
 * open, and the pickup order stored on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LaundryPickupTest {

    /**
     * Resets two statics that outlive a Robolectric test: the EventBus default instance, and
     * ButterKnife's click debounce flag, which would otherwise swallow clicks.
     */
    @Before
    public void aNewProcess() throws Exception {
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field debounced = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounced.setAccessible(true);
        debounced.set(null, true);
    }

    @Test
    public void aPickupFromTheBridgeIsBookedAtTheAddressForTheFirstOpenTime() throws Exception {
        Harness.signIn();
        Activity home = Harness.home();
        // The channel passed here is later expected on the stored order.
        new JsInterface(home, null, null).openService("xihu", "tidy", "", "");
        Activity laundry = Harness.follow();
        assertTrue(laundry instanceof LaundryActivity);
        Harness.waitFor(() -> Harness.shownText(laundry.getWindow().getDecorView(), "衬衫") != null);
        assertNotNull(Harness.shownText(laundry.getWindow().getDecorView(), "洗鞋"));
        assertNotNull(Harness.shownText(laundry.getWindow().getDecorView(), "上衣"));

        Harness.tap(Harness.shown(laundry, R.id.btn_pre_laundry));
        Activity appointment = Harness.follow();
        assertTrue(appointment instanceof AppointmentActivity);
        // Waits until the first pickup time has come back from the server and been written into
        // the field.
        Harness.waitFor(() -> ((TextView) Harness.shown(appointment, R.id.tv_get_date)).length() > 0);
        // The signed-in user's address must appear on the screen as one joined text.
        assertTrue(Harness.texts(appointment).toString(), Harness.texts(appointment).contains("上海市上海市黄浦区人民广场3号楼201室"));
        String time = ((TextView) Harness.shown(appointment, R.id.tv_get_date)).getText().toString();
        // the first time offered starts at least two hours from now
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time.substring(0, 16)).getTime();
        // The field starts with yyyy-MM-dd HH:mm, 16 characters, and only that start is parsed, so
        // any end time after it is ignored. Two hours is 2 × 3,600,000 ms, and the start minus two
        // hours must still be later than now.
        assertTrue(time, start - 2 * 3600000L > System.currentTimeMillis());

        // Counted before the tap, so exactly one new order can be asserted.
        int orders = OrderHandler.store(Harness.server()).list("u10001").size();
        Harness.tap(Harness.shown(appointment, R.id.btn_pre_laundry));
        // The success page is started first and the home screen second, and they are consumed in
        // that order.
        Intent done = Harness.nextIntent();
        assertEquals(PaySuccessActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), Harness.nextIntent().getComponent().getClassName());

        assertEquals(orders + 1, OrderHandler.store(Harness.server()).list("u10001").size());
        JsonObject stored = OrderHandler.store(Harness.server()).list("u10001").get(0);
        assertEquals("xihu", stored.get("orderType").getAsString());
        assertEquals("tidy", stored.get("channel").getAsString());
        // The stored appointment time equals the whole text of the field, including any range.
        assertEquals(time, stored.get("appointDatetime").getAsString());
        assertEquals("310101", stored.getAsJsonObject("contact").get("countyId").getAsString());
        // The order is stored unpaid even though the success page opens.
        assertEquals("unpaid", stored.get("state").getAsString());
        assertEquals(stored.get("url").getAsString(), done.getStringExtra("web_url"));
    }

    @Test
    public void anAddressOutsideTheServiceAreaGetsNoPickupTime() {
        signInAs("u10002", "13900000002");
        // No extras are passed, so the screen has to load the signed-in user's address and pickup
        // time itself.
        Activity appointment = Harness.launch(AppointmentActivity.class, new Intent(Harness.app(), AppointmentActivity.class));
        Harness.waitFor(() -> Harness.texts(appointment).contains("您选择的城市不在服务范围内，换个地址试试吧。"));
        // Neither a time nor an enabled book button is offered for that address.
        assertEquals("", ((TextView) Harness.shown(appointment, R.id.tv_get_date)).getText().toString());
        assertFalse(Harness.shown(appointment, R.id.btn_pre_laundry).isEnabled());
    }

    @Test
    public void noAddressStopsTheOrderAndAPastTimeIsRefused() {
        signInAs("u10009", "13900000009");
        Activity appointment = Harness.launch(AppointmentActivity.class, new Intent(Harness.app(), AppointmentActivity.class));
        // settle lets the screen's address loading finish before the tap.
        Harness.settle();
        int orders = OrderHandler.store(Harness.server()).list("u10009").size();
        // Without an address, the tap gives only a toast and no request reaches the order store.
        Harness.tap(Harness.shown(appointment, R.id.btn_pre_laundry));
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, OrderHandler.store(Harness.server()).list("u10009").size());

        // a time whose booking has closed, as a page left open since yesterday would send it
        Harness.signIn();
        // Switches back to the default user, whose address the first test booked at, so the past
        // time is the one thing that differs.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The contact is built from JSON so that only these fields are set, including the county
        // id that the first test's stored order carried.
        Address contact = GsonUtils.fromJson("{\"name\":\"张三\",\"phone\":\"13800000001\",\"countyId\":\"310101\",\"city\":\"上海市\"}", Address.class);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("channel", "tidy");
        params.put("userId", "u10001");
        params.put("userPhone", "13800000001");
        params.put("contact", contact);
        params.put("appointDatetime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(yesterday.getTime()) + " 18:00-20:00");
        // Calls the API directly, bypassing the screen's own choice of times. toBlocking().first()
        // waits on this thread for the single response.
        Result<OrderResult> result = BlmRetrofit.get().create(LaundryApi.class).createOrder(params).toBlocking().first();
        // The refusal comes back as result code 10003 with no order data.
        assertEquals(10003, result.code);
        assertNull(result.data);
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Harness.signIn for another user of the server. */
    private static void signInAs(String userId, String phone) {
        // Asks the stub server for a session, so requests made as this user pass its session
        // check.
        StubServer.Sessions.Session session = Harness.server().sessions().issue(userId, phone);
        // The values are spliced into the JSON unescaped, so user ids and phones must not contain
        // quotes.
        User user = GsonUtils.fromJson("{\"id\":\"" + userId + "\",\"phone\":\"" + phone + "\",\"sid\":\"" + session.token + "\"}", User.class);
        // Saves the user and then sets it as current, so neither the saved copy nor the in-memory
        // one still holds the previous user.
        User.saveUser(Harness.app(), user);
        BaseApplication.setCurrentUser(user);
    }

}
