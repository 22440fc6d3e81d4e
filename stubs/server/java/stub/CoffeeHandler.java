/*
 * Backend replacement for the app's server, coffee delivery: the menu of the nearest store that
 * delivers to a position, the delivery times, the delivery fee and the orders (stored unpaid in
 * OrderHandler's store, for /pay/order). Paths are those of com.prilalio.coffee.api.CoffeeApi.
 *
 * Also the voice service the coffee voice assistant's SDK posts to (voice/v1/query, BlmEngine):
 * it answers a sentence from the menu of the store the user browses (the last menu the signed-in
 * user loaded), keeps a voice cart per user and places its order the same way.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.StubServer.fail;
import static stub.StubServer.inWindow;
import static stub.StubServer.ok;
import static stub.StubServer.raw;
import static stub.StubServer.unauthorized;

public class CoffeeHandler extends StubServer.Handler {
    private static final Pattern COUNT = Pattern.compile("([0-9]+|[一二两三四五六七八九十])\\s*(杯|个|块|份)");
    private static final String NUMERALS = "一二三四五六七八九十";

    private final JsonObject data = StubServer.loadData("coffee");
    private final JsonObject deliver = data.getAsJsonObject("deliver");
    private final JsonArray activities = StubServer.loadData("order").getAsJsonArray("activities");
    private final JsonArray coupons = StubServer.loadData("common").getAsJsonArray("coupons");
    /** Per signed-in user: the store id and the position of the last menu loaded. */
    private final Map<String, double[]> browsing = new ConcurrentHashMap<>();
    private final Map<String, VoiceCart> carts = new ConcurrentHashMap<>();

    public CoffeeHandler(StubServer server) {
        super(server);
    }

    @Override
    protected void routes() {
        get("coffee/v1/nearByMerchantAndGoods", this::menu);
        get("coffee/v1/validDeliverTime", call -> ok(deliverTimes()));
        get("coffee/v1/deliverFee", this::deliverFee);
        post("coffee/v1/order", this::createOrder);
        post("voice/v1/query", this::voice);
    }

    // ---- stores and menu ------------------------------------------------------------------------

    /** Great-circle distance in km. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private double distance(JsonObject merchant, double lat, double lng) {
        return distance(merchant.get("lat").getAsDouble(), merchant.get("lng").getAsDouble(), lat, lng);
    }

    /** The store nearest to the position among those that deliver there, or null. */
    private JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        double bestDistance = deliver.get("maxDistance").getAsDouble();
        for (JsonElement element : data.getAsJsonArray("merchants")) {
            JsonObject merchant = element.getAsJsonObject();
            double km = distance(merchant, lat, lng);
            if (km <= bestDistance) {
                best = merchant;
                bestDistance = km;
            }
        }
        return best;
    }

    /** The store by id (the app sends it as a number, a query map may quote it), or null. */
    private JsonObject merchant(String id) {
        String key = id == null ? "" : id.replace("\"", "").trim();
        for (JsonElement element : data.getAsJsonArray("merchants")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(key)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject info(JsonObject merchant) {
        JsonObject info = new JsonObject();
        for (String field : new String[]{"id", "name", "address", "lat", "lng"}) {
            info.add(field, merchant.get(field));
        }
        return info;
    }

    private JsonObject product(long productId) {
        for (JsonElement element : data.getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("productId").getAsLong() == productId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean soldOut(JsonObject merchant, JsonObject product) {
        return merchant.getAsJsonArray("soldOut").contains(product.get("productId"));
    }

    /** The store's products of the tag, in menu order, without the sold-out ones. */
    private List<JsonObject> menuOf(JsonObject merchant, String tag) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.get("tag").getAsString().equals(tag) && !soldOut(merchant, product)) {
                result.add(product);
            }
        }
        return result;
    }

    /**
     * The menu of the nearest store that delivers to lat/lng: merchant, the tags that have goods
     * there and the goods by tag. Where no store delivers, data has no productItem.
     */
    private StubServer.Reply menu(StubServer.Call call) {
        if (call.param("lat") == null || call.param("lng") == null) {
            return fail(1, "缺少位置信息");
        }
        double lat = Double.parseDouble(call.param("lat"));
        double lng = Double.parseDouble(call.param("lng"));
        JsonObject result = new JsonObject();
        JsonObject merchant = nearest(lat, lng);
        if (merchant == null) {
            return ok(result);
        }
        String userId = call.userId();
        if (userId != null) {
            browsing.put(userId, new double[]{merchant.get("id").getAsLong(), lat, lng});
        }
        JsonArray tags = new JsonArray();
        JsonObject productItem = new JsonObject();
        for (JsonElement tag : data.getAsJsonArray("tags")) {
            List<JsonObject> goods = menuOf(merchant, tag.getAsString());
            if (!goods.isEmpty()) {
                tags.add(tag);
                productItem.add(tag.getAsString(), StubServer.GSON.toJsonTree(goods));
            }
        }
        result.add("merchant", info(merchant));
        result.add("tags", tags);
        result.add("productItem", productItem);
        return ok(result);
    }

    // ---- delivery -------------------------------------------------------------------------------

    private static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /**
     * The days with slots left: {deliverDate "yyyy-MM-dd", deliverTime ["HH:mm"...]}, every
     * slotMinutes from open to close, no sooner than leadMinutes from now.
     */
    private List<JsonObject> deliverTimes() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat time = new SimpleDateFormat("HH:mm");
        long earliest = System.currentTimeMillis() + deliver.get("leadMinutes").getAsLong() * 60 * 1000;
        int open = minutes(deliver.get("open").getAsString());
        int close = minutes(deliver.get("close").getAsString());
        int slot = deliver.get("slotMinutes").getAsInt();
        List<JsonObject> result = new ArrayList<>();
        for (int d = 0; d < deliver.get("days").getAsInt(); d++) {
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

    /** Every "date time" the app may choose now. */
    private List<String> validTimes() {
        List<String> result = new ArrayList<>();
        for (JsonObject entry : deliverTimes()) {
            for (JsonElement time : entry.getAsJsonArray("deliverTime")) {
                result.add(entry.get("deliverDate").getAsString() + " " + time.getAsString());
            }
        }
        return result;
    }

    /** baseFee within baseDistance km, plus perKm for each started km beyond. */
    private float fee(double km) {
        double beyond = Math.max(0, km - deliver.get("baseDistance").getAsDouble());
        return OrderHandler.yuan(deliver.get("baseFee").getAsDouble() + deliver.get("perKm").getAsDouble() * Math.ceil(beyond));
    }

    private static float km(double km) {
        return (float) (Math.round(km * 1000) / 1000.0);
    }

    /** The fee and the distance (km) from the store to the receiver; type 1 asks for another address. */
    private StubServer.Reply deliverFee(StubServer.Call call) {
        if (call.param("merchId") == null || call.param("rcvrLat") == null || call.param("rcvrLng") == null) {
            return fail(2, "配送信息不完整");
        }
        JsonObject merchant = merchant(call.param("merchId"));
        if (merchant == null) {
            return fail(2, "门店不存在");
        }
        float km = km(distance(merchant, Double.parseDouble(call.param("rcvrLat")), Double.parseDouble(call.param("rcvrLng"))));
        if (km > deliver.get("maxDistance").getAsDouble()) {
            return fail(1, "收货地址超出门店配送范围，请重新选择收货地址");
        }
        JsonObject result = new JsonObject();
        result.addProperty("deliverFee", fee(km));
        result.addProperty("deliverDistance", km);
        return ok(result);
    }

    // ---- orders ---------------------------------------------------------------------------------

    private static String text(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString().trim() : "";
    }

    private static float number(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsFloat() : 0;
    }

    /**
     * The price of one item: the store's price of the product plus the chosen option of each of
     * its spec groups; a message when the product, an option or the count is not right.
     */
    private Object unitPrice(JsonObject merchant, JsonObject item) {
        JsonObject product = item.has("productId") ? product(item.get("productId").getAsLong()) : null;
        if (product == null) {
            return "商品不存在";
        }
        if (soldOut(merchant, product)) {
            return product.get("productName").getAsString() + "已售罄";
        }
        if (!item.has("count") || item.get("count").getAsInt() < 1) {
            return "商品数量有误";
        }
        JsonArray chosen = item.has("selectedAttr") && item.get("selectedAttr").isJsonArray()
                ? item.getAsJsonArray("selectedAttr") : new JsonArray();
        JsonObject groups = product.has("attribute") ? product.getAsJsonObject("attribute") : new JsonObject();
        if (chosen.size() != groups.size()) {
            return "请选择" + product.get("productName").getAsString() + "的规格";
        }
        float price = product.get("price").getAsFloat();
        for (JsonElement element : chosen) {
            JsonObject spec = element.getAsJsonObject();
            JsonObject option = null;
            if (groups.has(text(spec, "name"))) {
                for (JsonElement candidate : groups.getAsJsonArray(text(spec, "name"))) {
                    if (text(candidate.getAsJsonObject(), "name").equals(text(spec, "value"))) {
                        option = candidate.getAsJsonObject();
                    }
                }
            }
            if (option == null) {
                return product.get("productName").getAsString() + "没有这个规格";
            }
            price += option.get("value").getAsInt();
        }
        return price;
    }

    /** The goods total of the items, or a message. */
    private Object goodsPrice(JsonObject merchant, JsonArray items) {
        if (items == null || items.size() == 0) {
            return "购物车是空的";
        }
        float total = 0;
        for (JsonElement element : items) {
            Object price = unitPrice(merchant, element.getAsJsonObject());
            if (price instanceof String) {
                return price;
            }
            total += (Float) price * element.getAsJsonObject().get("count").getAsInt();
        }
        return OrderHandler.yuan(total);
    }

    /**
     * What the chosen activity and coupon take off the amount (goods and delivery), as the
     * promotions query computes it, or a message when one of them does not apply.
     */
    private Object deduction(String userId, float amount, String activityId, String couponId) {
        long now = System.currentTimeMillis();
        float off = 0;
        JsonObject activity = null;
        if (!activityId.isEmpty()) {
            for (JsonElement element : activities) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("id").getAsString().equals(activityId) && "coffee".equals(text(candidate, "orderType"))
                        && inWindow(candidate, now) && amount >= candidate.get("threshold").getAsFloat()) {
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
                        && !candidate.get("used").getAsBoolean() && "coffee".equals(text(candidate, "orderType"))
                        && inWindow(candidate, now)) {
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

    /** Stores the order unpaid and returns it as the app's OrderResult (with the time left to pay). */
    private JsonObject place(String userId, JsonObject merchant, JsonArray items, float price, String deliverTime,
                             float deliverFee, float tipFee, String contactId, String comment) {
        OrderHandler.Store store = OrderHandler.store(server);
        JsonObject order = store.put(userId, "coffee", "linqu", merchant.get("name").getAsString(), price, "");
        int count = 0;
        for (JsonElement item : items) {
            count += item.getAsJsonObject().get("count").getAsInt();
        }
        String first = product(items.get(0).getAsJsonObject().get("productId").getAsLong()).get("productName").getAsString();
        order.addProperty("subTitle", count > 1 ? first + "等" + count + "件" : first);
        order.add("orderItem", items);
        order.addProperty("merchantId", merchant.get("id").getAsLong());
        order.addProperty("deliverTime", deliverTime);
        order.addProperty("deliverFee", deliverFee);
        order.addProperty("tipFee", tipFee);
        order.addProperty("contactId", contactId);
        order.addProperty("comment", comment);
        JsonObject result = order.deepCopy();
        result.addProperty("expiredTime", store.timeLeft(order));
        return result;
    }

    /**
     * Places the signed-in user's order: the store, a delivery time still on offer, the fee for
     * the distance, the goods at the store's prices with valid specs and the promotions chosen;
     * price = goods + delivery - promotions + tip.
     */
    private StubServer.Reply createOrder(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || body == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        String contactId = text(body, "contactId");
        if (contactId.isEmpty()) {
            return fail(1, "请选择收货地址");
        }
        JsonObject merchant = body.has("merchant") && body.get("merchant").isJsonObject()
                ? merchant(text(body.getAsJsonObject("merchant"), "id")) : null;
        if (merchant == null) {
            return fail(1, "门店不存在");
        }
        String deliverTime = text(body, "deliverTime");
        if (!validTimes().contains(deliverTime)) {
            return fail(2, "送达时间已过，请重新选择");
        }
        float distance = number(body, "deliverDistance");
        float deliverFee = number(body, "deliverFee");
        if (distance > deliver.get("maxDistance").getAsFloat() || Math.abs(fee(distance) - deliverFee) > 0.005) {
            return fail(3, "配送费有误，请重新获取");
        }
        JsonArray items = body.has("orderItem") && body.get("orderItem").isJsonArray() ? body.getAsJsonArray("orderItem") : null;
        Object goods = goodsPrice(merchant, items);
        if (goods instanceof String) {
            return fail(4, (String) goods);
        }
        float tipFee = number(body, "tipFee");
        if (tipFee < 0) {
            return fail(4, "小费有误");
        }
        float amount = (Float) goods + deliverFee;
        Object off = deduction(userId, amount, text(body, "activityId"), text(body, "couponId"));
        if (off instanceof String) {
            return fail(5, (String) off);
        }
        return ok(place(userId, merchant, items, amount - (Float) off + tipFee, deliverTime, deliverFee, tipFee,
                contactId, text(body, "comment")));
    }

    // ---- voice service --------------------------------------------------------------------------

    /** One voice user's cart lines (voice product models), the last line and whether an order awaits a yes. */
    private static class VoiceCart {
        final List<JsonObject> lines = new ArrayList<>();
        JsonObject last;
        boolean confirming;
    }

    /** The voice service's answer: {status {code, message}, result {hint, hintlast (the action), data}}. */
    private static StubServer.Reply answer(int code, String hint, String action, JsonElement data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", code == 0 ? "success" : hint);
        JsonObject result = new JsonObject();
        result.addProperty("hint", hint);
        result.addProperty("hintlast", action);
        result.add("data", data);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        reply.add("result", result);
        return raw("application/json; charset=utf-8", StubServer.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean mentions(String query, String... words) {
        for (String word : words) {
            if (query.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** A product as the voice service shows it: id, name, base price, photo, spec groups, count and chosen specs. */
    private static JsonObject model(JsonObject product, int count, JsonArray selectedAttr) {
        JsonObject model = new JsonObject();
        model.addProperty("productId", product.get("productId").getAsInt());
        model.add("productName", product.get("productName"));
        model.add("price", product.get("price"));
        model.add("photoUrl", product.get("photoUrl"));
        if (product.has("attribute")) {
            model.add("attribute", product.get("attribute"));
        }
        model.addProperty("count", count);
        model.add("selectedAttr", selectedAttr);
        return model;
    }

    /**
     * The options the sentence names, one per spec group of the product (the longest name wins,
     * so 超大杯 before 大杯); with defaults, the first option of a group not named.
     */
    private static JsonArray specs(JsonObject product, String query, JsonArray current) {
        JsonArray result = new JsonArray();
        if (!product.has("attribute")) {
            return result;
        }
        for (Map.Entry<String, JsonElement> group : product.getAsJsonObject("attribute").entrySet()) {
            JsonObject chosen = null;
            for (JsonElement element : group.getValue().getAsJsonArray()) {
                JsonObject option = element.getAsJsonObject();
                if (query.contains(option.get("name").getAsString()) && (chosen == null
                        || option.get("name").getAsString().length() > chosen.get("name").getAsString().length())) {
                    chosen = option;
                }
            }
            if (chosen == null) {
                for (JsonElement element : current) {
                    if (group.getKey().equals(element.getAsJsonObject().get("name").getAsString())) {
                        chosen = new JsonObject();
                        chosen.add("name", element.getAsJsonObject().get("value"));
                        chosen.add("value", element.getAsJsonObject().get("price"));
                    }
                }
            }
            if (chosen == null) {
                chosen = group.getValue().getAsJsonArray().get(0).getAsJsonObject();
            }
            JsonObject spec = new JsonObject();
            spec.addProperty("name", group.getKey());
            spec.add("value", chosen.get("name"));
            spec.add("price", chosen.get("value"));
            result.add(spec);
        }
        return result;
    }

    private static int count(String query) {
        Matcher matcher = COUNT.matcher(query);
        if (!matcher.find()) {
            return 1;
        }
        String number = matcher.group(1);
        return "两".equals(number) ? 2 : NUMERALS.contains(number) ? NUMERALS.indexOf(number) + 1 : Integer.parseInt(number);
    }

    private static float lineTotal(JsonObject line) {
        float price = line.get("price").getAsFloat();
        for (JsonElement spec : line.getAsJsonArray("selectedAttr")) {
            price += spec.getAsJsonObject().get("price").getAsInt();
        }
        return price * line.get("count").getAsInt();
    }

    private static String describe(JsonObject line) {
        StringBuilder text = new StringBuilder(line.get("productName").getAsString());
        for (JsonElement spec : line.getAsJsonArray("selectedAttr")) {
            text.append("(").append(spec.getAsJsonObject().get("value").getAsString()).append(")");
        }
        return text.append(" x").append(line.get("count").getAsInt()).toString();
    }

    /**
     * A sentence of the coffee voice assistant: the body {appId, sessionId, query, params,
     * config {userId, contactId}}. Leaving, the cart, ordering (confirm, then yes), a product
     * (with count and specs), the menu (of a tag), or a spec for the last product.
     */
    private StubServer.Reply voice(StubServer.Call call) {
        JsonObject body;
        try {
            JsonElement element = JsonParser.parseString(new String(call.body(), StandardCharsets.UTF_8));
            body = element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            body = null;
        }
        JsonObject config = body != null && body.has("config") && body.get("config").isJsonObject()
                ? body.getAsJsonObject("config") : null;
        String query = body == null ? "" : text(body, "query");
        String userId = config == null ? "" : text(config, "userId");
        if (query.isEmpty() || userId.isEmpty()) {
            return answer(1, "缺少用户或问句", null, null);
        }
        double[] position = browsing.get(userId);
        if (position == null) {
            return answer(0, "请先在咖啡首页选好收货地址，再来点单吧~", null, null);
        }
        JsonObject merchant = merchant(String.valueOf((long) position[0]));
        VoiceCart cart = carts.computeIfAbsent(userId, key -> new VoiceCart());
        synchronized (cart) {
            return voice(cart, merchant, position, query, userId, text(config, "contactId"));
        }
    }

    private StubServer.Reply voice(VoiceCart cart, JsonObject merchant, double[] position, String query,
                                   String userId, String contactId) {
        boolean confirming = cart.confirming;
        cart.confirming = false;
        if (mentions(query, "退出", "再见", "不要了", "不点了")) {
            return answer(0, "好的，欢迎下次再来~", "quit", null);
        }
        float goods = 0;
        int count = 0;
        for (JsonObject line : cart.lines) {
            goods += lineTotal(line);
            count += line.get("count").getAsInt();
        }
        if (mentions(query, "点了什么", "点了些什么", "购物车")) {
            return answer(0, cart.lines.isEmpty() ? "购物车还是空的，想喝点什么？"
                    : String.format("你已经点了%d件商品，共%s元", count, OrderHandler.yuan(goods)), "shoppingCart",
                    StubServer.GSON.toJsonTree(cart.lines));
        }
        if (confirming && mentions(query, "确认", "好的", "是的", "可以", "下单")) {
            return orderResult(cart, merchant, position, userId, contactId, goods);
        }
        if (mentions(query, "下单", "结算", "买单", "就这些")) {
            if (cart.lines.isEmpty()) {
                return answer(0, "购物车还是空的，想喝点什么？", null, null);
            }
            float deliverFee = fee(km(distance(merchant, position[1], position[2])));
            JsonObject order = new JsonObject();
            order.addProperty("deliverFee", deliverFee);
            order.addProperty("totalPrice", OrderHandler.yuan(goods + deliverFee));
            order.add("orderItems", StubServer.GSON.toJsonTree(cart.lines));
            cart.confirming = true;
            return answer(0, String.format("共%d件商品，配送费%s元，合计%s元，确认下单吗？", count, deliverFee,
                    OrderHandler.yuan(goods + deliverFee)), "orderConfirm", order);
        }
        JsonObject product = null;
        for (JsonElement element : data.getAsJsonArray("products")) {
            String name = element.getAsJsonObject().get("productName").getAsString();
            if (query.contains(name) && (product == null || name.length() > product.get("productName").getAsString().length())) {
                product = element.getAsJsonObject();
            }
        }
        if (product != null) {
            if (soldOut(merchant, product)) {
                return answer(0, "抱歉，" + product.get("productName").getAsString() + "已售罄，换一个吧~", null, null);
            }
            JsonArray selected = specs(product, query, new JsonArray());
            int add = count(query);
            JsonObject line = null;
            for (JsonObject candidate : cart.lines) {
                if (candidate.get("productId").getAsInt() == product.get("productId").getAsInt()
                        && candidate.get("selectedAttr").equals(selected)) {
                    line = candidate;
                }
            }
            if (line == null) {
                line = model(product, 0, selected);
                cart.lines.add(line);
            }
            line.addProperty("count", line.get("count").getAsInt() + add);
            cart.last = line;
            return productAnswer("productDetails", "已为你加入购物车：", line, add);
        }
        boolean tagNamed = false;
        for (JsonElement tag : data.getAsJsonArray("tags")) {
            tagNamed |= query.contains(tag.getAsString());
        }
        boolean wholeMenu = !tagNamed && mentions(query, "菜单", "有什么", "推荐", "看看");
        JsonArray browse = new JsonArray();
        for (JsonElement tag : data.getAsJsonArray("tags")) {
            if (wholeMenu || query.contains(tag.getAsString())) {
                JsonArray items = new JsonArray();
                for (JsonObject goodsItem : menuOf(merchant, tag.getAsString())) {
                    items.add(model(goodsItem, 0, new JsonArray()));
                }
                if (items.size() > 0) {
                    JsonObject entry = new JsonObject();
                    entry.add("tag", tag);
                    entry.add("items", items);
                    browse.add(entry);
                }
            }
        }
        if (browse.size() > 0) {
            return answer(0, "这是" + merchant.get("name").getAsString() + "的菜单，想喝点什么？", "productBrowse", browse);
        }
        if (cart.last != null && cart.lines.contains(cart.last)) {
            JsonObject lastProduct = product(cart.last.get("productId").getAsLong());
            JsonArray selected = specs(lastProduct, query, cart.last.getAsJsonArray("selectedAttr"));
            if (!selected.equals(cart.last.getAsJsonArray("selectedAttr"))) {
                cart.last.add("selectedAttr", selected);
                return productAnswer("taste", "已为你换成：", cart.last, cart.last.get("count").getAsInt());
            }
        }
        return answer(0, "对不起，我没听懂，你可以说“来一杯大杯拿铁”", null, null);
    }

    private static StubServer.Reply productAnswer(String action, String hint, JsonObject line, int count) {
        JsonObject params = new JsonObject();
        params.addProperty("count", String.valueOf(count));
        JsonObject result = new JsonObject();
        result.add("product", line);
        result.add("params", params);
        return answer(0, hint + describe(line) + "，还需要什么吗？", action, result);
    }

    /** The confirmed voice cart becomes an order (first delivery time, no tip, no promotions). */
    private StubServer.Reply orderResult(VoiceCart cart, JsonObject merchant, double[] position, String userId,
                                         String contactId, float goods) {
        if (contactId.isEmpty()) {
            return answer(0, "请先选择收货地址", null, null);
        }
        List<String> times = validTimes();
        if (times.isEmpty()) {
            return answer(0, "门店已打烊，明天再来吧~", null, null);
        }
        float deliverFee = fee(km(distance(merchant, position[1], position[2])));
        JsonArray items = new JsonArray();
        for (JsonObject line : cart.lines) {
            JsonObject item = new JsonObject();
            item.add("productId", line.get("productId"));
            item.add("productName", line.get("productName"));
            item.add("price", line.get("price"));
            item.add("count", line.get("count"));
            item.add("selectedAttr", line.get("selectedAttr"));
            items.add(item);
        }
        JsonObject order = place(userId, merchant, items, OrderHandler.yuan(goods + deliverFee), times.get(0),
                deliverFee, 0, contactId, "");
        cart.lines.clear();
        cart.last = null;
        JsonObject result = new JsonObject();
        result.add("id", order.get("id"));
        return answer(0, "下单成功，请尽快支付~", "orderResult", result);
    }
}
