/*
 * Backend replacement for the app's server, orders and payment: the order store every service
 * area puts its placed orders in (Store.put), the pay screen's order and pay methods, the
 * promotions (activities and the user's coupons, what each takes off), the Ping++ charge and the
 * bank pages' payment data, and the payment state. Paths are those of prilalio.common.api.OrderApi
 * (and the same calls of life.api.OrderApi).
 *
 * Billing stand-in: creating a charge leaves the order unpaid; only a test's own call of
 * Store.markPaid sets it paid.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static stub.StubServer.fail;
import static stub.StubServer.inWindow;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class OrderHandler extends StubServer.Handler {
    /** How long an order may be paid after it was placed. */
    public static final long PAY_TIME = 15L * 60 * 1000;

    private static final Map<StubServer, Store> STORES = new ConcurrentHashMap<>();

    private final JsonObject data = StubServer.loadData("order");
    private final JsonArray coupons = StubServer.loadData("common").getAsJsonArray("coupons");

    public OrderHandler(StubServer server) {
        super(server);
        Store store = store(server);
        for (JsonElement element : data.getAsJsonArray("orders")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject order = store.put(seed.get("userId").getAsString(), seed.get("orderType").getAsString(),
                    seed.get("channel").getAsString(), seed.get("name").getAsString(), seed.get("price").getAsFloat(),
                    seed.get("url").getAsString(), seed.get("id").getAsString());
            order.addProperty("subTitle", seed.get("subTitle").getAsString());
        }
        for (Map.Entry<String, JsonElement> balance : data.getAsJsonObject("balances").entrySet()) {
            store.balances.put(balance.getKey(), balance.getValue().getAsInt());
        }
    }

    /**
     * The orders of the server: a service area's handler stores the order it placed with
     * {@code OrderHandler.store(server).put(userId, orderType, channel, name, price, url)} and
     * answers the returned object (the app's OrderResult) to the app, which goes on to pay it.
     */
    public static Store store(StubServer server) {
        return STORES.computeIfAbsent(server, s -> new Store());
    }

    public static class Store {
        private final Map<String, JsonObject> orders = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
        private final Map<String, Integer> balances = new ConcurrentHashMap<>();
        private final AtomicLong sequence = new AtomicLong(1);

        /**
         * Stores a new unpaid order: id, serial number, user, type, supplier channel, name, price
         * (yuan, two decimals), its web page url (the order page when none is given) and the time it was placed; returns it.
         */
        public JsonObject put(String userId, String orderType, String channel, String name, float price, String url) {
            return put(userId, orderType, channel, name, price, url, null);
        }

        JsonObject put(String userId, String orderType, String channel, String name, float price, String url, String id) {
            long number = sequence.getAndIncrement();
            JsonObject order = new JsonObject();
            order.addProperty("id", id != null ? id : "o" + System.currentTimeMillis() + number);
            order.addProperty("serialNum", "SN" + System.currentTimeMillis() + String.format("%04d", number));
            order.addProperty("userId", userId);
            order.addProperty("orderType", orderType);
            order.addProperty("channel", channel);
            order.addProperty("name", name);
            order.addProperty("subTitle", "");
            order.addProperty("price", yuan(price));
            order.addProperty("url", url == null || url.isEmpty() ? "https://pages.example/order/detail?id=" + order.get("id").getAsString() : url);
            order.addProperty("createdAt", System.currentTimeMillis());
            order.addProperty("state", "unpaid");
            orders.put(order.get("id").getAsString(), order);
            return order;
        }

        public JsonObject get(String id) {
            return id == null ? null : orders.get(id);
        }

        /** The user's orders, latest first. */
        public List<JsonObject> list(String userId) {
            List<JsonObject> result = new ArrayList<>();
            synchronized (orders) {
                for (JsonObject order : orders.values()) {
                    if (order.get("userId").getAsString().equals(userId)) {
                        result.add(0, order);
                    }
                }
            }
            return result;
        }

        /** "unpaid", "paid" or "expired" (unpaid past its pay time). */
        public String state(JsonObject order) {
            String state = order.get("state").getAsString();
            return "unpaid".equals(state) && timeLeft(order) <= 0 ? "expired" : state;
        }

        /** Milliseconds left to pay the order. */
        public long timeLeft(JsonObject order) {
            return order.get("createdAt").getAsLong() + PAY_TIME - System.currentTimeMillis();
        }

        /** Test hook: the payment of the order went through. */
        public void markPaid(String id) {
            JsonObject order = orders.get(id);
            if (order == null) {
                throw new IllegalArgumentException("no order " + id);
            }
            if (!"paid".equals(order.get("state").getAsString()) && "balance".equals(order.get("orderType").getAsString())) {
                // a wallet top-up, once paid, lands in the wallet
                addBalance(order.get("userId").getAsString(), (int) Math.round(order.get("price").getAsDouble() * 100));
            }
            order.addProperty("state", "paid");
        }

        /** Adds cents to the user's wallet balance (negative: takes them off). */
        public void addBalance(String userId, int cents) {
            balances.merge(userId, cents, Integer::sum);
        }

        public int balance(String userId) {
            Integer balance = balances.get(userId);
            return balance == null ? 0 : balance;
        }
    }

    @Override
    protected void routes() {
        post("order/queryOrderLiteById", this::payOrder);
        post("order/queryOrderById", this::orderDetail);
        get("pay/methods", this::payMethods);
        post("pay/getCharge", this::charge);
        post("order/query_promotions", this::promotions);
    }

    static float yuan(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /** The caller's own order by id and type, or the error answer; null userId means no session. */
    private Object ownOrder(StubServer.Call call, String id, String orderType) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        JsonObject order = store(server).get(id);
        if (order == null || !order.get("userId").getAsString().equals(userId)
                || (orderType != null && !orderType.equals(order.get("orderType").getAsString()))) {
            return fail(1, "订单不存在");
        }
        return order;
    }

    /** The order as the pay screen shows it; expiredTime is what is left of the time to pay. */
    private StubServer.Reply payOrder(StubServer.Call call) {
        Object found = ownOrder(call, call.param("id"), call.param("orderType"));
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject order = (JsonObject) found;
        Store store = store(server);
        String state = store.state(order);
        if ("paid".equals(state)) {
            return fail(2, "订单已支付");
        }
        if ("expired".equals(state)) {
            return fail(3, "订单已超时，请重新下单");
        }
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "subTitle", "orderType", "serialNum", "price", "url"}) {
            result.add(field, order.get(field));
        }
        result.addProperty("expiredTime", store.timeLeft(order));
        return ok(result);
    }

    /** The order and its payment state: status 0 unpaid, 1 paid, -1 cancelled when its time ran out. */
    private StubServer.Reply orderDetail(StubServer.Call call) {
        Object found = ownOrder(call, call.param("id"), call.param("orderType"));
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject order = (JsonObject) found;
        String state = store(server).state(order);
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "orderType", "channel", "price"}) {
            result.add(field, order.get(field));
        }
        result.add("orderPrice", order.get("price"));
        result.addProperty("status", "paid".equals(state) ? 3 : "expired".equals(state) ? 8 : 2);
        result.addProperty("displayStatus", "paid".equals(state) ? "已支付" : "expired".equals(state) ? "已取消" : "待支付");
        if (order.has("status")) {
            result.add("status", order.get("status"));
            result.add("displayStatus", order.get("displayStatus"));
        }
        if (order.has("detail")) {
            for (Map.Entry<String, JsonElement> field : order.getAsJsonObject("detail").entrySet()) {
                if (!result.has(field.getKey())) {
                    result.add(field.getKey(), field.getValue());
                }
            }
        }
        return ok(result);
    }

    /** The channels offered for the order type and the user's wallet balance (amount in cents). */
    private StubServer.Reply payMethods(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        String orderType = call.param("orderType");
        List<JsonObject> methods = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("channels")) {
            JsonObject channel = element.getAsJsonObject();
            JsonArray types = channel.getAsJsonArray("orderTypes");
            if (types.size() == 0 || (orderType != null && types.contains(new com.google.gson.JsonPrimitive(orderType)))) {
                JsonObject method = new JsonObject();
                method.add("channelCode", channel.get("channelCode"));
                method.add("channelName", channel.get("channelName"));
                method.add("iconUrl", channel.get("iconUrl"));
                methods.add(method);
            }
        }
        int balance = store(server).balance(userId);
        JsonObject balanceJson = new JsonObject();
        balanceJson.addProperty("amount", balance);
        balanceJson.addProperty("display", String.format("%.2f", balance / 100.0));
        JsonObject result = new JsonObject();
        result.add("balanceJson", balanceJson);
        result.add("payMethods", StubServer.GSON.toJsonTree(methods));
        return ok(result);
    }

    /**
     * The payment data for the order and channel: a Ping++ charge, the bank page's url (ccb) or
     * the bank form's data (icbc). "balance,<channel>" takes the wallet balance first and charges
     * the rest on the channel. The order stays unpaid.
     */
    private StubServer.Reply charge(StubServer.Call call) {
        Object found = ownOrder(call, call.param("orderId"), null);
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject order = (JsonObject) found;
        Store store = store(server);
        if (!order.get("serialNum").getAsString().equals(call.param("serialNum"))) {
            return fail(1, "订单不存在");
        }
        String state = store.state(order);
        if (!"unpaid".equals(state)) {
            return fail("paid".equals(state) ? 2 : 3, "paid".equals(state) ? "订单已支付" : "订单已超时，请重新下单");
        }
        String channel = call.param("channel");
        if (channel == null || channel.isEmpty()) {
            return fail(4, "请选择支付方式");
        }
        long amount = Math.round(order.get("price").getAsDouble() * 100);
        if (channel.startsWith("balance,")) {
            amount -= Math.min(amount, store.balance(call.userId()));
            channel = channel.substring("balance,".length());
        }
        boolean offered = false;
        for (JsonElement element : data.getAsJsonArray("channels")) {
            offered |= element.getAsJsonObject().get("channelCode").getAsString().equals(channel);
        }
        if (!offered) {
            return fail(4, "不支持的支付方式");
        }
        String serialNum = order.get("serialNum").getAsString();
        JsonObject charge = new JsonObject();
        if ("ccb".equals(channel)) {
            charge.addProperty("url", call.baseUrl() + "pay/bank/ccb?orderNo=" + serialNum + "&amount=" + amount);
        } else if ("icbc".equals(channel)) {
            charge.addProperty("tranData", serialNum + "|" + amount);
            charge.addProperty("interfaceName", "ICBC_PERBANK_B2C");
            charge.addProperty("action", call.baseUrl() + "pay/bank/icbc");
        } else {
            // Unlike a real Ping++ charge, this one has no credential object (the channel's
            // payment parameters the client uses to start paying), and no app, created or
            // client_ip fields.
            charge.addProperty("id", "ch_" + serialNum);
            charge.addProperty("object", "charge");
            charge.addProperty("livemode", false);
            charge.addProperty("paid", false);
            charge.addProperty("channel", channel);
            charge.addProperty("order_no", serialNum);
            charge.addProperty("amount", amount);
            charge.addProperty("currency", "cny");
            charge.addProperty("subject", order.get("name").getAsString());
        }
        return ok(charge);
    }

    /**
     * What the order's promotions take off: the order type's current activities (one applies when
     * the amount reaches its threshold) and the user's unused, current coupons of that type. The
     * params' couponId picks a coupon ("-1" none, null the best); activityId picks an activity.
     * An activity with mutex 0 adds up with a coupon ("mixed"); otherwise a coupon the user
     * chose wins, and without one the activity applies. A deduction never exceeds what is left to pay.
     */
    private StubServer.Reply promotions(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        String orderType = call.param("orderType");
        String amountText = call.param("amount");
        if (orderType == null || amountText == null) {
            return fail(1, "订单信息不完整");
        }
        float amount = Float.parseFloat(amountText);
        String couponId = call.param("couponId");
        String activityId = call.param("activityId");
        long now = System.currentTimeMillis();

        List<JsonObject> activities = new ArrayList<>();
        JsonObject activity = null;
        for (JsonElement element : data.getAsJsonArray("activities")) {
            JsonObject candidate = element.getAsJsonObject();
            if (orderType.equals(candidate.get("orderType").getAsString()) && inWindow(candidate, now)) {
                boolean reached = amount >= candidate.get("threshold").getAsFloat();
                JsonObject value = value(candidate, reached ? Math.min(candidate.get("deduction").getAsFloat(), amount) : 0);
                value.add("mutex", candidate.get("mutex"));
                if (reached && (activityId == null ? activity == null || value.get("deductionPrice").getAsFloat()
                        > activity.get("deductionPrice").getAsFloat() : activityId.equals(candidate.get("id").getAsString()))) {
                    activity = value;
                }
                activities.add(value);
            }
        }

        List<JsonObject> usable = new ArrayList<>();
        JsonObject coupon = null;
        for (JsonElement element : coupons) {
            JsonObject candidate = element.getAsJsonObject();
            if (userId.equals(candidate.get("userId").getAsString()) && !candidate.get("used").getAsBoolean()
                    && orderType.equals(candidate.get("orderType").getAsString()) && inWindow(candidate, now)) {
                JsonObject value = value(candidate, Math.min(candidate.get("deduction").getAsFloat(), amount));
                value.addProperty("mutex", activity == null ? 0 : activity.get("mutex").getAsInt());
                usable.add(value);
                if (couponId == null ? coupon == null || value.get("deductionPrice").getAsFloat()
                        > coupon.get("deductionPrice").getAsFloat() : couponId.equals(candidate.get("id").getAsString())) {
                    coupon = value;
                }
            }
        }
        if (couponId != null && !"-1".equals(couponId) && coupon == null) {
            return fail(5, "该优惠券不可用");
        }

        String target;
        if (activity != null && coupon != null) {
            if (activity.get("mutex").getAsInt() == 0) {
                target = "mixed";
                float left = amount - activity.get("deductionPrice").getAsFloat();
                coupon.addProperty("deductionPrice", yuan(Math.min(coupon.get("deductionPrice").getAsFloat(), left)));
            } else if (couponId != null) {
                target = "coupon";
                activity = null;
            } else {
                target = "platform";
                coupon = null;
            }
        } else if (activity != null) {
            target = "platform";
        } else if (coupon != null) {
            target = "coupon";
        } else {
            target = "unavailable";
        }
        float payPrice = amount - (activity == null ? 0 : activity.get("deductionPrice").getAsFloat())
                - (coupon == null ? 0 : coupon.get("deductionPrice").getAsFloat());

        JsonObject result = new JsonObject();
        result.addProperty("target", target);
        result.addProperty("payPrice", yuan(Math.max(0, payPrice)));
        result.addProperty("couponNum", usable.size());
        result.add("activities", StubServer.GSON.toJsonTree(first(activities, activity)));
        result.add("coupons", StubServer.GSON.toJsonTree(first(usable, coupon)));
        // the older screens (life.model.order.Promotions) read the applied coupon and activity by themselves
        result.add("coupon", coupon);
        result.add("activity", activity);
        return ok(result);
    }

    private static JsonObject value(JsonObject source, float deduction) {
        JsonObject value = new JsonObject();
        value.add("id", source.get("id"));
        value.add("title", source.get("title"));
        value.addProperty("deductionPrice", yuan(deduction));
        return value;
    }

    /** The list with the applied entry first. */
    private static List<JsonObject> first(List<JsonObject> values, JsonObject applied) {
        if (applied != null) {
            values.remove(applied);
            values.add(0, applied);
        }
        return values;
    }
}
