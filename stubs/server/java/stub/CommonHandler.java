/*
 * Backend replacement for the app's server, common part: cities, version info, splash
 * advertisements, the home feed (banners, services, activities, brands, items), brand categories
 * and suppliers, the session check, device binding, the coupon count and image upload. Paths are
 * those of prilalio.common.api.CommonApi (and the same calls of life.api.MainApi).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static stub.StubServer.fail;
import static stub.StubServer.inWindow;
import static stub.StubServer.ok;
import static stub.StubServer.raw;
import static stub.StubServer.time;
import static stub.StubServer.unauthorized;

public class CommonHandler extends StubServer.Handler {
    private final JsonObject data = StubServer.loadData("common");
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public CommonHandler(StubServer server) {
        super(server);
    }

    @Override
    protected void routes() {
        get("common/v1/cities", call -> ok(sorted(data.getAsJsonArray("cities"), "pinyin")));
        get("app/ver", call -> ok(data.getAsJsonObject("version")));
        get("app/v1/boot/advertisements", call -> ok(advertisements()));
        get("auth/check", this::checkToken);
        post("user/get_coupon_num", this::couponCount);
        post("user/device/bind", this::bindDevice);
        get("app/v2/main/banner_activities", call -> ok(current(data.getAsJsonArray("banners"))));
        get("app/v2/main/service_categories", call -> ok(sorted(data.getAsJsonArray("services"), "order")));
        get("app/v2/main/combination_activities", call -> ok(current(data.getAsJsonArray("activities"))));
        get("app/v2/main/brands", call -> ok(homeBrands()));
        get("app/v1/main/service_activities", call -> ok(current(data.getAsJsonArray("items"))));
        get("app/v2/categories_brands", call -> ok(brandCategories()));
        get("app/v2/category/brands", call -> ok(brandsOf(call.param("category"))));
        post("common/v1/image", this::uploadImage);
        get("common/v1/image/{id}", this::image);
    }

    /** The entries whose time window includes now, by their order field. */
    private List<JsonObject> current(JsonArray entries) {
        long now = System.currentTimeMillis();
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject entry : sorted(entries, "order")) {
            if (inWindow(entry, now)) {
                result.add(entry);
            }
        }
        return result;
    }

    private static List<JsonObject> sorted(JsonArray entries, final String field) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement entry : entries) {
            result.add(entry.getAsJsonObject());
        }
        if ("order".equals(field)) {
            result.sort(Comparator.comparingInt(entry -> entry.get(field).getAsInt()));
        } else {
            result.sort(Comparator.comparing(entry -> entry.get(field).getAsString()));
        }
        return result;
    }

    /**
     * The splash advertisements that have not ended yet, with their times in epoch milliseconds
     * as the app compares them; the app shows the one whose window includes the start time.
     */
    private List<JsonObject> advertisements() {
        long now = System.currentTimeMillis();
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("advertisements")) {
            JsonObject ad = element.getAsJsonObject().deepCopy();
            long end = time(ad.get("endTime").getAsString());
            if (now < end) {
                ad.addProperty("startTime", time(ad.get("startTime").getAsString()));
                ad.addProperty("endTime", end);
                result.add(ad);
            }
        }
        result.sort(Comparator.comparingLong(ad -> ad.get("startTime").getAsLong()));
        return result;
    }

    private StubServer.Reply checkToken(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.param("userId"))) {
            return unauthorized();
        }
        JsonObject result = new JsonObject();
        result.addProperty("userId", userId);
        return ok(result);
    }

    /** availableNum: the user's coupons that are unused and valid now. */
    private StubServer.Reply couponCount(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        long now = System.currentTimeMillis();
        int available = 0;
        for (JsonElement element : data.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            if (userId.equals(coupon.get("userId").getAsString()) && !coupon.get("used").getAsBoolean()
                    && inWindow(coupon, now)) {
                available++;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("availableNum", available);
        return ok(result);
    }

    /** Binds the device (push alias) to the signed-in user. */
    private StubServer.Reply bindDevice(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null || !userId.equals(call.param("userId"))) {
            return unauthorized();
        }
        JsonObject result = new JsonObject();
        result.addProperty("userId", userId);
        return ok(result);
    }

    private List<JsonObject> homeBrands() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject brand : sorted(data.getAsJsonArray("brands"), "order")) {
            if (brand.get("home").getAsBoolean()) {
                result.add(brand);
            }
        }
        return result;
    }

    private List<JsonObject> brandsOf(String category) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject brand : sorted(data.getAsJsonArray("brands"), "order")) {
            if (brand.get("category").getAsString().equals(category)) {
                result.add(brand);
            }
        }
        return result;
    }

    /** The brand categories in their order, each with its brands; empty categories are left out. */
    private List<JsonObject> brandCategories() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("brandCategories")) {
            JsonObject category = element.getAsJsonObject();
            List<JsonObject> brands = brandsOf(category.get("code").getAsString());
            if (!brands.isEmpty()) {
                JsonObject entry = new JsonObject();
                entry.addProperty("name", category.get("name").getAsString());
                entry.add("brands", StubServer.GSON.toJsonTree(brands));
                result.add(entry);
            }
        }
        return result;
    }

    /** Stores the multipart part "image" and answers the url it is served under. */
    private StubServer.Reply uploadImage(StubServer.Call call) {
        byte[] image = call.part("image");
        if (image == null || image.length == 0) {
            return fail(1, "图片为空");
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        images.put(id, image);
        return ok(call.baseUrl() + "common/v1/image/" + id);
    }

    private StubServer.Reply image(StubServer.Call call) {
        byte[] image = images.get(call.path("id"));
        return image == null ? fail(404, "no such image") : raw("image/jpeg", image);
    }
}
