/*
 * Backend replacement for the app's server, hospital appointments (guahao): the hospitals of an
 * area code (nearest first when the caller's position is sent), a hospital's booking terms
 * (configs) and department groups, a department's doctors with their schedule for the coming
 * days, the free numbered slots (hids) of one schedule entry, and the booking, which takes the
 * slot and goes into the shared order store (OrderHandler.store), unpaid. Paths are those of
 * com.ralrovio.android.prilalio.life.api.HospitalApi.
 *
 * Rules: a schedule entry is bookable when its scheduleType is "1" and its day is from tomorrow to
 * bookableDays ahead (same-day numbers are given out at the hospital); a slot is booked once.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class HospitalHandler extends StubServer.Handler {

    private final JsonObject data = StubServer.loadData("hospital");
    /** Booked slots (hid). */
    private final Set<String> taken = ConcurrentHashMap.newKeySet();

    public HospitalHandler(StubServer server) {
        super(server);
    }

    @Override
    protected void routes() {
        get("guahao/v1/hospitals", this::hospitals);
        get("guahao/v1/{hospitalId}/configs", call -> ok(orEmpty(data.getAsJsonObject("configs"), call.path("hospitalId"))));
        get("guahao/v1/{hospitalId}/departments", call -> ok(orEmpty(data.getAsJsonObject("departments"), call.path("hospitalId"))));
        get("guahao/v1/{hospitalId}/{deptCode}/doctors", this::doctors);
        get("guahao/v1/{hospitalId}/{deptCode}/{doctorCode}/hids", this::hids);
        post("guahao/v1/saveOrder", this::saveOrder);
    }

    private static JsonArray orEmpty(JsonObject map, String key) {
        return map.has(key) ? map.getAsJsonArray(key) : new JsonArray();
    }

    private static String text(JsonObject object, String field) {
        return object != null && object.has(field) && object.get(field).isJsonPrimitive()
                ? object.get(field).getAsString().trim() : null;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty() || "null".equals(text);
    }

    private static String dateOf(int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private StubServer.Reply hospitals(StubServer.Call call) {
        String areaCode = call.param("areaCode");
        String lat = call.param("userLat"), lng = call.param("userLng");
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("hospitals")) {
            JsonObject hospital = element.getAsJsonObject();
            if (hospital.get("areaCode").getAsString().equals(areaCode)) {
                JsonObject view = hospital.deepCopy();
                view.remove("supplier");
                view.remove("areaCode");
                if (!empty(lat) && !empty(lng)) {
                    view.addProperty("distance", Math.round(distance(Double.parseDouble(lat), Double.parseDouble(lng),
                            hospital.get("latitude").getAsDouble(), hospital.get("longitude").getAsDouble())));
                }
                result.add(view);
            }
        }
        if (!empty(lat) && !empty(lng)) {
            result.sort((a, b) -> Float.compare(a.get("distance").getAsFloat(), b.get("distance").getAsFloat()));
        }
        return ok(result);
    }

    private JsonArray doctorsOf(String hospitalId, String deptCode) {
        return orEmpty(data.getAsJsonObject("doctors"), hospitalId + "/" + deptCode);
    }

    private JsonObject doctorOf(String hospitalId, String deptCode, String doctorCode) {
        for (JsonElement element : doctorsOf(hospitalId, deptCode)) {
            if (element.getAsJsonObject().get("doctorCode").getAsString().equals(doctorCode)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean bookable(JsonObject entry) {
        int dayOffset = entry.get("dayOffset").getAsInt();
        return "1".equals(entry.get("scheduleType").getAsString())
                && dayOffset >= 1 && dayOffset <= data.get("bookableDays").getAsInt();
    }

    private static String hid(String hospitalId, String deptCode, String doctorCode, JsonObject entry, int slot) {
        return hospitalId + "-" + deptCode + "-" + doctorCode + "-" + entry.get("dayOffset").getAsInt() + "-"
                + entry.get("clinicDuration").getAsString() + "-" + slot;
    }

    /** The free slots of a schedule entry: none when it is not bookable. */
    private List<JsonObject> freeSlots(String hospitalId, String deptCode, String doctorCode, JsonObject entry) {
        List<JsonObject> result = new ArrayList<>();
        if (!bookable(entry)) {
            return result;
        }
        JsonArray slots = entry.getAsJsonArray("slots");
        for (int i = 0; i < slots.size(); i++) {
            String hid = hid(hospitalId, deptCode, doctorCode, entry, i);
            if (!taken.contains(hid)) {
                JsonObject slot = new JsonObject();
                slot.addProperty("hid", hid);
                slot.addProperty("hbTime", slots.get(i).getAsString());
                slot.addProperty("needPay", "0");
                result.add(slot);
            }
        }
        return result;
    }

    private StubServer.Reply doctors(StubServer.Call call) {
        String hospitalId = call.path("hospitalId"), deptCode = call.path("deptCode");
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : doctorsOf(hospitalId, deptCode)) {
            JsonObject doctor = element.getAsJsonObject();
            JsonObject view = doctor.deepCopy();
            JsonArray schedule = new JsonArray();
            for (JsonElement e : doctor.getAsJsonArray("schedule")) {
                JsonObject entry = e.getAsJsonObject();
                if (entry.get("dayOffset").getAsInt() < 0) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("clinicDate", dateOf(entry.get("dayOffset").getAsInt()));
                item.add("clinicDuration", entry.get("clinicDuration"));
                item.add("scheduleType", entry.get("scheduleType"));
                item.addProperty("appointCount", freeSlots(hospitalId, deptCode, doctor.get("doctorCode").getAsString(), entry).size());
                item.add("regFee", entry.get("regFee"));
                schedule.add(item);
            }
            view.add("schedule", schedule);
            result.add(view);
        }
        return ok(result);
    }

    private JsonObject entryOf(JsonObject doctor, String clinicDate, String clinicDuration) {
        for (JsonElement e : doctor.getAsJsonArray("schedule")) {
            JsonObject entry = e.getAsJsonObject();
            if (dateOf(entry.get("dayOffset").getAsInt()).equals(clinicDate)
                    && entry.get("clinicDuration").getAsString().equals(clinicDuration)) {
                return entry;
            }
        }
        return null;
    }

    private StubServer.Reply hids(StubServer.Call call) {
        String hospitalId = call.path("hospitalId"), deptCode = call.path("deptCode"), doctorCode = call.path("doctorCode");
        JsonObject doctor = doctorOf(hospitalId, deptCode, doctorCode);
        JsonObject entry = doctor == null ? null : entryOf(doctor, call.param("clinicDate"), call.param("clinicDuration"));
        List<JsonObject> slots = entry == null ? new ArrayList<>() : freeSlots(hospitalId, deptCode, doctorCode, entry);
        if (slots.isEmpty()) {
            return fail(1, "该时段号源已约满，请选择其他时段");
        }
        return ok(slots);
    }

    private StubServer.Reply saveOrder(StubServer.Call call) {
        String userId = call.userId();
        JsonObject body = call.json();
        if (userId == null || !userId.equals(text(body, "userId"))) {
            return unauthorized();
        }
        if (empty(text(body, "patientName")) || empty(text(body, "idCardNo")) || empty(text(body, "phoneNumber"))) {
            return fail(2, "请填写就诊人姓名、身份证号和手机号");
        }
        String hospitalId = text(body, "hospitalId"), deptCode = text(body, "deptCode"), doctorCode = text(body, "doctorCode");
        JsonObject doctor = doctorOf(hospitalId, deptCode, doctorCode);
        JsonObject entry = doctor == null ? null : entryOf(doctor, text(body, "clinicDate"), text(body, "clinicDuration"));
        if (entry == null) {
            return fail(3, "该医生没有此出诊时段");
        }
        if (!bookable(entry)) {
            return fail(10003, "该时段不在预约时间内");
        }
        String hid = text(body, "hid");
        int slot = -1;
        for (int i = 0; i < entry.getAsJsonArray("slots").size(); i++) {
            if (hid(hospitalId, deptCode, doctorCode, entry, i).equals(hid)) {
                slot = i;
            }
        }
        if (slot < 0) {
            return fail(3, "号源不存在");
        }
        if (!taken.add(hid)) {
            return fail(10003, "该号源已被预约，请重新选择");
        }
        String name = text(body, "hospitalName") + " " + text(body, "deptName") + " " + doctor.get("doctorName").getAsString();
        JsonObject order = OrderHandler.store(server).put(userId, "guahao", "quyiyuan", name,
                entry.get("regFee").getAsFloat(), "");
        order.addProperty("subTitle", text(body, "clinicDate") + " " + entry.getAsJsonArray("slots").get(slot).getAsString());
        order.addProperty("hid", hid);
        order.addProperty("patientName", text(body, "patientName"));
        order.addProperty("idCardNo", text(body, "idCardNo"));
        order.addProperty("phoneNumber", text(body, "phoneNumber"));
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "subTitle", "orderType", "serialNum", "price", "url", "userId"}) {
            result.add(field, order.get(field));
        }
        result.addProperty("expiredTime", OrderHandler.store(server).timeLeft(order));
        return ok(result);
    }
}
