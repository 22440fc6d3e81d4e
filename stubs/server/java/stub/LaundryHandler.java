/*
 * Backend replacement for the app's server, laundry pickup (xihu): a supplier's (channel's) goods
 * and prices for a city code, whether an address lies in the supplier's service area (by its
 * countyId), the pickup times of the coming days, and the pickup order, which goes into the shared
 * order store (OrderHandler.store), unpaid, with price 0 until the clothes are weighed; beforePay
 * answers the stored order. Paths are those of com.ralrovio.android.prilalio.life.api.LaundryApi.
 *
 * Rules: a pickup time can be booked until leadHours before it starts; the address must be in the
 * service area; the order needs a contact with name and phone.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class LaundryHandler extends StubServer.Handler {

    private final JsonObject data = StubServer.loadData("laundry");

    public LaundryHandler(StubServer server) {
        super(server);
    }

    @Override
    protected void routes() {
        get("xihu/v1/service/{city}/time", this::times);
        get("xihu/v1/{city_code}/goods", this::goods);
        post("xihu/v1/service/check", this::check);
        post("xihu/v1/order/create", this::create);
        post("xihu/v1/order/beforePay", this::beforePay);
    }

    private static String text(JsonObject object, String field) {
        return object != null && object.has(field) && object.get(field).isJsonPrimitive()
                ? object.get(field).getAsString().trim() : null;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty() || "null".equals(text);
    }

    private boolean knownChannel(String channel) {
        return channel != null && data.getAsJsonObject("serviceAreas").has(channel);
    }

    private boolean served(String channel, String countyId) {
        if (!knownChannel(channel) || countyId == null) {
            return false;
        }
        for (JsonElement prefix : data.getAsJsonObject("serviceAreas").getAsJsonArray(channel)) {
            if (countyId.startsWith(prefix.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private StubServer.Reply goods(StubServer.Call call) {
        String channel = call.param("channel");
        if (!knownChannel(channel)) {
            return fail(1, "暂不支持该供应商");
        }
        String key = channel + "/" + call.path("city_code");
        JsonObject goods = data.getAsJsonObject("goods");
        return ok(goods.has(key) ? goods.getAsJsonArray(key) : new JsonArray());
    }

    private StubServer.Reply check(StubServer.Call call) {
        JsonObject body = call.json();
        JsonObject result = new JsonObject();
        result.addProperty("success", served(text(body, "channel"), text(body, "cityCode")));
        return ok(result);
    }

    /** The start of a pickup time ("09:00-11:00") on a day ("yyyy-MM-dd"). */
    private static Date startOf(String day, String time) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(day + " " + time.substring(0, 5));
    }

    private boolean inTime(String day, String time) throws ParseException {
        return startOf(day, time).getTime() - data.get("leadHours").getAsLong() * 3600000L > System.currentTimeMillis();
    }

    /** The days still having a pickup time, each with the times that can still be booked (tag "0"). */
    private StubServer.Reply times(StubServer.Call call) throws ParseException {
        if (!served(call.param("channel"), call.path("city"))) {
            return fail(1, "该地区暂未开通服务");
        }
        JsonArray days = new JsonArray();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < data.get("days").getAsInt(); i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
            JsonArray times = new JsonArray();
            for (JsonElement time : data.getAsJsonArray("times")) {
                if (inTime(date, time.getAsString())) {
                    JsonObject entry = new JsonObject();
                    entry.add("time", time);
                    entry.addProperty("tag", "0");
                    times.add(entry);
                }
            }
            if (times.size() > 0) {
                JsonObject entry = new JsonObject();
                entry.addProperty("date", date);
                entry.add("times", times);
                days.add(entry);
            }
        }
        return ok(days);
    }

    private StubServer.Reply create(StubServer.Call call) throws ParseException {
        String userId = call.userId();
        JsonObject body = call.json();
        if (userId == null || !userId.equals(text(body, "userId"))) {
            return unauthorized();
        }
        String channel = text(body, "channel");
        JsonObject contact = body.has("contact") && body.get("contact").isJsonObject() ? body.getAsJsonObject("contact") : null;
        String phone = text(contact, "phone");
        if (empty(text(contact, "name")) || phone == null || !phone.matches("1\\d{10}")) {
            return fail(5, "请填写正确的联系人和手机号");
        }
        if (!served(channel, text(contact, "countyId"))) {
            return fail(10003, "您选择的地址不在服务范围内");
        }
        String appoint = text(body, "appointDatetime");
        String[] parts = appoint == null ? new String[0] : appoint.split(" ");
        boolean known = false;
        for (JsonElement time : data.getAsJsonArray("times")) {
            known |= parts.length == 2 && time.getAsString().equals(parts[1]);
        }
        if (!known) {
            return fail(5, "请选择取件时间");
        }
        if (!inTime(parts[0], parts[1])) {
            return fail(10003, "该取件时间已截止预约，请重新选择");
        }
        JsonObject order = OrderHandler.store(server).put(userId, "xihu", channel, "上门取衣", 0f, "");
        order.addProperty("subTitle", appoint);
        order.addProperty("appointDatetime", appoint);
        order.add("contact", contact);
        if (text(body, "message") != null) {
            order.addProperty("message", text(body, "message"));
        }
        return ok(view(order));
    }

    private JsonObject view(JsonObject order) {
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "subTitle", "orderType", "serialNum", "price", "url", "userId"}) {
            result.add(field, order.get(field));
        }
        result.addProperty("expiredTime", OrderHandler.store(server).timeLeft(order));
        return result;
    }

    private StubServer.Reply beforePay(StubServer.Call call) {
        JsonObject order = OrderHandler.store(server).get(call.param("id"));
        if (order == null || !"xihu".equals(order.get("orderType").getAsString())) {
            return fail(3, "订单不存在");
        }
        if (call.userId() == null || !call.userId().equals(order.get("userId").getAsString())) {
            return unauthorized();
        }
        return ok(view(order));
    }
}
