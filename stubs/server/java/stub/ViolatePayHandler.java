/*
 * Backend replacement for the app's server, traffic fines (weizhang): the users' plates (list,
 * save, delete, and the summary of each plate's unpaid fines), the traffic authority of a plate
 * prefix with the vin and engine number lengths its query needs, the violation query, the
 * details the authority needs before a fine is paid online with the text-message verification
 * code, and the order for the chosen violations, which goes into the shared order store
 * (OrderHandler.store) for payment. Paths are those of com.prilalio.violatepay.api.ViolatePayApi.
 *
 * The text message is a device's part: sentCode is the test hook that reads the code sent.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stub.LifePayHandler.text;
import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class ViolatePayHandler extends StubServer.Handler {
    /** How long a verification code may be used after it was sent. */
    public static final long CODE_TIME = 5L * 60 * 1000;
    /** The plate details the app saves (the fields of its PlateNumberInfo). */
    private static final String[] PLATE_FIELDS = {"plateNumber", "vin", "engineNo", "cityId", "cityName", "channel",
            "phone", "carPhone", "carName", "CardNo", "FilePhone", "FileNumber", "CheliangZhengShu", "XingShiZhengHao",
            "DriverUrl", "QRCode", "DriverSecondUrl", "DrivingUrl", "DrivingSecondUrl"};

    private static final Map<StubServer, Map<String, String[]>> CODES = new ConcurrentHashMap<>();

    private final JsonObject data = StubServer.loadData("violatepay");
    /** The saved plates of each user. */
    private final Map<String, List<JsonObject>> plates = new ConcurrentHashMap<>();
    /** The violations (order codes) of each order placed. */
    private final Map<String, List<String>> orderCodes = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong(1);
    private final Random random = new Random();

    public ViolatePayHandler(StubServer server) {
        super(server);
        for (Map.Entry<String, JsonElement> user : data.getAsJsonObject("plates").entrySet()) {
            List<JsonObject> list = new CopyOnWriteArrayList<>();
            for (JsonElement plate : user.getValue().getAsJsonArray()) {
                list.add(plate.getAsJsonObject().deepCopy());
            }
            plates.put(user.getKey(), list);
        }
    }

    /** Test hook: the verification code last sent for the plate, or null. */
    public static String sentCode(StubServer server, String plateNumber) {
        String[] sent = codes(server).get(plateNumber);
        return sent == null ? null : sent[0];
    }

    private static Map<String, String[]> codes(StubServer server) {
        return CODES.computeIfAbsent(server, s -> new ConcurrentHashMap<String, String[]>());
    }

    @Override
    protected void routes() {
        get("weizhang/v1/check/user/plates", this::plateSummaries);
        get("weizhang/v1/{userId}/plate", this::userPlates);
        post("weizhang/v1/plate", this::savePlate);
        delete("weizhang/v1/{userId}/{plateNumber}", this::deletePlate);
        get("weizhang/v1/plate/city", this::plateCity);
        get("weizhang/v1/SMS/VerificationCode", this::sendCode);
        get("weizhang/v1/query", this::query);
        get("weizhang/v1/order/condition", this::orderCondition);
        post("weizhang/v1/order", this::createOrder);
    }

    // ---- data -------------------------------------------------------------------------------

    /** The traffic authority's rule for the plate (by its province character or first two characters). */
    private JsonObject rule(String plateNumber) {
        JsonObject found = null;
        for (JsonElement element : data.getAsJsonArray("rules")) {
            JsonObject rule = element.getAsJsonObject();
            String prefix = text(rule, "prefix");
            if (plateNumber != null && plateNumber.startsWith(prefix)
                    && (found == null || prefix.length() > text(found, "prefix").length())) {
                found = rule;
            }
        }
        return found;
    }

    private JsonObject vehicle(String plateNumber) {
        for (JsonElement element : data.getAsJsonArray("vehicles")) {
            if (text(element.getAsJsonObject(), "plateNumber").equals(plateNumber)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** True when the entered number is the vehicle's, or its last characters as the rule asks (length 0: all). */
    private static boolean matches(String full, String entered, int length) {
        if (entered == null || entered.isEmpty()) {
            return false;
        }
        String input = entered.toUpperCase();
        return length == 0 || length == 99 ? input.equals(full) : input.length() >= length && full.endsWith(input);
    }

    /** The vehicle when the plate, vin and engine number agree with the authority's records, else the message. */
    private Object checkVehicle(String plateNumber, String vin, String engineNo) {
        JsonObject rule = rule(plateNumber);
        if (rule == null) {
            return "暂不支持该城市的违章查询";
        }
        JsonObject vehicle = vehicle(plateNumber);
        if (vehicle == null) {
            return "未查询到该车辆信息，请核对车牌号";
        }
        if (!matches(text(vehicle, "vin"), vin, rule.get("vinLength").getAsInt())
                || !matches(text(vehicle, "engineNo"), engineNo, rule.get("engineNoLength").getAsInt())) {
            return "车架号或发动机号有误";
        }
        return vehicle;
    }

    /** The vehicle's violations not yet paid, as the app lists them (canSelect: payable online). */
    private List<JsonObject> openViolations(JsonObject vehicle) {
        OrderHandler.Store store = OrderHandler.store(server);
        List<String> paid = new ArrayList<>();
        for (Map.Entry<String, List<String>> order : orderCodes.entrySet()) {
            if ("paid".equals(store.state(store.get(order.getKey())))) {
                paid.addAll(order.getValue());
            }
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : vehicle.getAsJsonArray("violations")) {
            JsonObject violation = element.getAsJsonObject();
            if (!paid.contains(text(violation, "orderCode"))) {
                JsonObject item = violation.deepCopy();
                item.remove("canHandle");
                item.addProperty("canSelect", violation.get("canHandle").getAsBoolean());
                item.addProperty("status", violation.get("canHandle").getAsBoolean() ? "未处理" : "需到交管部门处理");
                result.add(item);
            }
        }
        return result;
    }

    private List<JsonObject> platesOf(String userId) {
        return plates.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<JsonObject>());
    }

    private JsonObject plate(String userId, String field, String value) {
        for (JsonObject plate : platesOf(userId)) {
            if (text(plate, field).equals(value)) {
                return plate;
            }
        }
        return null;
    }

    /** The condition fields of the plate's authority: "99" for each detail the saved plate lacks, else "1". */
    private JsonObject conditions(JsonObject plate) {
        JsonObject result = new JsonObject();
        JsonObject rule = rule(text(plate, "plateNumber"));
        for (JsonElement element : rule.getAsJsonArray("conditions")) {
            String field = element.getAsString();
            result.addProperty(field, text(plate, field).isEmpty() ? "99" : "1");
        }
        return result;
    }

    // ---- plates -----------------------------------------------------------------------------

    private StubServer.Reply userPlates(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.path("userId"))) {
            return unauthorized();
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject plate : platesOf(userId)) {
            JsonObject item = plate.deepCopy();
            item.addProperty("userId", userId);
            item.remove("VerifyCode");
            result.add(item);
        }
        return ok(result);
    }

    /**
     * For each of the user's plates the authority's records match: its unpaid fines, service
     * fees, points and count, by plate id. Plates that don't match are left out (the app asks to
     * complete them).
     */
    private StubServer.Reply plateSummaries(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.param("userId"))) {
            return unauthorized();
        }
        JsonObject result = new JsonObject();
        for (JsonObject plate : platesOf(userId)) {
            Object vehicle = checkVehicle(text(plate, "plateNumber"), text(plate, "vin"), text(plate, "engineNo"));
            if (vehicle instanceof JsonObject) {
                float fine = 0;
                float fee = 0;
                int points = 0;
                List<JsonObject> open = openViolations((JsonObject) vehicle);
                for (JsonObject violation : open) {
                    fine += violation.get("fine").getAsFloat();
                    fee += violation.get("serviceFee").getAsFloat();
                    points += violation.get("point").getAsInt();
                }
                JsonObject summary = new JsonObject();
                summary.addProperty("totalFine", OrderHandler.yuan(fine));
                summary.addProperty("totalserviceFee", OrderHandler.yuan(fee));
                summary.addProperty("totalPoints", points);
                summary.addProperty("untreated", open.size());
                result.add(text(plate, "id"), summary);
            }
        }
        return ok(result);
    }

    /**
     * Saves the user's plate: the one with the id, else the one with the plate number, else a new
     * one. A verification code sent with it must be the one last sent for the plate, within its time.
     */
    private StubServer.Reply savePlate(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || body == null || !userId.equals(text(body, "userId"))) {
            return unauthorized();
        }
        String plateNumber = text(body, "plateNumber");
        JsonObject rule = rule(plateNumber);
        if (plateNumber.length() != 7 || rule == null) {
            return fail(1, "请输入正确的车牌号");
        }
        if (text(body, "vin").isEmpty() || text(body, "engineNo").isEmpty()) {
            return fail(1, text(body, "vin").isEmpty() ? "请输入正确的车架号" : "请输入正确的发动机号");
        }
        if (body.has("VerifyCode")) {
            String[] sent = codes(server).get(plateNumber);
            if (sent == null || !sent[0].equals(text(body, "VerifyCode"))
                    || System.currentTimeMillis() > Long.parseLong(sent[1]) + CODE_TIME) {
                return fail(4, "验证码错误或已过期");
            }
        }
        JsonObject plate = text(body, "id").isEmpty() ? null : plate(userId, "id", text(body, "id"));
        if (plate == null) {
            plate = plate(userId, "plateNumber", plateNumber);
        }
        if (plate == null) {
            plate = new JsonObject();
            plate.addProperty("id", "p" + System.currentTimeMillis() + sequence.getAndIncrement());
            platesOf(userId).add(plate);
        }
        for (String field : PLATE_FIELDS) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                plate.addProperty(field, text(body, field));
            }
        }
        plate.addProperty("cityId", text(rule, "cityId"));
        plate.addProperty("cityName", text(rule, "cityName"));
        if (body.has("VerifyCode")) {
            plate.addProperty("VerifyCode", text(body, "VerifyCode"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", text(plate, "id"));
        return ok(result);
    }

    private StubServer.Reply deletePlate(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.path("userId"))) {
            return unauthorized();
        }
        JsonObject plate = plate(userId, "plateNumber", call.path("plateNumber"));
        if (plate == null) {
            return fail(1, "车牌不存在");
        }
        platesOf(userId).remove(plate);
        return ok(new JsonObject());
    }

    /** The authority of the plate prefix ("沪A"): its city and the vin and engine number lengths it asks. */
    private StubServer.Reply plateCity(StubServer.Call call) {
        JsonObject rule = rule(call.param("platePrefix"));
        if (rule == null) {
            return fail(1, "暂不支持该城市的违章查询");
        }
        JsonObject city = new JsonObject();
        city.add("cityId", rule.get("cityId"));
        city.add("cityName", rule.get("cityName"));
        city.add("vinLength", rule.get("vinLength"));
        city.add("engineNoLength", rule.get("engineNoLength"));
        JsonArray result = new JsonArray();
        result.add(city);
        return ok(result);
    }

    /** Sends a six-digit code to the phone the authority has for the vehicle. */
    private StubServer.Reply sendCode(StubServer.Call call) {
        String plateNumber = call.param("plateNumber");
        if (vehicle(plateNumber) == null) {
            return fail(1, "未查询到该车辆信息，请核对车牌号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes(server).put(plateNumber, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return ok(new JsonObject());
    }

    // ---- violations and order ---------------------------------------------------------------

    /**
     * The vehicle's unpaid violations when plate, vin and engine number agree with the
     * authority's records. A plate the signed-in user has not saved yet is saved with the query.
     */
    private StubServer.Reply query(StubServer.Call call) {
        String plateNumber = call.param("plateNumber");
        Object found = checkVehicle(plateNumber, call.param("vin"), call.param("engineNo"));
        if (found instanceof String) {
            return fail(2, (String) found);
        }
        JsonObject vehicle = (JsonObject) found;
        JsonObject rule = rule(plateNumber);
        String userId = call.userId();
        JsonObject plate = userId == null ? null : plate(userId, "plateNumber", plateNumber);
        if (userId != null && plate == null) {
            plate = new JsonObject();
            plate.addProperty("id", "p" + System.currentTimeMillis() + sequence.getAndIncrement());
            plate.addProperty("plateNumber", plateNumber);
            plate.addProperty("vin", call.param("vin"));
            plate.addProperty("engineNo", call.param("engineNo"));
            plate.addProperty("cityId", text(rule, "cityId"));
            plate.addProperty("cityName", text(rule, "cityName"));
            plate.addProperty("channel", call.param("channel"));
            plate.addProperty("phone", call.param("phone"));
            platesOf(userId).add(plate);
        }
        JsonObject result = new JsonObject();
        result.addProperty("plateNumber", plateNumber);
        result.addProperty("plateNumberId", plate == null ? "" : text(plate, "id"));
        result.addProperty("cityId", text(rule, "cityId"));
        result.addProperty("cityName", text(rule, "cityName"));
        result.addProperty("vin", call.param("vin"));
        result.addProperty("engineNo", call.param("engineNo"));
        result.addProperty("channel", call.param("channel"));
        result.addProperty("phone", call.param("phone"));
        result.addProperty("userId", userId);
        result.add("violations", StubServer.GSON.toJsonTree(openViolations(vehicle)));
        return ok(result);
    }

    /** The user's saved plate whose violations (order codes) are all unpaid and payable online, or the message. */
    private Object orderPlate(String userId, String plateNumber, List<String> codes) {
        JsonObject plate = plate(userId, "plateNumber", plateNumber);
        if (plate == null) {
            return "请先添加车牌";
        }
        Object vehicle = checkVehicle(plateNumber, text(plate, "vin"), text(plate, "engineNo"));
        if (vehicle instanceof String) {
            return vehicle;
        }
        if (codes.isEmpty()) {
            return "请选择要办理的违章";
        }
        List<String> open = new ArrayList<>();
        List<String> payable = new ArrayList<>();
        for (JsonObject violation : openViolations((JsonObject) vehicle)) {
            open.add(text(violation, "orderCode"));
            if (violation.get("canSelect").getAsBoolean()) {
                payable.add(text(violation, "orderCode"));
            }
        }
        return !open.containsAll(codes) ? "违章信息已变更，请重新查询" : payable.containsAll(codes) ? plate : "当前的违章不可办";
    }

    /** The details the authority needs for the chosen violations ("A|B"): "99" for each one the plate lacks. */
    private StubServer.Reply orderCondition(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.param("userId"))) {
            return unauthorized();
        }
        String codes = call.param("orderCode");
        List<String> list = new ArrayList<>();
        for (String code : (codes == null ? "" : codes).split("\\|")) {
            if (!code.isEmpty()) {
                list.add(code);
            }
        }
        Object found = orderPlate(userId, call.param("plateNumber"), list);
        return found instanceof String ? fail(1, (String) found) : ok(conditions((JsonObject) found));
    }

    /**
     * Places the signed-in user's order for the chosen violations of a saved plate whose details
     * meet the authority's conditions: the fines and service fees, less the promotions chosen.
     */
    private StubServer.Reply createOrder(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || body == null || !userId.equals(text(body, "userId"))) {
            return unauthorized();
        }
        List<String> codes = new ArrayList<>();
        if (body.has("orderCodes") && body.get("orderCodes").isJsonArray()) {
            for (JsonElement code : body.getAsJsonArray("orderCodes")) {
                codes.add(code.getAsString());
            }
        }
        String plateNumber = text(body, "plateNumber");
        Object found = orderPlate(userId, plateNumber, codes);
        if (found instanceof String) {
            return fail(1, (String) found);
        }
        for (Map.Entry<String, JsonElement> condition : conditions((JsonObject) found).entrySet()) {
            if ("99".equals(condition.getValue().getAsString())) {
                return fail(3, "请补充车辆信息后办理");
            }
        }
        float amount = 0;
        for (JsonObject violation : openViolations(vehicle(plateNumber))) {
            if (codes.contains(text(violation, "orderCode"))) {
                amount += violation.get("fine").getAsFloat() + violation.get("serviceFee").getAsFloat();
            }
        }
        Object off = LifePayHandler.deduction(userId, "weizhang", amount, text(body, "activityId"), text(body, "couponId"));
        if (off instanceof String) {
            return fail(5, (String) off);
        }
        OrderHandler.Store store = OrderHandler.store(server);
        JsonObject order = store.put(userId, "weizhang", "chexingyi", "违章代缴 " + plateNumber, amount - (Float) off, "");
        order.addProperty("subTitle", codes.size() + "条违章");
        order.addProperty("plateNumber", plateNumber);
        order.add("orderCodes", StubServer.GSON.toJsonTree(codes));
        orderCodes.put(order.get("id").getAsString(), codes);
        JsonObject result = order.deepCopy();
        result.addProperty("expiredTime", store.timeLeft(order));
        return ok(result);
    }
}
