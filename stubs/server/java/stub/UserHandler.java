/*
 * Backend replacement for the app's server, the account: the sign-in code by SMS, login and the
 * renewal of a session, the profile, the car addresses (home and company), the user's orders as the Orders tab lists them (from
 * OrderHandler's order store, with their status; removal) and the wallet: top-up orders, the
 * payment password (kept as a salted hash) and balance payments. Paths are those of
 * prilalio.common.api.UserApi and CommonApi, life.api.OrderApi, MainApi and SpecialCarApi.
 *
 * Sign-in stand-in: "sending" a code keeps it for the phone; the app gets it from no answer, a
 * test reads it with sentCode(server, phone). A top-up order stays unpaid until a test's own
 * OrderHandler.Store.markPaid.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class UserHandler extends StubServer.Handler {
    /** How long a sent code may be used. */
    public static final long CODE_TIME = 5L * 60 * 1000;

    private static final Map<StubServer, UserHandler> HANDLERS = new ConcurrentHashMap<>();

    private final JsonObject data = StubServer.loadData("user");
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final List<JsonObject> carAddresses = new CopyOnWriteArrayList<>();
    /** phone → {code, time sent} */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** userId → salt:SHA-256(salt + password digest the app sends) */
    private final Map<String, String> payPasswords = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong(10003);
    private final SecureRandom random = new SecureRandom();

    public UserHandler(StubServer server) {
        super(server);
        HANDLERS.put(server, this);
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject().deepCopy();
            users.put(user.get("id").getAsString(), user);
        }
        for (JsonElement element : data.getAsJsonArray("carAddresses")) {
            carAddresses.add(element.getAsJsonObject().deepCopy());
        }
        OrderHandler.Store store = OrderHandler.store(server);
        for (JsonElement element : data.getAsJsonArray("history")) {
            JsonObject seed = element.getAsJsonObject();
            JsonObject order = store.put(seed.get("userId").getAsString(), seed.get("orderType").getAsString(),
                    seed.get("channel").getAsString(), seed.get("name").getAsString(), seed.get("price").getAsFloat(),
                    seed.get("url").getAsString(), seed.get("id").getAsString());
            order.addProperty("createdAt", System.currentTimeMillis() - seed.get("daysAgo").getAsLong() * 24 * 60 * 60 * 1000);
            for (String field : new String[]{"status", "displayStatus", "restaurantId", "foods"}) {
                if (seed.has(field)) {
                    order.add(field, seed.get(field));
                }
            }
            int status = seed.get("status").getAsInt();
            if (status != 5 && status != 8) {
                store.markPaid(order.get("id").getAsString());
            }
        }
    }

    /** Test hook: the code last sent to the phone, or null. */
    public static String sentCode(StubServer server, String phone) {
        String[] code = HANDLERS.get(server).codes.get(phone);
        return code == null ? null : code[0];
    }

    @Override
    protected void routes() {
        post("sms/auth_code", this::sendCode);
        post("auth/login", this::login);
        post("auth/refresh", this::refresh);
        put("user/info/center", this::updateUser);
        get("user/info/v1/address", this::carAddresses);
        post("user/info/v1/address", this::saveCarAddress);
        delete("user/info/v1/address/{userId}/{id}", this::removeCarAddress);
        post("order/v1/list", this::orders);
        post("order/update_status", this::statuses);
        delete("order/remove/{id}", this::removeOrder);
        post("balance/order/save", this::topUpOrder);
        post("balance/account", this::setPayPassword);
        post("balance/pay", this::payWithBalance);
    }

    private static String text(JsonObject body, String field) {
        return body != null && body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString().trim() : "";
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject user : users.values()) {
            if (user.get("phone").getAsString().equals(phone)) {
                return user;
            }
        }
        return null;
    }

    // ---- sign-in ------------------------------------------------------------------------------

    /** Keeps a new 6-digit code for the phone (type 1 SMS, 2 voice call: the same code). */
    private StubServer.Reply sendCode(StubServer.Call call) {
        String phone = call.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(1, "请输入正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return ok(new JsonObject());
    }

    /** The code last sent to the phone, used once, signs the phone's user in (a new user for a new phone). */
    private StubServer.Reply login(StubServer.Call call) {
        String phone = call.param("phone");
        String code = call.param("code");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(1, "请输入正确的手机号码");
        }
        String[] sent = codes.get(phone);
        if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_TIME) {
            return fail(1, "验证码已失效，请重新获取");
        }
        if (!sent[0].equals(code)) {
            return fail(1, "验证码错误");
        }
        codes.remove(phone);
        JsonObject user = userByPhone(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", "u" + sequence.getAndIncrement());
            user.addProperty("phone", phone);
            user.addProperty("nickname", "");
            user.addProperty("avatar", "");
            user.addProperty("gender", 0);
            users.put(user.get("id").getAsString(), user);
        }
        StubServer.Sessions.Session session = server.sessions().issue(user.get("id").getAsString(), phone);
        JsonObject result = user.deepCopy();
        result.addProperty("sid", session.token);
        result.addProperty("expiration", session.expiration);
        return ok(result);
    }

    /** A new session for a valid one of the phone's user; 401 when there is none to renew. */
    private StubServer.Reply refresh(StubServer.Call call) {
        JsonObject user = userByPhone(call.param("phone") == null ? "" : call.param("phone"));
        if (user == null || server.sessions().userId(call.param("sid"), user.get("id").getAsString()) == null) {
            return unauthorized();
        }
        StubServer.Sessions.Session session = server.sessions().issue(user.get("id").getAsString(), user.get("phone").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("sid", session.token);
        result.addProperty("expiration", session.expiration);
        return ok(result);
    }

    /** The signed-in user's nickname (Chinese, or words of letters; at most 8), gender (0, 1, 2) and avatar. */
    private StubServer.Reply updateUser(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || body == null || !userId.equals(text(body, "id"))) {
            return unauthorized();
        }
        String nickname = text(body, "nickname");
        if (nickname.length() > 8 || !nickname.isEmpty() && !nickname.matches("[\\u4e00-\\u9fa5]+|([a-zA-Z]+\\s?)+")) {
            return fail(1, "昵称格式不正确~");
        }
        int gender = body.has("gender") ? body.get("gender").getAsInt() : 0;
        if (gender < 0 || gender > 2) {
            return fail(1, "性别不正确");
        }
        JsonObject user = users.get(userId);
        user.addProperty("nickname", nickname);
        user.addProperty("gender", gender);
        user.addProperty("avatar", text(body, "avatar"));
        return ok(user);
    }

    // ---- car addresses ------------------------------------------------------------------------

    private JsonObject carAddress(String userId, int tag) {
        for (JsonObject address : carAddresses) {
            if (address.get("userId").getAsString().equals(userId) && address.get("tag").getAsInt() == tag) {
                return address;
            }
        }
        return null;
    }

    /** The user's home (tag 0) and company (tag 1) addresses; a missing one is left out. */
    private StubServer.Reply carAddresses(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.param("userId"))) {
            return unauthorized();
        }
        JsonObject result = new JsonObject();
        result.add("home", carAddress(userId, 0));
        result.add("company", carAddress(userId, 1));
        return ok(result);
    }

    /** Sets the user's home (tag 0) or company (tag 1) address, in place of the one before. */
    private StubServer.Reply saveCarAddress(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || !userId.equals(text(body, "userId"))) {
            return unauthorized();
        }
        if (!text(body, "tag").matches("[01]")) {
            return fail(1, "地址类型不正确");
        }
        if (text(body, "address").isEmpty()) {
            return fail(1, "请选择地址");
        }
        JsonObject address = body.deepCopy();
        address.addProperty("id", "ca" + System.currentTimeMillis() + sequence.getAndIncrement());
        address.addProperty("tag", Integer.parseInt(text(body, "tag")));
        JsonObject before = carAddress(userId, address.get("tag").getAsInt());
        if (before != null) {
            carAddresses.remove(before);
        }
        carAddresses.add(address);
        JsonObject result = new JsonObject();
        result.add("id", address.get("id"));
        return ok(result);
    }

    private StubServer.Reply removeCarAddress(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.path("userId"))) {
            return unauthorized();
        }
        for (JsonObject address : carAddresses) {
            if (address.get("userId").getAsString().equals(userId) && address.get("id").getAsString().equals(call.path("id"))) {
                carAddresses.remove(address);
                return ok(new JsonObject());
            }
        }
        return fail(2, "地址不存在");
    }

    // ---- orders -------------------------------------------------------------------------------

    /** The app's status code and text of a stored order: its own for an earlier one, else from the store's state. */
    private JsonObject status(JsonObject order) {
        JsonObject status = new JsonObject();
        status.add("id", order.get("id"));
        if (order.has("status")) {
            status.add("status", order.get("status"));
            status.add("displayStatus", order.get("displayStatus"));
        } else {
            String state = OrderHandler.store(server).state(order);
            status.addProperty("status", "paid".equals(state) ? 3 : "expired".equals(state) ? 8 : 2);
            status.addProperty("displayStatus", "paid".equals(state) ? "已支付" : "expired".equals(state) ? "已取消" : "待支付");
        }
        status.add("price", order.get("price"));
        return status;
    }

    /** The user's orders, latest first, that are not removed. */
    private List<JsonObject> ordersOf(String userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject order : OrderHandler.store(server).list(userId)) {
            if (!order.has("removed")) {
                result.add(order);
            }
        }
        result.sort((a, b) -> Long.compare(b.get("createdAt").getAsLong(), a.get("createdAt").getAsLong()));
        return result;
    }

    /** The user's orders placed after the one of the id the app has as its newest (all without one). */
    private StubServer.Reply orders(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.param("userId"))) {
            return unauthorized();
        }
        String newest = call.param("id");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject order : ordersOf(userId)) {
            if (order.get("id").getAsString().equals(newest)) {
                break;
            }
            JsonObject row = status(order);
            row.add("name", order.get("name"));
            row.addProperty("icon", "");
            row.add("orderType", order.get("orderType"));
            row.addProperty("date", format.format(new Date(order.get("createdAt").getAsLong())));
            row.add("url", order.get("url"));
            row.add("ts", order.get("createdAt"));
            result.add(row);
        }
        return ok(result);
    }

    /** The statuses of the user's orders among ids ("id1|id2|..."). */
    private StubServer.Reply statuses(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        List<JsonObject> result = new ArrayList<>();
        for (String id : (call.param("ids") == null ? "" : call.param("ids")).split("\\|")) {
            JsonObject order = OrderHandler.store(server).get(id);
            if (order != null && order.get("userId").getAsString().equals(userId) && !order.has("removed")) {
                result.add(status(order));
            }
        }
        return ok(result);
    }

    /** Removes a cancelled order (status 5 or 8) of the user from the list. */
    private StubServer.Reply removeOrder(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        JsonObject order = OrderHandler.store(server).get(call.path("id"));
        if (order == null || !order.get("userId").getAsString().equals(userId) || order.has("removed")) {
            return fail(1, "订单不存在");
        }
        int status = status(order).get("status").getAsInt();
        if (status != 5 && status != 8) {
            return fail(2, "该订单不能删除");
        }
        order.addProperty("removed", true);
        return ok(new JsonObject());
    }

    // ---- wallet -------------------------------------------------------------------------------

    /** An unpaid top-up order (type "balance") of the item's price, for the user of the session. */
    private StubServer.Reply topUpOrder(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.param("userId"))) {
            return unauthorized();
        }
        JsonObject item = null;
        for (JsonElement element : data.getAsJsonArray("rechargeItems")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(call.param("itemId"))) {
                item = element.getAsJsonObject();
            }
        }
        if (item == null) {
            return fail(1, "充值金额不存在");
        }
        JsonObject order = OrderHandler.store(server).put(userId, "balance", "prilalio",
                "钱包充值" + item.get("display").getAsString(), item.get("price").getAsFloat(), "");
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "subTitle", "orderType", "serialNum", "price", "url"}) {
            result.add(field, order.get(field));
        }
        result.addProperty("expiredTime", OrderHandler.store(server).timeLeft(order));
        return ok(result);
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** Sets the payment password of the user: the app sends its MD5 digest (32 hex digits). */
    private StubServer.Reply setPayPassword(StubServer.Call call) throws Exception {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.param("userId"))) {
            return unauthorized();
        }
        String password = call.param("password");
        if (password == null || !password.matches("[0-9a-fA-F]{32}")) {
            return fail(1, "支付密码格式不正确");
        }
        String salt = Long.toHexString(random.nextLong());
        payPasswords.put(userId, salt + ":" + sha256(salt + password.toLowerCase()));
        return ok(new JsonObject());
    }

    /**
     * Pays the user's unpaid order from the wallet: the payment password must be set and match,
     * and the balance must cover the stored price, which is then taken off and the order is paid.
     */
    private synchronized StubServer.Reply payWithBalance(StubServer.Call call) throws Exception {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.param("userId"))) {
            return unauthorized();
        }
        OrderHandler.Store store = OrderHandler.store(server);
        JsonObject order = store.get(call.param("id"));
        if (order == null || !order.get("userId").getAsString().equals(userId)
                || !order.get("orderType").getAsString().equals(call.param("orderType"))) {
            return fail(1, "订单不存在");
        }
        String state = store.state(order);
        if (!"unpaid".equals(state)) {
            return fail("paid".equals(state) ? 2 : 3, "paid".equals(state) ? "订单已支付" : "订单已超时，请重新下单");
        }
        String kept = payPasswords.get(userId);
        if (kept == null) {
            return fail(4, "请先设置支付密码");
        }
        String password = call.param("password") == null ? "" : call.param("password").toLowerCase();
        String salt = kept.substring(0, kept.indexOf(':'));
        if (!kept.equals(salt + ":" + sha256(salt + password))) {
            return fail(5, "支付密码错误");
        }
        int amount = (int) Math.round(order.get("price").getAsDouble() * 100);
        if (store.balance(userId) < amount) {
            return fail(6, "余额不足");
        }
        store.addBalance(userId, -amount);
        store.markPaid(order.get("id").getAsString());
        return ok(new JsonObject());
    }
}
