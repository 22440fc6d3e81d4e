/*
 * Backend replacement for the app's server, recharge (chongzhi): the mobile products of a phone
 * number (its carrier by the number's prefix, its area by its segment, the type's products of that
 * carrier) and their orders; the fuel card categories, the amounts of a category, the user's saved
 * fuel cards (add, edit, delete) and the fuel orders. Orders are stored unpaid in OrderHandler's
 * store, for /pay/order. Paths are those of com.prilalio.recharge.api.MobileRechargeApi and
 * FuelRechargeApi.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class RechargeHandler extends StubServer.Handler {
    private final JsonObject data = StubServer.loadData("recharge");
    private final List<JsonObject> cards = new CopyOnWriteArrayList<>();
    private final AtomicLong sequence = new AtomicLong(1);

    public RechargeHandler(StubServer server) {
        super(server);
        for (JsonElement element : data.getAsJsonArray("fuelCards")) {
            cards.add(element.getAsJsonObject().deepCopy());
        }
    }

    @Override
    protected void routes() {
        // {type}/v1/{phone}/prices and {type}/v1/order, declared for each type the data has products of
        for (final String type : data.getAsJsonObject("products").keySet()) {
            get(type + "/v1/{phone}/prices", call -> mobilePrices(call, type));
            post(type + "/v1/order", call -> mobileOrder(call, type));
        }
        get("jiayouka/v1/list", call -> ok(categories()));
        get("jiayouka/v1/{categoryId}/cards/{customerUserId}", this::fuelCards);
        delete("jiayouka/v1/cards/{id}", this::deleteFuelCard);
        get("jiayouka/v1/{categoryId}/payments", this::fuelPayments);
        post("jiayouka/v1/order", this::fuelOrder);
        post("jiayouka/v1/cards", this::saveFuelCard);
    }

    private static String text(JsonObject body, String field) {
        return body != null && body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString().trim() : "";
    }

    // ---- mobile ---------------------------------------------------------------------------------

    /** The carrier whose prefixes hold the number's first three digits, or null. */
    private String carrier(String phone) {
        for (JsonElement element : data.getAsJsonArray("carriers")) {
            JsonObject carrier = element.getAsJsonObject();
            for (JsonElement prefix : carrier.getAsJsonArray("prefixes")) {
                if (phone.startsWith(prefix.getAsString())) {
                    return carrier.get("isp").getAsString();
                }
            }
        }
        return null;
    }

    /** The area of the number's segment (its first seven digits); "" when the segment is not known. */
    private String area(String phone) {
        for (JsonElement element : data.getAsJsonArray("areas")) {
            JsonObject area = element.getAsJsonObject();
            if (phone.startsWith(area.get("segment").getAsString())) {
                return area.get("area").getAsString();
            }
        }
        return "";
    }

    /** The type's products for the number's carrier, or the error answer. */
    private Object products(String type, String phone) {
        JsonObject byCarrier = data.getAsJsonObject("products").getAsJsonObject(type);
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(1, "手机号码有误，请重新输入");
        }
        String isp = carrier(phone);
        if (isp == null || !byCarrier.has(isp)) {
            return fail(1, "暂不支持该号码充值");
        }
        return byCarrier.getAsJsonArray(isp);
    }

    /** MobileRecharge: the number's area and carrier and the carrier's products of the type. */
    private StubServer.Reply mobilePrices(StubServer.Call call, String type) {
        String phone = call.path("phone");
        Object found = products(type, phone);
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject result = new JsonObject();
        result.addProperty("area", area(phone));
        result.addProperty("isp", carrier(phone));
        result.add("list", (JsonArray) found);
        return ok(result);
    }

    /** Places the order of one product (cardId) for the phone; its price is the product's. */
    private StubServer.Reply mobileOrder(StubServer.Call call, String type) {
        String userId = call.userId();
        JsonObject body = call.json();
        if (userId == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        String phone = text(body, "phone");
        Object found = products(type, phone);
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject card = null;
        for (JsonElement element : (JsonArray) found) {
            if (element.getAsJsonObject().get("id").getAsString().equals(text(body, "cardId"))) {
                card = element.getAsJsonObject();
            }
        }
        if (card == null) {
            return fail(1, "请选择充值面额");
        }
        JsonObject order = OrderHandler.store(server).put(userId, type, type,
                data.getAsJsonObject("titles").get(type).getAsString() + card.get("display").getAsString(), card.get("price").getAsFloat(), "");
        order.addProperty("subTitle", phone + " " + area(phone) + carrier(phone));
        return ok(order);
    }

    // ---- fuel -----------------------------------------------------------------------------------

    private JsonObject category(String categoryId) {
        for (JsonElement element : data.getAsJsonArray("fuelCategories")) {
            if (element.getAsJsonObject().get("categoryId").getAsString().equals(categoryId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The categories as the fuel tabs show them: id and name. */
    private JsonArray categories() {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("fuelCategories")) {
            JsonObject category = new JsonObject();
            category.add("categoryId", element.getAsJsonObject().get("categoryId"));
            category.add("name", element.getAsJsonObject().get("name"));
            result.add(category);
        }
        return result;
    }

    private List<JsonObject> cardsOf(String userId, String categoryId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject card : cards) {
            if (card.get("customerUserId").getAsString().equals(userId)
                    && (categoryId == null || card.get("categoryId").getAsString().equals(categoryId))) {
                result.add(card);
            }
        }
        return result;
    }

    /** The user's saved cards of the category, oldest first. */
    private StubServer.Reply fuelCards(StubServer.Call call) {
        String userId = call.path("customerUserId");
        if (call.userId() == null || !call.userId().equals(userId)) {
            return unauthorized();
        }
        if (category(call.path("categoryId")) == null) {
            return fail(1, "暂不支持该油卡");
        }
        return ok(cardsOf(userId, call.path("categoryId")));
    }

    private StubServer.Reply deleteFuelCard(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        for (JsonObject card : cardsOf(userId, null)) {
            if (card.get("id").getAsString().equals(call.path("id"))) {
                cards.remove(card);
                return ok(new JsonObject());
            }
        }
        return fail(2, "油卡不存在");
    }

    private StubServer.Reply fuelPayments(StubServer.Call call) {
        JsonArray payments = data.getAsJsonObject("fuelPayments").getAsJsonArray(call.path("categoryId"));
        return payments == null ? fail(1, "暂不支持该油卡") : ok(payments);
    }

    /** The fields a card needs: a number of its category's length and prefix, a name, an id number, a phone. */
    private static String checkCard(JsonObject card, JsonObject category) {
        String cardId = text(card, "cardId");
        if (cardId.length() != category.get("cardLength").getAsInt() || !cardId.matches("\\d+")
                || !cardId.startsWith(category.get("cardPrefix").getAsString())) {
            return "油卡账号输入错误,请重新输入";
        }
        if (text(card, "userName").isEmpty()) {
            return "姓名错误,请重新输入";
        }
        if (text(card, "credentialNum").isEmpty()) {
            return "证件号错误,请重新输入";
        }
        if (!text(card, "phone").matches("1\\d{10}")) {
            return "手机号格式错误,请重新输入";
        }
        return null;
    }

    /**
     * Adds a card, or with the id of one of the user's cards changes it; answers the card's id. A
     * card number the user has saved already in the category is refused.
     */
    private StubServer.Reply saveFuelCard(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        JsonObject category = category(text(body, "categoryId"));
        if (category == null) {
            return fail(1, "暂不支持该油卡");
        }
        String error = checkCard(body, category);
        if (error != null) {
            return fail(1, error);
        }
        JsonObject card = null;
        for (JsonObject saved : cardsOf(userId, null)) {
            if (saved.get("id").getAsString().equals(text(body, "id"))) {
                card = saved;
            } else if (saved.get("categoryId").getAsString().equals(text(body, "categoryId"))
                    && saved.get("cardId").getAsString().equals(text(body, "cardId"))) {
                return fail(1, "该油卡已添加");
            }
        }
        if (card == null && !text(body, "id").isEmpty()) {
            return fail(2, "油卡不存在");
        }
        if (card == null) {
            card = new JsonObject();
            card.addProperty("id", "fc" + System.currentTimeMillis() + sequence.getAndIncrement());
            cards.add(card);
        }
        for (String field : new String[]{"customerUserId", "categoryId", "cardId", "userName", "credentialType", "credentialNum", "phone"}) {
            card.addProperty(field, text(body, field));
        }
        return ok(card.get("id").getAsString());
    }

    /** Places the order of one amount (productId) for one of the user's saved cards; its price is the amount's payPrice. */
    private StubServer.Reply fuelOrder(StubServer.Call call) {
        JsonObject body = call.json();
        String userId = call.userId();
        if (userId == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        String categoryId = text(body, "categoryId");
        JsonObject category = category(categoryId);
        if (category == null) {
            return fail(1, "暂不支持该油卡");
        }
        JsonObject card = null;
        for (JsonObject saved : cardsOf(userId, categoryId)) {
            if (saved.get("cardId").getAsString().equals(text(body, "cardId"))) {
                card = saved;
            }
        }
        if (card == null) {
            return fail(2, "请先添加加油卡");
        }
        JsonObject payment = null;
        for (JsonElement element : data.getAsJsonObject("fuelPayments").getAsJsonArray(categoryId)) {
            if (element.getAsJsonObject().get("productId").getAsString().equals(text(body, "productId"))) {
                payment = element.getAsJsonObject();
            }
        }
        if (payment == null) {
            return fail(1, "请选择充值金额");
        }
        JsonObject order = OrderHandler.store(server).put(userId, "jiayouka", "jiayouka",
                category.get("name").getAsString() + "加油卡充值" + payment.get("facePrice").getAsString() + "元",
                payment.get("payPrice").getAsFloat(), "");
        order.addProperty("subTitle", card.get("cardId").getAsString() + " " + card.get("userName").getAsString());
        return ok(order);
    }
}
