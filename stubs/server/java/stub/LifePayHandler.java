/*
 * Backend replacement for the app's server, utility bills (shenghuojiaofei): the pay categories
 * and companies of a city, a company's query types, the bills of an account (this month's unpaid
 * ones, or one month's), the users' family groups with the accounts bound in them (add, change,
 * delete), and the order for a bill or a pre-charge, which goes into the shared order store
 * (OrderHandler.store) for payment. Paths are those of com.prilalio.lifepay.api.LifePayApi.
 *
 * A bill whose order has been paid (a test's Store.markPaid) answers status 01 (being written off).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stub.StubServer.fail;
import static stub.StubServer.inWindow;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class LifePayHandler extends StubServer.Handler {
    /** The most family groups a user may keep. */
    private static final int MAX_GROUPS = 5;

    private final JsonObject data = StubServer.loadData("lifepay");
    /** The family groups of each user, in the order they were added. */
    private final Map<String, List<JsonObject>> groups = new ConcurrentHashMap<>();
    /** The orders placed for each bill. */
    private final Map<String, List<String>> billOrders = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong(1);

    public LifePayHandler(StubServer server) {
        super(server);
        for (Map.Entry<String, JsonElement> user : data.getAsJsonObject("users").entrySet()) {
            List<JsonObject> list = new CopyOnWriteArrayList<>();
            for (JsonElement element : user.getValue().getAsJsonArray()) {
                JsonObject group = element.getAsJsonObject().deepCopy();
                JsonArray tagInfo = new JsonArray();
                for (JsonElement seed : group.getAsJsonArray("tagInfo")) {
                    JsonObject entry = seed.getAsJsonObject();
                    tagInfo.add(entry(text(entry, "bid"), org(text(entry, "orgId")), group, entry));
                }
                group.add("tagInfo", tagInfo);
                list.add(group);
            }
            groups.put(user.getKey(), list);
        }
    }

    @Override
    protected void routes() {
        get("shenghuojiaofei/v1/categories", this::categories);
        get("shenghuojiaofei/v1/{cityId}/categorie/{categoryId}/orgs", this::orgs);
        get("shenghuojiaofei/v1/org", this::orgDetail);
        post("shenghuojiaofei/v1/bills", this::bills);
        post("shenghuojiaofei/v1/history", this::history);
        post("shenghuojiaofei/v1/order", this::createOrder);
        get("shenghuojiaofei/v2/{userId}/info", this::userGroups);
        post("shenghuojiaofei/v2/user/info", this::addGroupOrAccount);
        post("shenghuojiaofei/v2/user/update/info", this::updateGroup);
        delete("shenghuojiaofei/v2/categories", this::deleteGroupOrAccount);
    }

    // ---- data -------------------------------------------------------------------------------

    static String text(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private JsonObject city(String cityId) {
        for (JsonElement element : data.getAsJsonArray("cities")) {
            if (text(element.getAsJsonObject(), "cityId").equals(cityId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject org(String orgId) {
        for (JsonElement element : data.getAsJsonArray("orgs")) {
            if (text(element.getAsJsonObject(), "orgId").equals(orgId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The utility's account of the company: by bar code when one is given, else by account number. */
    private JsonObject account(String orgId, String billNo, String barcode) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (text(account, "orgId").equals(orgId) && (barcode.isEmpty()
                    ? !billNo.isEmpty() && text(account, "billNo").equals(billNo) : text(account, "barcode").equals(barcode))) {
                return account;
            }
        }
        return null;
    }

    /** The account's bills as the app reads them, this month first; status 01 once an order for it is paid. */
    private List<JsonObject> accountBills(JsonObject account) {
        OrderHandler.Store store = OrderHandler.store(server);
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : account.getAsJsonArray("bills")) {
            JsonObject seed = element.getAsJsonObject();
            YearMonth month = YearMonth.now().minusMonths(seed.get("monthsAgo").getAsLong());
            JsonObject bill = new JsonObject();
            bill.addProperty("billId", text(account, "orgId") + "-" + text(account, "billNo") + "-"
                    + month.format(DateTimeFormatter.ofPattern("yyyyMM")));
            bill.addProperty("date", month.format(DateTimeFormatter.ofPattern("yyyy年MM月")));
            bill.addProperty("price", text(seed, "price"));
            bill.addProperty("debtTotal", text(seed, "debtTotal"));
            bill.addProperty("buyCount", text(seed, "buyCount"));
            bill.addProperty("userName", text(account, "userName"));
            bill.addProperty("address", text(account, "address"));
            bill.addProperty("barcode", text(account, "barcode"));
            String status = text(seed, "status");
            for (String orderId : billOrders.getOrDefault(text(bill, "billId"), new ArrayList<String>())) {
                if ("paid".equals(store.state(store.get(orderId)))) {
                    status = "01";
                }
            }
            bill.addProperty("status", status);
            result.add(bill);
        }
        return result;
    }

    /** The bill answer: the channel, the query type, the account number, the company and the bills. */
    private JsonObject billModel(JsonObject org, JsonObject account, String type, List<JsonObject> bills) {
        JsonObject result = new JsonObject();
        result.addProperty("channel", "chinaums");
        result.addProperty("type", type);
        result.addProperty("billNo", text(account, "billNo"));
        JsonObject orgJson = new JsonObject();
        orgJson.addProperty("id", text(org, "orgId"));
        orgJson.addProperty("name", text(org, "orgName"));
        result.add("org", orgJson);
        result.add("billList", StubServer.GSON.toJsonTree(bills));
        return result;
    }

    /** An account bound in a group as the app lists it (its category, company, query type and number). */
    private JsonObject entry(String bid, JsonObject org, JsonObject group, JsonObject source) {
        JsonObject entry = new JsonObject();
        entry.addProperty("bid", bid);
        entry.addProperty("isLive", "1");
        entry.addProperty("channel", "chinaums");
        entry.addProperty("categoryId", text(org, "categoryId"));
        entry.addProperty("categoryName", text(org, "categoryName"));
        entry.addProperty("orgId", text(org, "orgId"));
        entry.addProperty("orgName", text(org, "orgName"));
        entry.addProperty("type", text(source, "type"));
        entry.addProperty("typeName", source.has("typeName") ? text(source, "typeName") : text(org, "typeName"));
        if ("2".equals(text(source, "type"))) {
            entry.addProperty("barcode", text(source, "barcode"));
        } else {
            entry.addProperty("billNo", text(source, "billNo"));
        }
        entry.addProperty("billCityId", text(org, "cityId"));
        entry.addProperty("billCityName", text(city(text(org, "cityId")), "cityName"));
        entry.addProperty("backResv1", text(org, "backResv1"));
        return entry;
    }

    private List<JsonObject> groupsOf(String userId) {
        return groups.computeIfAbsent(userId, id -> new CopyOnWriteArrayList<JsonObject>());
    }

    private JsonObject group(String userId, String tid) {
        for (JsonObject group : groupsOf(userId)) {
            if (text(group, "tid").equals(tid)) {
                return group;
            }
        }
        return null;
    }

    private boolean tagTaken(String userId, String tag, JsonObject except) {
        for (JsonObject group : groupsOf(userId)) {
            if (group != except && text(group, "tag").equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private StubServer.Reply userInfo(String userId) {
        JsonObject result = new JsonObject();
        result.add("userCategory", StubServer.GSON.toJsonTree(groupsOf(userId)));
        return ok(result);
    }

    /** The JSON body when it carries the caller's own userId, else null. */
    private static JsonObject ownBody(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        return userId != null && body != null && userId.equals(text(body, "userId")) ? body : null;
    }

    // ---- categories and companies -------------------------------------------------------------

    /** The city's pay categories (the app shows those with isLive 1). */
    private StubServer.Reply categories(StubServer.Call call) {
        JsonObject city = city(call.param("cityId"));
        if (city == null) {
            return fail(1, "该城市暂不支持生活缴费");
        }
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : city.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            category.addProperty("cityId", text(city, "cityId"));
            category.addProperty("cityName", text(city, "cityName"));
            category.addProperty("channel", "chinaums");
            result.add(category);
        }
        return ok(result);
    }

    /** The companies that bill the category in the city. */
    private StubServer.Reply orgs(StubServer.Call call) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("orgs")) {
            JsonObject org = element.getAsJsonObject();
            if (text(org, "cityId").equals(call.path("cityId")) && text(org, "categoryId").equals(call.path("categoryId"))) {
                JsonObject item = org.deepCopy();
                item.addProperty("channel", "chinaums");
                result.add(item);
            }
        }
        return result.isEmpty() ? fail(1, "该城市暂无此类缴费单位") : ok(result);
    }

    private StubServer.Reply orgDetail(StubServer.Call call) {
        JsonObject org = org(call.param("orgId"));
        if (org == null || !text(org, "cityId").equals(call.param("cityId"))) {
            return fail(1, "缴费单位不存在");
        }
        return ok(org);
    }

    // ---- bills ------------------------------------------------------------------------------

    /** The account's unpaid bills (status 00); none is an empty list, an unknown account an error. */
    private StubServer.Reply bills(StubServer.Call call) {
        JsonObject org = org(call.param("orgId"));
        String barcode = "2".equals(call.param("type")) && call.param("barcode") != null ? call.param("barcode") : "";
        JsonObject account = org == null ? null
                : account(text(org, "orgId"), call.param("billNo") == null ? "" : call.param("billNo"), barcode);
        if (account == null) {
            return fail(2, "未查询到该缴费账户，请核对后重试");
        }
        List<JsonObject> unpaid = new ArrayList<>();
        for (JsonObject bill : accountBills(account)) {
            if ("00".equals(text(bill, "status"))) {
                unpaid.add(bill);
            }
        }
        return ok(billModel(org, account, barcode.isEmpty() ? "1" : "2", unpaid));
    }

    /** The account's bill of the month "date" (yyyyMM), whatever its status. */
    private StubServer.Reply history(StubServer.Call call) {
        JsonObject org = org(call.param("orgId"));
        String barcode = "2".equals(call.param("type")) && call.param("barcode") != null ? call.param("barcode") : "";
        JsonObject account = org == null ? null
                : account(text(org, "orgId"), call.param("billNo") == null ? "" : call.param("billNo"), barcode);
        if (account == null) {
            return fail(2, "未查询到该缴费账户，请核对后重试");
        }
        String date = call.param("date");
        for (JsonObject bill : accountBills(account)) {
            if (text(bill, "billId").endsWith("-" + date)) {
                List<JsonObject> list = new ArrayList<>();
                list.add(bill);
                return ok(billModel(org, account, barcode.isEmpty() ? "1" : "2", list));
            }
        }
        return fail(3, "暂未查询到该月账单");
    }

    // ---- family groups and their accounts -----------------------------------------------------

    private StubServer.Reply userGroups(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.path("userId"))) {
            return unauthorized();
        }
        return userInfo(userId);
    }

    /**
     * With a categoryId the body binds an account (company, query type, number or bar code) in the
     * group tid, or in a new group named tag in cityId; without one it adds a family group (tag,
     * city, address). Answers all the user's groups, the new one last.
     */
    private StubServer.Reply addGroupOrAccount(StubServer.Call call) {
        JsonObject body = ownBody(call);
        if (body == null) {
            return unauthorized();
        }
        String userId = text(body, "userId");
        JsonObject group = body.has("tid") ? group(userId, text(body, "tid")) : null;
        if (body.has("tid") && group == null) {
            return fail(1, "家庭不存在");
        }
        JsonObject org = null;
        if (body.has("categoryId")) {
            org = org(text(body, "orgId"));
            if (org == null || !text(org, "categoryId").equals(text(body, "categoryId"))) {
                return fail(3, "缴费单位不存在");
            }
            String number = "2".equals(text(body, "type")) ? text(body, "barcode") : text(body, "billNo");
            if (number.isEmpty()) {
                return fail(4, "请输入" + text(body, "typeName"));
            }
            if (group != null) {
                for (JsonElement element : group.getAsJsonArray("tagInfo")) {
                    if (text(element.getAsJsonObject(), "categoryId").equals(text(org, "categoryId"))) {
                        return fail(5, "该家庭已添加" + text(org, "categoryName") + "账户");
                    }
                }
            }
        }
        if (group == null) {
            String tag = text(body, "tag");
            if (tag.isEmpty()) {
                return fail(2, "请输入名称");
            }
            if (tagTaken(userId, tag, null)) {
                return fail(2, tag + "名称已存在");
            }
            if (city(text(body, "cityId")) == null) {
                return fail(2, "请选择所在城市");
            }
            if (groupsOf(userId).size() >= MAX_GROUPS) {
                return fail(2, "最多添加" + MAX_GROUPS + "个家庭");
            }
            group = new JsonObject();
            group.addProperty("tid", "t" + System.currentTimeMillis() + sequence.getAndIncrement());
            group.addProperty("tag", tag);
            group.addProperty("cityId", text(body, "cityId"));
            group.addProperty("cityName", text(city(text(body, "cityId")), "cityName"));
            group.addProperty("address", text(body, "address"));
            group.add("tagInfo", new JsonArray());
            groupsOf(userId).add(group);
        }
        if (org != null) {
            group.getAsJsonArray("tagInfo").add(entry("b" + System.currentTimeMillis() + sequence.getAndIncrement(), org, group, body));
        }
        return userInfo(userId);
    }

    /**
     * Changes the group tid: its name (tag), address, city, and with a bid the account bound
     * there (company, query type, number or bar code).
     */
    private StubServer.Reply updateGroup(StubServer.Call call) {
        JsonObject body = ownBody(call);
        if (body == null) {
            return unauthorized();
        }
        String userId = text(body, "userId");
        JsonObject group = group(userId, text(body, "tid"));
        if (group == null) {
            return fail(1, "家庭不存在");
        }
        String tag = text(body, "tag");
        if (body.has("tag") && (tag.isEmpty() || tagTaken(userId, tag, group))) {
            return fail(2, tag.isEmpty() ? "请输入名称" : tag + "名称已存在");
        }
        if (body.has("cityId") && city(text(body, "cityId")) == null) {
            return fail(2, "请选择所在城市");
        }
        JsonArray tagInfo = group.getAsJsonArray("tagInfo");
        int index = -1;
        JsonObject org = null;
        if (body.has("bid")) {
            for (int i = 0; i < tagInfo.size(); i++) {
                if (text(tagInfo.get(i).getAsJsonObject(), "bid").equals(text(body, "bid"))) {
                    index = i;
                }
            }
            org = org(text(body, "orgId"));
            if (index < 0 || org == null) {
                return fail(3, index < 0 ? "缴费账户不存在" : "缴费单位不存在");
            }
            if (("2".equals(text(body, "type")) ? text(body, "barcode") : text(body, "billNo")).isEmpty()) {
                return fail(4, "请输入" + text(body, "typeName"));
            }
        }
        if (body.has("tag")) {
            group.addProperty("tag", tag);
        }
        if (body.has("address")) {
            group.addProperty("address", text(body, "address"));
        }
        if (body.has("cityId")) {
            group.addProperty("cityId", text(body, "cityId"));
            group.addProperty("cityName", text(city(text(body, "cityId")), "cityName"));
        }
        if (index >= 0) {
            tagInfo.set(index, entry(text(body, "bid"), org, group, body));
        }
        return userInfo(userId);
    }

    /** Removes the account bid from the group tid, or with no bid the whole group. */
    private StubServer.Reply deleteGroupOrAccount(StubServer.Call call) {
        JsonObject body = ownBody(call);
        if (body == null) {
            return unauthorized();
        }
        String userId = text(body, "userId");
        JsonObject group = group(userId, text(body, "tid"));
        if (group == null) {
            return fail(1, "家庭不存在");
        }
        if (text(body, "bid").isEmpty()) {
            groupsOf(userId).remove(group);
            return userInfo(userId);
        }
        JsonArray tagInfo = group.getAsJsonArray("tagInfo");
        for (int i = 0; i < tagInfo.size(); i++) {
            if (text(tagInfo.get(i).getAsJsonObject(), "bid").equals(text(body, "bid"))) {
                tagInfo.remove(i);
                return userInfo(userId);
            }
        }
        return fail(3, "缴费账户不存在");
    }

    // ---- order ------------------------------------------------------------------------------

    /**
     * Places the signed-in user's order for an unpaid bill of the account (at the bill's amount),
     * or without a billId a pre-charge of at least 1 yuan; the promotions chosen come off.
     */
    private StubServer.Reply createOrder(StubServer.Call call) {
        JsonObject body = ownBody(call);
        if (body == null) {
            return unauthorized();
        }
        String userId = text(body, "userId");
        JsonObject org = org(text(body, "orgId"));
        String barcode = "2".equals(text(body, "type")) && text(body, "billNo").isEmpty() ? text(body, "barcode") : "";
        JsonObject account = org == null ? null : account(text(org, "orgId"), text(body, "billNo"), barcode);
        if (account == null) {
            return fail(1, "缴费账户不存在");
        }
        float amount;
        String billId = text(body, "billId");
        if (!billId.isEmpty()) {
            JsonObject bill = null;
            for (JsonObject candidate : accountBills(account)) {
                if (text(candidate, "billId").equals(billId)) {
                    bill = candidate;
                }
            }
            if (bill == null) {
                return fail(2, "账单不存在");
            }
            if (!"00".equals(text(bill, "status"))) {
                return fail(3, "该账单已缴纳或已过期");
            }
            amount = Float.parseFloat(text(bill, "price"));
            if (body.has("price") && Math.abs(amount - number(body, "price")) > 0.005) {
                return fail(4, "账单金额有误，请重新查询");
            }
        } else {
            amount = number(body, "price");
            if (amount < 1) {
                return fail(4, "缴费金额必须大于1元");
            }
        }
        Object off = deduction(userId, "shenghuojiaofei", amount, text(body, "activityId"), text(body, "couponId"));
        if (off instanceof String) {
            return fail(5, (String) off);
        }
        OrderHandler.Store store = OrderHandler.store(server);
        JsonObject order = store.put(userId, "shenghuojiaofei", "chinaums", text(org, "categoryName") + "缴费",
                amount - (Float) off, "");
        order.addProperty("subTitle", text(org, "orgName") + " " + text(account, "billNo"));
        order.addProperty("orgId", text(org, "orgId"));
        order.addProperty("billNo", text(account, "billNo"));
        order.addProperty("billId", billId);
        if (!billId.isEmpty()) {
            billOrders.computeIfAbsent(billId, id -> new CopyOnWriteArrayList<String>()).add(order.get("id").getAsString());
        }
        JsonObject result = order.deepCopy();
        result.addProperty("expiredTime", store.timeLeft(order));
        return ok(result);
    }

    private static float number(JsonObject object, String name) {
        try {
            return Float.parseFloat(text(object, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * What the chosen activity and coupon of the order type take off the amount, as the
     * promotions query computes it, or a message when one of them does not apply. Shared with
     * the other bill areas (ViolatePayHandler).
     */
    static Object deduction(String userId, String orderType, float amount, String activityId, String couponId) {
        long now = System.currentTimeMillis();
        float off = 0;
        JsonObject activity = null;
        if (!activityId.isEmpty()) {
            for (JsonElement element : StubServer.loadData("order").getAsJsonArray("activities")) {
                JsonObject candidate = element.getAsJsonObject();
                if (text(candidate, "id").equals(activityId) && orderType.equals(text(candidate, "orderType"))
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
            for (JsonElement element : StubServer.loadData("common").getAsJsonArray("coupons")) {
                JsonObject candidate = element.getAsJsonObject();
                if (text(candidate, "id").equals(couponId) && userId.equals(text(candidate, "userId"))
                        && !candidate.get("used").getAsBoolean() && orderType.equals(text(candidate, "orderType"))
                        && inWindow(candidate, now)) {
                    coupon = candidate;
                }
            }
            if (coupon == null || (activity != null && activity.get("mutex").getAsInt() != 0)) {
                return "该优惠券不可用";
            }
            off += Math.min(coupon.get("deduction").getAsFloat(), amount - off);
        }
        return OrderHandler.yuan(off);
    }
}
