/*
 * Backend replacement for the app's server, movie tickets (dianying): the films showing (with
 * presales) and coming in a supplier's city, a film's detail, the city's districts, the cinemas
 * (by district, film, keyword, distance and the user's recent cinemas), the cinemas showing a film
 * per date, a cinema's films and a film's shows there over the next three days, a show's seat map
 * with the seats sold, and the order, which takes its seats and goes into the shared order store
 * (OrderHandler.store) for payment. Paths are those of com.prilalio.movie.api.MovieApi.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class MovieHandler extends StubServer.Handler {
    /** Shows are played on this many days from today. */
    private static final int DAYS = 3;
    /** Online sale of a show stops this many minutes before it starts. */
    private static final int STOP_SALE_MINUTES = 30;
    private static final int MAX_SEATS = 4;
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final JsonObject data = StubServer.loadData("movie");
    private final JsonArray activities = StubServer.loadData("order").getAsJsonArray("activities");
    private final JsonArray coupons = StubServer.loadData("common").getAsJsonArray("coupons");
    /** The orders placed per show (planId), with the seats ("row:seat") each took. */
    private final Map<String, Map<String, Set<String>>> taken = new LinkedHashMap<>();

    public MovieHandler(StubServer server) {
        super(server);
    }

    @Override
    protected void routes() {
        get("dianying/v1/film/showing", this::showingFilms);
        get("dianying/v1/film/coming", this::comingFilms);
        get("dianying/v1/regions", this::regions);
        get("dianying/v1/cinema/{cinemaId}/films", this::cinemaFilms);
        post("dianying/v2/order", this::createOrder);
        get("dianying/v2/cinemas", this::cinemas);
        get("dianying/v1/film/{filmId}/cinemas", this::filmCinemas);
        get("dianying/v2/cinema/{cinemaId}/hall/{hallId}/plan/{planId}/seats", this::seats);
        get("dianying/v1/film/{type}/{filmId}", this::filmDetail);
        get("dianying/v1/cinema/{cinemaId}/film/{filmId}/plans", this::plans);
    }

    // ---- data -------------------------------------------------------------------------------

    private static String text(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : array) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    private static JsonObject byId(JsonArray array, String id) {
        for (JsonObject entry : list(array)) {
            if (entry.get("id").getAsString().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    private JsonObject film(String id) {
        return id == null ? null : byId(data.getAsJsonArray("films"), id);
    }

    private JsonObject cinema(String id) {
        return id == null ? null : byId(data.getAsJsonArray("cinemas"), id);
    }

    private static boolean serves(JsonObject cinema, String channel) {
        for (JsonElement element : cinema.getAsJsonArray("channels")) {
            if (element.getAsString().equals(channel)) {
                return true;
            }
        }
        return false;
    }

    /** The cinemas of the supplier in the city. */
    private List<JsonObject> cinemasOf(String channel, String cityId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject cinema : list(data.getAsJsonArray("cinemas"))) {
            if (cinema.get("cityId").getAsString().equals(cityId) && serves(cinema, channel)) {
                result.add(cinema);
            }
        }
        return result;
    }

    private static LocalDate release(JsonObject film) {
        return LocalDate.now().plusDays(film.get("releaseDay").getAsInt());
    }

    /** The film as the app reads it (Movie): its release date and whether it is out yet. */
    private static JsonObject movie(JsonObject film) {
        JsonObject movie = film.deepCopy();
        movie.remove("releaseDay");
        movie.addProperty("publishTime", release(film).toString());
        movie.addProperty("isOnShow", film.get("releaseDay").getAsInt() <= 0 ? 1 : 0);
        return movie;
    }

    /** The day's label as the plan screen shows it: 今天/明天/周X and the date. */
    private static String dateStr(LocalDate day) {
        long offset = day.toEpochDay() - LocalDate.now().toEpochDay();
        String prefix = offset == 0 ? "今天" : offset == 1 ? "明天" : WEEKDAYS[day.getDayOfWeek().getValue() - 1];
        return prefix + " " + day.getMonthValue() + "月" + day.getDayOfMonth() + "日";
    }

    private static String planId(JsonObject cinema, String hallId, LocalDate day, String time) {
        return cinema.get("id").getAsString() + "-" + hallId + "-" + day.format(DateTimeFormatter.BASIC_ISO_DATE)
                + "-" + time.replace(":", "");
    }

    /** One show of a cinema on one day. */
    private static class Plan {
        JsonObject cinema;
        JsonObject show;
        JsonObject hall;
        LocalDate day;
        String time;
        String id;

        LocalDateTime start() {
            return LocalDateTime.of(day, LocalTime.parse(time));
        }
    }

    /** The cinema's shows over the next days, of one film or all (filmId null), by date and time. */
    private List<Plan> plansOf(JsonObject cinema, String filmId) {
        List<Plan> result = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            for (JsonObject show : list(cinema.getAsJsonArray("shows"))) {
                JsonObject film = film(show.get("filmId").getAsString());
                if ((filmId != null && !filmId.equals(show.get("filmId").getAsString())) || day.isBefore(release(film))) {
                    continue;
                }
                for (JsonElement time : show.getAsJsonArray("times")) {
                    Plan plan = new Plan();
                    plan.cinema = cinema;
                    plan.show = show;
                    plan.hall = byId(cinema.getAsJsonArray("halls"), show.get("hallId").getAsString());
                    plan.day = day;
                    plan.time = time.getAsString();
                    plan.id = planId(cinema, plan.hall.get("id").getAsString(), day, plan.time);
                    result.add(plan);
                }
            }
        }
        result.sort(Comparator.comparing(Plan::start));
        return result;
    }

    private Plan plan(JsonObject cinema, String planId) {
        for (Plan plan : plansOf(cinema, null)) {
            if (plan.id.equals(planId)) {
                return plan;
            }
        }
        return null;
    }

    /** The show's end: its start and the film's length. */
    private LocalTime end(Plan plan) {
        return LocalTime.parse(plan.time).plusMinutes(film(plan.show.get("filmId").getAsString()).get("length").getAsLong());
    }

    // ---- seats ------------------------------------------------------------------------------

    /** The seats ("row:seat") of the show that are sold: those of every show and those of its orders still payable or paid. */
    private Set<String> sold(Plan plan) {
        Set<String> result = new HashSet<>();
        for (JsonElement seat : plan.hall.getAsJsonArray("sold")) {
            result.add(seat.getAsString());
        }
        OrderHandler.Store store = OrderHandler.store(server);
        synchronized (taken) {
            Map<String, Set<String>> orders = taken.get(plan.id);
            if (orders != null) {
                for (Map.Entry<String, Set<String>> order : orders.entrySet()) {
                    JsonObject stored = store.get(order.getKey());
                    if (stored != null && !"expired".equals(store.state(stored))) {
                        result.addAll(order.getValue());
                    }
                }
            }
        }
        return result;
    }

    private static Set<String> broken(JsonObject hall) {
        Set<String> result = new HashSet<>();
        for (JsonElement seat : hall.getAsJsonArray("broken")) {
            result.add(seat.getAsString());
        }
        return result;
    }

    /** A seat of the map: its column leaves one free after the aisle. */
    private static JsonObject seat(JsonObject hall, int row, int number, boolean sold, boolean broken) {
        int aisleAfter = hall.get("aisleAfter").getAsInt();
        JsonObject seat = new JsonObject();
        seat.addProperty("id", hall.get("id").getAsString() + "-" + row + "-" + number);
        seat.addProperty("seatRow", String.valueOf(row));
        seat.addProperty("seatCol", String.valueOf(number));
        seat.addProperty("row", row);
        seat.addProperty("col", number > aisleAfter ? number + 1 : number);
        seat.addProperty("status", sold ? 1 : 0);
        seat.addProperty("type", broken ? 1 : 0);
        return seat;
    }

    private boolean full(Plan plan) {
        int rows = plan.hall.get("rows").getAsInt();
        int seats = plan.hall.get("seatsPerRow").getAsInt();
        return sold(plan).size() + broken(plan.hall).size() >= rows * seats;
    }

    // ---- films ------------------------------------------------------------------------------

    /** A supplier's city given as channel and cityId, or the error answer. */
    private static StubServer.Reply checkCity(StubServer.Call call) {
        if (empty(call.param("channel"))) {
            return fail(1, "请选择服务商");
        }
        if (empty(call.param("cityId"))) {
            return fail(1, "请选择城市");
        }
        return null;
    }

    /**
     * The films with shows in the city's cinemas over the next days, the best scored first; a
     * film not out yet is on presale (isOnShow 0).
     */
    private StubServer.Reply showingFilms(StubServer.Call call) {
        StubServer.Reply error = checkCity(call);
        if (error != null) {
            return error;
        }
        Set<String> shown = new HashSet<>();
        for (JsonObject cinema : cinemasOf(call.param("channel"), call.param("cityId"))) {
            for (Plan plan : plansOf(cinema, null)) {
                shown.add(plan.show.get("filmId").getAsString());
            }
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject film : list(data.getAsJsonArray("films"))) {
            if (shown.contains(film.get("id").getAsString())) {
                result.add(movie(film));
            }
        }
        result.sort(Comparator.comparing((JsonObject movie) -> -movie.get("isOnShow").getAsInt())
                .thenComparing(movie -> -Double.parseDouble(movie.get("score").getAsString())));
        return ok(result);
    }

    /** The films not out yet, by release date, grouped by month and by date. */
    private StubServer.Reply comingFilms(StubServer.Call call) {
        StubServer.Reply error = checkCity(call);
        if (error != null) {
            return error;
        }
        List<JsonObject> films = new ArrayList<>();
        for (JsonObject film : list(data.getAsJsonArray("films"))) {
            if (film.get("releaseDay").getAsInt() > 0) {
                films.add(film);
            }
        }
        films.sort(Comparator.comparing(film -> film.get("releaseDay").getAsInt()));
        Map<String, JsonArray> byMonth = new LinkedHashMap<>();
        Map<String, JsonArray> byDate = new LinkedHashMap<>();
        for (JsonObject film : films) {
            LocalDate day = release(film);
            byMonth.computeIfAbsent(day.getYear() + "年" + day.getMonthValue() + "月", k -> new JsonArray()).add(movie(film));
            byDate.computeIfAbsent(day.getMonthValue() + "月" + day.getDayOfMonth() + "日 "
                    + WEEKDAYS[day.getDayOfWeek().getValue() - 1], k -> new JsonArray()).add(movie(film));
        }
        JsonObject result = new JsonObject();
        result.add("filmsGroupByMonth", groups("month", byMonth));
        result.add("filmsGroupByDate", groups("date", byDate));
        return ok(result);
    }

    private static JsonArray groups(String key, Map<String, JsonArray> groups) {
        JsonArray result = new JsonArray();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty(key, group.getKey());
            entry.add("films", group.getValue());
            result.add(entry);
        }
        return result;
    }

    /** type is "showing" or "coming". */
    private StubServer.Reply filmDetail(StubServer.Call call) {
        String type = call.path("type");
        JsonObject film = film(call.path("filmId"));
        if (film == null || !("showing".equals(type) || "coming".equals(type))) {
            return fail(1, "影片不存在");
        }
        return ok(movie(film));
    }

    // ---- cinemas ----------------------------------------------------------------------------

    private StubServer.Reply regions(StubServer.Call call) {
        StubServer.Reply error = checkCity(call);
        if (error != null) {
            return error;
        }
        JsonArray regions = data.getAsJsonObject("regions").getAsJsonArray(call.param("cityId"));
        return ok(regions == null ? new JsonArray() : regions);
    }

    /** Metres between two points (haversine). */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The cinemas the user has ordered at. */
    private Set<String> recent(String userId) {
        Set<String> result = new HashSet<>();
        if (userId != null) {
            for (JsonObject order : OrderHandler.store(server).list(userId)) {
                if ("dianying".equals(text(order, "orderType")) && text(order, "cinemaId") != null) {
                    result.add(text(order, "cinemaId"));
                }
            }
        }
        return result;
    }

    /**
     * The cinema as a list entry (Cinema): distance from the caller, the lowest seat price of the
     * plans given and, for one film's plans, their times on the first day; whether the user went
     * there lately.
     */
    private static JsonObject entry(JsonObject cinema, List<Plan> plans, boolean oneFilm, Double lat, Double lng, Set<String> recent) {
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "address", "tel", "latitude", "longitude"}) {
            result.add(field, cinema.get(field));
        }
        if (lat != null && lng != null) {
            double metres = metres(lat, lng, Double.parseDouble(text(cinema, "latitude")), Double.parseDouble(text(cinema, "longitude")));
            result.addProperty("_metres", metres);
            result.addProperty("distance", metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.US, "%.1fkm", metres / 1000));
        }
        float minPrice = 0;
        List<String> times = new ArrayList<>();
        for (Plan plan : plans) {
            float price = plan.show.get("price").getAsFloat();
            minPrice = minPrice == 0 ? price : Math.min(minPrice, price);
            if (oneFilm && !times.contains(plan.time) && plan.day.equals(plans.get(0).day)) {
                times.add(plan.time);
            }
        }
        times.sort(null);
        result.addProperty("minPrice", minPrice);
        if (!times.isEmpty()) {
            result.addProperty("times", "场次：" + String.join(" | ", times));
        }
        result.addProperty("isRecent", recent.contains(cinema.get("id").getAsString()) ? 1 : 0);
        return result;
    }

    private static Double number(String text) {
        return empty(text) ? null : Double.valueOf(text);
    }

    /** The entries nearest first when the caller's place is known; the recent ones lead. */
    private static void sort(List<JsonObject> entries) {
        entries.sort(Comparator.comparing((JsonObject entry) -> -entry.get("isRecent").getAsInt())
                .thenComparing(entry -> entry.has("_metres") ? entry.get("_metres").getAsDouble() : 0));
        for (JsonObject entry : entries) {
            entry.remove("_metres");
        }
    }

    /**
     * The supplier's cinemas in the city, of the district (regionId), showing the film (filmId),
     * whose name or address holds queryText, each with its shows of the first day it has any.
     */
    private StubServer.Reply cinemas(StubServer.Call call) {
        StubServer.Reply error = checkCity(call);
        if (error != null) {
            return error;
        }
        String regionId = call.param("regionId");
        String filmId = empty(call.param("filmId")) ? null : call.param("filmId");
        String query = call.param("queryText");
        Double lat = number(call.param("latitude"));
        Double lng = number(call.param("longitude"));
        Set<String> recent = recent(call.userId());
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject cinema : cinemasOf(call.param("channel"), call.param("cityId"))) {
            if (!empty(regionId) && !regionId.equals(text(cinema, "regionId"))) {
                continue;
            }
            if (!empty(query) && !text(cinema, "name").contains(query) && !text(cinema, "address").contains(query)) {
                continue;
            }
            List<Plan> plans = plansOf(cinema, filmId);
            if (filmId != null && plans.isEmpty()) {
                continue;
            }
            result.add(entry(cinema, plans, filmId != null, lat, lng, recent));
        }
        sort(result);
        return ok(result);
    }

    /** Per date (as the plan screen labels it), the cinemas of the city showing the film that day. */
    private StubServer.Reply filmCinemas(StubServer.Call call) {
        StubServer.Reply error = checkCity(call);
        if (error != null) {
            return error;
        }
        String filmId = call.path("filmId");
        if (film(filmId) == null) {
            return fail(1, "影片不存在");
        }
        String regionId = call.param("regionId");
        Double lat = number(call.param("latitude"));
        Double lng = number(call.param("longitude"));
        Set<String> recent = recent(call.userId());
        JsonArray result = new JsonArray();
        for (int i = 0; i < DAYS; i++) {
            LocalDate day = LocalDate.now().plusDays(i);
            List<JsonObject> entries = new ArrayList<>();
            for (JsonObject cinema : cinemasOf(call.param("channel"), call.param("cityId"))) {
                if (!empty(regionId) && !regionId.equals(text(cinema, "regionId"))) {
                    continue;
                }
                List<Plan> plans = new ArrayList<>();
                for (Plan plan : plansOf(cinema, filmId)) {
                    if (plan.day.equals(day)) {
                        plans.add(plan);
                    }
                }
                if (!plans.isEmpty()) {
                    entries.add(entry(cinema, plans, true, lat, lng, recent));
                }
            }
            if (!entries.isEmpty()) {
                sort(entries);
                JsonObject plan = new JsonObject();
                plan.addProperty("date", dateStr(day));
                plan.add("cinemas", StubServer.GSON.toJsonTree(entries));
                result.add(plan);
            }
        }
        return ok(result);
    }

    /** The cinema and the films it shows over the next days. */
    private StubServer.Reply cinemaFilms(StubServer.Call call) {
        JsonObject cinema = cinema(call.path("cinemaId"));
        if (cinema == null || !serves(cinema, call.param("channel"))) {
            return fail(1, "影院不存在");
        }
        List<String> ids = new ArrayList<>();
        for (Plan plan : plansOf(cinema, null)) {
            if (!ids.contains(plan.show.get("filmId").getAsString())) {
                ids.add(plan.show.get("filmId").getAsString());
            }
        }
        JsonArray films = new JsonArray();
        for (String id : ids) {
            JsonObject film = film(id);
            JsonObject moviePlan = new JsonObject();
            for (String field : new String[]{"id", "name", "score", "pic", "type"}) {
                moviePlan.add(field, film.get(field));
            }
            films.add(moviePlan);
        }
        JsonObject info = new JsonObject();
        for (String field : new String[]{"id", "name", "address", "tel", "latitude", "longitude"}) {
            info.add(field, cinema.get(field));
        }
        JsonObject result = new JsonObject();
        result.add("cinemaInfo", info);
        result.add("films", films);
        return ok(result);
    }

    /** The film's shows at the cinema, per day: hall, times, language, price and whether it is full. */
    private StubServer.Reply plans(StubServer.Call call) {
        JsonObject cinema = cinema(call.path("cinemaId"));
        if (cinema == null || !serves(cinema, call.param("channel"))) {
            return fail(1, "影院不存在");
        }
        JsonObject film = film(call.path("filmId"));
        if (film == null) {
            return fail(1, "影片不存在");
        }
        Map<LocalDate, JsonArray> days = new LinkedHashMap<>();
        for (Plan plan : plansOf(cinema, film.get("id").getAsString())) {
            JsonObject item = new JsonObject();
            item.addProperty("planId", plan.id);
            item.addProperty("hallId", plan.hall.get("id").getAsString());
            item.addProperty("hallName", plan.hall.get("name").getAsString());
            item.addProperty("startTime", plan.time);
            item.addProperty("endTime", end(plan).toString());
            item.addProperty("language", plan.show.get("language").getAsString());
            item.addProperty("screenType", plan.show.get("screenType").getAsString());
            item.addProperty("price", plan.show.get("price").getAsFloat());
            item.addProperty("isFull", full(plan));
            days.computeIfAbsent(plan.day, k -> new JsonArray()).add(item);
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<LocalDate, JsonArray> day : days.entrySet()) {
            JsonObject date = new JsonObject();
            date.addProperty("date", day.getKey().toString());
            date.addProperty("dateStr", dateStr(day.getKey()));
            date.add("plan", day.getValue());
            result.add(date);
        }
        return ok(result);
    }

    /** The show's seat map: rows of seats, sold ones with status 1, broken ones with type 1. */
    private StubServer.Reply seats(StubServer.Call call) {
        JsonObject cinema = cinema(call.path("cinemaId"));
        Plan plan = cinema == null || !serves(cinema, call.param("channel")) ? null : plan(cinema, call.path("planId"));
        if (plan == null || !plan.hall.get("id").getAsString().equals(call.path("hallId"))) {
            return fail(1, "场次不存在");
        }
        Set<String> sold = sold(plan);
        Set<String> broken = broken(plan.hall);
        int rows = plan.hall.get("rows").getAsInt();
        int perRow = plan.hall.get("seatsPerRow").getAsInt();
        JsonArray seats = new JsonArray();
        for (int row = 1; row <= rows; row++) {
            JsonArray line = new JsonArray();
            for (int number = 1; number <= perRow; number++) {
                String key = row + ":" + number;
                line.add(seat(plan.hall, row, number, sold.contains(key), broken.contains(key)));
            }
            seats.add(line);
        }
        JsonObject result = new JsonObject();
        result.addProperty("rowMax", rows);
        result.addProperty("colMax", perRow + 1);
        result.add("seats", seats);
        return ok(result);
    }

    // ---- order ------------------------------------------------------------------------------

    /**
     * What the chosen activity and coupon take off the amount, as the promotions query computes
     * it, or a message when one of them does not apply.
     */
    private Object deduction(String userId, float amount, String activityId, String couponId) {
        long now = System.currentTimeMillis();
        float off = 0;
        JsonObject activity = null;
        if (!empty(activityId)) {
            for (JsonObject candidate : list(activities)) {
                if (candidate.get("id").getAsString().equals(activityId) && "dianying".equals(text(candidate, "orderType"))
                        && StubServer.inWindow(candidate, now) && amount >= candidate.get("threshold").getAsFloat()) {
                    activity = candidate;
                }
            }
            if (activity == null) {
                return "该活动不可用";
            }
            off += Math.min(activity.get("deduction").getAsFloat(), amount);
        }
        if (!empty(couponId) && !"-1".equals(couponId)) {
            JsonObject coupon = null;
            for (JsonObject candidate : list(coupons)) {
                if (candidate.get("id").getAsString().equals(couponId) && userId.equals(text(candidate, "userId"))
                        && !candidate.get("used").getAsBoolean() && "dianying".equals(text(candidate, "orderType"))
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

    /**
     * Places the signed-in user's order for seats of a show: the show must still be on sale, the
     * seats (1 to 4, "row:seat" for zzw, the seat ids for the other suppliers) free and sellable,
     * a phone given; price = seat price x count - promotions. The seats are taken while the order
     * can be paid, and the order is stored unpaid for /pay/order.
     */
    private StubServer.Reply createOrder(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || body == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        String channel = text(body, "channel");
        JsonObject cinema = cinema(text(body, "cinemaId"));
        if (cinema == null || empty(channel) || !serves(cinema, channel)) {
            return fail(1, "影院不存在");
        }
        Plan plan = plan(cinema, text(body, "planId"));
        if (plan == null || !plan.hall.get("id").getAsString().equals(text(body, "hallId"))
                || !plan.show.get("filmId").getAsString().equals(text(body, "filmId"))
                || !plan.day.toString().equals(text(body, "showDate"))) {
            return fail(1, "场次不存在");
        }
        if (!LocalDateTime.now().isBefore(plan.start().minusMinutes(STOP_SALE_MINUTES))) {
            return fail(10003, "该场次已停止售票，请选择其他场次");
        }
        if (empty(text(body, "userPhone"))) {
            return fail(1, "请填写手机号");
        }
        JsonArray seatNo = body.has("seatNo") && body.get("seatNo").isJsonArray() ? body.getAsJsonArray("seatNo") : new JsonArray();
        int count = body.has("count") ? body.get("count").getAsInt() : 0;
        if (seatNo.size() == 0 || seatNo.size() > MAX_SEATS || seatNo.size() != count) {
            return fail(1, "请选择1到" + MAX_SEATS + "个座位");
        }
        // the seats as "row:seat"
        Set<String> keys = new HashSet<>();
        Set<String> broken = broken(plan.hall);
        String hallId = plan.hall.get("id").getAsString();
        for (JsonElement element : seatNo) {
            String[] parts = "zzw".equals(channel) ? element.getAsString().split(":")
                    : element.getAsString().startsWith(hallId + "-") ? element.getAsString().substring(hallId.length() + 1).split("-") : new String[0];
            int row;
            int number;
            try {
                row = parts.length == 2 ? Integer.parseInt(parts[0]) : 0;
                number = parts.length == 2 ? Integer.parseInt(parts[1]) : 0;
            } catch (NumberFormatException e) {
                row = 0;
                number = 0;
            }
            String key = row + ":" + number;
            if (row < 1 || row > plan.hall.get("rows").getAsInt() || number < 1 || number > plan.hall.get("seatsPerRow").getAsInt()
                    || broken.contains(key) || !keys.add(key)) {
                return fail(1, "座位不存在");
            }
        }
        float amount = OrderHandler.yuan(plan.show.get("price").getAsFloat() * count);
        Object off = deduction(userId, amount, text(body, "activityId"), text(body, "couponId"));
        if (off instanceof String) {
            return fail(5, (String) off);
        }
        JsonObject film = film(plan.show.get("filmId").getAsString());
        OrderHandler.Store store = OrderHandler.store(server);
        JsonObject order;
        synchronized (taken) {
            Set<String> sold = sold(plan);
            for (String key : keys) {
                if (sold.contains(key)) {
                    return fail(10003, "座位" + key.replace(":", "排") + "座已售出，请重新选座");
                }
            }
            order = store.put(userId, "dianying", channel, film.get("name").getAsString(), amount - (Float) off, "");
            taken.computeIfAbsent(plan.id, k -> new LinkedHashMap<>()).put(order.get("id").getAsString(), keys);
        }
        List<String> labels = new ArrayList<>();
        for (String key : keys) {
            labels.add(key.replace(":", "排") + "座");
        }
        labels.sort(null);
        order.addProperty("subTitle", cinema.get("name").getAsString() + " " + dateStr(plan.day) + " " + plan.time + " "
                + plan.hall.get("name").getAsString() + " " + String.join(" ", labels));
        order.addProperty("cinemaId", cinema.get("id").getAsString());
        order.addProperty("planId", plan.id);
        order.addProperty("count", count);
        order.add("seatNo", seatNo);
        order.addProperty("userPhone", text(body, "userPhone"));
        JsonObject result = order.deepCopy();
        result.addProperty("expiredTime", store.timeLeft(order));
        return ok(result);
    }
}
