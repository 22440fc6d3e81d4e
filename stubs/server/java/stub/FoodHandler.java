/*
 * Backend replacement for the app's server, food delivery (waimai): the categories and restaurants
 * that deliver to a position, search, a restaurant's menu with its specs, its details and photos,
 * the cart priced for a delivery address (goods, packing, delivery fee, the one activity price,
 * minimum order, stock, delivery range), the orders (stored unpaid in OrderHandler's store, for
 * /pay/order) and "order again" of a food order. Paths are those of com.prilalio.food.api.FoodApi
 * and life.api.OrderApi.againFood.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stub.StubServer.fail;
import static stub.StubServer.inWindow;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class FoodHandler extends StubServer.Handler {
    /** The fields of a restaurant the lists answer (the app's Restaurant). */
    private static final String[] RESTAURANT_FIELDS = {"restaurantId", "restaurantName", "pic", "rating", "sales", "isOpen",
            "servingTime", "isBookable", "deliveryTimes", "deliveryAmount", "deliverySpent", "agentFee", "isOnlinePaid",
            "isPremium", "supportInsurance", "isNewRestaurant", "invoice", "invoiceMinAmount", "isVipDelivery",
            "isTimeEnsure", "promotionInfo", "activities"};

    private final JsonObject data = StubServer.loadData("food");
    private final JsonArray activities = StubServer.loadData("order").getAsJsonArray("activities");
    private final JsonArray coupons = StubServer.loadData("common").getAsJsonArray("coupons");
    /** The priced carts by cart id. */
    private final Map<String, JsonObject> carts = new ConcurrentHashMap<>();

    public FoodHandler(StubServer server) {
        super(server);
    }

    @Override
    protected void routes() {
        get("waimai/v1/categories", this::categories);
        get("waimai/v1/restaurants", this::restaurants);
        get("waimai/v1/restaurants_foods", this::search);
        get("waimai/v1/restaurant/specs/menus", this::menu);
        get("waimai/v1/restaurant", this::restaurantInfo);
        get("waimai/v1/restaurantPhotoList", this::photos);
        post("waimai/v1/cart", this::cart);
        post("waimai/v1/order", this::order);
        post("waimai/v2/order/encore", this::encore);
    }

    // ---- restaurants ----------------------------------------------------------------------------

    private static String text(JsonObject body, String field) {
        return body != null && body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString().trim() : "";
    }

    private static Double number(String text) {
        try {
            return text == null || text.isEmpty() ? null : Double.valueOf(text.replace("\"", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject restaurant(String id) {
        Double key = number(id);
        for (JsonElement element : data.getAsJsonArray("restaurants")) {
            if (key != null && element.getAsJsonObject().get("restaurantId").getAsInt() == key.intValue()) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Distance in km from the restaurant to the position. */
    private static double distance(JsonObject restaurant, double lat, double lng) {
        return CoffeeHandler.distance(restaurant.get("lat").getAsDouble(), restaurant.get("lng").getAsDouble(), lat, lng);
    }

    private static boolean delivers(JsonObject restaurant, double lat, double lng) {
        return distance(restaurant, lat, lng) <= restaurant.get("radius").getAsDouble();
    }

    /** The restaurant as the lists show it, with its distance from the position when there is one. */
    private static JsonObject summary(JsonObject restaurant, Double lat, Double lng) {
        JsonObject summary = new JsonObject();
        for (String field : RESTAURANT_FIELDS) {
            summary.add(field, restaurant.get(field));
        }
        if (lat != null && lng != null) {
            double km = distance(restaurant, lat, lng);
            summary.addProperty("displayDistance", km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
        }
        return summary;
    }

    /** The restaurants that deliver to the query's position, open ones first, then the nearest. */
    private List<JsonObject> nearby(double lat, double lng) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("restaurants")) {
            if (delivers(element.getAsJsonObject(), lat, lng)) {
                result.add(element.getAsJsonObject());
            }
        }
        result.sort(Comparator.<JsonObject>comparingInt(r -> -r.get("isOpen").getAsInt())
                .thenComparingDouble(r -> distance(r, lat, lng)));
        return result;
    }

    private static int paramInt(StubServer.Call call, String name, int fallback) {
        Double value = number(call.param(name));
        return value == null ? fallback : value.intValue();
    }

    /** The categories some restaurant delivering to the position belongs to. */
    private StubServer.Reply categories(StubServer.Call call) {
        Double lat = number(call.param("latitude"));
        Double lng = number(call.param("longitude"));
        if (lat == null || lng == null) {
            return fail(1, "无法获取您的位置");
        }
        List<JsonObject> restaurants = nearby(lat, lng);
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("categories")) {
            int id = element.getAsJsonObject().get("categoryId").getAsInt();
            for (JsonObject restaurant : restaurants) {
                if (restaurant.getAsJsonArray("categoryIds").contains(new com.google.gson.JsonPrimitive(id))) {
                    result.add(element);
                    break;
                }
            }
        }
        return ok(result);
    }

    /** One page (offset, limit) of the restaurants delivering to the position, of a category when one is asked. */
    private StubServer.Reply restaurants(StubServer.Call call) {
        Double lat = number(call.param("latitude"));
        Double lng = number(call.param("longitude"));
        if (lat == null || lng == null) {
            return fail(1, "无法获取您的位置");
        }
        int categoryId = paramInt(call, "categoryId", 0);
        List<JsonObject> page = new ArrayList<>();
        for (JsonObject restaurant : nearby(lat, lng)) {
            if (categoryId == 0 || restaurant.getAsJsonArray("categoryIds").contains(new com.google.gson.JsonPrimitive(categoryId))) {
                page.add(summary(restaurant, lat, lng));
            }
        }
        return ok(page(page, paramInt(call, "offset", 0), paramInt(call, "limit", 20)));
    }

    private static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(0, limit))));
    }

    /**
     * The restaurants (delivering to the position when one is given) whose name or a food's name
     * holds the keywords, each {restaurant, foods} with the foods that match.
     */
    private StubServer.Reply search(StubServer.Call call) {
        String keywords = call.param("keywords") == null ? "" : call.param("keywords").trim();
        if (keywords.isEmpty()) {
            return fail(1, "请输入搜索内容");
        }
        Double lat = number(call.param("latitude"));
        Double lng = number(call.param("longitude"));
        List<JsonObject> restaurants = new ArrayList<>();
        if (lat != null && lng != null) {
            restaurants = nearby(lat, lng);
        } else {
            for (JsonElement element : data.getAsJsonArray("restaurants")) {
                restaurants.add(element.getAsJsonObject());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject restaurant : restaurants) {
            JsonArray foods = new JsonArray();
            for (JsonElement category : restaurant.getAsJsonArray("menu")) {
                for (JsonElement food : category.getAsJsonObject().getAsJsonArray("foods")) {
                    if (text(food.getAsJsonObject(), "foodName").contains(keywords)) {
                        foods.add(food(food.getAsJsonObject()));
                    }
                }
            }
            if (foods.size() > 0 || text(restaurant, "restaurantName").contains(keywords)) {
                JsonObject entry = new JsonObject();
                entry.add("restaurant", summary(restaurant, lat, lng));
                entry.add("foods", foods);
                found.add(entry);
            }
        }
        return ok(page(found, paramInt(call, "offset", 0), paramInt(call, "limit", 20)));
    }

    // ---- menu, details, photos ------------------------------------------------------------------

    /**
     * A food as the menu shows it: its spec foods (soldOut when out of stock) and, when there is
     * more than one, the specification that chooses between them.
     */
    private static JsonObject food(JsonObject source) {
        JsonObject food = source.deepCopy();
        JsonArray specfoods = food.getAsJsonArray("specfoods");
        for (JsonElement specFood : specfoods) {
            specFood.getAsJsonObject().addProperty("soldOut", specFood.getAsJsonObject().get("stock").getAsInt() <= 0);
        }
        if (specfoods.size() > 1) {
            JsonObject specifications = new JsonObject();
            JsonArray values = new JsonArray();
            for (JsonElement specFood : specfoods) {
                JsonObject spec = specFood.getAsJsonObject().getAsJsonArray("specs").get(0).getAsJsonObject();
                specifications.add("name", spec.get("name"));
                JsonObject value = new JsonObject();
                value.add("spec", spec.get("value"));
                value.add("specFood", specFood);
                values.add(value);
            }
            specifications.add("values", values);
            food.add("specifications", specifications);
        }
        return food;
    }

    /** The restaurant's menu, led by "热销" (id 0): its two foods sold most this month. */
    private StubServer.Reply menu(StubServer.Call call) {
        JsonObject restaurant = restaurant(call.param("restaurantId"));
        if (restaurant == null) {
            return fail(1, "商家不存在");
        }
        List<JsonObject> all = new ArrayList<>();
        JsonArray menu = new JsonArray();
        for (JsonElement element : restaurant.getAsJsonArray("menu")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            JsonArray foods = new JsonArray();
            for (JsonElement food : category.getAsJsonArray("foods")) {
                foods.add(food(food.getAsJsonObject()));
                all.add(food.getAsJsonObject());
            }
            category.add("foods", foods);
            menu.add(category);
        }
        all.sort(Comparator.comparingInt(food -> -food.get("monthSales").getAsInt()));
        JsonObject hot = new JsonObject();
        hot.addProperty("menuCategoryId", 0);
        hot.addProperty("menuCategoryName", "热销");
        hot.addProperty("description", "");
        JsonArray hotFoods = new JsonArray();
        for (JsonObject food : all.subList(0, Math.min(2, all.size()))) {
            hotFoods.add(food(food));
        }
        hot.add("foods", hotFoods);
        JsonArray result = new JsonArray();
        result.add(hot);
        result.addAll(menu);
        return ok(result);
    }

    /** The restaurant's details for its business page. */
    private StubServer.Reply restaurantInfo(StubServer.Call call) {
        JsonObject restaurant = restaurant(call.param("restaurantId"));
        if (restaurant == null) {
            return fail(1, "商家不存在");
        }
        JsonObject info = summary(restaurant, null, null);
        info.add("address", restaurant.get("address"));
        info.add("phoneList", restaurant.get("phoneList"));
        info.add("restaurantLicense", restaurant.get("restaurantLicense"));
        return ok(info);
    }

    private StubServer.Reply photos(StubServer.Call call) {
        JsonObject restaurant = restaurant(call.param("restaurantId"));
        return restaurant == null ? fail(1, "商家不存在") : ok(restaurant.get("photos"));
    }

    // ---- cart and order -------------------------------------------------------------------------

    /** The food of the restaurant that holds the spec food, or null. */
    private static JsonObject foodOf(JsonObject restaurant, int specFoodId) {
        for (JsonElement category : restaurant.getAsJsonArray("menu")) {
            for (JsonElement food : category.getAsJsonObject().getAsJsonArray("foods")) {
                if (specFood(food.getAsJsonObject(), specFoodId) != null) {
                    return food.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject specFood(JsonObject food, int specFoodId) {
        for (JsonElement specFood : food.getAsJsonArray("specfoods")) {
            if (specFood.getAsJsonObject().get("foodId").getAsInt() == specFoodId) {
                return specFood.getAsJsonObject();
            }
        }
        return null;
    }

    /** The chosen values of a cart line's list (attrs or newSpecs), or a message when one is not offered. */
    private static Object choices(JsonObject line, String field, JsonObject food, JsonObject specFood) {
        List<String> values = new ArrayList<>();
        if (line.has(field) && line.get(field).isJsonArray()) {
            for (JsonElement element : line.getAsJsonArray(field)) {
                String name = text(element.getAsJsonObject(), "name");
                String value = text(element.getAsJsonObject(), "value");
                JsonArray offered = new JsonArray();
                if ("attrs".equals(field) && food.has("attrs")) {
                    for (JsonElement attr : food.getAsJsonArray("attrs")) {
                        if (name.equals(text(attr.getAsJsonObject(), "name"))) {
                            offered = attr.getAsJsonObject().getAsJsonArray("values");
                        }
                    }
                } else if (specFood.has("specs")) {
                    for (JsonElement spec : specFood.getAsJsonArray("specs")) {
                        if (name.equals(text(spec.getAsJsonObject(), "name"))) {
                            offered.add(spec.getAsJsonObject().get("value"));
                        }
                    }
                }
                if (!offered.contains(new com.google.gson.JsonPrimitive(value))) {
                    return "规格有误，请重新选择";
                }
                values.add(value);
            }
        }
        return values;
    }

    /**
     * Prices the signed-in user's cart for the delivery position: each line at the food's price
     * (originalPrice when it has one), the largest activity saving of one unit taken off once,
     * packing fees and the delivery fee added; checks the restaurant is open, delivers there, has
     * the foods and their stock, and that goods and packing reach the minimum order.
     */
    private StubServer.Reply cart(StubServer.Call call) {
        String userId = call.userId();
        JsonObject body = call.json();
        if (userId == null || body == null) {
            return unauthorized();
        }
        JsonObject restaurant = restaurant(text(body, "restaurantId"));
        if (restaurant == null) {
            return fail(1, "商家不存在");
        }
        if (restaurant.get("isOpen").getAsInt() != 1) {
            return fail(2, "商家休息中，暂不接单");
        }
        Double lat = number(text(body, "latitude"));
        Double lng = number(text(body, "longitude"));
        if (lat != null && lng != null && !delivers(restaurant, lat, lng)) {
            return fail(3, "当前地址不在商家配送范围内");
        }
        JsonArray foodList = body.has("foodList") && body.get("foodList").isJsonArray() ? body.getAsJsonArray("foodList") : new JsonArray();
        if (foodList.size() == 0) {
            return fail(4, "购物车是空的");
        }
        JsonArray group = new JsonArray();
        Map<Integer, Integer> counts = new HashMap<>();
        double goods = 0;
        double packing = 0;
        double saving = 0;
        for (JsonElement element : foodList) {
            JsonObject line = element.getAsJsonObject();
            int id = line.get("id").getAsInt();
            int quantity = line.get("quantity").getAsInt();
            JsonObject food = foodOf(restaurant, id);
            if (food == null || quantity <= 0) {
                return fail(5, "商品已下架，请重新选择");
            }
            JsonObject specFood = specFood(food, id);
            counts.merge(id, quantity, Integer::sum);
            if (counts.get(id) > specFood.get("stock").getAsInt()) {
                return fail(6, text(specFood, "foodName") + "库存不足");
            }
            Object specs = choices(line, "newSpecs", food, specFood);
            Object attrs = choices(line, "attrs", food, specFood);
            if (specs instanceof String || attrs instanceof String) {
                return fail(7, specs instanceof String ? (String) specs : (String) attrs);
            }
            float price = specFood.get("price").getAsFloat();
            float originalPrice = specFood.get("originalPrice").getAsFloat();
            float unit = originalPrice > 0 ? originalPrice : price;
            goods += unit * quantity;
            packing += specFood.get("packingFee").getAsFloat() * quantity;
            if (food.has("activity") && originalPrice > price) {
                saving = Math.max(saving, originalPrice - price);
            }
            @SuppressWarnings("unchecked") List<String> chosen = new ArrayList<>((List<String>) specs);
            chosen.addAll((List<String>) attrs);
            JsonObject shopFood = new JsonObject();
            shopFood.addProperty("categoryId", 0);
            shopFood.addProperty("foodId", id);
            shopFood.add("foodName", specFood.get("foodName"));
            shopFood.addProperty("price", unit);
            shopFood.addProperty("quantity", quantity);
            shopFood.add("specs", StubServer.GSON.toJsonTree(chosen));
            group.add(shopFood);
        }
        if (goods - saving + packing < restaurant.get("deliveryAmount").getAsFloat()) {
            return fail(8, "未达到起送价" + restaurant.get("deliveryAmount").getAsString() + "元");
        }
        JsonArray extra = new JsonArray();
        if (saving > 0) {
            extra.add(extra("特价优惠", "特价商品限1份", -saving));
        }
        if (packing > 0) {
            extra.add(extra("餐盒", "", packing));
        }
        float agentFee = restaurant.get("agentFee").getAsFloat();
        if (agentFee > 0) {
            extra.add(extra("配送费", "", agentFee));
        }
        JsonObject shopCar = new JsonObject();
        shopCar.addProperty("cartId", "c" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        shopCar.add("restaurantId", restaurant.get("restaurantId"));
        shopCar.addProperty("price", OrderHandler.yuan(goods - saving + packing + agentFee));
        shopCar.add("isOnlinePaid", restaurant.get("isOnlinePaid"));
        shopCar.add("group", group);
        shopCar.add("extra", extra);
        JsonObject stored = shopCar.deepCopy();
        stored.addProperty("userId", userId);
        stored.add("foodList", foodList);
        carts.put(shopCar.get("cartId").getAsString(), stored);
        return ok(shopCar);
    }

    private static JsonObject extra(String name, String description, double price) {
        JsonObject extra = new JsonObject();
        extra.addProperty("name", name);
        extra.addProperty("description", description);
        extra.addProperty("price", OrderHandler.yuan(price));
        extra.addProperty("quantity", 1);
        return extra;
    }

    /**
     * What the chosen platform activity and coupon take off the amount (as the promotions query
     * computes it), or a message when one of them does not apply.
     */
    private Object deduction(String userId, float amount, String activityId, String couponId) {
        long now = System.currentTimeMillis();
        float off = 0;
        JsonObject activity = null;
        if (!activityId.isEmpty()) {
            for (JsonElement element : activities) {
                JsonObject candidate = element.getAsJsonObject();
                if (candidate.get("id").getAsString().equals(activityId) && "waimai".equals(text(candidate, "orderType"))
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
                        && !candidate.get("used").getAsBoolean() && "waimai".equals(text(candidate, "orderType"))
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

    /** The delivery slots the restaurant offers as the app shows them ("12:00 - 12:30"). */
    private static List<String> slots(JsonObject restaurant) {
        List<String> slots = new ArrayList<>();
        JsonArray times = restaurant.getAsJsonArray("deliveryTimes");
        for (int i = 0; i + 1 < times.size(); i++) {
            slots.add(times.get(i).getAsString() + " - " + times.get(i + 1).getAsString());
        }
        return slots;
    }

    /**
     * Places the signed-in user's order of a cart priced for them: an address, the cart's price,
     * an offered delivery slot (none means as soon as possible) and the promotions chosen. The
     * order is stored unpaid with the cart's foods (for "order again"); the cart is used up.
     */
    private StubServer.Reply order(StubServer.Call call) {
        String userId = call.userId();
        JsonObject body = call.json();
        if (userId == null || body == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        JsonObject cart = carts.get(text(body, "cartId"));
        if (cart == null || !userId.equals(text(cart, "userId"))) {
            return fail(1, "购物车已失效，请重新下单");
        }
        if (text(body, "contactId").isEmpty()) {
            return fail(2, "请选择收货地址");
        }
        Double price = number(text(body, "price"));
        float amount = cart.get("price").getAsFloat();
        if (price == null || Math.abs(price - amount) > 0.005) {
            return fail(3, "订单金额有变化，请重新下单");
        }
        JsonObject restaurant = restaurant(text(cart, "restaurantId"));
        String deliveryTime = text(body, "deliveryTime");
        if (!deliveryTime.isEmpty() && !slots(restaurant).contains(deliveryTime)) {
            return fail(4, "送达时间不可选，请重新选择");
        }
        Object off = deduction(userId, amount, text(body, "activityId"), text(body, "couponId"));
        if (off instanceof String) {
            return fail(5, (String) off);
        }
        carts.remove(text(body, "cartId"));

        OrderHandler.Store store = OrderHandler.store(server);
        JsonObject order = store.put(userId, "waimai", "ele", text(restaurant, "restaurantName"), amount - (Float) off, "");
        int count = 0;
        for (JsonElement line : cart.getAsJsonArray("group")) {
            count += line.getAsJsonObject().get("quantity").getAsInt();
        }
        String first = text(cart.getAsJsonArray("group").get(0).getAsJsonObject(), "foodName");
        order.addProperty("subTitle", count > 1 ? first + "等" + count + "件" : first);
        order.add("restaurantId", restaurant.get("restaurantId"));
        order.add("foods", cart.get("foodList"));
        order.addProperty("contactId", text(body, "contactId"));
        order.addProperty("deliveryTime", deliveryTime);
        order.addProperty("description", text(body, "description"));
        order.addProperty("invoice", text(body, "invoice"));
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "subTitle", "orderType", "serialNum", "price", "url"}) {
            result.add(field, order.get(field));
        }
        result.addProperty("expiredTime", store.timeLeft(order));
        return ok(result);
    }

    /**
     * "Order again" of the user's food order: the restaurant as it is now and the order's foods
     * split into those still on sale with stock (matchFoodInfo) and those not (mismatchFoodInfo).
     */
    private StubServer.Reply encore(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        JsonObject order = OrderHandler.store(server).get(call.param("orderId"));
        if (order == null || !userId.equals(text(order, "userId")) || !"waimai".equals(text(order, "orderType"))) {
            return fail(1, "订单不存在");
        }
        JsonObject seed = data.getAsJsonObject("orderFoods").getAsJsonObject(text(order, "id"));
        if (!order.has("foods") && seed == null) {
            return fail(1, "订单不存在");
        }
        JsonObject restaurant = restaurant(order.has("restaurantId") ? text(order, "restaurantId") : text(seed, "restaurantId"));
        JsonArray foods = order.has("foods") ? order.getAsJsonArray("foods") : seed.getAsJsonArray("foods");
        JsonArray match = new JsonArray();
        JsonArray mismatch = new JsonArray();
        for (JsonElement element : foods) {
            JsonObject line = element.getAsJsonObject();
            int id = line.get("id").getAsInt();
            JsonObject food = foodOf(restaurant, id);
            JsonObject specFood = food == null ? null : specFood(food, id);
            JsonObject again = new JsonObject();
            again.addProperty("foodId", id);
            again.add("quantity", line.get("quantity"));
            if (specFood != null) {
                for (String field : new String[]{"foodName", "price", "originalPrice", "packingFee", "stock"}) {
                    again.add(field, specFood.get(field));
                }
                again.add("description", food.get("description"));
                again.add("pic", food.get("pic"));
                again.add("sales", food.get("monthSales"));
                if (specFood.has("specs")) {
                    again.add("specs", specFood.get("specs"));
                }
            }
            if (line.has("attrs") && line.get("attrs").isJsonArray()) {
                again.add("attrs", line.get("attrs"));
            }
            boolean onSale = specFood != null && specFood.get("stock").getAsInt() >= line.get("quantity").getAsInt();
            (onSale ? match : mismatch).add(again);
        }
        JsonObject result = new JsonObject();
        result.add("restaurantInfo", summary(restaurant, null, null));
        result.add("matchFoodInfo", match);
        result.add("mismatchFoodInfo", mismatch);
        return ok(result);
    }
}
