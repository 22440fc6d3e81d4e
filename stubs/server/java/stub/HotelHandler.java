/*
 * Backend replacement for the app's server, hotel booking (jiudian): the hotel search with its
 * filters, sorting and pages, the hotel detail with its rooms and rate plans priced for the stay,
 * the photo groups, the filter conditions, the availability check, the credit card check, the
 * real-time price of a room and guests, and the order, which goes into the shared order store
 * (OrderHandler.store) for payment. Paths are those of com.prilalio.hotel.api.HotelApi.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class HotelHandler extends StubServer.Handler {
    /** The longest stay the suppliers book. */
    private static final int MAX_NIGHTS = 14;

    private final JsonObject data = StubServer.loadData("hotel");
    private final JsonArray activities = StubServer.loadData("order").getAsJsonArray("activities");
    private final JsonArray coupons = StubServer.loadData("common").getAsJsonArray("coupons");
    /** Rooms booked per rate plan and night ("planId|yyyy-MM-dd"). */
    private final Map<String, Integer> booked = new ConcurrentHashMap<>();

    public HotelHandler(StubServer server) {
        super(server);
    }

    @Override
    protected void routes() {
        post("jiudian/v1/hotels", this::hotels);
        get("jiudian/v1/hotel/detail", this::detail);
        get("jiudian/v1/hotel/rooms", this::rooms);
        get("jiudian/v1/hotel/{hotelId}/images", this::images);
        get("jiudian/v1/filterConditions", this::filterConditions);
        get("jiudian/v1/hotel/avail", this::availability);
        post("jiudian/v1/checkCreditCard", this::checkCreditCard);
        post("jiudian/v3/queryRealTimeRatePlan", this::realTimePrice);
        post("jiudian/v1/order/save", this::saveOrder);
    }

    // ---- data -------------------------------------------------------------------------------

    private JsonObject city(String channel, String cityId) {
        for (JsonElement element : data.getAsJsonArray("cities")) {
            JsonObject city = element.getAsJsonObject();
            JsonObject ids = city.getAsJsonObject("ids");
            if (cityId != null && ids.has(channel) && ids.get(channel).getAsString().equals(cityId)) {
                return city;
            }
        }
        return null;
    }

    /** The city whose centre is nearest to the point. */
    private JsonObject nearestCity(double lat, double lng) {
        JsonObject nearest = null;
        for (JsonElement element : data.getAsJsonArray("cities")) {
            JsonObject city = element.getAsJsonObject();
            if (nearest == null || distance(lat, lng, city) < distance(lat, lng, nearest)) {
                nearest = city;
            }
        }
        return nearest;
    }

    /** The hotel when the channel serves it, else null. */
    private JsonObject hotel(String channel, String hotelId) {
        for (JsonElement element : data.getAsJsonArray("hotels")) {
            JsonObject hotel = element.getAsJsonObject();
            if (hotel.get("id").getAsString().equals(hotelId) && servedBy(hotel, channel)) {
                return hotel;
            }
        }
        return null;
    }

    private static boolean servedBy(JsonObject hotel, String channel) {
        return channel != null && contains(hotel.getAsJsonArray("channels"), channel);
    }

    private static JsonObject[] plan(JsonObject hotel, String planId) {
        for (JsonElement r : hotel.getAsJsonArray("rooms")) {
            for (JsonElement p : r.getAsJsonObject().getAsJsonArray("ratePlans")) {
                if (p.getAsJsonObject().get("planId").getAsString().equals(planId)) {
                    return new JsonObject[]{r.getAsJsonObject(), p.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private static String name(JsonArray items, String id) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    // ---- the stay ---------------------------------------------------------------------------

    /** The nights from arrival up to departure, or null when the dates make no stay. */
    private static List<String> nights(String arrival, String departure) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        format.setLenient(false);
        try {
            Date in = format.parse(arrival);
            Date out = format.parse(departure);
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            if (in.before(today.getTime()) || !out.after(in)) {
                return null;
            }
            List<String> nights = new ArrayList<>();
            Calendar day = Calendar.getInstance();
            day.setTime(in);
            while (day.getTime().before(out)) {
                nights.add(format.format(day.getTime()));
                day.add(Calendar.DATE, 1);
            }
            return nights.size() > MAX_NIGHTS ? null : nights;
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** Friday and Saturday nights take the weekend price. */
    private static int nightPrice(JsonObject plan, String night) {
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(night));
        } catch (ParseException e) {
            throw new IllegalArgumentException(night);
        }
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        return weekday == Calendar.FRIDAY || weekday == Calendar.SATURDAY
                ? plan.get("weekendPrice").getAsInt() : plan.get("price").getAsInt();
    }

    /** The rooms of the plan still free on every night of the stay. */
    private int free(JsonObject plan, List<String> nights) {
        int free = Integer.MAX_VALUE;
        for (String night : nights) {
            Integer taken = booked.get(plan.get("planId").getAsString() + "|" + night);
            free = Math.min(free, plan.get("stock").getAsInt() - (taken == null ? 0 : taken));
        }
        return Math.max(0, free);
    }

    /**
     * The rate plan as the app reads it (Room.RatePlan) for the stay: price is the stay for one
     * room, averageRate a night, nightlyRates each night's price, status whether a room is free on
     * every night, currentAlloment how many are.
     */
    private JsonObject ratePlan(JsonObject room, JsonObject source, List<String> nights) {
        JsonObject plan = source.deepCopy();
        plan.remove("weekendPrice");
        plan.remove("stock");
        JsonArray nightlyRates = new JsonArray();
        int total = 0;
        for (String night : nights) {
            int price = nightPrice(source, night);
            JsonObject rate = new JsonObject();
            rate.addProperty("date", night);
            rate.addProperty("member", price);
            nightlyRates.add(rate);
            total += price;
        }
        int free = free(source, nights);
        plan.addProperty("typeId", room.get("id").getAsString());
        plan.addProperty("price", total);
        plan.addProperty("averageRate", OrderHandler.yuan((double) total / nights.size()));
        plan.add("nightlyRates", nightlyRates);
        plan.addProperty("status", free > 0 && nights.size() <= source.get("maxDays").getAsInt());
        plan.addProperty("currentAlloment", free);
        plan.addProperty("maxAmount", Math.max(1, Math.min(free, source.get("maxAmount").getAsInt())));
        plan.addProperty("isAbroadPrice", false);
        plan.addProperty("additionFee", 0);
        if (!source.has("guaranteeRule")) {
            // the suppliers answer a rule for every plan; this one asks for no guarantee
            JsonObject rule = new JsonObject();
            rule.addProperty("guarantee", false);
            rule.addProperty("guaranteeTypeCode", "None");
            plan.add("guaranteeRule", rule);
        } else {
            JsonObject rule = plan.getAsJsonObject("guaranteeRule");
            // one room's guarantee: the first night, or the whole stay
            int amount = "FullNightCost".equals(rule.get("guaranteeTypeCode").getAsString())
                    ? total : nightPrice(source, nights.get(0));
            rule.addProperty("guaranteeAmount", amount);
            plan.addProperty("startTime", rule.get("startTime").getAsString());
            plan.addProperty("endTime", rule.get("endTime").getAsString());
        }
        return plan;
    }

    /** The hotel's rooms (the app's Room) with their rate plans for the stay. */
    private List<JsonObject> rooms(JsonObject hotel, List<String> nights) {
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement element : hotel.getAsJsonArray("rooms")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject room = new JsonObject();
            for (String field : new String[]{"id", "name", "pic", "info", "ext"}) {
                room.add(field, source.get(field));
            }
            JsonArray plans = new JsonArray();
            float lowest = 0;
            boolean bookable = false;
            for (JsonElement p : source.getAsJsonArray("ratePlans")) {
                JsonObject plan = ratePlan(source, p.getAsJsonObject(), nights);
                plans.add(plan);
                float average = plan.get("averageRate").getAsFloat();
                lowest = lowest == 0 ? average : Math.min(lowest, average);
                bookable |= plan.get("status").getAsBoolean();
            }
            room.addProperty("price", lowest);
            room.addProperty("status", bookable);
            room.add("ratePlans", plans);
            rooms.add(room);
        }
        return rooms;
    }

    /** The lowest night price of the hotel's rate plans for the stay. */
    private int lowestPrice(JsonObject hotel, List<String> nights) {
        float lowest = 0;
        for (JsonObject room : rooms(hotel, nights)) {
            float price = room.get("price").getAsFloat();
            lowest = lowest == 0 ? price : Math.min(lowest, price);
        }
        return Math.round(lowest);
    }

    // ---- search -----------------------------------------------------------------------------

    /**
     * The hotels of the channel in the city (by CityId, else the city nearest to lat/lng) that
     * match the keyword, stars (0,1,2 = two stars or less), price band, brands, facilities (all of
     * them), themes (any) and area, sorted and cut into the page asked for.
     */
    private StubServer.Reply hotels(StubServer.Call call) {
        String channel = call.param("channel");
        List<String> nights = nights(call.param("ArrivalDate"), call.param("DepartureDate"));
        if (nights == null) {
            return fail(1, "入住或离店日期有误");
        }
        String latText = call.param("lat"), lngText = call.param("lng");
        boolean located = latText != null && lngText != null;
        double lat = located ? Double.parseDouble(latText) : 0, lng = located ? Double.parseDouble(lngText) : 0;
        JsonObject city = city(channel, call.param("CityId"));
        if (city == null && call.param("CityId") == null && located) {
            city = nearestCity(lat, lng);
        }
        if (city == null) {
            return fail(2, "供应商不支持当前所选城市");
        }
        String query = call.param("QueryText");
        List<String> stars = list(call.param("StarRate"));
        int low = intParam(call, "LowRate"), high = intParam(call, "HighRate");
        List<String> brandIds = list(call.param("BrandId"));
        List<String> facilityIds = list(call.param("Facilities"));
        List<String> themeIds = list(call.param("ThemeIds"));
        String districtId = call.param("DistrictId"), zone = call.param("Zone"), locationId = call.param("LocationId");

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("hotels")) {
            JsonObject hotel = element.getAsJsonObject();
            if (!servedBy(hotel, channel) || !hotel.get("city").getAsString().equals(city.get("name").getAsString())) {
                continue;
            }
            int star = hotel.get("star").getAsInt();
            int price = lowestPrice(hotel, nights);
            if ((query != null && !query.isEmpty() && !matches(hotel, city, query))
                    || (!stars.isEmpty() && !stars.contains(String.valueOf(star)))
                    || ((low > 0 || high > 0) && (price < low || price > high))
                    || (!brandIds.isEmpty() && !brandIds.contains(hotel.get("brandId").getAsString()))
                    || (!facilityIds.isEmpty() && !containsAll(hotel.getAsJsonArray("facilities"), facilityIds))
                    || (!themeIds.isEmpty() && !containsAny(hotel.getAsJsonArray("themes"), themeIds))
                    || (districtId != null && !districtId.equals(hotel.get("districtId").getAsString()))
                    || (zone != null && !zone.equals(hotel.get("zone").getAsString()))
                    || (locationId != null && !locationId.equals(hotel.get("locationId").getAsString()))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("id", hotel.get("id"));
            item.add("name", hotel.get("name"));
            item.addProperty("type", type(star));
            item.add("lat", hotel.get("lat"));
            item.add("lng", hotel.get("lng"));
            item.addProperty("price", price);
            item.addProperty("districtName", name(city.getAsJsonArray("districts"), hotel.get("districtId").getAsString()));
            item.addProperty("landmark", name(city.getAsJsonArray("landmarks"), hotel.get("locationId").getAsString()));
            item.addProperty("pic", "");
            item.add("recommend", hotel.get("recommend"));
            item.addProperty("star", star);
            double km = located ? distance(lat, lng, hotel) : -1;
            item.addProperty("km", km);
            item.addProperty("distance", km < 0 ? "" : String.format(Locale.CHINA, "%.1fkm", km));
            found.add(item);
        }
        String sort = call.param("Sort");
        if ("StarRankDesc".equals(sort)) {
            found.sort(Comparator.comparingInt((JsonObject h) -> -h.get("star").getAsInt()));
        } else if ("RateDesc".equals(sort)) {
            found.sort(Comparator.comparingInt((JsonObject h) -> -h.get("price").getAsInt()));
        } else if ("RateAsc".equals(sort)) {
            found.sort(Comparator.comparingInt((JsonObject h) -> h.get("price").getAsInt()));
        } else if ("DistanceAsc".equals(sort) && located) {
            found.sort(Comparator.comparingDouble((JsonObject h) -> h.get("km").getAsDouble()));
        } else {
            found.sort(Comparator.comparingInt((JsonObject h) -> -recommend(h)));
        }
        int size = Math.max(1, intParam(call, "PageSize"));
        int page = Math.max(1, intParam(call, "PageIndex"));
        JsonArray hotels = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JsonObject item = found.get(i);
            item.remove("km");
            item.remove("star");
            hotels.add(item);
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", found.size());
        result.add("hotels", hotels);
        return ok(result);
    }

    private boolean matches(JsonObject hotel, JsonObject city, String query) {
        String text = hotel.get("name").getAsString() + "|" + hotel.get("address").getAsString() + "|"
                + name(data.getAsJsonArray("brands"), hotel.get("brandId").getAsString()) + "|"
                + name(city.getAsJsonArray("districts"), hotel.get("districtId").getAsString()) + "|"
                + name(city.getAsJsonArray("zones"), hotel.get("zone").getAsString()) + "|"
                + name(city.getAsJsonArray("landmarks"), hotel.get("locationId").getAsString());
        return text.contains(query);
    }

    private static String type(int star) {
        return star >= 5 ? "豪华型" : star == 4 ? "高档型" : star == 3 ? "舒适型" : "经济型";
    }

    private static int recommend(JsonObject hotel) {
        return Integer.parseInt(hotel.get("recommend").getAsString().replace("%", ""));
    }

    /** Kilometres between the point and the entry's lat/lng. */
    private static double distance(double lat, double lng, JsonObject entry) {
        double la1 = Math.toRadians(lat), la2 = Math.toRadians(entry.get("lat").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(entry.get("lng").getAsDouble() - lng);
        double a = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- detail -----------------------------------------------------------------------------

    /** The hotel (the app's HotelDetail) with its rooms for the stay. */
    private StubServer.Reply detail(StubServer.Call call) {
        JsonObject hotel = hotel(call.param("channel"), call.param("HotelIds"));
        if (hotel == null) {
            return fail(1, "酒店不存在");
        }
        List<String> nights = nights(call.param("ArrivalDate"), call.param("DepartureDate"));
        if (nights == null) {
            return fail(2, "入住或离店日期有误");
        }
        int images = 0;
        for (JsonElement group : hotel.getAsJsonArray("images")) {
            images += group.getAsJsonObject().getAsJsonArray("images").size();
        }
        JsonObject detail = new JsonObject();
        detail.add("id", hotel.get("id"));
        detail.add("name", hotel.get("name"));
        detail.addProperty("type", type(hotel.get("star").getAsInt()));
        detail.addProperty("image", "");
        detail.add("address", hotel.get("address"));
        detail.add("phone", hotel.get("phone"));
        detail.add("recommend", hotel.get("recommend"));
        detail.addProperty("imageCount", images);
        detail.addProperty("latitude", hotel.get("lat").getAsString());
        detail.addProperty("longitude", hotel.get("lng").getAsString());
        detail.add("rooms", StubServer.GSON.toJsonTree(rooms(hotel, nights)));
        return ok(detail);
    }

    private StubServer.Reply rooms(StubServer.Call call) {
        JsonObject hotel = hotel(call.param("channel"), call.param("HotelIds"));
        if (hotel == null) {
            return fail(1, "酒店不存在");
        }
        List<String> nights = nights(call.param("ArrivalDate"), call.param("DepartureDate"));
        if (nights == null) {
            return fail(2, "入住或离店日期有误");
        }
        return ok(rooms(hotel, nights));
    }

    /** The photo groups: {group, images}. */
    private StubServer.Reply images(StubServer.Call call) {
        JsonObject hotel = hotel(call.param("channel"), call.path("hotelId"));
        return hotel == null ? fail(1, "酒店不存在") : ok(hotel.getAsJsonArray("images"));
    }

    /** The brands, facilities and themes that the channel's hotels in the city have. */
    private StubServer.Reply filterConditions(StubServer.Call call) {
        String channel = call.param("channel");
        JsonObject city = city(channel, call.param("cityId"));
        if (city == null) {
            return fail(2, "供应商不支持当前所选城市");
        }
        List<String> used = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("hotels")) {
            JsonObject hotel = element.getAsJsonObject();
            if (servedBy(hotel, channel) && hotel.get("city").getAsString().equals(city.get("name").getAsString())) {
                used.add(hotel.get("brandId").getAsString());
                for (JsonElement id : hotel.getAsJsonArray("facilities")) {
                    used.add(id.getAsString());
                }
                for (JsonElement id : hotel.getAsJsonArray("themes")) {
                    used.add(id.getAsString());
                }
            }
        }
        JsonObject result = new JsonObject();
        for (String group : new String[]{"brands", "facilities", "themes"}) {
            JsonArray items = new JsonArray();
            for (JsonElement item : data.getAsJsonArray(group)) {
                if (used.contains(item.getAsJsonObject().get("id").getAsString())) {
                    items.add(item);
                }
            }
            result.add(group, items);
        }
        return ok(result);
    }

    // ---- booking ----------------------------------------------------------------------------

    /**
     * Whether quantity rooms of the rate plan are free on every night and the latest arrival time
     * lies within the hotel's arrival hours; answers the plan priced for the stay, the arrival
     * hours (limitArrival: start hour, end hour, an end at or before the start is the next
     * morning) and the cancel policy.
     */
    private StubServer.Reply availability(StubServer.Call call) {
        JsonObject hotel = hotel(call.param("channel"), call.param("hotelId"));
        JsonObject[] found = hotel == null ? null : plan(hotel, call.param("ratePlanId"));
        if (found == null) {
            return fail(1, "房型不存在");
        }
        List<String> nights = nights(call.param("arrivalDate"), call.param("departureDate"));
        if (nights == null) {
            return fail(2, "入住或离店日期有误");
        }
        int quantity = Math.max(1, intParam(call, "quantity"));
        if (free(found[1], nights) < quantity) {
            return fail(3, "该房型房量不足，请选择其他房型");
        }
        String latest = call.param("latestArrivalTime");
        if (latest != null && !inArrivalHours(hotel, call.param("arrivalDate"), latest)) {
            return fail(4, "最晚到店时间不在酒店接待时间内");
        }
        JsonObject result = new JsonObject();
        result.add("ratePlan", ratePlan(found[0], found[1], nights));
        result.add("limitArrival", hotel.get("limitArrival"));
        result.add("cancelPolicy", found[1].get("cancelPolicyDesc"));
        return ok(result);
    }

    /** "yyyy-MM-dd HH:mm" between the arrival date's start hour and the end hour (maybe next day). */
    private static boolean inArrivalHours(JsonObject hotel, String arrivalDate, String time) {
        JsonObject limit = hotel.getAsJsonObject("limitArrival");
        int start = limit.get("start").getAsInt(), end = limit.get("end").getAsInt();
        if (end <= start) {
            end += 24;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            long arrival = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(arrivalDate).getTime();
            double hours = (format.parse(time).getTime() - arrival) / 3600000.0;
            return hours >= start && hours <= end;
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /** The card's bin entry when the number passes the Luhn check, else null. */
    private JsonObject card(String number) {
        if (number == null || !number.matches("\\d{13,19}")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        if (sum % 10 != 0) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray("cardBins")) {
            if (number.startsWith(element.getAsJsonObject().get("prefix").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * IsValid: a credit card the suppliers take; IsNeedVerifyCode: its CVV is asked for; and the
     * card type, bank id and bank name.
     */
    private StubServer.Reply checkCreditCard(StubServer.Call call) {
        if (call.param("channel") == null) {
            return fail(1, "缺少供应商");
        }
        JsonObject bin = card(call.param("cardNo"));
        boolean valid = bin != null && bin.get("credit").getAsBoolean();
        JsonObject result = new JsonObject();
        result.addProperty("IsValid", valid);
        result.addProperty("IsNeedVerifyCode", valid && bin.get("needCvv").getAsBoolean());
        result.addProperty("cardType", valid ? bin.get("cardType").getAsString() : "");
        result.addProperty("bankId", valid ? bin.get("bankId").getAsString() : "");
        result.addProperty("bankName", valid ? bin.get("bankName").getAsString() : "");
        return ok(result);
    }

    /** The stay's price for the rooms and guests: price (all rooms), averageRate, nightlyRates. */
    private StubServer.Reply realTimePrice(StubServer.Call call) {
        JsonObject hotel = hotel(call.param("channel"), call.param("hotelId"));
        JsonObject[] found = hotel == null ? null : plan(hotel, call.param("ratePlanId"));
        if (found == null) {
            return fail(1, "房型不存在");
        }
        List<String> nights = nights(call.param("arrivalDate"), call.param("departureDate"));
        if (nights == null) {
            return fail(2, "入住或离店日期有误");
        }
        int rooms = Math.max(1, intParam(call, "numberOfRooms"));
        int adults = intParam(call, "adults");
        if (adults < rooms || adults > rooms * 2) {
            return fail(3, "每间房需入住1至2位成人");
        }
        if (free(found[1], nights) < rooms) {
            return fail(4, "该房型房量不足，请选择其他房型");
        }
        JsonObject plan = ratePlan(found[0], found[1], nights);
        JsonObject result = new JsonObject();
        result.addProperty("price", plan.get("price").getAsInt() * rooms);
        result.addProperty("averageRate", Math.round(plan.get("averageRate").getAsFloat()));
        result.add("nightlyRates", plan.get("nightlyRates"));
        return ok(result);
    }

    /**
     * Books NumberOfRooms rooms of the rate plan for the signed-in user: the stay, room count,
     * guest names and contact mobile are checked, the plan's price must still be the one the app
     * showed, and a plan whose guarantee applies (a time guarantee for an arrival after its start
     * hour, otherwise always) needs a valid, unexpired credit card. The order goes into the shared
     * order store, unpaid, with the stay's price for all rooms less the chosen activity and coupon;
     * its rooms are taken from the stock.
     */
    private StubServer.Reply saveOrder(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        JsonObject body = call.json();
        String channel = call.param("channel");
        JsonObject hotel = hotel(channel, call.param("HotelId"));
        JsonObject[] found = hotel == null ? null : plan(hotel, call.param("RatePlanId"));
        if (body == null || found == null) {
            return fail(1, "房型不存在");
        }
        List<String> nights = nights(call.param("ArrivalDate"), call.param("DepartureDate"));
        if (nights == null) {
            return fail(2, "入住或离店日期有误");
        }
        JsonObject source = found[1];
        int rooms = intParam(call, "NumberOfRooms");
        if (rooms < source.get("minAmount").getAsInt() || rooms > source.get("maxAmount").getAsInt()) {
            return fail(3, "预订房间数量有误");
        }
        synchronized (booked) {
            if (free(source, nights) < rooms) {
                return fail(4, "该房型房量不足，请选择其他房型");
            }
            JsonObject contact = body.has("Contact") && body.get("Contact").isJsonObject() ? body.getAsJsonObject("Contact") : null;
            if (contact == null || text(contact, "Name").isEmpty() || !text(contact, "Mobile").replace(" ", "").matches("1\\d{10}")) {
                return fail(5, "请填写入住人姓名和手机号");
            }
            JsonArray guests = body.has("OrderRooms") && body.get("OrderRooms").isJsonArray() ? body.getAsJsonArray("OrderRooms") : new JsonArray();
            if (guests.size() != rooms) {
                return fail(5, "请为每间房填写入住人");
            }
            for (JsonElement guestRoom : guests) {
                JsonArray customers = guestRoom.getAsJsonObject().getAsJsonArray("Customers");
                if (customers == null || customers.size() == 0 || text(customers.get(0).getAsJsonObject(), "Name").isEmpty()) {
                    return fail(5, "请为每间房填写入住人");
                }
            }
            JsonObject plan = ratePlan(found[0], source, nights);
            if (Math.abs(plan.get("price").getAsFloat() - floatParam(call, "price")) > 0.01) {
                return fail(6, "房价已变化，请重新预订");
            }
            if (guaranteeApplies(source, call.param("ArrivalDate"), call.param("LatestArrivalTime"))) {
                JsonObject creditCard = body.has("CreditCard") && body.get("CreditCard").isJsonObject() ? body.getAsJsonObject("CreditCard") : null;
                if (intParam(call, "IsGuarantee") != 1 || creditCard == null) {
                    return fail(7, "该房型需要信用卡担保，请填写信用卡信息");
                }
                if (!validCard(creditCard)) {
                    return fail(8, "信用卡信息有误，请重新填写");
                }
            }
            float amount = plan.get("price").getAsFloat() * rooms;
            Object off = deduction(userId, amount, text(body, "activityId"), text(body, "couponId"));
            if (off instanceof String) {
                return fail(9, (String) off);
            }
            for (String night : nights) {
                booked.merge(source.get("planId").getAsString() + "|" + night, rooms, Integer::sum);
            }
            JsonObject order = OrderHandler.store(server).put(userId, "jiudian", channel, hotel.get("name").getAsString(), amount - (Float) off,
                    "https://travel.example/info/jiudian/order?channel=" + channel);
            order.addProperty("url", order.get("url").getAsString() + "&id=" + order.get("id").getAsString());
            order.addProperty("subTitle", found[0].get("name").getAsString() + " " + call.param("ArrivalDate") + "入住 "
                    + nights.size() + "晚 " + rooms + "间");
            order.addProperty("hotelId", hotel.get("id").getAsString());
            order.addProperty("ratePlanId", source.get("planId").getAsString());
            order.addProperty("rooms", rooms);
            JsonObject result = new JsonObject();
            for (String field : new String[]{"id", "name", "subTitle", "orderType", "serialNum", "price", "url"}) {
                result.add(field, order.get(field));
            }
            result.addProperty("expiredTime", OrderHandler.store(server).timeLeft(order));
            return ok(result);
        }
    }

    /**
     * What the chosen activity and coupon take off the amount, as the promotions query computes
     * it, or a message when one of them does not apply.
     */
    private Object deduction(String userId, float amount, String activityId, String couponId) {
        long now = System.currentTimeMillis();
        float off = 0;
        JsonObject activity = null;
        if (!activityId.isEmpty()) {
            for (JsonElement element : activities) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("id").getAsString().equals(activityId) && "jiudian".equals(text(candidate, "orderType"))
                        && StubServer.inWindow(candidate, now) && amount >= candidate.get("threshold").getAsFloat()) {
                    activity = candidate;
                }
            }
            if (activity == null) {
                return "该活动不可用";
            }
            off += Math.min(activity.get("deduction").getAsFloat(), amount);
        }
        if (!couponId.isEmpty() && !"-1".equals(couponId)) {
            JsonObject coupon = null;
            for (JsonElement element : coupons) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("id").getAsString().equals(couponId) && userId.equals(text(candidate, "userId"))
                        && !candidate.get("used").getAsBoolean() && "jiudian".equals(text(candidate, "orderType"))
                        && StubServer.inWindow(candidate, now)) {
                    coupon = candidate;
                }
            }
            if (coupon == null || (activity != null && activity.get("mutex").getAsInt() != 0)) {
                return "该优惠券不可用";
            }
            off += Math.min(coupon.get("deduction").getAsFloat(), amount - off);
        }
        return off;
    }

    private static boolean guaranteeApplies(JsonObject plan, String arrivalDate, String latestArrival) {
        if (!plan.has("guaranteeRule") || !plan.getAsJsonObject("guaranteeRule").get("guarantee").getAsBoolean()) {
            return false;
        }
        JsonObject rule = plan.getAsJsonObject("guaranteeRule");
        if (!rule.get("isTimeGuarantee").getAsBoolean()) {
            return true;
        }
        int start = Integer.parseInt(rule.get("startTime").getAsString().split(":")[0]);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            long arrival = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(arrivalDate).getTime();
            return (format.parse(latestArrival).getTime() - arrival) / 3600000.0 >= start;
        } catch (ParseException | NullPointerException e) {
            return true;
        }
    }

    /** A card the check accepts, not expired, with its holder's name and an 18-character id. */
    private boolean validCard(JsonObject creditCard) {
        JsonObject bin = card(text(creditCard, "Number"));
        if (bin == null || !bin.get("credit").getAsBoolean() || text(creditCard, "HolderName").isEmpty()
                || !text(creditCard, "IdNo").matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            int year = Integer.parseInt(text(creditCard, "ExpirationYear"));
            int month = Integer.parseInt(text(creditCard, "ExpirationMonth"));
            Calendar now = Calendar.getInstance();
            return month >= 1 && month <= 12 && (year > now.get(Calendar.YEAR)
                    || (year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString().trim() : "";
    }

    private static int intParam(StubServer.Call call, String name) {
        String value = call.param(name);
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float floatParam(StubServer.Call call, String name) {
        String value = call.param(name);
        try {
            return value == null ? -1 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static List<String> list(String commaJoined) {
        return commaJoined == null || commaJoined.isEmpty() ? new ArrayList<String>() : Arrays.asList(commaJoined.split(","));
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAll(JsonArray array, List<String> values) {
        for (String value : values) {
            if (!contains(array, value)) {
                return false;
            }
        }
        return true;
    }

    private static boolean containsAny(JsonArray array, List<String> values) {
        for (String value : values) {
            if (contains(array, value)) {
                return true;
            }
        }
        return false;
    }
}
