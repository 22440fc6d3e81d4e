/*
 * Backend replacement for the app's server, getting a car: the special car (its suppliers and car
 * types in a city, the cars nearby, the fare by distance, the trip order, the trip in progress,
 * settling the fare with a coupon and rating the driver; paths of life.api.SpecialCarApi), the
 * airport pickup and drop-off (the services near a point, a city's airports and car groups, the
 * estimate and the prepaid order; com.prilalio.usecar.api.UsecarApi), the designated driver
 * (drivers nearby, the order, the order in progress; com.prilalio.daijia.api.DaijiaApi), the
 * errands (delivery times, the fee by distance, the order; com.prilalio.paotui.api.PaotuiApi) and
 * cancelling a car or driver order with a reason (order/cancel of the OrderApis).
 *
 * Orders are stored in OrderHandler's store (unpaid, for /pay/order) with their progress: "status"
 * and "displayStatus" on the order, the trip ("detail": partnerId, places, driver, partnerStatusCode,
 * priceDetail...) as order/queryOrderById answers it. No real driver exists: a test moves an order
 * on with advance(server, orderId) (accept, arrive, start, finish; a paid special-car trip then
 * completes), payment being OrderHandler.Store.markPaid's.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static stub.StubServer.fail;
import static stub.StubServer.inWindow;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

/**
 * Serves each route from fixed data loaded once per handler (the usecar data, the order data's
 * activities and the common data's coupons) and keeps no order state of its own beyond the partner
 * counter: every order, errands included, lives in OrderHandler's store for the server and is
 * looked up there again on each call. HANDLERS maps each StubServer to the handler built for it,
 * so the static advance hook reaches that instance. Distances are straight-line great-circle km
 * and trip times are taken as two minutes per km, so every fare depends only on the two points and
 * the loaded prices.
 */
public class UsecarHandler extends StubServer.Handler {
    private static final Map<StubServer, UsecarHandler> HANDLERS = new ConcurrentHashMap<>();

    /** Trip kinds kept in the order's "trip". */
    private static final String SPECIAL = "special";
    private static final String AIRPORT = "airport";
    private static final String DAIJIA = "daijia";

    private final JsonObject data = StubServer.loadData("usecar");
    private final JsonObject paotui = data.getAsJsonObject("paotui");
    private final JsonArray activities = StubServer.loadData("order").getAsJsonArray("activities");
    private final JsonArray coupons = StubServer.loadData("common").getAsJsonArray("coupons");
    private final AtomicLong partnerSequence = new AtomicLong(1);

    public UsecarHandler(StubServer server) {
        super(server);
        HANDLERS.put(server, this);
    }

    @Override
    protected void routes() {
        get("zhuanche/v3/service", this::cityCars);
        post("zhuanche/nearby", this::nearbyCars);
        post("zhuanche/countCostByCarType", this::cityCarsPrice);
        post("zhuanche/v2/saveOrder", this::placeSpecialOrder);
        get("zhuanche/ing/{userId}", this::ongoingTrip);
        post("zhuanche/settle", this::settle);
        post("zhuanche/comment", this::comment);
        get("zhuanche/v1/services", this::airportServices);
        get("zhuanche/v1/airports", call -> ok(airports(call.param("cityId"))));
        get("zhuanche/v1/car_types", this::carGroups);
        post("zhuanche/v1/estimate", this::estimate);
        post("zhuanche/v1/order", this::placeAirportOrder);
        post("order/cancel", this::cancel);
        get("daijia/v1/drivers", this::daijiaDrivers);
        get("daijia/v1/ongoing_orders", this::ongoingDaijia);
        post("daijia/v1/order", this::placeDaijiaOrder);
        get("paotui/queryValidDeliverTime", this::deliverTimes);
        post("paotui/queryDeliverFee", this::deliverFee);
        post("paotui/order", this::placeErrand);
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static String text(JsonObject body, String field) {
        return body != null && body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString().trim() : "";
    }

    private static Double number(String text) {
        try {
            return text == null || text.isEmpty() ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : array) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    /** Straight-line distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Minutes a trip of the distance takes at 30 km/h. */
    private static double minutes(double km) {
        return km * 2;
    }

    private static float round(double value) {
        return OrderHandler.yuan(value);
    }

    private static JsonObject line(String display, double price) {
        JsonObject line = new JsonObject();
        line.addProperty("display", display);
        line.addProperty("price", round(price));
        line.addProperty("displayPrice", "￥" + round(price));
        return line;
    }

    private static Date parseTime(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The caller's stored order of one of the given trip kinds, or null. */
    private JsonObject ownTrip(String userId, String orderId, String... kinds) {
        JsonObject order = OrderHandler.store(server).get(orderId);
        if (order == null || !order.get("userId").getAsString().equals(userId) || !order.has("trip")) {
            return null;
        }
        String kind = order.getAsJsonObject("trip").get("kind").getAsString();
        for (String k : kinds) {
            if (k.equals(kind)) {
                return order;
            }
        }
        return null;
    }

    private static JsonObject detail(JsonObject order) {
        return order.getAsJsonObject("detail");
    }

    private static int statusOf(JsonObject order) {
        return order.get("status").getAsInt();
    }

    private static void setStatus(JsonObject order, int status, int partnerStatusCode, String display) {
        order.addProperty("status", status);
        order.addProperty("displayStatus", display);
        detail(order).addProperty("partnerStatusCode", partnerStatusCode);
    }

    /** Stores the order unpaid with its trip and answers it as the app's OrderResult. */
    private JsonObject place(String userId, String orderType, String channel, String name, String subTitle, float price,
                             String kind, JsonObject detail, int status, String display) {
        OrderHandler.Store store = OrderHandler.store(server);
        JsonObject order = store.put(userId, orderType, channel, name, price, "");
        order.addProperty("subTitle", subTitle);
        JsonObject trip = new JsonObject();
        trip.addProperty("kind", kind);
        order.add("trip", trip);
        detail.addProperty("partnerId", "P" + System.currentTimeMillis() + partnerSequence.getAndIncrement());
        detail.addProperty("isCommented", 0);
        order.add("detail", detail);
        setStatus(order, status, 0, display);
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "subTitle", "orderType", "serialNum", "price", "url", "userId"}) {
            result.add(field, order.get(field));
        }
        result.add("partnerId", detail.get("partnerId"));
        result.addProperty("expiredTime", store.timeLeft(order));
        return result;
    }

    // ---- special car ----------------------------------------------------------------------------

    private static String plainCity(String city) {
        return city != null && city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** The suppliers of a city ("上海" or "上海市") with their car types; none for a city without cars. */
    private StubServer.Reply cityCars(StubServer.Call call) {
        JsonObject cities = data.getAsJsonObject("specialCars");
        String city = plainCity(call.param("city"));
        JsonArray result = new JsonArray();
        if (city != null && cities.has(city)) {
            for (JsonObject supplier : list(cities.getAsJsonArray(city))) {
                JsonObject entry = new JsonObject();
                for (String field : new String[]{"channel", "channelName", "cityId", "shortPinyin", "icon", "angle"}) {
                    entry.add(field, supplier.get(field));
                }
                entry.addProperty("cityName", city);
                JsonArray types = new JsonArray();
                for (JsonObject type : list(supplier.getAsJsonArray("carType"))) {
                    JsonObject value = new JsonObject();
                    value.add("id", type.get("id"));
                    value.add("name", type.get("name"));
                    value.add("carTypeIcon", type.get("carTypeIcon"));
                    types.add(value);
                }
                entry.add("carType", types);
                result.add(entry);
            }
        }
        return ok(result);
    }

    /** How many of the supplier's cars are within nearbyRadius km of the point. */
    private StubServer.Reply nearbyCars(StubServer.Call call) {
        Double lat = number(call.param("lat"));
        Double lng = number(call.param("lng"));
        String channel = call.param("channel");
        if (lat == null || lng == null || channel == null) {
            return fail(1, "请选择上车地点");
        }
        int count = 0;
        for (JsonObject car : list(data.getAsJsonArray("cars"))) {
            if (channel.equals(car.get("channel").getAsString())
                    && km(lat, lng, car.get("lat").getAsDouble(), car.get("lng").getAsDouble()) <= data.get("nearbyRadius").getAsDouble()) {
                count++;
            }
        }
        return ok(count);
    }

    /** The supplier (any city) that has the car type, or null. */
    private JsonObject supplierOf(String channel, String typeId) {
        for (Map.Entry<String, JsonElement> city : data.getAsJsonObject("specialCars").entrySet()) {
            for (JsonObject supplier : list(city.getValue().getAsJsonArray())) {
                if (supplier.get("channel").getAsString().equals(channel) && typeOf(supplier, typeId) != null) {
                    return supplier;
                }
            }
        }
        return null;
    }

    private static JsonObject typeOf(JsonObject supplier, String typeId) {
        for (JsonObject type : list(supplier.getAsJsonArray("carType"))) {
            if (type.get("id").getAsString().equals(typeId)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The fare of a car type over the distance: start price + km * per km + minutes * per minute
     * (partnerPrice, with its lines), and what the app pays after the supplier's discount (price).
     */
    private static JsonObject specialFare(JsonObject supplier, JsonObject type, double km) {
        double minutes = minutes(km);
        double start = type.get("startPrice").getAsDouble();
        double distanceFee = type.get("kilometrePrice").getAsDouble() * km;
        double timeFee = type.get("minutePrice").getAsDouble() * minutes;
        float partnerPrice = round(start + distanceFee + timeFee);
        JsonObject fare = new JsonObject();
        fare.add("typeId", type.get("id"));
        fare.addProperty("partnerPrice", partnerPrice);
        fare.addProperty("price", round(partnerPrice * supplier.get("discount").getAsDouble()));
        JsonArray lines = new JsonArray();
        lines.add(line("起步价", start));
        lines.add(line(String.format("里程费(%.1f公里)", km), distanceFee));
        lines.add(line(String.format("时长费(%.0f分钟)", minutes), timeFee));
        lines.add(line("专车优惠", round(partnerPrice * supplier.get("discount").getAsDouble()) - partnerPrice));
        fare.add("detail", lines);
        return fare;
    }

    /** The fares of the car types asked for per supplier ({channel: [typeId...]}) from lat/lng to tlat/tlng. */
    private StubServer.Reply cityCarsPrice(StubServer.Call call) {
        JsonObject body = call.json();
        Double lat = number(text(body, "lat")), lng = number(text(body, "lng"));
        Double tlat = number(text(body, "tlat")), tlng = number(text(body, "tlng"));
        if (lat == null || lng == null || tlat == null || tlng == null) {
            return fail(1, "请选择上车地点和目的地");
        }
        double km = km(lat, lng, tlat, tlng);
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!entry.getValue().isJsonArray()) {
                continue;
            }
            JsonArray fares = new JsonArray();
            for (JsonElement typeId : entry.getValue().getAsJsonArray()) {
                JsonObject supplier = supplierOf(entry.getKey(), typeId.getAsString());
                if (supplier != null) {
                    fares.add(specialFare(supplier, typeOf(supplier, typeId.getAsString()), km));
                }
            }
            result.add(entry.getKey(), fares);
        }
        return ok(result);
    }

    /** The user's special-car trip not yet completed or cancelled (status 1 or 2), or null. */
    private JsonObject ongoing(String userId, String kind) {
        for (JsonObject order : OrderHandler.store(server).list(userId)) {
            if (order.has("trip") && kind.equals(order.getAsJsonObject("trip").get("kind").getAsString())
                    && (statusOf(order) == 1 || statusOf(order) == 2)) {
                return order;
            }
        }
        return null;
    }

    /**
     * Calls a car: the car type of the supplier, both places, a leave time in the future when
     * booking ahead, and no other trip going on; priced at the estimate, settled at the end.
     */
    private StubServer.Reply placeSpecialOrder(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || body == null || !userId.equals(text(body, "userId"))) {
            return unauthorized();
        }
        JsonObject supplier = supplierOf(text(body, "channel"), text(body, "carTypeId"));
        if (supplier == null) {
            return fail(1, "该车型暂不可用，请换个车型");
        }
        Double lat = number(text(body, "lat")), lng = number(text(body, "lng"));
        Double tlat = number(text(body, "tlat")), tlng = number(text(body, "tlng"));
        if (lat == null || lng == null || tlat == null || tlng == null || text(body, "address").isEmpty()
                || text(body, "toAddress").isEmpty()) {
            return fail(1, "请选择上车地点和目的地");
        }
        String date = text(body, "date");
        if (!date.isEmpty()) {
            Date leave = parseTime(date);
            if (leave == null || leave.getTime() < System.currentTimeMillis()) {
                return fail(3, "出发时间已过，请重新选择");
            }
        }
        if (ongoing(userId, SPECIAL) != null) {
            return fail(2, "您有进行中的行程");
        }
        JsonObject type = typeOf(supplier, text(body, "carTypeId"));
        JsonObject fare = specialFare(supplier, type, km(lat, lng, tlat, tlng));
        JsonObject detail = new JsonObject();
        detail.add("channelName", supplier.get("channelName"));
        detail.addProperty("address", text(body, "address"));
        detail.addProperty("toAddress", text(body, "toAddress"));
        detail.addProperty("bookingDate", date.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) : date);
        detail.addProperty("lat", lat);
        detail.addProperty("lng", lng);
        detail.addProperty("tlat", tlat);
        detail.addProperty("tlng", tlng);
        detail.addProperty("carTypeId", type.get("id").getAsString());
        return ok(place(userId, "zhuanche", supplier.get("channel").getAsString(),
                supplier.get("channelName").getAsString() + " " + type.get("name").getAsString(),
                text(body, "address") + " → " + text(body, "toAddress"), fare.get("price").getAsFloat(),
                SPECIAL, detail, 1, "等待接单"));
    }

    /** The id of the user's special-car trip going on (an empty object when there is none). */
    private StubServer.Reply ongoingTrip(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.path("userId"))) {
            return unauthorized();
        }
        JsonObject order = ongoing(userId, SPECIAL);
        JsonObject result = new JsonObject();
        if (order != null) {
            result.add("id", order.get("id"));
        }
        return ok(result);
    }

    /** What a coupon of the user takes off the amount of an order type, or a message when it does not apply. */
    private Object couponOff(String userId, String orderType, float amount, String couponId) {
        if (couponId == null || couponId.isEmpty() || "-1".equals(couponId)) {
            return 0f;
        }
        for (JsonObject coupon : list(coupons)) {
            if (coupon.get("id").getAsString().equals(couponId) && userId.equals(coupon.get("userId").getAsString())
                    && !coupon.get("used").getAsBoolean() && orderType.equals(coupon.get("orderType").getAsString())
                    && inWindow(coupon, System.currentTimeMillis())) {
                return Math.min(coupon.get("deduction").getAsFloat(), amount);
            }
        }
        return "该优惠券不可用";
    }

    /**
     * Settles a finished special-car trip (awaiting payment) with the coupon chosen: the fare less
     * the coupon is what /pay/order charges, and the time to pay starts now.
     */
    private StubServer.Reply settle(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        JsonObject order = ownTrip(userId, call.param("id"), SPECIAL);
        if (order == null) {
            return fail(1, "订单不存在");
        }
        if (statusOf(order) != 2 || !"unpaid".equals(OrderHandler.store(server).state(order))) {
            return fail(2, "订单当前不能支付");
        }
        float fare = detail(order).get("priceDetail").getAsJsonObject().get("price").getAsFloat();
        Object off = couponOff(userId, "zhuanche", fare, call.param("couponId"));
        if (off instanceof String) {
            return fail(3, (String) off);
        }
        order.addProperty("price", round(fare - (Float) off));
        order.addProperty("createdAt", System.currentTimeMillis());
        if (call.param("couponId") != null && !"-1".equals(call.param("couponId"))) {
            detail(order).addProperty("couponId", call.param("couponId"));
        }
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "subTitle", "orderType", "serialNum", "price", "url", "userId"}) {
            result.add(field, order.get(field));
        }
        result.addProperty("expiredTime", OrderHandler.store(server).timeLeft(order));
        return ok(result);
    }

    /** Rates the driver of the user's completed trip (by partnerId): a score of 1 to 5 and a comment, once. */
    private StubServer.Reply comment(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        String partnerId = call.param("partnerId");
        JsonObject order = null;
        for (JsonObject candidate : OrderHandler.store(server).list(userId)) {
            if (candidate.has("trip") && partnerId != null && partnerId.equals(text(detail(candidate), "partnerId"))) {
                order = candidate;
            }
        }
        if (order == null) {
            return fail(1, "订单不存在");
        }
        if (statusOf(order) != 4) {
            return fail(2, "行程结束后才能评价");
        }
        if (detail(order).get("isCommented").getAsInt() == 1) {
            return fail(3, "您已评价过了");
        }
        Double score = number(call.param("score"));
        String content = call.param("content");
        if (score == null || score < 1 || score > 5) {
            return fail(4, "请为司机打分");
        }
        if (content == null || content.trim().isEmpty()) {
            return fail(4, "请至少选择一个评价标语~");
        }
        detail(order).addProperty("isCommented", 1);
        JsonObject rating = new JsonObject();
        rating.addProperty("score", score.intValue());
        rating.addProperty("content", content.trim());
        order.getAsJsonObject("trip").add("rating", rating);
        return ok(null);
    }

    // ---- airport pickup and drop-off ------------------------------------------------------------

    /** The services (接机, 送机) when a served city lies within serviceRadius km of the point, else none. */
    private StubServer.Reply airportServices(StubServer.Call call) {
        Double lat = number(call.param("lat")), lng = number(call.param("lng"));
        JsonArray result = new JsonArray();
        if (lat != null && lng != null && cityNear(lat, lng) != null) {
            result = data.getAsJsonArray("airportServices");
        }
        return ok(result);
    }

    private JsonObject cityNear(double lat, double lng) {
        for (JsonObject city : list(data.getAsJsonArray("cities"))) {
            if (km(lat, lng, city.get("lat").getAsDouble(), city.get("lng").getAsDouble()) <= data.get("serviceRadius").getAsDouble()) {
                return city;
            }
        }
        return null;
    }

    private JsonArray airports(String cityId) {
        JsonObject airports = data.getAsJsonObject("airports");
        return cityId != null && airports.has(cityId) ? airports.getAsJsonArray(cityId) : new JsonArray();
    }

    private JsonObject airport(String cityId, String code) {
        for (JsonObject airport : list(airports(cityId))) {
            if (airport.get("code").getAsString().equals(code)) {
                return airport;
            }
        }
        return null;
    }

    private JsonObject service(String serviceId) {
        for (JsonObject service : list(data.getAsJsonArray("airportServices"))) {
            if (service.get("id").getAsString().equals(serviceId)) {
                return service;
            }
        }
        return null;
    }

    /** The car groups of a served city and service. */
    private StubServer.Reply carGroups(StubServer.Call call) {
        if (airports(call.param("cityId")).size() == 0 || service(call.param("serviceId")) == null) {
            return fail(1, "暂不支持该城市");
        }
        JsonArray result = new JsonArray();
        for (JsonObject group : list(data.getAsJsonArray("carGroups"))) {
            JsonObject value = new JsonObject();
            value.add("id", group.get("id"));
            value.add("name", group.get("name"));
            value.add("desc", group.get("desc"));
            result.add(value);
        }
        return ok(result);
    }

    /**
     * The fare of a car group: start price + km * per km + minutes * per minute, and beyond
     * longDistancePriceLimit km the long-distance fee per km.
     */
    private static JsonObject groupFare(JsonObject group, double km) {
        double minutes = minutes(km);
        double kilometrePrice = group.get("perKilometrePrice").getAsDouble() * km;
        double timePrice = group.get("perTimePrice").getAsDouble() * minutes;
        double longKm = Math.max(0, km - group.get("longDistancePriceLimit").getAsDouble());
        double longDistancePrice = group.get("perLongDistancePrice").getAsDouble() * longKm;
        JsonObject price = new JsonObject();
        price.add("carGroupId", group.get("id"));
        price.add("name", group.get("name"));
        price.add("startPrice", group.get("startPrice"));
        price.add("perKilometrePrice", group.get("perKilometrePrice"));
        price.add("perTimePrice", group.get("perTimePrice"));
        price.add("perLongDistancePrice", group.get("perLongDistancePrice"));
        price.add("longDistancePriceLimit", group.get("longDistancePriceLimit"));
        price.addProperty("productKilometre", round(km));
        price.addProperty("kilometrePrice", round(kilometrePrice));
        price.addProperty("timePrice", round(timePrice));
        price.addProperty("longDistancePrice", round(longDistancePrice));
        price.addProperty("floatFactor", 1);
        price.addProperty("price", round(group.get("startPrice").getAsDouble() + kilometrePrice + timePrice + longDistancePrice));
        return price;
    }

    /**
     * Checks an airport trip's request: a served city and service, the airport of the city (the
     * pickup place of 接机, the drop-off of 送机), both places and, for a flight, that it lands at
     * that airport. Returns the distance in km, or the error answer.
     */
    private Object checkAirportTrip(JsonObject body) {
        String cityId = text(body, "cityId");
        JsonObject service = service(text(body, "serviceId"));
        if (airports(cityId).size() == 0 || service == null) {
            return fail(1, "暂不支持该城市");
        }
        Double slat = number(text(body, "slat")), slng = number(text(body, "slng"));
        Double elat = number(text(body, "elat")), elng = number(text(body, "elng"));
        if (slat == null || slng == null || elat == null || elng == null) {
            return fail(1, "请选择上车地点和下车地点");
        }
        if (airport(cityId, text(body, "airCode")) == null) {
            return fail(1, "请选择机场");
        }
        String flt = text(body, "flt");
        if (!flt.isEmpty() && flight(flt, text(body, "airCode")) == null) {
            return fail(2, "未查询到该航班，请核对航班号");
        }
        return km(slat, slng, elat, elng);
    }

    /** The flight that lands at the airport, or null. */
    private JsonObject flight(String flt, String airCode) {
        for (JsonObject flight : list(data.getAsJsonArray("flights"))) {
            if (flight.get("flt").getAsString().equalsIgnoreCase(flt) && flight.get("to").getAsString().equals(airCode)) {
                return flight;
            }
        }
        return null;
    }

    /** The distance, the time and the fare of every car group for the trip. */
    private StubServer.Reply estimate(StubServer.Call call) {
        Object checked = checkAirportTrip(call.json());
        if (checked instanceof StubServer.Reply) {
            return (StubServer.Reply) checked;
        }
        double km = (Double) checked;
        JsonObject result = new JsonObject();
        result.addProperty("distance", round(km));
        result.addProperty("duration", round(minutes(km)));
        JsonArray prices = new JsonArray();
        for (JsonObject group : list(data.getAsJsonArray("carGroups"))) {
            prices.add(groupFare(group, km));
        }
        result.add("prices", prices);
        return ok(result);
    }

    /**
     * Books the airport car, paid ahead at the estimate: the checks of the estimate, the car
     * group, the passenger's phone, and a pickup time (the flight's landing plus the free wait, or
     * the chosen time) still ahead.
     */
    private StubServer.Reply placeAirportOrder(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || body == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        Object checked = checkAirportTrip(body);
        if (checked instanceof StubServer.Reply) {
            return (StubServer.Reply) checked;
        }
        JsonObject group = null;
        for (JsonObject candidate : list(data.getAsJsonArray("carGroups"))) {
            if (candidate.get("id").getAsString().equals(text(body, "carGroupId"))) {
                group = candidate;
            }
        }
        if (group == null) {
            return fail(1, "请选择车型");
        }
        if (!text(body, "carUserPhone").matches("1\\d{10}")) {
            return fail(4, "请填写乘车人手机号");
        }
        String bookingDate;
        String flt = text(body, "flt");
        if (!flt.isEmpty()) {
            Date landing = parseTime(text(body, "flightDate") + " " + flight(flt, text(body, "airCode")).get("arrive").getAsString());
            if (landing == null) {
                return fail(3, "请选择航班日期");
            }
            Number wait = number(text(body, "flightDelayTime"));
            bookingDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                    new Date(landing.getTime() + (wait == null ? 0 : wait.longValue()) * 60 * 1000));
        } else {
            bookingDate = text(body, "departureTime");
        }
        Date pickup = parseTime(bookingDate);
        if (pickup == null) {
            return fail(3, "请选择用车时间");
        }
        if (pickup.getTime() < System.currentTimeMillis()) {
            return fail(3, "用车时间已过，请重新选择");
        }
        JsonObject fare = groupFare(group, (Double) checked);
        JsonObject detail = new JsonObject();
        detail.addProperty("channelName", "神州专车");
        detail.addProperty("address", text(body, "startName"));
        detail.addProperty("toAddress", text(body, "endName"));
        detail.addProperty("bookingDate", bookingDate);
        detail.addProperty("lat", number(text(body, "slat")));
        detail.addProperty("lng", number(text(body, "slng")));
        detail.addProperty("tlat", number(text(body, "elat")));
        detail.addProperty("tlng", number(text(body, "elng")));
        if (!flt.isEmpty()) {
            detail.addProperty("flt", flt.toUpperCase());
        }
        detail.addProperty("carUserPhone", text(body, "carUserPhone"));
        detail.addProperty("userName", text(body, "userName"));
        return ok(place(userId, "zhuanche", "shenzhou", service(text(body, "serviceId")).get("name").getAsString() + " "
                        + group.get("name").getAsString(), text(body, "startName") + " → " + text(body, "endName"),
                fare.get("price").getAsFloat(), AIRPORT, detail, 2, "待支付"));
    }

    // ---- cancel ---------------------------------------------------------------------------------

    /**
     * Cancels the user's car or driver order, with the reason given, before the trip starts:
     * special car and driver orders become 5, a paid airport order 11 (the payment goes back), an
     * unpaid one 5; the partner status goes back to 0 (no driver on the way).
     */
    private StubServer.Reply cancel(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        JsonObject order = ownTrip(userId, call.param("id"), SPECIAL, AIRPORT, DAIJIA);
        if (order == null || (call.param("orderType") != null && !call.param("orderType").equals(order.get("orderType").getAsString()))) {
            return fail(1, "订单不存在");
        }
        String kind = order.getAsJsonObject("trip").get("kind").getAsString();
        int status = statusOf(order);
        int partnerStatusCode = detail(order).get("partnerStatusCode").getAsInt();
        if (status == 5 || status == 11) {
            return fail(2, "订单已取消");
        }
        boolean started = DAIJIA.equals(kind) ? partnerStatusCode >= 2 : partnerStatusCode >= 3;
        if (started || status == 4 || (SPECIAL.equals(kind) && status == 2)) {
            return fail(2, "行程已开始，不能取消");
        }
        boolean refund = AIRPORT.equals(kind) && "paid".equals(OrderHandler.store(server).state(order));
        setStatus(order, refund ? 11 : 5, 0, "已取消");
        if (call.param("reason") != null) {
            order.getAsJsonObject("trip").addProperty("cancelReason", call.param("reason"));
        }
        return ok(null);
    }

    // ---- the trip going on (test hook) ----------------------------------------------------------

    /**
     * Test hook, in place of the driver: moves the order one step on. Special car: accept (a
     * driver comes), arrive, start, finish (the fare is due: status 2), then, once paid, complete.
     * Airport (paid ahead): once paid, dispatched; accept, arrive, start, finish. Driver: accept,
     * drive, finish. A cancelled or completed order, or one waiting for its payment, does not move.
     */
    public static void advance(StubServer server, String orderId) {
        HANDLERS.get(server).advance(orderId);
    }

    private synchronized void advance(String orderId) {
        JsonObject order = OrderHandler.store(server).get(orderId);
        if (order == null || !order.has("trip")) {
            throw new IllegalArgumentException("no car order " + orderId);
        }
        String kind = order.getAsJsonObject("trip").get("kind").getAsString();
        int status = statusOf(order);
        int code = detail(order).get("partnerStatusCode").getAsInt();
        boolean paid = "paid".equals(OrderHandler.store(server).state(order));
        if (status == 4 || status == 5 || status == 11) {
            throw new IllegalStateException("order " + orderId + " has ended");
        }
        if (SPECIAL.equals(kind)) {
            if (code == 0) {
                assignDriver(order, data.getAsJsonArray("drivers"));
                setStatus(order, 1, 1, "司机已接单");
            } else if (code == 1) {
                driverAt(order, "lat", "lng");
                setStatus(order, 1, 2, "司机已到达");
            } else if (code == 2) {
                setStatus(order, 1, 3, "行程中");
            } else if (code == 3) {
                finishSpecial(order);
                setStatus(order, 2, 5, "待支付");
            } else if (paid) {
                setStatus(order, 4, 6, "已完成");
            } else {
                throw new IllegalStateException("order " + orderId + " waits for its payment");
            }
        } else if (AIRPORT.equals(kind)) {
            if (status == 2) {
                if (!paid) {
                    throw new IllegalStateException("order " + orderId + " waits for its payment");
                }
                setStatus(order, 3, 0, "等待派车");
            } else if (code == 0) {
                assignDriver(order, data.getAsJsonArray("drivers"));
                setStatus(order, 3, 1, "司机已接单");
            } else if (code == 1) {
                driverAt(order, "lat", "lng");
                setStatus(order, 3, 2, "司机已到达");
            } else if (code == 2) {
                setStatus(order, 3, 3, "行程中");
            } else {
                setStatus(order, 4, 6, "已完成");
            }
        } else {
            if (code == 0) {
                assignDriver(order, data.getAsJsonArray("daijiaDrivers"));
                setStatus(order, 1, 1, "司机已接单");
            } else if (code == 1) {
                driverAt(order, "lat", "lng");
                setStatus(order, 1, 2, "代驾中");
            } else {
                setStatus(order, 4, 6, "已完成");
            }
        }
    }

    /** The first driver of the list not driving another order; he sets off 1 km north of the pickup. */
    private void assignDriver(JsonObject order, JsonArray drivers) {
        List<String> busy = new ArrayList<>();
        for (JsonObject other : OrderHandler.store(server).list(order.get("userId").getAsString())) {
            if (other.has("trip") && other.has("detail") && detail(other).has("driver") && statusOf(other) != 4
                    && statusOf(other) != 5 && statusOf(other) != 11) {
                busy.add(detail(other).getAsJsonObject("driver").get("phone").getAsString());
            }
        }
        JsonObject driver = null;
        for (JsonObject candidate : list(drivers)) {
            if (driver == null && !busy.contains(candidate.get("phone").getAsString())) {
                driver = candidate.deepCopy();
            }
        }
        if (driver == null) {
            driver = drivers.get(0).getAsJsonObject().deepCopy();
        }
        driver.remove("channels");
        driver.remove("lat");
        driver.remove("lng");
        driver.addProperty("dlat", detail(order).get("lat").getAsDouble() + 0.009);
        driver.addProperty("dlng", detail(order).get("lng").getAsDouble());
        detail(order).add("driver", driver);
    }

    private static void driverAt(JsonObject order, String lat, String lng) {
        JsonObject driver = detail(order).getAsJsonObject("driver");
        driver.add("dlat", detail(order).get(lat));
        driver.add("dlng", detail(order).get(lng));
    }

    /** The special-car fare for the trip driven: what is to be paid (the order's price) and its lines. */
    private void finishSpecial(JsonObject order) {
        JsonObject detail = detail(order);
        JsonObject supplier = supplierOf(order.get("channel").getAsString(), detail.get("carTypeId").getAsString());
        JsonObject fare = specialFare(supplier, typeOf(supplier, detail.get("carTypeId").getAsString()),
                km(detail.get("lat").getAsDouble(), detail.get("lng").getAsDouble(), detail.get("tlat").getAsDouble(), detail.get("tlng").getAsDouble()));
        JsonObject priceDetail = new JsonObject();
        priceDetail.add("price", fare.get("price"));
        priceDetail.add("partnerPrice", fare.get("partnerPrice"));
        priceDetail.add("detail", fare.get("detail"));
        detail.add("priceDetail", priceDetail);
        order.add("price", fare.get("price"));
        order.addProperty("createdAt", System.currentTimeMillis());
    }

    // ---- designated driver ----------------------------------------------------------------------

    /** The free drivers of the channel (any channel when none is given) within nearbyRadius km of the point. */
    private List<JsonObject> freeDrivers(double lat, double lng, String channel) {
        JsonObject daijia = data.getAsJsonObject("daijia");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject driver : list(data.getAsJsonArray("daijiaDrivers"))) {
            boolean serves = channel == null || channel.isEmpty()
                    || driver.getAsJsonArray("channels").contains(new com.google.gson.JsonPrimitive(channel));
            if (serves && km(lat, lng, driver.get("lat").getAsDouble(), driver.get("lng").getAsDouble())
                    <= daijia.get("nearbyRadius").getAsDouble()) {
                result.add(driver);
            }
        }
        return result;
    }

    private StubServer.Reply daijiaDrivers(StubServer.Call call) {
        Double lat = number(call.param("latitude")), lng = number(call.param("longitude"));
        if (lat == null || lng == null) {
            return fail(1, "请选择上车地点");
        }
        JsonArray drivers = new JsonArray();
        for (JsonObject driver : freeDrivers(lat, lng, call.param("channel"))) {
            JsonObject value = new JsonObject();
            for (String field : new String[]{"name", "num", "age", "level", "lat", "lng"}) {
                value.add(field, driver.get(field));
            }
            drivers.add(value);
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", drivers.size());
        result.add("drivers", drivers);
        return ok(result);
    }

    /** The user's driver order going on (status 1), as an OrderResult; an empty object when none. */
    private StubServer.Reply ongoingDaijia(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.param("userId"))) {
            return unauthorized();
        }
        JsonObject order = null;
        for (JsonObject candidate : OrderHandler.store(server).list(userId)) {
            if (candidate.has("trip") && DAIJIA.equals(candidate.getAsJsonObject("trip").get("kind").getAsString())
                    && statusOf(candidate) == 1) {
                order = candidate;
            }
        }
        JsonObject result = new JsonObject();
        if (order != null) {
            for (String field : new String[]{"id", "name", "orderType", "price"}) {
                result.add(field, order.get(field));
            }
        }
        return ok(result);
    }

    /**
     * Calls a designated driver to the place: the contact phone, a channel, a free driver nearby
     * and no other driver order going on; priced at the start price.
     */
    private StubServer.Reply placeDaijiaOrder(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || body == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        JsonObject daijia = data.getAsJsonObject("daijia");
        String channel = text(body, "channel");
        if (!daijia.getAsJsonObject("channels").has(channel)) {
            return fail(1, "请选择代驾服务");
        }
        if (!text(body, "phone").matches("1\\d{10}")) {
            return fail(1, "请输入正确的手机号");
        }
        Double lat = number(text(body, "latitude")), lng = number(text(body, "longitude"));
        if (lat == null || lng == null) {
            return fail(1, "请选择上车地点");
        }
        if (freeDrivers(lat, lng, channel).isEmpty()) {
            return fail(3, "附近暂无空闲司机，请稍后再试");
        }
        for (JsonObject order : OrderHandler.store(server).list(userId)) {
            if (order.has("trip") && DAIJIA.equals(order.getAsJsonObject("trip").get("kind").getAsString()) && statusOf(order) == 1) {
                return fail(2, "您有进行中的代驾订单");
            }
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("channelName", daijia.getAsJsonObject("channels").get(channel).getAsString());
        detail.addProperty("address", text(body, "address"));
        detail.addProperty("lat", lat);
        detail.addProperty("lng", lng);
        detail.addProperty("phone", text(body, "phone"));
        detail.addProperty("bookingDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return ok(place(userId, "daijia", channel, detail.get("channelName").getAsString(), text(body, "address"),
                daijia.get("startPrice").getAsFloat(), DAIJIA, detail, 1, "等待接单"));
    }

    // ---- errands --------------------------------------------------------------------------------

    private static int minutesOf(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * The days with delivery times left: {deliverDate "yyyy-MM-dd", deliverTime ["HH:mm"...]},
     * every slotMinutes from open to close, no sooner than leadMinutes from now.
     */
    private List<JsonObject> errandTimes() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        long earliest = System.currentTimeMillis() + paotui.get("leadMinutes").getAsLong() * 60 * 1000;
        int open = minutesOf(paotui.get("open").getAsString());
        int close = minutesOf(paotui.get("close").getAsString());
        int slot = paotui.get("slotMinutes").getAsInt();
        List<JsonObject> result = new ArrayList<>();
        for (int d = 0; d < paotui.get("days").getAsInt(); d++) {
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_MONTH, d);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            JsonArray times = new JsonArray();
            for (int m = open; m <= close; m += slot) {
                Date at = new Date(date.getTimeInMillis() + m * 60L * 1000);
                if (at.getTime() >= earliest) {
                    times.add(time.format(at));
                }
            }
            if (times.size() > 0) {
                JsonObject entry = new JsonObject();
                entry.addProperty("deliverDate", day.format(date.getTime()));
                entry.add("deliverTime", times);
                result.add(entry);
            }
        }
        return result;
    }

    private boolean validErrandTime(String deliverTime) {
        for (JsonObject entry : errandTimes()) {
            for (JsonElement time : entry.getAsJsonArray("deliverTime")) {
                if ((entry.get("deliverDate").getAsString() + " " + time.getAsString()).equals(deliverTime)) {
                    return true;
                }
            }
        }
        return false;
    }

    private StubServer.Reply deliverTimes(StubServer.Call call) {
        if (!paotui.get("type").getAsString().equals(call.param("type"))) {
            return fail(1, "暂不支持该服务");
        }
        return ok(errandTimes());
    }

    /** baseFee within baseDistance km, plus perKm for each started km beyond. */
    private float errandFee(double km) {
        double beyond = Math.max(0, km - paotui.get("baseDistance").getAsDouble());
        return round(paotui.get("baseFee").getAsDouble() + paotui.get("perKm").getAsDouble() * Math.ceil(beyond - 1e-9));
    }

    /** The fee and distance (km) from the place to buy at (nearbyDistance when none) to the receiver. */
    private StubServer.Reply deliverFee(StubServer.Call call) {
        JsonObject body = call.json();
        Double rlat = number(text(body, "receiverLatitude")), rlng = number(text(body, "receiverLongitude"));
        if (rlat == null || rlng == null) {
            return fail(1, "请选择收货地址");
        }
        Double slat = number(text(body, "senderLatitude")), slng = number(text(body, "senderLongitude"));
        double km = slat == null || slng == null ? paotui.get("nearbyDistance").getAsDouble() : km(slat, slng, rlat, rlng);
        km = Math.round(km * 1000) / 1000.0;
        if (km > paotui.get("maxDistance").getAsDouble()) {
            return fail(2, "超出配送范围，请重新选择地址");
        }
        JsonObject result = new JsonObject();
        result.addProperty("deliverFee", errandFee(km));
        result.addProperty("deliverDistance", km);
        return ok(result);
    }

    /**
     * Places the errand: the receiver, what to buy, a delivery time on offer, the fee for the
     * distance and the promotions chosen; price = fee - promotions + tip.
     */
    private StubServer.Reply placeErrand(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || body == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        if (text(body, "contactId").isEmpty()) {
            return fail(1, "请选择收货地址");
        }
        if (text(body, "receiverName").isEmpty() || !text(body, "receiverPhone").matches("1\\d{10}")) {
            return fail(1, "请填写收货人和手机号");
        }
        JsonArray items = body.has("orderItem") && body.get("orderItem").isJsonArray() ? body.getAsJsonArray("orderItem") : new JsonArray();
        String productName = items.size() > 0 ? text(items.get(0).getAsJsonObject(), "productName") : "";
        if (productName.isEmpty()) {
            return fail(1, "请填写要买的东西");
        }
        if (!validErrandTime(text(body, "deliverTime"))) {
            return fail(2, "送达时间已过，请重新选择");
        }
        Double distance = number(text(body, "deliverDistance"));
        Double deliverFee = number(text(body, "deliverFee"));
        if (distance == null || deliverFee == null || distance > paotui.get("maxDistance").getAsDouble()
                || Math.abs(errandFee(distance) - deliverFee) > 0.005) {
            return fail(3, "跑腿费有误，请重新获取");
        }
        Double tipFee = number(text(body, "tipFee"));
        if (tipFee == null || tipFee < 0) {
            return fail(4, "小费有误");
        }
        float amount = deliverFee.floatValue();
        float off = 0;
        String activityId = text(body, "activityId");
        if (!activityId.isEmpty()) {
            JsonObject activity = null;
            for (JsonObject candidate : list(activities)) {
                if (candidate.get("id").getAsString().equals(activityId) && "paotui".equals(candidate.get("orderType").getAsString())
                        && inWindow(candidate, System.currentTimeMillis()) && amount >= candidate.get("threshold").getAsFloat()) {
                    activity = candidate;
                }
            }
            if (activity == null) {
                return fail(5, "该活动不可用");
            }
            off += Math.min(activity.get("deduction").getAsFloat(), amount);
        }
        Object coupon = couponOff(userId, "paotui", amount - off, text(body, "couponId"));
        if (coupon instanceof String) {
            return fail(5, (String) coupon);
        }
        off += (Float) coupon;
        OrderHandler.Store store = OrderHandler.store(server);
        JsonObject order = store.put(userId, "paotui", "linqu", "跑腿 - " + productName, round(amount - off + tipFee), "");
        order.addProperty("subTitle", text(body, "receiverAddress").isEmpty() ? text(body, "receiverName") : text(body, "receiverAddress"));
        order.add("orderItem", items);
        order.addProperty("contactId", text(body, "contactId"));
        order.addProperty("deliverTime", text(body, "deliverTime"));
        order.addProperty("deliverFee", deliverFee);
        order.addProperty("tipFee", tipFee);
        order.addProperty("comment", text(body, "comment"));
        JsonObject result = order.deepCopy();
        result.addProperty("expiredTime", store.timeLeft(order));
        return ok(result);
    }
}
