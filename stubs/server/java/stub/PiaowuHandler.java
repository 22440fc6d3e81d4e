/*
 * Backend replacement for the app's server, show tickets (piaowu): a supplier's (channel's) show
 * categories, the shows of a city with their category, sort, time range, keyword and pages, a
 * show's detail, its sessions (events) still to come, the price tiers of a session with their
 * stock, the express fee of a tier to an address, and the order, which goes into the shared order
 * store (OrderHandler.store), unpaid, for /pay/order. Paths are those of
 * com.prilalio.piaowu.api.PiaowuApi.
 *
 * The delivery address of an order and what its promotions take off are asked of this server's
 * own address and promotion endpoints (AddressHandler, OrderHandler) with the caller's session,
 * so they are the same the app was shown.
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class PiaowuHandler extends StubServer.Handler {
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private final JsonObject data = StubServer.loadData("piaowu");
    /** Tickets sold per tier (ticketsId). */
    private final Map<Integer, Integer> sold = new ConcurrentHashMap<>();

    public PiaowuHandler(StubServer server) {
        super(server);
    }

    @Override
    protected void routes() {
        get("piaowu/queryActivityCategory", this::categories);
        get("piaowu/queryActivityList", this::activities);
        get("piaowu/queryActivity", this::activity);
        get("piaowu/queryEventList", this::events);
        get("piaowu/queryTicketList", this::tickets);
        get("piaowu/estimateShippingFee", this::shippingFee);
        post("piaowu/saveOrder", this::saveOrder);
    }

    // ---- catalogue --------------------------------------------------------------------------

    private boolean knownChannel(String channel) {
        return channel != null && data.getAsJsonObject("channels").has(channel);
    }

    private static String text(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() && object.get(field).isJsonPrimitive()
                ? object.get(field).getAsString().trim() : null;
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty() || "null".equals(text);
    }

    private StubServer.Reply categories(StubServer.Call call) {
        String channel = call.param("channel");
        if (!knownChannel(channel)) {
            return fail(1, "暂不支持该供应商");
        }
        return ok(data.getAsJsonObject("categories").getAsJsonArray(channel));
    }

    private JsonObject activityOf(String channel, String code) {
        for (JsonElement element : data.getAsJsonArray("activities")) {
            JsonObject activity = element.getAsJsonObject();
            if (activity.get("code").getAsString().equals(code) && activity.get("channel").getAsString().equals(channel)) {
                return activity;
            }
        }
        return null;
    }

    /** The day of a session: today plus its dayOffset. */
    private static Calendar dayOf(JsonObject event) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, event.get("dayOffset").getAsInt());
        return day;
    }

    private static String date(Calendar day) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
    }

    /** The sessions still to come (today's included), soonest first. */
    private static List<JsonObject> comingEvents(JsonObject activity) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonElement element : activity.getAsJsonArray("events")) {
            if (element.getAsJsonObject().get("dayOffset").getAsInt() >= 0) {
                events.add(element.getAsJsonObject());
            }
        }
        events.sort(Comparator.comparingInt(event -> event.get("dayOffset").getAsInt()));
        return events;
    }

    private int stockOf(JsonObject ticket) {
        Integer taken = sold.get(ticket.get("ticketsId").getAsInt());
        return ticket.get("quantity").getAsInt() - (taken == null ? 0 : taken);
    }

    /** A show as the list and the detail read it: begin and end are its first and last coming day. */
    private JsonObject activityView(JsonObject activity) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"code", "name", "status", "imgUrlv", "venuesName", "venuesAddr", "seatmapUrl",
                "productProfile", "remark", "venueIntroduction", "desc"}) {
            view.add(field, activity.get(field));
        }
        List<JsonObject> events = comingEvents(activity);
        float low = -1;
        for (JsonObject event : events) {
            for (JsonElement ticket : event.getAsJsonArray("tickets")) {
                float price = ticket.getAsJsonObject().get("dealPrice").getAsFloat();
                low = low < 0 ? price : Math.min(low, price);
            }
        }
        if (!events.isEmpty()) {
            view.addProperty("begin", date(dayOf(events.get(0))));
            view.addProperty("end", date(dayOf(events.get(events.size() - 1))));
        }
        view.addProperty("lowPrice", Math.max(0, low));
        return view;
    }

    /**
     * The city's (cityCode, the supplier's code) coming shows of the channel: of a category
     * (categoryCode), with a session within 7 (timeRange in_week) or 30 days (in_month), matching a
     * keyword (search: the name, venue or description); by recommendation, by date (sort time) or
     * by popularity (sort hot); limit shows from offset.
     */
    private StubServer.Reply activities(StubServer.Call call) {
        String channel = call.param("channel");
        if (!knownChannel(channel)) {
            return fail(1, "暂不支持该供应商");
        }
        String cityCode = call.param("cityCode");
        String category = call.param("categoryCode");
        String timeRange = call.param("timeRange");
        String search = call.param("search");
        int days = "in_week".equals(timeRange) ? 7 : "in_month".equals(timeRange) ? 30 : Integer.MAX_VALUE;

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("activities")) {
            JsonObject activity = element.getAsJsonObject();
            List<JsonObject> events = comingEvents(activity);
            if (!activity.get("channel").getAsString().equals(channel) || !activity.get("cityCode").getAsString().equals(cityCode)
                    || events.isEmpty()) {
                continue;
            }
            if (!empty(category) && !category.equals(activity.get("categoryCode").getAsString())) {
                continue;
            }
            if (events.get(0).get("dayOffset").getAsInt() >= days) {
                continue;
            }
            if (!empty(search) && !(activity.get("name").getAsString().contains(search)
                    || activity.get("venuesName").getAsString().contains(search)
                    || activity.get("desc").getAsString().contains(search))) {
                continue;
            }
            found.add(activity);
        }
        String sort = call.param("sort");
        if ("time".equals(sort)) {
            found.sort(Comparator.comparingInt(activity -> comingEvents(activity).get(0).get("dayOffset").getAsInt()));
        } else if ("hot".equals(sort)) {
            found.sort(Comparator.comparingInt((JsonObject activity) -> activity.get("hot").getAsInt()).reversed());
        }
        int offset = empty(call.param("offset")) ? 0 : Math.max(0, Integer.parseInt(call.param("offset")));
        int limit = empty(call.param("limit")) ? 20 : Math.max(1, Integer.parseInt(call.param("limit")));
        List<JsonObject> page = new ArrayList<>();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            page.add(activityView(found.get(i)));
        }
        return ok(page);
    }

    private StubServer.Reply activity(StubServer.Call call) {
        JsonObject activity = activityOf(call.param("channel"), call.param("activityCode"));
        return activity == null ? fail(1, "演出不存在") : ok(activityView(activity));
    }

    /** A session as the app reads it; yongle gives the date, time and weekday apart, xishiqu one text. */
    private static JsonObject eventView(JsonObject activity, JsonObject event) {
        Calendar day = dayOf(event);
        JsonObject view = new JsonObject();
        view.add("id", event.get("id"));
        view.add("name", event.get("name"));
        view.addProperty("eventDatetime", date(day) + " " + event.get("eventTime").getAsString());
        if ("yongle".equals(activity.get("channel").getAsString())) {
            view.addProperty("eventDate", date(day));
            view.add("eventTime", event.get("eventTime"));
            view.addProperty("eventWeekday", WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
        }
        view.add("eventImgUrlv", activity.get("imgUrlv"));
        view.add("venuesName", activity.get("venuesName"));
        view.add("venuesAddr", activity.get("venuesAddr"));
        view.add("seatmapUrl", activity.get("seatmapUrl"));
        view.add("status", activity.get("status"));
        for (String field : new String[]{"smzqTime", "smzqAddress", "smzqMessage"}) {
            if (event.has(field)) {
                view.add(field, event.get(field));
            }
        }
        return view;
    }

    private StubServer.Reply events(StubServer.Call call) {
        JsonObject activity = activityOf(call.param("channel"), call.param("activityCode"));
        if (activity == null) {
            return fail(1, "演出不存在");
        }
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject event : comingEvents(activity)) {
            events.add(eventView(activity, event));
        }
        return ok(events);
    }

    private static JsonObject eventOf(JsonObject activity, String eventId) {
        for (JsonObject event : comingEvents(activity)) {
            if (event.get("id").getAsString().equals(eventId)) {
                return event;
            }
        }
        return null;
    }

    /** The session's price tiers with the tickets left of each (quantity). */
    private StubServer.Reply tickets(StubServer.Call call) {
        JsonObject activity = activityOf(call.param("channel"), call.param("activityCode"));
        JsonObject event = activity == null ? null : eventOf(activity, call.param("eventId"));
        if (event == null) {
            return fail(1, "场次不存在");
        }
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonElement element : event.getAsJsonArray("tickets")) {
            JsonObject ticket = element.getAsJsonObject().deepCopy();
            ticket.addProperty("quantity", Math.max(0, stockOf(element.getAsJsonObject())));
            tickets.add(ticket);
        }
        return ok(tickets);
    }

    /** The tier (ticketsId) of a coming session of the channel, with its show and session; null if none. */
    private JsonObject[] tierOf(String channel, String ticketsId) {
        if (empty(ticketsId) || !ticketsId.matches("\\d+")) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray("activities")) {
            JsonObject activity = element.getAsJsonObject();
            if (!activity.get("channel").getAsString().equals(channel)) {
                continue;
            }
            for (JsonObject event : comingEvents(activity)) {
                for (JsonElement ticket : event.getAsJsonArray("tickets")) {
                    if (ticket.getAsJsonObject().get("ticketsId").getAsInt() == Integer.parseInt(ticketsId)) {
                        return new JsonObject[]{activity, event, ticket.getAsJsonObject()};
                    }
                }
            }
        }
        return null;
    }

    /** Express delivery: yongle tiers with kdpsDispatchWay 1, xishiqu tiers with receivingStyle 0 (express only). */
    private static boolean expressOf(String channel, JsonObject ticket) {
        return "xishiqu".equals(channel) ? ticket.get("receivingStyle").getAsInt() == 0 : ticket.get("kdpsDispatchWay").getAsInt() == 1;
    }

    /**
     * The express fee of the tier to the address's county (countyId; its first two digits are the
     * province): the same-province fee in the show city's province, the other one elsewhere, code 2
     * where there is no delivery; null with the reply set when the request is wrong.
     */
    private Object fee(String channel, JsonObject activity, JsonObject ticket, String countyId) {
        if (!expressOf(channel, ticket)) {
            return fail(3, "该票品不支持快递配送");
        }
        if (empty(countyId) || countyId.length() < 2) {
            return fail(1, "请选择收货地址");
        }
        JsonObject shipping = data.getAsJsonObject("shipping");
        String province = countyId.substring(0, 2);
        if (shipping.getAsJsonArray("noDelivery").contains(new JsonPrimitive(province))) {
            return fail(2, "当前地址不在服务范围内");
        }
        String showProvince = data.getAsJsonObject("channels").getAsJsonObject(channel)
                .getAsJsonObject(activity.get("cityCode").getAsString()).get("province").getAsString();
        return (province.equals(showProvince) ? shipping.get("sameProvince") : shipping.get("otherProvince")).getAsFloat();
    }

    private StubServer.Reply shippingFee(StubServer.Call call) {
        String channel = call.param("channel");
        JsonObject[] tier = knownChannel(channel) ? tierOf(channel, call.param("ticketsId")) : null;
        if (tier == null) {
            return fail(1, "票品不存在");
        }
        Object fee = fee(channel, tier[0], tier[2], call.param("countyId"));
        return fee instanceof StubServer.Reply ? (StubServer.Reply) fee : ok(fee);
    }

    // ---- orders -----------------------------------------------------------------------------

    /** Whether the tier's split style allows buying this many of the tickets left. */
    private static boolean countAllowed(int splitStyle, int quantity, int stock) {
        if (quantity < 1 || quantity > stock) {
            return false;
        }
        switch (splitStyle) {
            case 2:
                return quantity == stock;
            case 3:
                return quantity % 2 == stock % 2;
            case 4:
                return quantity % 2 == 0;
            default:
                return true;
        }
    }

    /**
     * Places a ticket order: the tier (ticketId) of the show (activityCode) and session (eventId),
     * a count (quantity) its stock and split style allow, and a way to get the tickets the tier
     * offers: express (dispatchWay 1) to one of the user's addresses (contactId), for the express
     * fee there; or, for pickup (2), e-ticket (3) or xishiqu's non-express tiers (0), a contact with
     * a name and an 11-digit phone. The sum is the price times the count plus the fee, less what
     * the promotions take off; the tickets are taken from the stock and the order stored unpaid for
     * /pay/order.
     */
    private StubServer.Reply saveOrder(StubServer.Call call) throws IOException {
        String userId = call.userId();
        JsonObject body = call.json();
        if (userId == null || body == null || !userId.equals(text(body, "customerUserId"))) {
            return unauthorized();
        }
        String channel = text(body, "channel");
        JsonObject[] tier = knownChannel(channel) ? tierOf(channel, text(body, "ticketId")) : null;
        if (tier == null || !tier[0].get("code").getAsString().equals(text(body, "activityCode"))
                || !tier[1].get("id").getAsString().equals(text(body, "eventId"))) {
            return fail(1, "票品不存在");
        }
        JsonObject activity = tier[0], event = tier[1], ticket = tier[2];
        int quantity = text(body, "quantity") == null ? 0 : body.get("quantity").getAsInt();
        int stock = stockOf(ticket);
        if (quantity > stock) {
            return fail(10003, "余票不足，请重新选择");
        }
        if (!countAllowed(ticket.get("splitStyle").getAsInt(), quantity, stock)) {
            return fail(3, "购买张数不符合该票品的要求");
        }

        int dispatchWay = text(body, "dispatchWay") == null ? 0 : body.get("dispatchWay").getAsInt();
        boolean offered = dispatchWay == 1 ? expressOf(channel, ticket)
                : dispatchWay == 2 ? "yongle".equals(channel) && ticket.get("receivingStyle").getAsInt() == 1
                : dispatchWay == 3 ? "yongle".equals(channel) && ticket.get("ticketsType").getAsInt() == 1
                : dispatchWay == 0 && "xishiqu".equals(channel) && ticket.get("receivingStyle").getAsInt() != 0;
        if (!offered) {
            return fail(4, "该票品不支持所选的取票方式");
        }
        float freight = 0;
        JsonObject contact;
        if (dispatchWay == 1) {
            String contactId = text(body, "contactId");
            if (empty(contactId)) {
                return fail(5, "请填写收货地址");
            }
            JsonObject contacts = ask(call, "GET", "user/info/contacts/" + URLEncoder.encode(userId, "UTF-8"), null);
            if (contacts.get("code").getAsInt() != 0) {
                return fail(contacts.get("code").getAsInt(), text(contacts, "message"));
            }
            contact = null;
            for (JsonElement element : contacts.getAsJsonArray("data")) {
                if (contactId.equals(text(element.getAsJsonObject(), "id"))) {
                    contact = element.getAsJsonObject();
                }
            }
            if (contact == null) {
                return fail(5, "收货地址不存在");
            }
            Object fee = fee(channel, activity, ticket, text(contact, "countyId"));
            if (fee instanceof StubServer.Reply) {
                return (StubServer.Reply) fee;
            }
            freight = (Float) fee;
        } else {
            contact = body.has("contact") && body.get("contact").isJsonObject() ? body.getAsJsonObject("contact") : null;
            String phone = text(contact, "phone");
            if (empty(text(contact, "name")) || phone == null || !phone.matches("1\\d{10}")) {
                return fail(5, "请填写正确的取票人姓名和手机号");
            }
        }
        float amount = OrderHandler.yuan(ticket.get("dealPrice").getAsFloat() * (double) quantity + freight);

        JsonObject query = new JsonObject();
        query.addProperty("orderType", "piaowu");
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

        synchronized (sold) {
            if (stockOf(ticket) < quantity) {
                return fail(10003, "余票不足，请重新选择");
            }
            sold.merge(ticket.get("ticketsId").getAsInt(), quantity, Integer::sum);
        }
        JsonObject view = eventView(activity, event);
        JsonObject order = OrderHandler.store(server).put(userId, "piaowu", channel, activity.get("name").getAsString(), payPrice, "");
        order.addProperty("subTitle", view.get("eventDatetime").getAsString() + " " + ticket.get("info").getAsString() + " " + quantity + "张");
        order.add("activityCode", activity.get("code"));
        order.add("eventId", event.get("id"));
        order.add("ticketId", ticket.get("ticketsId"));
        order.addProperty("quantity", quantity);
        order.addProperty("dispatchWay", dispatchWay);
        order.addProperty("freight", freight);
        order.add("contact", contact);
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
