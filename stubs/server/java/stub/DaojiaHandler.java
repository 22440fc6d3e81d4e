/*
 * Backend replacement for the app's server, home services (daojia): an industry's categories,
 * the brands and bookable times of a category, the service lists (filtered by category, brand,
 * free time slot, sorted, paged, and marked as serving the user's place or not), search, a
 * service's detail, times and personality options, a brand's page, the reviews, the check of an
 * order address, the orders (priced with the chosen spec, quantity and promotions, taking the
 * time slot's capacity, stored unpaid in OrderHandler's store for /pay/order), the reviews of
 * paid orders and the car brand picker's brands. Paths are those of
 * com.prilalio.daojia.api.DaoJiaApi.
 *
 * The paging of this API is the app's: "limit" is the page number (from 1) and "offset" the page
 * size. The order address and what the promotions take off are asked of this server's own
 * address and promotion endpoints (AddressHandler, OrderHandler) with the caller's session.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class DaojiaHandler extends StubServer.Handler {
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /** The first entry of every day (and the first day) of a time list: any time, any day. */
    private static final String ANY_TIME = "不限时间";
    private static final String ANY_DAY = "不限日期";

    private final JsonObject data = StubServer.loadData("daojia");
    private final List<JsonObject> comments = new CopyOnWriteArrayList<>();
    /** Units booked per "serviceId@yyyy-MM-dd HH:mm" slot. */
    private final Map<String, Integer> booked = new ConcurrentHashMap<>();
    private final AtomicLong commentSequence = new AtomicLong(1);

    public DaojiaHandler(StubServer server) {
        super(server);
        for (JsonElement element : data.getAsJsonArray("comments")) {
            comments.add(element.getAsJsonObject());
        }
    }

    @Override
    protected void routes() {
        get("daojia/v1/industry/category", this::categories);
        get("daojia/v1/category/brands", this::categoryBrands);
        get("daojia/v1/category/service/time", this::categoryTimes);
        post("daojia/v1/category/services", this::categoryServices);
        post("daojia/v1/search", this::search);
        get("daojia/v1/service/details", this::detail);
        get("daojia/v1/service/time", call -> serviceTimes(call, true));
        get("daojia/v1/process/service/time", call -> serviceTimes(call, false));
        get("daojia/v1/service/personality", this::personality);
        get("daojia/v1/brand/message", this::brandMessage);
        get("daojia/v1/brand/services", this::brandServices);
        get("daojia/v1/{path}/comments", this::comments);
        post("daojia/v1/order/address", this::checkAddress);
        post("daojia/v1/order", this::createOrder);
        post("daojia/v1/order/comment", this::addComment);
        get("daojia/v1/car/brands", call -> ok(data.getAsJsonArray("carBrands")));
    }

    // ---- data ---------------------------------------------------------------------------------

    private static String text(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull()
                ? (object.get(field).isJsonPrimitive() ? object.get(field).getAsString() : object.get(field).toString()) : null;
    }

    private static String param(StubServer.Call call, String name) {
        String value = call.param(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static int intParam(StubServer.Call call, String name, int defaultValue) {
        String value = param(call, name);
        try {
            return value == null ? defaultValue : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static float yuan(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    private List<JsonObject> all(String name) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(name)) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    private JsonObject service(String serviceId) {
        for (JsonObject service : all("services")) {
            if (service.get("serviceId").getAsString().equals(serviceId)) {
                return service;
            }
        }
        return null;
    }

    private JsonObject brand(String brandId) {
        for (JsonObject brand : all("brands")) {
            if (brand.get("brandId").getAsString().equals(brandId)) {
                return brand;
            }
        }
        return null;
    }

    private JsonObject category(int categoryId) {
        for (JsonObject category : all("categories")) {
            if (category.get("industryCategoryId").getAsInt() == categoryId) {
                return category;
            }
        }
        return null;
    }

    private static boolean scored(JsonObject comment, String score) {
        float value = comment.get("score").getAsFloat();
        return score == null || "all".equals(score)
                || ("good".equals(score) && value > 3)
                || ("medium".equals(score) && value > 1 && value <= 3)
                || ("fail".equals(score) && value <= 1);
    }

    private List<JsonObject> commentsOf(String serviceId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject comment : comments) {
            if (comment.get("serviceId").getAsString().equals(serviceId)) {
                result.add(comment);
            }
        }
        result.sort(Comparator.comparing((JsonObject c) -> c.get("commentTime").getAsString()).reversed());
        return result;
    }

    private int goodComments(String serviceId) {
        int count = 0;
        for (JsonObject comment : commentsOf(serviceId)) {
            count += scored(comment, "good") ? 1 : 0;
        }
        return count;
    }

    /** "上海市" and "上海" are the same city. */
    private static String city(String city) {
        return city == null ? "" : city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /**
     * Whether the service serves the place: its city, and a county of that city named in county
     * (the app sends a district, or a picked place's address that contains it).
     */
    private static boolean serves(JsonObject service, String city, String county) {
        if (city == null || county == null) {
            return false;
        }
        for (JsonElement element : service.getAsJsonArray("areas")) {
            JsonObject area = element.getAsJsonObject();
            if (city(area.get("city").getAsString()).equals(city(city))) {
                for (JsonElement name : area.getAsJsonArray("countyList")) {
                    if (county.contains(name.getAsString())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static float minPrice(JsonObject service) {
        float price = service.get("sellPrice").getAsFloat();
        JsonArray specs = service.getAsJsonArray("specs");
        for (int i = 0; i < specs.size(); i++) {
            float spec = specs.get(i).getAsJsonObject().get("sellPrice").getAsFloat();
            price = i == 0 ? spec : Math.min(price, spec);
        }
        return price;
    }

    /** The highest spec price when the specs cost differently, else 0 (one price). */
    private static float maxPrice(JsonObject service) {
        float max = 0;
        for (JsonElement spec : service.getAsJsonArray("specs")) {
            max = Math.max(max, spec.getAsJsonObject().get("sellPrice").getAsFloat());
        }
        return max > minPrice(service) ? max : 0;
    }

    /** The service as the lists show it (the app's ServiceModel). */
    private JsonObject listed(JsonObject service, String city, String county) {
        JsonObject brand = brand(service.get("brandId").getAsString());
        JsonObject item = new JsonObject();
        for (String field : new String[]{"serviceId", "serviceName", "serviceThumbnailImg", "originalPrice", "unitName",
                "statusDescription", "industryCode", "brandId"}) {
            item.add(field, service.get(field));
        }
        item.addProperty("sellPrice", minPrice(service));
        item.addProperty("maxSellPrice", maxPrice(service));
        item.addProperty("goodCommentCount", goodComments(service.get("serviceId").getAsString()));
        item.add("brandCode", brand.get("brandCode"));
        item.add("brandName", brand.get("brandName"));
        item.addProperty("isCanService", serves(service, city, county));
        return item;
    }

    private static List<JsonObject> page(List<JsonObject> items, StubServer.Call call) {
        int page = Math.max(1, intParam(call, "limit", 1));
        int size = Math.max(1, intParam(call, "offset", 20));
        int from = Math.min(items.size(), (page - 1) * size);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
    }

    // ---- time slots ---------------------------------------------------------------------------

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String clock(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /** The start times of the service's slots in a day. */
    private static List<String> slots(JsonObject service) {
        List<String> slots = new ArrayList<>();
        int step = service.get("slotMinutes").getAsInt();
        int end = minutes(service.get("workEnd").getAsString());
        for (int start = minutes(service.get("workStart").getAsString()); start + step <= end; start += step) {
            slots.add(clock(start));
        }
        return slots;
    }

    /** The bookable days, today first, as yyyy-MM-dd. */
    private List<String> days() {
        List<String> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < data.get("days").getAsInt(); i++) {
            days.add(format.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** 今天, 明天, 后天, then the weekday. */
    private String label(String date) {
        int index = days().indexOf(date);
        if (index >= 0 && index < 3) {
            return new String[]{"今天", "明天", "后天"}[index];
        }
        Calendar day = Calendar.getInstance();
        try {
            day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
        return WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static boolean past(String date, String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + time).getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return true;
        }
    }

    /** Units still free in the slot; 0 when it has passed. */
    private int remaining(JsonObject service, String date, String time) {
        if (past(date, time)) {
            return 0;
        }
        Integer taken = booked.get(service.get("serviceId").getAsString() + "@" + date + " " + time);
        return service.get("capacity").getAsInt() - (taken == null ? 0 : taken);
    }

    /** Whether the service has a free slot on the date (null: any day) at the time (null: any time). */
    private boolean free(JsonObject service, String date, String time) {
        for (String day : days()) {
            if (date == null || date.equals(day)) {
                for (String slot : slots(service)) {
                    if ((time == null || time.equals(slot)) && remaining(service, day, slot) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static JsonObject timePoint(String time) {
        JsonObject point = new JsonObject();
        point.addProperty("timePoint", time);
        return point;
    }

    // ---- home, lists and search ---------------------------------------------------------------

    /** The industry's categories; without an industry code those of every industry. */
    private StubServer.Reply categories(StubServer.Call call) {
        String industryCode = param(call, "industryCode");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject category : all("categories")) {
            if (industryCode == null || industryCode.equals(category.get("industryCode").getAsString())) {
                result.add(category);
            }
        }
        return ok(result);
    }

    /** The services of the params' industry, category (0: all) and brand. */
    private List<JsonObject> matching(StubServer.Call call) {
        String industryCode = param(call, "industryCode");
        int categoryId = intParam(call, "industryCategoryId", 0);
        String brandId = param(call, "brandId");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject service : all("services")) {
            if ((industryCode == null || industryCode.equals(service.get("industryCode").getAsString()))
                    && (categoryId == 0 || categoryId == service.get("industryCategoryId").getAsInt())
                    && (brandId == null || brandId.equals(service.get("brandId").getAsString()))) {
                result.add(service);
            }
        }
        return result;
    }

    /** The brands offering services in the industry and category, in data order. */
    private StubServer.Reply categoryBrands(StubServer.Call call) {
        String industryCode = param(call, "industryCode");
        int categoryId = intParam(call, "industryCategoryId", 0);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject brand : all("brands")) {
            for (JsonObject service : all("services")) {
                if (service.get("brandId").getAsString().equals(brand.get("brandId").getAsString())
                        && (industryCode == null || industryCode.equals(service.get("industryCode").getAsString()))
                        && (categoryId == 0 || categoryId == service.get("industryCategoryId").getAsInt())) {
                    JsonObject item = new JsonObject();
                    for (String field : new String[]{"brandId", "brandCode", "brandName", "bigLogoImg"}) {
                        item.add(field, brand.get(field));
                    }
                    result.add(item);
                    break;
                }
            }
        }
        return ok(result);
    }

    /**
     * The times to filter the list by: "any day" first, then the bookable days; each starts with
     * "any time", followed by the slot times of the matching services.
     */
    private StubServer.Reply categoryTimes(StubServer.Call call) {
        List<String> times = new ArrayList<>();
        for (JsonObject service : matching(call)) {
            for (String slot : slots(service)) {
                if (!times.contains(slot)) {
                    times.add(slot);
                }
            }
        }
        times.sort(null);
        List<JsonObject> result = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        dates.add(null);
        dates.addAll(days());
        for (String date : dates) {
            JsonObject day = new JsonObject();
            day.addProperty("date", date == null ? ANY_DAY : label(date));
            day.addProperty("shortDate", date == null ? ANY_DAY : date);
            day.addProperty("tag", "");
            JsonArray points = new JsonArray();
            points.add(timePoint(ANY_TIME));
            for (String time : times) {
                points.add(timePoint(time));
            }
            day.add("timePointVos", points);
            result.add(day);
        }
        return ok(result);
    }

    /**
     * The list: the matching services with a free slot at the params' date and serviceTime (when
     * given), sorted by recommendation, price (low first) or good reviews (most first), one page.
     */
    private StubServer.Reply categoryServices(StubServer.Call call) {
        String date = param(call, "date");
        String time = param(call, "serviceTime");
        List<JsonObject> services = new ArrayList<>();
        for (JsonObject service : matching(call)) {
            if ((date == null && time == null) || free(service, date, time)) {
                services.add(service);
            }
        }
        String sort = param(call, "sort");
        if ("price".equals(sort)) {
            services.sort(Comparator.comparing(DaojiaHandler::minPrice));
        } else if ("quality".equals(sort)) {
            services.sort(Comparator.comparing((JsonObject s) -> goodComments(s.get("serviceId").getAsString())).reversed());
        } else {
            services.sort(Comparator.comparing((JsonObject s) -> s.get("recommend").getAsInt()));
        }
        JsonArray list = new JsonArray();
        for (JsonObject service : page(services, call)) {
            list.add(listed(service, param(call, "city"), param(call, "county")));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", services.size());
        result.add("serviceData", list);
        return ok(result);
    }

    /** Brands and services of the industry whose name holds the search text. */
    private StubServer.Reply search(StubServer.Call call) {
        String text = param(call, "searchParam");
        if (text == null) {
            return fail(1, "请输入搜索内容");
        }
        String industryCode = param(call, "industryCode");
        JsonArray brands = new JsonArray();
        JsonArray services = new JsonArray();
        for (JsonObject service : all("services")) {
            if (industryCode != null && !industryCode.equals(service.get("industryCode").getAsString())) {
                continue;
            }
            JsonObject brand = brand(service.get("brandId").getAsString());
            if (brand.get("brandName").getAsString().contains(text)) {
                JsonObject item = new JsonObject();
                for (String field : new String[]{"brandId", "brandCode", "brandName", "bigLogoImg"}) {
                    item.add(field, brand.get(field));
                }
                if (!brands.contains(item)) {
                    brands.add(item);
                }
            }
            if (service.get("serviceName").getAsString().contains(text)) {
                services.add(listed(service, param(call, "city"), param(call, "county")));
            }
        }
        JsonObject result = new JsonObject();
        result.add("brandData", brands);
        result.add("serviceData", services);
        return new StubServer.Reply(0, brands.size() + services.size() == 0 ? "没有找到相关的商家和服务" : "success", result, null, null);
    }

    // ---- a service ----------------------------------------------------------------------------

    /** The service of the "serviceId" param, or null; an industryCode that is given must be its own. */
    private JsonObject requested(StubServer.Call call) {
        JsonObject service = service(param(call, "serviceId"));
        String industryCode = param(call, "industryCode");
        return service == null || (industryCode != null && !industryCode.equals(service.get("industryCode").getAsString()))
                ? null : service;
    }

    /** A review as the app reads it (Evaluation): the reviewer's masked phone, the service's name. */
    private JsonObject evaluation(JsonObject comment) {
        JsonObject contact = new JsonObject();
        contact.add("contactName", comment.get("contactName"));
        String phone = comment.get("phone").getAsString();
        contact.addProperty("phone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
        contact.add("address", comment.get("address"));
        JsonObject body = new JsonObject();
        for (String field : new String[]{"score", "commentTime", "imgs", "userComment", "replys"}) {
            body.add(field, comment.get(field));
        }
        JsonObject evaluation = new JsonObject();
        evaluation.add("id", comment.get("id"));
        evaluation.add("name", service(comment.get("serviceId").getAsString()).get("serviceName"));
        evaluation.add("userId", comment.get("userId"));
        evaluation.add("contact", contact);
        evaluation.add("comment", body);
        return evaluation;
    }

    /** The free periods of each day for the time chart (dayArray), joined where slots follow. */
    private JsonArray dayArray(JsonObject service) {
        JsonArray days = new JsonArray();
        int step = service.get("slotMinutes").getAsInt();
        for (String date : days()) {
            JsonArray free = new JsonArray();
            JsonObject open = null;
            for (String slot : slots(service)) {
                if (remaining(service, date, slot) > 0) {
                    if (open != null && open.get("endTime").getAsString().equals(slot)) {
                        open.addProperty("endTime", clock(minutes(slot) + step));
                    } else {
                        open = new JsonObject();
                        open.addProperty("startTime", slot);
                        open.addProperty("endTime", clock(minutes(slot) + step));
                        free.add(open);
                    }
                }
            }
            JsonObject day = new JsonObject();
            day.addProperty("date", date);
            day.addProperty("shortDate", date.substring(5));
            day.addProperty("dateDesc", label(date));
            day.add("timeVoList", free);
            days.add(day);
        }
        return days;
    }

    private static JsonObject workTime(JsonObject service) {
        JsonObject time = new JsonObject();
        time.add("startTime", service.get("workStart"));
        time.add("endTime", service.get("workEnd"));
        return time;
    }

    /**
     * The days to book with their slots: each day's list starts with "any time", then every slot
     * with its free units (serviceCount) or why it can't be booked (serviceTag).
     */
    private JsonArray dateVoList(JsonObject service) {
        JsonArray days = new JsonArray();
        for (String date : days()) {
            JsonArray points = new JsonArray();
            points.add(timePoint(ANY_TIME));
            boolean any = false;
            for (String slot : slots(service)) {
                JsonObject point = timePoint(slot);
                int left = remaining(service, date, slot);
                point.addProperty("serviceCount", Math.max(0, left));
                point.addProperty("serviceTag", past(date, slot) ? "已过期" : left <= 0 ? "已约满" : "");
                any |= left > 0;
                points.add(point);
            }
            JsonObject day = new JsonObject();
            day.addProperty("date", label(date));
            day.addProperty("shortDate", date);
            day.addProperty("tag", any ? "" : "已约满");
            day.add("timePointVos", points);
            days.add(day);
        }
        return days;
    }

    private StubServer.Reply detail(StubServer.Call call) {
        JsonObject service = requested(call);
        if (service == null) {
            return fail(1, "服务不存在");
        }
        JsonObject brand = brand(service.get("brandId").getAsString());
        JsonObject detail = new JsonObject();
        for (String field : new String[]{"serviceId", "serviceName", "industryCode", "serviceThumbnailImg", "serviceDetailsImg",
                "originalPrice", "unitName", "remark", "minQuantity", "maxQuantity", "checkNum", "statusDescription",
                "duration", "timeUnitName"}) {
            detail.add(field, service.get(field));
        }
        detail.addProperty("sellPrice", minPrice(service));
        detail.addProperty("maxSellPrice", maxPrice(service));
        JsonObject brandJson = new JsonObject();
        for (String field : new String[]{"brandId", "brandName", "brandCode"}) {
            brandJson.add(field, brand.get(field));
            detail.add(field, brand.get(field));
        }
        detail.add("brand", brandJson);
        detail.add("platformName", data.getAsJsonObject("platform").get("platformName"));
        detail.add("pineapplePhone", data.getAsJsonObject("platform").get("pineapplePhone"));
        detail.add("servicePhone", brand.get("servicePhone"));
        if (service.getAsJsonArray("specs").size() > 0) {
            detail.add("specificationsList", service.getAsJsonArray("specs"));
        }
        List<JsonObject> reviews = commentsOf(service.get("serviceId").getAsString());
        detail.addProperty("commentCount", reviews.size());
        detail.addProperty("goodCommentCount", goodComments(service.get("serviceId").getAsString()));
        if (!reviews.isEmpty()) {
            detail.add("orderComment", evaluation(reviews.get(0)));
        }
        detail.add("dayArray", dayArray(service));
        detail.add("time", workTime(service));
        detail.add("cutTimePoint", service.get("slotMinutes"));
        detail.add("serviceAreaVOs", service.getAsJsonArray("areas"));
        detail.add("serviceDetailsData", service.getAsJsonArray("details"));
        if (service.has("refund") && service.get("refund").isJsonObject()) {
            for (Map.Entry<String, JsonElement> rule : service.getAsJsonObject("refund").entrySet()) {
                detail.add(rule.getKey(), rule.getValue());
            }
        }
        return ok(detail);
    }

    /** The service's times: the chart (dayArray, time, cutTimePoint) and, with it or alone, the slots. */
    private StubServer.Reply serviceTimes(StubServer.Call call, boolean withChart) {
        JsonObject service = requested(call);
        if (service == null) {
            return fail(1, "服务不存在");
        }
        JsonObject result = new JsonObject();
        if (withChart) {
            result.add("dayArray", dayArray(service));
            result.add("time", workTime(service));
            result.add("cutTimePoint", service.get("slotMinutes"));
        }
        result.add("workTimeType", service.get("workTimeType"));
        result.add("dateVoList", dateVoList(service));
        return ok(result);
    }

    private StubServer.Reply personality(StubServer.Call call) {
        JsonObject service = requested(call);
        return service == null ? fail(1, "服务不存在") : ok(service.getAsJsonArray("personality"));
    }

    // ---- a brand ------------------------------------------------------------------------------

    private JsonArray brandServiceList(StubServer.Call call, JsonObject brand) {
        int categoryId = intParam(call, "industryCategoryId", 0);
        List<JsonObject> services = new ArrayList<>();
        for (JsonObject service : all("services")) {
            if (service.get("brandId").getAsString().equals(brand.get("brandId").getAsString())
                    && (categoryId == 0 || categoryId == service.get("industryCategoryId").getAsInt())) {
                services.add(service);
            }
        }
        services.sort(Comparator.comparing((JsonObject s) -> s.get("recommend").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject service : page(services, call)) {
            list.add(listed(service, param(call, "city"), param(call, "county")));
        }
        return list;
    }

    /** The brand's page: its header, the categories it serves and the first page of its services. */
    private StubServer.Reply brandMessage(StubServer.Call call) {
        JsonObject brand = brand(param(call, "brandId"));
        if (brand == null) {
            return fail(1, "商家不存在");
        }
        JsonObject result = new JsonObject();
        for (String field : new String[]{"brandId", "brandCode", "brandName", "brandSlogan", "publicityImg", "smallLogoImg"}) {
            result.add(field, brand.get(field));
        }
        JsonArray categories = new JsonArray();
        int serviceCount = 0;
        int good = 0;
        for (JsonObject service : all("services")) {
            if (service.get("brandId").getAsString().equals(brand.get("brandId").getAsString())) {
                serviceCount++;
                good += goodComments(service.get("serviceId").getAsString());
                JsonObject category = category(service.get("industryCategoryId").getAsInt());
                if (!categories.contains(category)) {
                    categories.add(category);
                }
            }
        }
        result.addProperty("serviceCount", serviceCount);
        result.addProperty("goodCommentCount", good);
        result.add("industryCategoryBoList", categories);
        result.add("serviceVoList", brandServiceList(call, brand));
        return ok(result);
    }

    private StubServer.Reply brandServices(StubServer.Call call) {
        JsonObject brand = brand(param(call, "brandId"));
        if (brand == null) {
            return fail(1, "商家不存在");
        }
        JsonObject result = new JsonObject();
        result.add("serviceVoList", brandServiceList(call, brand));
        return ok(result);
    }

    // ---- reviews ------------------------------------------------------------------------------

    /**
     * The reviews of a brand (brand/comments, brandId) or a service (service/comments, serviceId),
     * latest first, with the count of each kind; score picks all, good, medium or fail.
     */
    private StubServer.Reply comments(StubServer.Call call) {
        List<String> serviceIds = new ArrayList<>();
        if ("brand".equals(call.path("path"))) {
            JsonObject brand = brand(param(call, "brandId"));
            if (brand == null) {
                return fail(1, "商家不存在");
            }
            for (JsonObject service : all("services")) {
                if (service.get("brandId").getAsString().equals(brand.get("brandId").getAsString())) {
                    serviceIds.add(service.get("serviceId").getAsString());
                }
            }
        } else if ("service".equals(call.path("path"))) {
            JsonObject service = requested(call);
            if (service == null) {
                return fail(1, "服务不存在");
            }
            serviceIds.add(service.get("serviceId").getAsString());
        } else {
            return fail(404, "no such endpoint");
        }
        List<JsonObject> reviews = new ArrayList<>();
        for (JsonObject comment : comments) {
            if (serviceIds.contains(comment.get("serviceId").getAsString())) {
                reviews.add(comment);
            }
        }
        reviews.sort(Comparator.comparing((JsonObject c) -> c.get("commentTime").getAsString()).reversed());
        int good = 0;
        int medium = 0;
        int bad = 0;
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonObject comment : reviews) {
            good += scored(comment, "good") ? 1 : 0;
            medium += scored(comment, "medium") ? 1 : 0;
            bad += scored(comment, "fail") ? 1 : 0;
            if (scored(comment, param(call, "score"))) {
                chosen.add(comment);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject comment : page(chosen, call)) {
            list.add(evaluation(comment));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", reviews.size());
        result.addProperty("goodComment", good);
        result.addProperty("mediumComment", medium);
        result.addProperty("failComment", bad);
        result.add("commentData", list);
        return ok(result);
    }

    /**
     * Reviews a paid order of the caller, once: a score from 1 to 5, the text and the urls of the
     * uploaded photos.
     */
    private StubServer.Reply addComment(StubServer.Call call) {
        String userId = call.userId();
        JsonObject body = call.json();
        if (userId == null || body == null || !userId.equals(text(body, "userId"))) {
            return unauthorized();
        }
        OrderHandler.Store store = OrderHandler.store(server);
        JsonObject order = store.get(text(body, "orderId"));
        if (order == null || !userId.equals(text(order, "userId")) || !order.has("serviceId")
                || (text(body, "serviceId") != null && !text(body, "serviceId").equals(text(order, "serviceId")))) {
            return fail(1, "订单不存在");
        }
        if (!"paid".equals(store.state(order))) {
            return fail(2, "订单尚未完成，暂不能评价");
        }
        if (order.has("commented")) {
            return fail(3, "该订单已评价");
        }
        float score = text(body, "score") == null ? 0 : body.get("score").getAsFloat();
        if (score < 1 || score > 5) {
            return fail(4, "请设置您的评价等级");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c" + System.currentTimeMillis() + commentSequence.getAndIncrement());
        comment.add("serviceId", order.get("serviceId"));
        comment.addProperty("userId", userId);
        comment.addProperty("contactName", text(order, "contactName") == null ? "" : text(order, "contactName"));
        comment.addProperty("phone", text(order, "contactPhone") == null ? "" : text(order, "contactPhone"));
        comment.addProperty("address", text(order, "contactAddress") == null ? "" : text(order, "contactAddress"));
        comment.addProperty("score", score);
        comment.addProperty("commentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        comment.add("imgs", body.has("imgs") && body.get("imgs").isJsonArray() ? body.getAsJsonArray("imgs") : new JsonArray());
        comment.addProperty("userComment", text(body, "comment") == null ? "" : text(body, "comment"));
        comment.add("replys", new JsonArray());
        comments.add(comment);
        order.addProperty("commented", true);
        return ok(null);
    }

    // ---- orders -------------------------------------------------------------------------------

    /** The caller's saved address of the id, asked of the address endpoint; null when none. */
    private static JsonObject contact(StubServer.Call call, String userId, String contactId) throws IOException {
        JsonObject contacts = ask(call, "GET", "user/info/contacts/" + URLEncoder.encode(userId, "UTF-8"), null);
        if (contacts.get("code").getAsInt() == 0 && contactId != null) {
            for (JsonElement element : contacts.getAsJsonArray("data")) {
                if (contactId.equals(text(element.getAsJsonObject(), "id"))) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static boolean serves(JsonObject service, JsonObject address) {
        return serves(service, text(address, "city"), text(address, "county") + text(address, "address"));
    }

    /** Whether the service serves the chosen address: 0, or 102 outside its areas. */
    private StubServer.Reply checkAddress(StubServer.Call call) throws IOException {
        String userId = call.userId();
        JsonObject body = call.json();
        if (userId == null || body == null || !userId.equals(text(body, "userId"))) {
            return unauthorized();
        }
        JsonObject service = service(text(body, "serviceId"));
        if (service == null) {
            return fail(1, "服务不存在");
        }
        JsonObject address = contact(call, userId, text(body, "contactId"));
        if (address == null) {
            return fail(2, "服务地址不存在");
        }
        return serves(service, address) ? ok(null) : fail(102, "当前地址不在服务范围内");
    }

    /**
     * Places the order of one service: the brand takes orders (11 when sold out, 10003 when the
     * service is not bookable), the address is served (102), the slot of serviceTime is offered
     * and has the units (3), the quantity and spec are allowed (4) and the required options are
     * chosen (5). The price is the spec's (or service's) price times the quantity, less what the
     * promotions take off; the slot's units are taken and the order stored unpaid.
     */
    private StubServer.Reply createOrder(StubServer.Call call) throws IOException {
        String userId = call.userId();
        JsonObject body = call.json();
        if (userId == null || body == null || !userId.equals(text(body, "userId"))) {
            return unauthorized();
        }
        JsonArray lines = body.has("orderServiceMsgList") && body.get("orderServiceMsgList").isJsonArray()
                ? body.getAsJsonArray("orderServiceMsgList") : new JsonArray();
        if (lines.size() != 1) {
            return fail(1, "请选择服务");
        }
        JsonObject line = lines.get(0).getAsJsonObject();
        JsonObject service = service(text(line, "serviceId"));
        if (service == null) {
            return fail(1, "服务不存在");
        }
        JsonObject brand = brand(service.get("brandId").getAsString());
        if (!service.get("industryCode").getAsString().equals(text(body, "orderType"))
                || !brand.get("brandCode").getAsString().equals(text(body, "channel"))) {
            return fail(1, "订单信息有误");
        }
        if (brand.get("soldOut").getAsBoolean()) {
            return fail(11, brand.get("brandName").getAsString() + "今日已约满，请选择其他商家");
        }
        if (!service.get("statusDescription").getAsString().isEmpty()) {
            return fail(10003, service.get("serviceName").getAsString() + service.get("statusDescription").getAsString());
        }
        JsonObject address = contact(call, userId, text(body, "contactId"));
        if (address == null) {
            return fail(2, "请选择服务地址");
        }
        if (!serves(service, address)) {
            return fail(102, "当前地址不在服务范围内");
        }
        String serviceTime = text(body, "serviceTime");
        String[] when = serviceTime == null ? new String[0] : serviceTime.split(" ");
        if (when.length != 2 || !days().contains(when[0]) || !slots(service).contains(when[1]) || past(when[0], when[1])) {
            return fail(3, "请选择有效的服务时间");
        }
        int quantity = text(line, "purchaseQuantity") == null ? 0 : line.get("purchaseQuantity").getAsInt();
        if (quantity < service.get("minQuantity").getAsInt()) {
            return fail(4, service.get("minQuantity").getAsInt() + "份起购买");
        }
        if (quantity > service.get("maxQuantity").getAsInt()) {
            return fail(4, "已超过最大购买数量");
        }
        float unitPrice = service.get("sellPrice").getAsFloat();
        String name = service.get("serviceName").getAsString();
        JsonArray specs = service.getAsJsonArray("specs");
        if (specs.size() > 0) {
            JsonObject chosen = null;
            for (JsonElement element : specs) {
                if (element.getAsJsonObject().get("specificationsId").getAsString().equals(text(line, "specificationsId"))) {
                    chosen = element.getAsJsonObject();
                }
            }
            if (chosen == null) {
                return fail(4, "请选择服务规格");
            }
            unitPrice = chosen.get("sellPrice").getAsFloat();
            name = name + "-" + chosen.get("commodityName").getAsString();
        }
        JsonArray chosenOptions = body.has("personality") && body.get("personality").isJsonArray()
                ? body.getAsJsonArray("personality") : new JsonArray();
        for (JsonElement element : service.getAsJsonArray("personality")) {
            JsonObject group = element.getAsJsonObject();
            JsonObject picked = null;
            for (JsonElement option : chosenOptions) {
                if (group.get("title").getAsString().equals(text(option.getAsJsonObject(), "key"))) {
                    picked = option.getAsJsonObject();
                }
            }
            if (picked == null && group.get("required").getAsBoolean()) {
                return fail(5, "请选择" + group.get("title").getAsString());
            }
            if (picked != null) {
                JsonArray values = picked.has("value") && picked.get("value").isJsonArray() ? picked.getAsJsonArray("value") : new JsonArray();
                int offered = 0;
                for (JsonElement value : values) {
                    for (JsonElement tip : group.getAsJsonArray("personalityTipList")) {
                        offered += tip.getAsJsonObject().get("servicePersonaliseName").getAsString().equals(value.getAsString()) ? 1 : 0;
                    }
                }
                if (values.size() == 0 || offered != values.size() || (!group.get("multipleChoice").getAsBoolean() && values.size() > 1)) {
                    return fail(5, "请选择" + group.get("title").getAsString());
                }
            }
        }
        float amount = yuan(unitPrice * quantity);
        JsonObject query = new JsonObject();
        query.addProperty("orderType", text(body, "orderType"));
        query.addProperty("channel", text(body, "channel"));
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
        String slot = service.get("serviceId").getAsString() + "@" + serviceTime;
        synchronized (booked) {
            if (remaining(service, when[0], when[1]) < quantity) {
                return fail(3, "该时间段已约满，请重新选择服务时间");
            }
            booked.merge(slot, quantity, Integer::sum);
        }
        OrderHandler.Store store = OrderHandler.store(server);
        JsonObject order = store.put(userId, text(body, "orderType"), text(body, "channel"), name, payPrice, "");
        order.addProperty("subTitle", "服务时间 " + serviceTime);
        order.add("serviceId", service.get("serviceId"));
        order.addProperty("serviceTime", serviceTime);
        order.addProperty("purchaseQuantity", quantity);
        order.addProperty("amount", amount);
        order.addProperty("contactId", text(address, "id"));
        order.add("contactName", address.get("name"));
        order.add("contactPhone", address.get("phone"));
        order.addProperty("contactAddress", text(address, "city") + text(address, "county"));
        if (text(line, "specificationsId") != null) {
            order.add("specificationsId", line.get("specificationsId"));
        }
        order.add("personality", chosenOptions);
        if (text(body, "remark") != null) {
            order.addProperty("remark", text(body, "remark"));
        }
        JsonObject result = order.deepCopy();
        result.addProperty("expiredTime", store.timeLeft(order));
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
