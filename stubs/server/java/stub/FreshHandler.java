/*
 * Backend replacement for the app's server, fresh groceries (shengxian): the categories of a
 * delivery area, its commodities with their price and stock there (lists, search, detail, the
 * purchasable state of cart entries), the freight of a cart to an address and the orders (stored
 * unpaid in OrderHandler's store, for /pay/order). Paths are those of
 * com.prilalio.fresh.api.FreshApi, and life.api.FreshApi's commodity list.
 *
 * The address of an order and what its promotions take off are asked of this server's own
 * address and promotion endpoints (AddressHandler, OrderHandler) with the caller's session, so
 * they are the same the app was shown.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class FreshHandler extends StubServer.Handler {
    /** The most of one commodity an order may hold. */
    private static final int MAX_COUNT = 20;
    /** Delivery dates the app offers: the first one and the 8 days after it. */
    private static final int DELIVERY_DAYS = 9;

    private final JsonObject data = StubServer.loadData("fresh");
    /** Stock per commodity id and area id; placed orders take from it. */
    private final Map<String, Integer> stock = new ConcurrentHashMap<>();

    public FreshHandler(StubServer server) {
        super(server);
        for (JsonElement element : data.getAsJsonArray("commodities")) {
            JsonObject commodity = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : commodity.getAsJsonObject("stock").entrySet()) {
                stock.put(commodity.get("commodityId").getAsString() + "@" + entry.getKey(), entry.getValue().getAsInt());
            }
        }
    }

    @Override
    protected void routes() {
        get("shengxian/v1/categories", this::categories);
        post("shengxian/v2/commodities", this::listCommodities);
        post("shengxian/v1/commodities", this::commodityPage);
        get("shengxian/v2/commodity", this::commodity);
        get("shengxian/v2/search", this::search);
        post("shengxian/v2/commodity/status", this::status);
        post("shengxian/v1/freight", this::freight);
        post("shengxian/v1/order", this::createOrder);
    }

    // ---- catalogue --------------------------------------------------------------------------

    private boolean knownChannel(String channel) {
        return channel != null && data.getAsJsonArray("channels").contains(new com.google.gson.JsonPrimitive(channel));
    }

    private JsonObject area(String areaId) {
        return areaId == null || !data.getAsJsonObject("areas").has(areaId) ? null : data.getAsJsonObject("areas").getAsJsonObject(areaId);
    }

    private JsonObject byId(String commodityId, String commodityCode) {
        for (JsonElement element : data.getAsJsonArray("commodities")) {
            JsonObject commodity = element.getAsJsonObject();
            if (commodity.get("commodityId").getAsString().equals(commodityId)
                    && (commodityCode == null || commodity.get("commodityCode").getAsString().equals(commodityCode))) {
                return commodity;
            }
        }
        return null;
    }

    private static boolean soldIn(JsonObject commodity, String areaId) {
        return commodity.getAsJsonObject("price").has(areaId);
    }

    private int stockOf(JsonObject commodity, String areaId) {
        Integer left = stock.get(commodity.get("commodityId").getAsString() + "@" + areaId);
        return left == null ? 0 : left;
    }

    private static float priceOf(JsonObject commodity, String areaId) {
        return commodity.getAsJsonObject("price").get(areaId).getAsFloat();
    }

    /** The commodity as the app reads it (com.prilalio.fresh.model.Commodity), in the area. */
    private JsonObject view(JsonObject commodity, String areaId) {
        JsonObject result = new JsonObject();
        for (String field : new String[]{"commodityId", "commodityCode", "commodityName", "spec", "placeOfOrigin", "deliveryTips", "tabDetail"}) {
            result.add(field, commodity.get(field));
        }
        result.addProperty("price", priceOf(commodity, areaId));
        result.addProperty("cityId", areaId);
        result.addProperty("isBuy", stockOf(commodity, areaId) > 0 ? 0 : 1);
        JsonArray pics = new JsonArray();
        for (JsonElement url : commodity.getAsJsonArray("pics")) {
            JsonObject pic = new JsonObject();
            pic.add("picUrl", url);
            pics.add(pic);
        }
        result.add("commodityPicList", pics);
        return result;
    }

    /** The area's commodities that are in stock and pass the filter, in catalogue order. */
    private List<JsonObject> available(String areaId, java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("commodities")) {
            JsonObject commodity = element.getAsJsonObject();
            if (soldIn(commodity, areaId) && stockOf(commodity, areaId) > 0 && filter.test(commodity)) {
                result.add(view(commodity, areaId));
            }
        }
        return result;
    }

    private static List<JsonObject> page(List<JsonObject> list, int offset, int limit) {
        return offset >= list.size() ? new ArrayList<JsonObject>() : list.subList(offset, Math.min(list.size(), offset + limit));
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The categories of the area, with their sub-categories; an area without delivery has none. */
    private StubServer.Reply categories(StubServer.Call call) {
        if (!knownChannel(call.param("channel"))) {
            return fail(1, "暂不支持该供应商");
        }
        String areaId = call.param("areaId");
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            if (area(areaId) != null && category.getAsJsonArray("areas").contains(new com.google.gson.JsonPrimitive(areaId))) {
                JsonObject entry = category.deepCopy();
                entry.remove("areas");
                result.add(entry);
            }
        }
        return ok(result);
    }

    /** The category ids of the body's categoryIdList. */
    private static List<String> categoryIds(StubServer.Call call) {
        List<String> ids = new ArrayList<>();
        JsonObject body = call.json();
        if (body != null && body.has("categoryIdList") && body.get("categoryIdList").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("categoryIdList")) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    /** A page (offset, limit) of the area's commodities in the categories of categoryIdList. */
    private StubServer.Reply listCommodities(StubServer.Call call) {
        if (!knownChannel(call.param("channel"))) {
            return fail(1, "暂不支持该供应商");
        }
        String areaId = call.param("areaId");
        if (area(areaId) == null) {
            return fail(2, "该城市暂不支持生鲜配送");
        }
        final List<String> ids = categoryIds(call);
        List<JsonObject> list = available(areaId, commodity -> ids.contains(commodity.get("categoryId").getAsString()));
        return ok(page(list, number(call.param("offset"), 0), number(call.param("limit"), 10)));
    }

    /** The same list as one page (currentPage from 0, pageSize) under commodityInfoList. */
    private StubServer.Reply commodityPage(StubServer.Call call) {
        if (!knownChannel(call.param("channel"))) {
            return fail(1, "暂不支持该供应商");
        }
        String areaId = call.param("areaId");
        if (area(areaId) == null) {
            return fail(2, "该城市暂不支持生鲜配送");
        }
        final List<String> ids = categoryIds(call);
        List<JsonObject> list = available(areaId, commodity -> ids.contains(commodity.get("categoryId").getAsString()));
        int pageSize = number(call.param("pageSize"), 20);
        JsonObject result = new JsonObject();
        result.addProperty("total", list.size());
        result.add("commodityInfoList", StubServer.GSON.toJsonTree(page(list, number(call.param("currentPage"), 0) * pageSize, pageSize)));
        return ok(result);
    }

    /** One commodity of the area by its code, sold out or not. */
    private StubServer.Reply commodity(StubServer.Call call) {
        String areaId = call.param("areaId");
        String code = call.param("commodityCode");
        if (!knownChannel(call.param("channel")) || area(areaId) == null) {
            return fail(2, "该城市暂不支持生鲜配送");
        }
        for (JsonElement element : data.getAsJsonArray("commodities")) {
            JsonObject commodity = element.getAsJsonObject();
            if (commodity.get("commodityCode").getAsString().equals(code) && soldIn(commodity, areaId)) {
                return ok(view(commodity, areaId));
            }
        }
        return fail(3, "商品不存在");
    }

    /** A page of the area's commodities in stock whose name holds the keyword. */
    private StubServer.Reply search(StubServer.Call call) {
        if (!knownChannel(call.param("channel"))) {
            return fail(1, "暂不支持该供应商");
        }
        String areaId = call.param("areaId");
        final String keyword = call.param("keyword") == null ? "" : call.param("keyword").trim().toLowerCase();
        if (keyword.isEmpty()) {
            return fail(4, "请输入商品名称");
        }
        if (area(areaId) == null) {
            return fail(2, "该城市暂不支持生鲜配送");
        }
        List<JsonObject> list = available(areaId, commodity -> commodity.get("commodityName").getAsString().toLowerCase().contains(keyword));
        return ok(page(list, number(call.param("offset"), 0), number(call.param("limit"), 10)));
    }

    /**
     * Whether each cart entry can still be bought in its area: isBuy 1 when the commodity is
     * unknown, not sold there or has less stock than the entry's number; number answers the stock.
     */
    private StubServer.Reply status(StubServer.Call call) {
        JsonObject body = call.json();
        if (body == null || !knownChannel(call.param("channel")) || !body.has("commodityList")) {
            return fail(1, "参数错误");
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("commodityList")) {
            JsonObject entry = element.getAsJsonObject();
            String areaId = text(entry, "areaId");
            JsonObject commodity = byId(text(entry, "commodityId"), text(entry, "commodityCode"));
            int left = commodity != null && soldIn(commodity, areaId) ? stockOf(commodity, areaId) : 0;
            int wanted = entry.has("number") ? entry.get("number").getAsInt() : 1;
            JsonObject status = new JsonObject();
            status.add("commodityId", entry.get("commodityId"));
            status.add("commodityCode", entry.get("commodityCode"));
            status.addProperty("areaId", areaId);
            status.addProperty("isBuy", left > 0 && left >= wanted ? 0 : 1);
            status.addProperty("number", left);
            result.add(status);
        }
        return ok(result);
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    // ---- freight and orders -----------------------------------------------------------------

    /** What a cart costs delivered to an address, or why it cannot be: reply is then set. */
    private static class Bill {
        StubServer.Reply reply;
        String userId;
        String areaId;
        JsonObject address;
        float amount;
        float postFee;
        float paymentFee;
        int count;
        String firstDate;
        JsonArray lines = new JsonArray();
    }

    /**
     * Checks the caller's session, the address (one of the user's, in a delivery area), every
     * commodity (sold in that area, 1 to 20 of it, in stock) and prices the cart at the area's
     * prices: the freight is due below the area's free-freight amount.
     */
    private Bill bill(StubServer.Call call) throws IOException {
        Bill bill = new Bill();
        JsonObject body = call.json();
        bill.userId = call.userId();
        if (bill.userId == null || body == null || !bill.userId.equals(text(body, "customerUserId"))) {
            bill.reply = unauthorized();
            return bill;
        }
        if (!knownChannel(text(body, "channel"))) {
            bill.reply = fail(1, "暂不支持该供应商");
            return bill;
        }
        String contactId = text(body, "contactId");
        if (contactId == null || contactId.isEmpty()) {
            bill.reply = fail(1, "请填写收货地址");
            return bill;
        }
        if (!body.has("commodityList") || !body.get("commodityList").isJsonArray() || body.getAsJsonArray("commodityList").size() == 0) {
            bill.reply = fail(1, "购物车是空的");
            return bill;
        }
        JsonObject contacts = ask(call, "GET", "user/info/contacts/" + URLEncoder.encode(bill.userId, "UTF-8"), null);
        if (contacts.get("code").getAsInt() != 0) {
            bill.reply = fail(contacts.get("code").getAsInt(), text(contacts, "message"));
            return bill;
        }
        for (JsonElement element : contacts.getAsJsonArray("data")) {
            if (contactId.equals(text(element.getAsJsonObject(), "id"))) {
                bill.address = element.getAsJsonObject();
            }
        }
        if (bill.address == null) {
            bill.reply = fail(2, "收货地址不存在");
            return bill;
        }
        for (Map.Entry<String, JsonElement> area : data.getAsJsonObject("areas").entrySet()) {
            if (area.getValue().getAsJsonObject().get("cityId").getAsString().equals(text(bill.address, "cityId"))) {
                bill.areaId = area.getKey();
            }
        }
        if (bill.areaId == null) {
            bill.reply = fail(1002, "当前所选地址不在服务范围内");
            return bill;
        }
        double amount = 0;
        for (JsonElement element : body.getAsJsonArray("commodityList")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject commodity = byId(text(entry, "commodityId"), text(entry, "commodityCode"));
            int num = entry.has("num") ? entry.get("num").getAsInt() : 0;
            if (commodity == null || !soldIn(commodity, bill.areaId)) {
                bill.reply = fail(1001, (commodity == null ? "商品" : commodity.get("commodityName").getAsString()) + "不在该地址的配送范围内");
                return bill;
            }
            String name = commodity.get("commodityName").getAsString();
            if (num < 1 || num > MAX_COUNT) {
                bill.reply = fail(1001, name + "每单可购1至" + MAX_COUNT + "件");
                return bill;
            }
            if (stockOf(commodity, bill.areaId) < num) {
                bill.reply = fail(1001, name + "库存不足");
                return bill;
            }
            float price = priceOf(commodity, bill.areaId);
            JsonObject line = new JsonObject();
            line.add("commodityId", commodity.get("commodityId"));
            line.add("commodityCode", commodity.get("commodityCode"));
            line.add("commodityName", commodity.get("commodityName"));
            line.add("spec", commodity.get("spec"));
            line.addProperty("price", price);
            line.addProperty("num", num);
            line.addProperty("totalFee", OrderHandler.yuan(price * (double) num));
            bill.lines.add(line);
            amount += line.get("totalFee").getAsDouble();
            bill.count += num;
        }
        JsonObject area = area(bill.areaId);
        bill.amount = OrderHandler.yuan(amount);
        bill.postFee = amount >= area.get("freeFreightAmount").getAsDouble() ? 0 : area.get("freight").getAsFloat();
        bill.paymentFee = OrderHandler.yuan(amount + bill.postFee);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, area.get("deliveryDays").getAsInt());
        bill.firstDate = new SimpleDateFormat("yyyy/M/d").format(day.getTime());
        return bill;
    }

    /** The freight and the sum to pay (commodities at the area's prices plus freight), and the first delivery date. */
    private StubServer.Reply freight(StubServer.Call call) throws IOException {
        Bill bill = bill(call);
        if (bill.reply != null) {
            return bill.reply;
        }
        JsonObject result = new JsonObject();
        result.addProperty("commodityAmount", bill.amount);
        result.addProperty("postFee", bill.postFee);
        result.addProperty("paymentFee", bill.paymentFee);
        result.addProperty("deliveryDate", bill.firstDate);
        return ok(result);
    }

    /** The delivery dates the app offers, from the bill's first date on. */
    private static boolean offered(String firstDate, String date) throws java.text.ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d");
        Calendar day = Calendar.getInstance();
        day.setTime(format.parse(firstDate));
        for (int i = 0; i < DELIVERY_DAYS; i++) {
            if (format.format(day.getTime()).equals(date)) {
                return true;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return false;
    }

    /**
     * Places the order: the cart is billed again, and the price the app shows must still be the
     * sum to pay; the promotions the app chose (couponId, activityId) take off what they take off
     * the pay screen's amount. The stock is taken and the order stored unpaid for /pay/order.
     */
    private StubServer.Reply createOrder(StubServer.Call call) throws Exception {
        Bill bill = bill(call);
        if (bill.reply != null) {
            // an address outside the delivery areas is 102 at this step
            return bill.reply.code == 1002 ? fail(102, bill.reply.message) : bill.reply.code == 1001 ? fail(10003, bill.reply.message) : bill.reply;
        }
        JsonObject body = call.json();
        String deliveryDate = text(body, "deliveryDate");
        if (deliveryDate == null || !offered(bill.firstDate, deliveryDate)) {
            return fail(1, "请选择配送日期");
        }
        if (text(body, "price") == null || Math.abs(body.get("price").getAsDouble() - bill.paymentFee) > 0.005) {
            return fail(10003, "商品价格已变化，请重新下单");
        }
        JsonObject query = new JsonObject();
        query.addProperty("orderType", "shengxian");
        query.addProperty("channel", text(body, "channel"));
        query.addProperty("amount", bill.paymentFee);
        query.addProperty("count", bill.count);
        query.addProperty("userId", bill.userId);
        query.addProperty("couponId", text(body, "couponId") == null ? "-1" : text(body, "couponId"));
        if (text(body, "activityId") != null) {
            query.addProperty("activityId", text(body, "activityId"));
        }
        JsonObject promotions = ask(call, "POST", "order/query_promotions", query);
        if (promotions.get("code").getAsInt() != 0) {
            return fail(promotions.get("code").getAsInt(), text(promotions, "message"));
        }
        float payPrice = promotions.getAsJsonObject("data").get("payPrice").getAsFloat();
        synchronized (stock) {
            for (JsonElement element : bill.lines) {
                JsonObject line = element.getAsJsonObject();
                String key = line.get("commodityId").getAsString() + "@" + bill.areaId;
                if (stock.get(key) < line.get("num").getAsInt()) {
                    return fail(10003, line.get("commodityName").getAsString() + "库存不足");
                }
            }
            for (JsonElement element : bill.lines) {
                JsonObject line = element.getAsJsonObject();
                String key = line.get("commodityId").getAsString() + "@" + bill.areaId;
                stock.put(key, stock.get(key) - line.get("num").getAsInt());
            }
        }
        String first = bill.lines.get(0).getAsJsonObject().get("commodityName").getAsString();
        JsonObject order = OrderHandler.store(server).put(bill.userId, "shengxian", text(body, "channel"),
                bill.lines.size() > 1 ? first + "等" + bill.lines.size() + "种商品" : first, payPrice, "");
        order.addProperty("subTitle", "配送日期 " + deliveryDate);
        order.add("commodityList", bill.lines);
        order.addProperty("commodityAmount", bill.amount);
        order.addProperty("postFee", bill.postFee);
        order.addProperty("contactId", text(bill.address, "id"));
        order.addProperty("deliveryDate", deliveryDate);
        if (text(body, "invoiceName") != null) {
            order.addProperty("invoiceName", text(body, "invoiceName"));
        }
        return ok(order);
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
