/*
 * Backend replacement for the app's server, scenic-spot tickets (menpiao): the themes of a city,
 * the scenic spots of a city for a supplier (channel) with their theme, level, keyword, distance
 * sort and pages, a spot's goods in groups with their price and stock for each bookable day, and
 * the ticket order, which goes into the shared order store (OrderHandler.store), unpaid, for
 * /pay/order. Paths are those of com.prilalio.scenic.api.ScenicApi.
 *
 * What the promotions the app chose (couponId, activityId) take off is asked of this server's own
 * promotion endpoint (OrderHandler) with the caller's session, so it is what the app was shown.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class ScenicHandler extends StubServer.Handler {
    private static final String[] CHANNELS = {"lvmama", "tongcheng"};

    private final JsonObject data = StubServer.loadData("scenic");
    /** Tickets sold per good and visit day ("goodsId@yyyy-MM-dd"). */
    private final Map<String, Integer> sold = new ConcurrentHashMap<>();

    public ScenicHandler(StubServer server) {
        super(server);
    }

    @Override
    protected void routes() {
        get("menpiao/v1/{city}/themes", this::themes);
        post("menpiao/v1/scenics", this::scenics);
        get("menpiao/v1/scenic/{id}/goods", this::goods);
        post("menpiao/v1/order/save", this::saveOrder);
    }

    // ---- catalogue --------------------------------------------------------------------------

    private static boolean knownChannel(String channel) {
        for (String known : CHANNELS) {
            if (known.equals(channel)) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() && object.get(field).isJsonPrimitive()
                ? object.get(field).getAsString().trim() : null;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty() || "null".equals(text);
    }

    private static boolean sells(JsonObject scenic, String channel) {
        return scenic.getAsJsonArray("channels").contains(new JsonPrimitive(channel));
    }

    /** A city matches by name; a province, when one is given, must match too. */
    private static boolean inCity(JsonObject scenic, String city, String prov) {
        return scenic.get("city").getAsString().equals(city)
                && (empty(prov) || scenic.get("province").getAsString().equals(prov));
    }

    private List<JsonObject> scenicsOf(String channel, String city, String prov) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("scenics")) {
            JsonObject scenic = element.getAsJsonObject();
            if (sells(scenic, channel) && inCity(scenic, city, prov)) {
                result.add(scenic);
            }
        }
        return result;
    }

    /** The themes of the city's spots the channel sells, in the order they first appear. */
    private StubServer.Reply themes(StubServer.Call call) {
        String channel = call.param("channel");
        if (!knownChannel(channel)) {
            return fail(1, "暂不支持该供应商");
        }
        Set<String> themes = new LinkedHashSet<>();
        for (JsonObject scenic : scenicsOf(channel, call.path("city"), call.param("prov"))) {
            for (JsonElement theme : scenic.getAsJsonArray("themes")) {
                themes.add(theme.getAsString());
            }
        }
        return ok(new ArrayList<>(themes));
    }

    /** Straight-line distance in km between two points on the earth. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The city's spots for the channel, filtered by theme, level ("AAAAA" and so on) and keyword
     * (queryText in the name, address or description), by recommendation or, with a position,
     * nearest first (sort DistanceAsc); the page currentPage (from 1) of pageSize spots.
     */
    private StubServer.Reply scenics(StubServer.Call call) {
        JsonObject body = call.json();
        String channel = text(body, "channel");
        if (!knownChannel(channel)) {
            return fail(1, "暂不支持该供应商");
        }
        String city = text(body, "city");
        if (empty(city)) {
            return fail(1, "请选择城市");
        }
        String theme = text(body, "theme");
        String level = text(body, "level");
        String queryText = text(body, "queryText");
        boolean located = text(body, "lat") != null && text(body, "lng") != null;
        final double lat = located ? body.get("lat").getAsDouble() : 0;
        final double lng = located ? body.get("lng").getAsDouble() : 0;

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject scenic : scenicsOf(channel, city, text(body, "prov"))) {
            if (!empty(theme) && !scenic.getAsJsonArray("themes").contains(new JsonPrimitive(theme))) {
                continue;
            }
            if (!empty(level) && !level.equals(scenic.get("level").getAsString())) {
                continue;
            }
            if (!empty(queryText) && !(scenic.get("name").getAsString().contains(queryText)
                    || scenic.get("addr").getAsString().contains(queryText)
                    || scenic.get("info").getAsString().contains(queryText))) {
                continue;
            }
            found.add(scenic);
        }
        if (located && "DistanceAsc".equals(text(body, "sort"))) {
            found.sort(Comparator.comparingDouble(scenic -> distance(lat, lng,
                    scenic.get("lat").getAsDouble(), scenic.get("lng").getAsDouble())));
        }
        int pageSize = text(body, "pageSize") == null ? 20 : Math.max(1, body.get("pageSize").getAsInt());
        int page = text(body, "currentPage") == null ? 1 : Math.max(1, body.get("currentPage").getAsInt());

        List<JsonObject> rows = new ArrayList<>();
        for (int i = (page - 1) * pageSize; i < found.size() && i < page * pageSize; i++) {
            JsonObject scenic = found.get(i);
            JsonObject row = new JsonObject();
            for (String field : new String[]{"id", "name", "level", "province", "city", "info", "addr", "openTime", "image"}) {
                row.add(field, scenic.get(field));
            }
            float low = -1, market = -1;
            for (JsonObject good : goodsOf(scenic)) {
                float sell = priceOf(good, firstDay(good));
                low = low < 0 ? sell : Math.min(low, sell);
                market = market < 0 ? good.get("marketPrice").getAsFloat() : Math.min(market, good.get("marketPrice").getAsFloat());
            }
            row.addProperty("lowPrice", low);
            row.addProperty("marketPrice", market);
            row.addProperty("disName", located
                    ? String.format("距您%.1fkm", distance(lat, lng, scenic.get("lat").getAsDouble(), scenic.get("lng").getAsDouble()))
                    : scenic.get("district").getAsString());
            rows.add(row);
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalCount", found.size());
        result.add("scenicList", StubServer.GSON.toJsonTree(rows));
        return ok(result);
    }

    private static List<JsonObject> goodsOf(JsonObject scenic) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement group : scenic.getAsJsonArray("goodsGroups")) {
            for (JsonElement good : group.getAsJsonObject().getAsJsonArray("goodsList")) {
                goods.add(good.getAsJsonObject());
            }
        }
        return goods;
    }

    // ---- days, prices and stock -------------------------------------------------------------

    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static String firstDay(JsonObject good) {
        return day(good.get("startOffset").getAsInt());
    }

    /** The bookable days of the good, from startOffset on, days of them. */
    private static List<String> daysOf(JsonObject good) {
        List<String> days = new ArrayList<>();
        int start = good.get("startOffset").getAsInt();
        for (int i = 0; i < good.get("days").getAsInt(); i++) {
            days.add(day(start + i));
        }
        return days;
    }

    private static boolean weekend(String date) {
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            int weekday = day.get(Calendar.DAY_OF_WEEK);
            return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    private static float priceOf(JsonObject good, String date) {
        return (weekend(date) ? good.get("weekendPrice") : good.get("sellPrice")).getAsFloat();
    }

    /** Tickets left of the good on the day: its daily stock (none on soldOutDays) less those sold. */
    private int stockOf(JsonObject good, String date) {
        int offset = daysOf(good).indexOf(date) + good.get("startOffset").getAsInt();
        boolean soldOut = good.getAsJsonArray("soldOutDays").contains(new JsonPrimitive(offset));
        Integer taken = sold.get(good.get("id").getAsString() + "@" + date);
        return (soldOut ? 0 : good.get("stock").getAsInt()) - (taken == null ? 0 : taken);
    }

    /** The good as the app reads it, with its price and stock for every bookable day. */
    private JsonObject goodView(JsonObject good) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"id", "productId", "name", "type", "costInclude", "importentPoint", "paymentType",
                "reserveBeforeTime", "reserveBeforeDays", "aheadHour", "minimum", "maximum", "notice", "rules", "sellPrice", "marketPrice"}) {
            view.add(field, good.get(field));
        }
        JsonArray prices = new JsonArray();
        for (String date : daysOf(good)) {
            JsonObject price = new JsonObject();
            price.addProperty("date", date);
            price.addProperty("sellPrice", priceOf(good, date));
            price.add("marketPrice", good.get("marketPrice"));
            price.addProperty("stock", stockOf(good, date));
            price.add("aheadHour", good.get("aheadHour"));
            prices.add(price);
        }
        view.add("prices", prices);
        return view;
    }

    /** A spot's photos, service tips, position and goods groups; an unknown spot is code 1. */
    private StubServer.Reply goods(StubServer.Call call) {
        String channel = call.param("channel");
        for (JsonElement element : data.getAsJsonArray("scenics")) {
            JsonObject scenic = element.getAsJsonObject();
            if (scenic.get("id").getAsString().equals(call.path("id")) && knownChannel(channel) && sells(scenic, channel)) {
                JsonArray groups = new JsonArray();
                for (JsonElement group : scenic.getAsJsonArray("goodsGroups")) {
                    JsonObject source = group.getAsJsonObject();
                    JsonObject view = new JsonObject();
                    view.add("name", source.get("name"));
                    view.add("code", source.get("code"));
                    JsonArray list = new JsonArray();
                    for (JsonElement good : source.getAsJsonArray("goodsList")) {
                        list.add(goodView(good.getAsJsonObject()));
                    }
                    view.add("goodsList", list);
                    groups.add(view);
                }
                JsonObject location = new JsonObject();
                location.add("latitude", scenic.get("lat"));
                location.add("longitude", scenic.get("lng"));
                JsonObject product = new JsonObject();
                product.add("images", scenic.get("images"));
                product.add("serviceGuaranteeTips", scenic.get("serviceGuaranteeTips"));
                product.add("location", location);
                product.add("goodsGroups", groups);
                return ok(product);
            }
        }
        return fail(1, "景区不存在");
    }

    // ---- orders -----------------------------------------------------------------------------

    /**
     * Places a ticket order: the good (product.goodsId) of a spot the channel sells, a bookable
     * visitDate, a quantity within the good's minimum..maximum and its stock that day, a booker
     * with a name and an 11-digit mobile, a traveller, and the price the app shows, which must be
     * the day's price times the quantity. The promotions take off what they take off; the tickets
     * are taken from the day's stock and the order stored unpaid for /pay/order.
     */
    private StubServer.Reply saveOrder(StubServer.Call call) throws IOException {
        String userId = call.userId();
        JsonObject body = call.json();
        if (userId == null || body == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        String channel = text(body, "channel");
        JsonObject product = body.has("product") && body.get("product").isJsonObject() ? body.getAsJsonObject("product") : null;
        String goodsId = text(product, "goodsId");
        JsonObject scenic = null, good = null;
        for (JsonElement element : data.getAsJsonArray("scenics")) {
            for (JsonObject candidate : goodsOf(element.getAsJsonObject())) {
                if (candidate.get("id").getAsString().equals(goodsId) && knownChannel(channel) && sells(element.getAsJsonObject(), channel)) {
                    scenic = element.getAsJsonObject();
                    good = candidate;
                }
            }
        }
        if (good == null) {
            return fail(1, "门票不存在");
        }
        String visitDate = text(product, "visitDate");
        if (visitDate == null || !daysOf(good).contains(visitDate)) {
            return fail(2, "所选日期不可预订");
        }
        int quantity = text(product, "quantity") == null ? 0 : product.get("quantity").getAsInt();
        int minimum = good.get("minimum").getAsInt(), maximum = good.get("maximum").getAsInt();
        if (quantity < Math.max(1, minimum) || quantity > maximum) {
            return fail(3, "该门票每单可订" + Math.max(1, minimum) + "至" + maximum + "张");
        }
        JsonObject booker = body.has("booker") && body.get("booker").isJsonObject() ? body.getAsJsonObject("booker") : null;
        String mobile = text(booker, "mobile");
        JsonArray travellers = body.has("travellers") && body.get("travellers").isJsonArray() ? body.getAsJsonArray("travellers") : new JsonArray();
        if (empty(text(booker, "name")) || mobile == null || !mobile.matches("1\\d{10}")
                || travellers.size() == 0 || !travellers.get(0).isJsonObject() || empty(text(travellers.get(0).getAsJsonObject(), "identityId"))) {
            return fail(5, "请填写正确的取票人信息");
        }
        float amount = OrderHandler.yuan(priceOf(good, visitDate) * (double) quantity);
        if (text(body, "price") == null || Math.abs(body.get("price").getAsDouble() - amount) > 0.005) {
            return fail(6, "门票价格已变化，请重新下单");
        }
        if (stockOf(good, visitDate) < quantity) {
            return fail(10003, "该日门票库存不足，请选择其他日期");
        }

        JsonObject query = new JsonObject();
        query.addProperty("orderType", "menpiao");
        query.addProperty("channel", channel);
        query.addProperty("amount", amount);
        query.addProperty("count", quantity);
        query.addProperty("userId", userId);
        query.addProperty("couponId", text(body, "couponId") == null ? "-1" : text(body, "couponId"));
        if (text(body, "activityId") != null) {
            query.addProperty("activityId", text(body, "activityId"));
        }
        JsonObject promotions = ask(call, "POST", "order/query_promotions", query);
        if (promotions.get("code").getAsInt() != 0) {
            return fail(promotions.get("code").getAsInt(), text(promotions, "message"));
        }
        float payPrice = promotions.getAsJsonObject("data").get("payPrice").getAsFloat();

        String key = goodsId + "@" + visitDate;
        synchronized (sold) {
            if (stockOf(good, visitDate) < quantity) {
                return fail(10003, "该日门票库存不足，请选择其他日期");
            }
            sold.merge(key, quantity, Integer::sum);
        }
        JsonObject order = OrderHandler.store(server).put(userId, "menpiao", channel,
                scenic.get("name").getAsString() + " " + good.get("name").getAsString(), payPrice, "");
        order.addProperty("subTitle", visitDate + " " + quantity + "张");
        order.add("scenicId", scenic.get("id"));
        order.addProperty("goodsId", goodsId);
        order.addProperty("visitDate", visitDate);
        order.addProperty("quantity", quantity);
        order.addProperty("amount", amount);
        order.add("booker", booker);
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "subTitle", "orderType", "serialNum", "price", "url"}) {
            result.add(field, order.get(field));
        }
        result.addProperty("expiredTime", OrderHandler.store(server).timeLeft(order));
        return ok(result);
    }

    /** Asks one of this server's endpoints with the caller's session headers; the answer's envelope. */
    private static JsonObject ask(StubServer.Call call, String method, String path, JsonObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(call.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        for (String header : new String[]{"Authorization", "ID"}) {
            if (call.header(header) != null) {
                connection.setRequestProperty(header, call.header(header));
            }
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }
}
