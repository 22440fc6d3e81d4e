/*
 * Backend replacement for the app's server, train and flight tickets: stations and timetables with
 * their stops, seats and fares; airports, flights with their cabins, prices and daily lowest
 * prices; the insurances; the orders (kept in the shared order store for payment); and, for a paid
 * flight order, the refund, the change to another flight and the reimbursement voucher. Paths are
 * those of com.prilalio.ticket.train.api.TrainApi and com.prilalio.ticket.aircraft.api.FlightApi.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class TicketHandler extends StubServer.Handler {
    /** Train tickets are sold up to 30 days ahead, flights up to 90. */
    static final int TRAIN_DAYS = 30;
    static final int FLIGHT_DAYS = 90;
    /** Code the order screens answer with an alert that closes the screen. */
    static final int SOLD_OUT = 10003;

    private final JsonObject data = StubServer.loadData("ticket");
    /** The placed train orders (the shared store's objects); their seats count as sold until they expire. */
    private final List<JsonObject> trainOrders = new CopyOnWriteArrayList<>();
    /** One entry per flight seat taken: order id, credential code, flight number, date and cabin code. */
    private final List<JsonObject> flightSeats = new CopyOnWriteArrayList<>();
    /** Reimbursement voucher requests made after the order, by order id: the contact and the fee order's id. */
    private final Map<String, JsonObject> vouchers = new ConcurrentHashMap<>();
    private final AtomicLong ticketNumbers = new AtomicLong(1);

    public TicketHandler(StubServer server) {
        super(server);
    }

    @Override
    protected void routes() {
        get("huoche/v1/stations", call -> ok(data.getAsJsonArray("stations")));
        get("huoche/v1/schedules", this::schedules);
        get("huoche/v1/stops", this::trainStops);
        get("huoche/v1/seats", this::seats);
        get("huoche/v3/insurance", call -> ok(data.getAsJsonArray("trainInsurances")));
        post("huoche/v1/order", this::trainOrder);
        get("jipiao/queryAirport", call -> ok(data.getAsJsonArray("airports")));
        get("jipiao/minPriceDaily", this::minPriceDaily);
        get("jipiao/flights", this::flights);
        get("jipiao/cabins", this::cabins);
        get("jipiao/price", this::price);
        get("jipiao/stops", this::flightStops);
        get("jipiao/queryInsurance", call -> ok(data.getAsJsonArray("flightInsurances")));
        post("jipiao/order", this::flightOrder);
        get("jipiao/v3/endorse/flights", this::endorseFlights);
        post("jipiao/v3/endorse", this::endorse);
        post("jipiao/v3/ticket/refund", this::refund);
        get("jipiao/v3/rv/info", this::voucherInfo);
        post("jipiao/v3/rv", this::createVoucher);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static String text(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() && object.get(field).isJsonPrimitive()
                ? object.get(field).getAsString().trim() : "";
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The date of a "yyyy-MM-dd" text (or of the date part of "yyyy-MM-dd HH:mm"), or null. */
    private static LocalDate date(String text) {
        if (text == null || text.length() < 10) {
            return null;
        }
        try {
            return LocalDate.parse(text.substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Null when the date lies within the sale period of days from today, else the reason. */
    private static String checkDate(LocalDate date, int days) {
        if (date == null) {
            return "请选择出发日期";
        }
        if (date.isBefore(LocalDate.now())) {
            return "出发日期不能早于今天";
        }
        if (date.isAfter(LocalDate.now().plusDays(days))) {
            return "该日期暂未开售";
        }
        return null;
    }

    private static int minutes(String time) {
        return LocalTime.parse(time).toSecondOfDay() / 60;
    }

    private static float round(double value, double step) {
        return (float) (Math.round(value / step) * step);
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : array) {
            result.add(element.getAsJsonObject());
        }
        return result;
    }

    /** The caller's order of the type, or the error answer. */
    private Object ownOrder(StubServer.Call call, String orderId, String orderType) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        JsonObject order = OrderHandler.store(server).get(orderId);
        if (order == null || !userId.equals(order.get("userId").getAsString())
                || !orderType.equals(order.get("orderType").getAsString()) || !order.has("detail")) {
            return fail(1, "订单不存在");
        }
        return order;
    }

    private boolean paid(JsonObject order) {
        return "paid".equals(OrderHandler.store(server).state(order));
    }

    /** What the app reads back of a stored order (OrderResult), with the time left to pay it. */
    private StubServer.Reply orderResult(JsonObject order) {
        JsonObject result = new JsonObject();
        for (String field : new String[]{"id", "name", "subTitle", "orderType", "serialNum", "price", "url"}) {
            result.add(field, order.get(field));
        }
        result.addProperty("expiredTime", OrderHandler.store(server).timeLeft(order));
        return ok(result);
    }

    // ---- trains -----------------------------------------------------------------------------

    private String cityOfStation(String station) {
        for (JsonObject entry : list(data.getAsJsonArray("stations"))) {
            if (entry.get("name").getAsString().equals(station)) {
                return entry.get("city").getAsString();
            }
        }
        return null;
    }

    /** The first stop from index start on at the place, a station name or a city; -1 if none. */
    private int stopAt(JsonArray stops, String place, int start) {
        for (int i = start; i < stops.size(); i++) {
            String station = stops.get(i).getAsJsonObject().get("station").getAsString();
            if (station.equals(place) || place.equals(cityOfStation(station))) {
                return i;
            }
        }
        return -1;
    }

    private JsonObject train(String number) {
        for (JsonObject train : list(data.getAsJsonArray("trains"))) {
            if (train.get("number").getAsString().equals(number)) {
                return train;
            }
        }
        return null;
    }

    /** The stop indexes {from, to} of the trip on the train, or null when it does not run there. */
    private int[] segment(JsonObject train, String from, String to) {
        JsonArray stops = train.getAsJsonArray("stops");
        int i = stopAt(stops, from, 0);
        if (i < 0 || i == stops.size() - 1) {
            return null;
        }
        int j = stopAt(stops, to, i + 1);
        return j < 0 ? null : new int[]{i, j};
    }

    /** The train's start day for a trip that leaves the stop on the date (night trains cross days). */
    private static LocalDate startDay(JsonObject stop, LocalDate date) {
        return date.minusDays(stop.get("day").getAsInt());
    }

    private static boolean departed(JsonObject stop, LocalDate date) {
        return LocalDateTime.of(date, LocalTime.parse(stop.get("depart").getAsString())).isBefore(LocalDateTime.now());
    }

    /** Seats of the class left on the train run of the start day: the class's seats less the live orders'. */
    private int seatsLeft(JsonObject train, String seatName, LocalDate startDay) {
        int left = 0;
        for (JsonObject seat : list(train.getAsJsonArray("seats"))) {
            if (seat.get("name").getAsString().equals(seatName)) {
                left = seat.get("count").getAsInt();
            }
        }
        for (JsonObject order : trainOrders) {
            JsonObject detail = order.getAsJsonObject("detail");
            if (!"expired".equals(OrderHandler.store(server).state(order)) && !detail.get("grab").getAsBoolean()
                    && text(detail, "trainNumber").equals(train.get("number").getAsString())
                    && text(detail, "seatName").equals(seatName) && text(detail, "startDay").equals(startDay.toString())) {
                left -= detail.get("count").getAsInt();
            }
        }
        return Math.max(0, left);
    }

    /**
     * The seat classes of the trip with their fares (by the km travelled at the class's rate, or the
     * train's own for the class, to half a yuan) and seats left.
     */
    private JsonArray seatsOf(JsonObject train, int[] segment, LocalDate date) {
        JsonArray stops = train.getAsJsonArray("stops");
        JsonObject from = stops.get(segment[0]).getAsJsonObject();
        int km = stops.get(segment[1]).getAsJsonObject().get("km").getAsInt() - from.get("km").getAsInt();
        JsonObject classes = data.getAsJsonObject("seatClasses");
        JsonArray seats = new JsonArray();
        for (JsonObject seat : list(train.getAsJsonArray("seats"))) {
            String name = seat.get("name").getAsString();
            int left = seatsLeft(train, name, startDay(from, date));
            JsonObject result = new JsonObject();
            result.addProperty("name", name);
            double perKm = (seat.has("perKm") ? seat : classes.getAsJsonObject(name)).get("perKm").getAsDouble();
            result.addProperty("price", round(km * perKm, 0.5));
            result.addProperty("yupiao", left);
            result.addProperty("bookable", left > 0 ? 1 : 0);
            seats.add(result);
        }
        return seats;
    }

    /** The train between the two stops as the timetable lists it (TrainTicket); duration in minutes. */
    private JsonObject trainTicket(JsonObject train, int[] segment, LocalDate date) {
        JsonArray stops = train.getAsJsonArray("stops");
        JsonObject from = stops.get(segment[0]).getAsJsonObject();
        JsonObject to = stops.get(segment[1]).getAsJsonObject();
        int duration = (to.get("day").getAsInt() - from.get("day").getAsInt()) * 24 * 60
                + minutes(to.get("arrive").getAsString()) - minutes(from.get("depart").getAsString());
        JsonObject ticket = new JsonObject();
        ticket.add("number", train.get("number"));
        ticket.add("no", train.get("no"));
        ticket.add("from", from.get("station"));
        ticket.add("to", to.get("station"));
        ticket.add("startTime", from.get("depart"));
        ticket.add("endTime", to.get("arrive"));
        ticket.addProperty("duration", String.valueOf(duration));
        ticket.add("saleTime", train.get("saleTime"));
        ticket.add("seats", seatsOf(train, segment, date));
        return ticket;
    }

    /** A trip of the train on the date between the params' from and to, or the error answer. */
    private Object trip(String number, String from, String to, String dateText) {
        if (empty(from) || empty(to)) {
            return fail(1, "请选择出发站和到达站");
        }
        LocalDate date = date(dateText);
        String error = checkDate(date, TRAIN_DAYS);
        if (error != null) {
            return fail(1, error);
        }
        JsonObject train = train(number);
        int[] segment = train == null ? null : segment(train, from, to);
        if (segment == null) {
            return fail(1, "车次不存在");
        }
        return new Object[]{train, segment, date};
    }

    /** The trains that run from the city or station to the other on the date, by departure time. */
    private StubServer.Reply schedules(StubServer.Call call) {
        String from = call.param("from");
        String to = call.param("to");
        if (empty(from) || empty(to)) {
            return fail(1, "请选择出发站和到达站");
        }
        if (from.equals(to)) {
            return fail(1, "起始站和终点站不能一样");
        }
        LocalDate date = date(call.param("date"));
        String error = checkDate(date, TRAIN_DAYS);
        if (error != null) {
            return fail(1, error);
        }
        List<JsonObject> tickets = new ArrayList<>();
        for (JsonObject train : list(data.getAsJsonArray("trains"))) {
            int[] segment = segment(train, from, to);
            if (segment != null && !departed(train.getAsJsonArray("stops").get(segment[0]).getAsJsonObject(), date)) {
                tickets.add(trainTicket(train, segment, date));
            }
        }
        tickets.sort(Comparator.comparing(ticket -> ticket.get("startTime").getAsString()));
        JsonObject result = new JsonObject();
        result.add("list", StubServer.GSON.toJsonTree(tickets));
        return ok(result);
    }

    /** Every stop of the train: arrival, departure and the minutes it stops ("----" at the ends). */
    private StubServer.Reply trainStops(StubServer.Call call) {
        JsonObject train = train(call.param("train_number"));
        if (train == null) {
            return fail(1, "车次不存在");
        }
        JsonArray stops = train.getAsJsonArray("stops");
        JsonArray result = new JsonArray();
        for (int i = 0; i < stops.size(); i++) {
            JsonObject stop = stops.get(i).getAsJsonObject();
            boolean first = i == 0;
            boolean last = i == stops.size() - 1;
            JsonObject time = new JsonObject();
            time.add("name", stop.get("station"));
            time.addProperty("arriveTime", first ? "----" : stop.get("arrive").getAsString());
            time.addProperty("startTime", last ? "----" : stop.get("depart").getAsString());
            time.addProperty("stopTime", first || last ? "----" : String.valueOf(
                    (minutes(stop.get("depart").getAsString()) - minutes(stop.get("arrive").getAsString()) + 24 * 60) % (24 * 60)));
            result.add(time);
        }
        return ok(result);
    }

    private StubServer.Reply seats(StubServer.Call call) {
        Object trip = trip(call.param("train_number"), call.param("from"), call.param("to"), call.param("date"));
        if (trip instanceof StubServer.Reply) {
            return (StubServer.Reply) trip;
        }
        Object[] found = (Object[]) trip;
        return ok(seatsOf((JsonObject) found[0], (int[]) found[1], (LocalDate) found[2]));
    }

    private JsonObject insurance(JsonArray insurances, String code) {
        for (JsonObject insurance : list(insurances)) {
            if (insurance.get("code").getAsString().equals(code)) {
                return insurance;
            }
        }
        return null;
    }

    /**
     * Places the train order: the fare of the seat, the service fee and the insurance for each
     * passenger. With more passengers than seats left it is a ticket-grabbing order that takes no
     * seat yet.
     */
    private StubServer.Reply trainOrder(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        JsonObject body = call.json();
        if (body == null) {
            return fail(1, "订单信息不完整");
        }
        Object trip = trip(text(body, "trainNumber"), text(body, "from"), text(body, "to"), text(body, "date"));
        if (trip instanceof StubServer.Reply) {
            return (StubServer.Reply) trip;
        }
        Object[] found = (Object[]) trip;
        JsonObject train = (JsonObject) found[0];
        int[] segment = (int[]) found[1];
        LocalDate date = (LocalDate) found[2];
        JsonObject from = train.getAsJsonArray("stops").get(segment[0]).getAsJsonObject();
        if (departed(from, date)) {
            return fail(SOLD_OUT, "该车次已发车，停止售票");
        }
        String seatName = text(body, "seatName");
        JsonObject seat = null;
        for (JsonObject candidate : list(seatsOf(train, segment, date))) {
            if (candidate.get("name").getAsString().equals(seatName)) {
                seat = candidate;
            }
        }
        if (seat == null) {
            return fail(1, "请选择座位");
        }
        JsonArray passengers = body.has("passenger") && body.get("passenger").isJsonArray() ? body.getAsJsonArray("passenger") : new JsonArray();
        if (passengers.size() == 0) {
            return fail(1, "请添加乘客");
        }
        for (JsonElement passenger : passengers) {
            if (passenger.isJsonNull() || empty(passenger.getAsString())) {
                return fail(1, "乘客信息不完整");
            }
        }
        int count = passengers.size();
        if (body.has("count") && body.get("count").getAsInt() != count) {
            return fail(1, "乘客人数有误");
        }
        if (empty(text(body, "contactName"))) {
            return fail(1, "请填写联系人姓名");
        }
        if (!text(body, "contactPhone").matches("1\\d{10}")) {
            return fail(1, "请填写联系人手机号");
        }
        float insurancePrice = 0;
        if (body.has("insurance") && body.get("insurance").isJsonArray()) {
            for (JsonElement code : body.getAsJsonArray("insurance")) {
                JsonObject insurance = insurance(data.getAsJsonArray("trainInsurances"), code.getAsString());
                if (insurance == null) {
                    return fail(1, "保险不存在");
                }
                insurancePrice += insurance.get("price").getAsFloat();
            }
        }
        if (!empty(text(body, "couponId")) || !empty(text(body, "activityId"))) {
            return fail(5, "该优惠券不可用");
        }
        boolean grab = count > seat.get("yupiao").getAsInt();
        float fare = seat.get("price").getAsFloat();
        float amount = (fare + data.get("trainServiceFee").getAsFloat() + insurancePrice) * count;
        JsonObject order = OrderHandler.store(server).put(userId, "huoche", "tieyou",
                "火车票 " + train.get("number").getAsString() + " " + from.get("station").getAsString() + "-"
                        + train.getAsJsonArray("stops").get(segment[1]).getAsJsonObject().get("station").getAsString(),
                amount, "");
        order.addProperty("subTitle", date + " " + from.get("depart").getAsString() + " " + seatName + " " + count + "张"
                + (grab ? "（余票不足，抢票中）" : ""));
        JsonObject detail = new JsonObject();
        detail.add("trainNumber", train.get("number"));
        detail.add("from", from.get("station"));
        detail.add("to", train.getAsJsonArray("stops").get(segment[1]).getAsJsonObject().get("station"));
        detail.addProperty("date", date.toString());
        detail.addProperty("startDay", startDay(from, date).toString());
        detail.addProperty("seatName", seatName);
        detail.addProperty("fare", fare);
        detail.addProperty("count", count);
        detail.add("passenger", passengers);
        detail.addProperty("contactName", text(body, "contactName"));
        detail.addProperty("contactPhone", text(body, "contactPhone"));
        detail.addProperty("grab", grab);
        order.add("detail", detail);
        trainOrders.add(order);
        return orderResult(order);
    }

    // ---- flights ----------------------------------------------------------------------------

    private JsonObject airport(String code) {
        for (JsonObject airport : list(data.getAsJsonArray("airports"))) {
            if (airport.get("code").getAsString().equals(code)) {
                return airport;
            }
        }
        return null;
    }

    private JsonObject airline(String code) {
        for (JsonObject airline : list(data.getAsJsonArray("airlines"))) {
            if (airline.get("code").getAsString().equals(code)) {
                return airline;
            }
        }
        return null;
    }

    private JsonObject flight(String flightNo, String channel) {
        for (JsonObject flight : list(data.getAsJsonArray("flights"))) {
            if (flight.get("flightNo").getAsString().equals(flightNo)
                    && flight.getAsJsonArray("channels").contains(new com.google.gson.JsonPrimitive(channel))) {
                return flight;
            }
        }
        return null;
    }

    private String city(String airportCode) {
        JsonObject airport = airport(airportCode);
        return airport == null ? null : airport.get("city").getAsString();
    }

    /** The full economy fare of the flight's route. */
    private float fullFare(JsonObject flight) {
        return data.getAsJsonObject("fares").get(city(flight.get("from").getAsString()) + "-"
                + city(flight.get("to").getAsString())).getAsFloat();
    }

    private boolean flightDeparted(JsonObject flight, LocalDate date) {
        return LocalDateTime.of(date, LocalTime.parse(flight.get("depart").getAsString())).isBefore(LocalDateTime.now());
    }

    /** Seats of the cabin taken on the flight of the date by orders that have not expired. */
    private int seatsTaken(String flightNo, LocalDate date, String cabinCode) {
        int taken = 0;
        for (JsonObject seat : flightSeats) {
            JsonObject order = OrderHandler.store(server).get(seat.get("orderId").getAsString());
            if (order != null && !"expired".equals(OrderHandler.store(server).state(order))
                    && text(seat, "flightNo").equals(flightNo) && text(seat, "date").equals(date.toString())
                    && text(seat, "cabinCode").equals(cabinCode)) {
                taken++;
            }
        }
        return taken;
    }

    /**
     * The cabins of the flight on the date, cheapest first: the face price is the cabin's discount
     * of the full fare (discount fares move with the weekday, never above the full fare), to 10 yuan.
     */
    private List<JsonObject> cabinsOf(JsonObject flight, LocalDate date) {
        float full = fullFare(flight);
        double factor = data.getAsJsonArray("weekdayFactor").get(date.getDayOfWeek() == DayOfWeek.SUNDAY ? 0
                : date.getDayOfWeek().getValue()).getAsDouble();
        List<JsonObject> cabins = new ArrayList<>();
        for (JsonObject template : list(data.getAsJsonObject("cabinTemplates").getAsJsonArray(flight.get("cabins").getAsString()))) {
            int discount = template.get("discount").getAsInt();
            float face = discount >= 100 ? round(full * discount / 100.0, 10) : Math.min(full, round(full * discount / 100.0 * factor, 10));
            JsonObject cabin = new JsonObject();
            cabin.add("cabinCode", template.get("cabinCode"));
            cabin.add("cabinRank", template.get("cabinRank"));
            cabin.add("cabinRankDetail", template.get("cabinRankDetail"));
            if (template.has("subCabinCode")) {
                cabin.add("subCabinCode", template.get("subCabinCode"));
            }
            cabin.addProperty("discount", Math.round(face * 100 / full));
            cabin.addProperty("restSeatNumber", Math.max(0, template.get("seats").getAsInt()
                    - seatsTaken(flight.get("flightNo").getAsString(), date, template.get("cabinCode").getAsString())));
            cabin.addProperty("facePrice", (int) face);
            cabin.add("children", template.get("children"));
            cabins.add(cabin);
        }
        cabins.sort(Comparator.comparingInt(cabin -> cabin.get("facePrice").getAsInt()));
        return cabins;
    }

    /** The cabin of the flight by its code or sub-cabin code. */
    private JsonObject cabin(JsonObject flight, LocalDate date, String code) {
        for (JsonObject cabin : cabinsOf(flight, date)) {
            if (cabin.get("cabinCode").getAsString().equals(code) || code.equals(text(cabin, "subCabinCode"))) {
                return cabin;
            }
        }
        return null;
    }

    /** The flight of the date as the app lists it (Flight), priced by its cheapest cabin with seats. */
    private JsonObject flightOf(JsonObject flight, LocalDate date) {
        JsonObject from = airport(flight.get("from").getAsString());
        JsonObject to = airport(flight.get("to").getAsString());
        JsonObject airline = airline(flight.get("airline").getAsString());
        int day = flight.get("day").getAsInt();
        int duration = day * 24 * 60 + minutes(flight.get("arrive").getAsString()) - minutes(flight.get("depart").getAsString());
        List<JsonObject> cabins = cabinsOf(flight, date);
        JsonObject lowest = cabins.get(0);
        int rest = 0;
        for (JsonObject cabin : cabins) {
            rest += cabin.get("restSeatNumber").getAsInt();
            if (lowest.get("restSeatNumber").getAsInt() == 0 && cabin.get("restSeatNumber").getAsInt() > 0) {
                lowest = cabin;
            }
        }
        JsonObject result = new JsonObject();
        result.add("flightNo", flight.get("flightNo"));
        result.add("fromAirport", flight.get("from"));
        result.add("toAirport", flight.get("to"));
        if (!text(flight, "fromTower").isEmpty()) {
            result.add("fromTower", flight.get("fromTower"));
        }
        if (!text(flight, "toTower").isEmpty()) {
            result.add("toTower", flight.get("toTower"));
        }
        result.addProperty("fromDate", date + " " + flight.get("depart").getAsString());
        result.addProperty("toDate", date.plusDays(day) + " " + flight.get("arrive").getAsString());
        result.add("planeModel", flight.get("planeModel"));
        result.add("airline", airline.get("name"));
        result.add("airlineIcon", airline.get("icon"));
        result.add("fromAirportName", from.get("airport"));
        result.add("toAirportName", to.get("airport"));
        result.addProperty("totalRestSeatNumber", rest);
        result.add("fuelTax", flight.get("fuelTax"));
        result.add("airportFee", flight.get("airportFee"));
        result.add("discount", lowest.get("discount"));
        result.addProperty("flightDuration", duration / 60 + "小时" + duration % 60 + "分");
        result.addProperty("isShare", flight.has("share"));
        result.addProperty("hasStop", flight.has("stops") && flight.getAsJsonArray("stops").size() > 0);
        result.addProperty("crossDay", day > 0);
        result.addProperty("lowestPrice", lowest.get("facePrice").getAsFloat());
        if (flight.has("share")) {
            JsonObject real = null;
            for (JsonObject candidate : list(data.getAsJsonArray("flights"))) {
                if (candidate.get("flightNo").getAsString().equals(flight.get("share").getAsString())) {
                    real = candidate;
                }
            }
            JsonObject realAirline = airline(real.get("airline").getAsString());
            result.add("realFlightNo", real.get("flightNo"));
            result.add("realAirline", realAirline.get("name"));
            result.add("realAirlineIcon", realAirline.get("icon"));
        }
        return result;
    }

    /** The channel's flights of the date from the city of one airport to the city of the other, by departure. */
    private List<JsonObject> flightsOf(String channel, String fromCode, String toCode, LocalDate date) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject flight : list(data.getAsJsonArray("flights"))) {
            if (flight.getAsJsonArray("channels").contains(new com.google.gson.JsonPrimitive(channel))
                    && city(fromCode).equals(city(flight.get("from").getAsString()))
                    && city(toCode).equals(city(flight.get("to").getAsString())) && !flightDeparted(flight, date)) {
                result.add(flightOf(flight, date));
            }
        }
        result.sort(Comparator.comparing(flight -> flight.get("fromDate").getAsString()));
        return result;
    }

    /** Null when the channel and the two airports are known and differ in city, else the reason. */
    private String checkRoute(String channel, String fromCode, String toCode) {
        if (empty(channel) || !data.getAsJsonObject("channels").has(channel)) {
            return "请选择供应商";
        }
        if (city(fromCode) == null || city(toCode) == null) {
            return "请选择出发地和目的地";
        }
        if (city(fromCode).equals(city(toCode))) {
            return "起始地和到达地不能一致";
        }
        return null;
    }

    /** The flights and the airports and airlines among them, for the list and its filter. */
    private StubServer.Reply flightList(List<JsonObject> flights) {
        Set<String> fromAirports = new LinkedHashSet<>();
        Set<String> toAirports = new LinkedHashSet<>();
        Set<String> airlines = new LinkedHashSet<>();
        for (JsonObject flight : flights) {
            fromAirports.add(flight.get("fromAirportName").getAsString());
            toAirports.add(flight.get("toAirportName").getAsString());
            airlines.add(flight.get("airline").getAsString());
        }
        JsonObject result = new JsonObject();
        result.add("fromAirports", StubServer.GSON.toJsonTree(fromAirports));
        result.add("toAirports", StubServer.GSON.toJsonTree(toAirports));
        result.add("airlines", StubServer.GSON.toJsonTree(airlines));
        result.add("flights", StubServer.GSON.toJsonTree(flights));
        return ok(result);
    }

    private StubServer.Reply flights(StubServer.Call call) {
        String error = checkRoute(call.param("channel"), call.param("from"), call.param("to"));
        LocalDate date = date(call.param("date"));
        if (error == null) {
            error = checkDate(date, FLIGHT_DAYS);
        }
        return error != null ? fail(1, error) : flightList(flightsOf(call.param("channel"), call.param("from"), call.param("to"), date));
    }

    /** For each day of the sale period with flights, the lowest face price of a cabin with seats. */
    private StubServer.Reply minPriceDaily(StubServer.Call call) {
        String channel = call.param("channel");
        String error = checkRoute(channel, call.param("fromCity"), call.param("toCity"));
        if (error != null) {
            return fail(1, error);
        }
        List<JsonObject> days = new ArrayList<>();
        for (LocalDate date = LocalDate.now(); !date.isAfter(LocalDate.now().plusDays(FLIGHT_DAYS - 1)); date = date.plusDays(1)) {
            float lowest = Float.MAX_VALUE;
            for (JsonObject flight : flightsOf(channel, call.param("fromCity"), call.param("toCity"), date)) {
                if (flight.get("totalRestSeatNumber").getAsInt() > 0) {
                    lowest = Math.min(lowest, flight.get("lowestPrice").getAsFloat());
                }
            }
            if (lowest < Float.MAX_VALUE) {
                JsonObject day = new JsonObject();
                day.addProperty("date", date.toString());
                day.addProperty("price", lowest);
                days.add(day);
            }
        }
        return ok(days);
    }

    /** The flight of the channel on the date, or the error answer. */
    private Object flightOn(String channel, String flightNo, LocalDate date) {
        if (date == null) {
            return fail(1, "请选择出发日期");
        }
        JsonObject flight = empty(channel) || empty(flightNo) ? null : flight(flightNo, channel);
        return flight == null ? fail(1, "航班不存在") : flight;
    }

    private StubServer.Reply cabins(StubServer.Call call) {
        LocalDate date = date(call.param("date"));
        Object found = flightOn(call.param("channel"), call.param("flightNo"), date);
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject flight = (JsonObject) found;
        if (!flight.get("from").getAsString().equals(call.param("from")) || !flight.get("to").getAsString().equals(call.param("to"))) {
            return fail(1, "航班不存在");
        }
        JsonObject result = new JsonObject();
        result.add("cabins", StubServer.GSON.toJsonTree(cabinsOf(flight, date)));
        return ok(result);
    }

    /** The price of one passenger of the type (ADT, CHD or INF) on the cabin (PriceInfo). */
    private JsonObject priceInfo(JsonObject flight, JsonObject cabin, String channel, String type) {
        JsonObject fee = data.getAsJsonObject("channels").getAsJsonObject(channel);
        float full = fullFare(flight);
        int ticketPrice = "ADT".equals(type) ? cabin.get("facePrice").getAsInt()
                : (int) round(full * ("CHD".equals(type) ? 0.5 : 0.1), 10);
        JsonObject rule = data.getAsJsonObject("rules").getAsJsonObject(cabin.get("cabinRank").getAsString()).deepCopy();
        rule.remove("refundFeeRate");
        JsonObject info = new JsonObject();
        info.addProperty("passengerType", type);
        info.addProperty("ticketPrice", ticketPrice);
        info.addProperty("settlement", (float) ticketPrice);
        info.addProperty("airportFee", "ADT".equals(type) ? flight.get("airportFee").getAsInt() : 0);
        info.addProperty("fuelTax", "ADT".equals(type) ? flight.get("fuelTax").getAsInt() : "CHD".equals(type) ? flight.get("fuelTax").getAsInt() / 2 : 0);
        info.addProperty("extraFee", "INF".equals(type) ? 0 : fee.get("serviceFee").getAsInt());
        info.add("returnCash", fee.get("returnCash"));
        info.addProperty("returnPoint", 0);
        info.add("ticketTime", fee.get("ticketTime"));
        info.addProperty("ticketType", "");
        info.addProperty("issueSpeed", "");
        info.add("endorseAndRefundRule", rule);
        info.addProperty("refundTime", "");
        info.addProperty("policyId", "P" + channel + flight.get("flightNo").getAsString() + cabin.get("cabinCode").getAsString());
        info.addProperty("supplierId", channel);
        info.addProperty("policyType", 1);
        return info;
    }

    /** What an adult, and where the cabin takes them a child and an infant, pay on the cabin. */
    private StubServer.Reply price(StubServer.Call call) {
        String channel = call.param("channel");
        LocalDate date = date(call.param("fromDate"));
        Object found = flightOn(channel, call.param("flightNo"), date);
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject flight = (JsonObject) found;
        String code = empty(call.param("subCabinCode")) ? call.param("cabinCode") : call.param("subCabinCode");
        JsonObject cabin = empty(code) ? null : cabin(flight, date, code);
        if (cabin == null) {
            return fail(1, "舱位不存在");
        }
        if (cabin.get("restSeatNumber").getAsInt() == 0) {
            return fail(1, "该舱位已售完");
        }
        JsonObject result = new JsonObject();
        result.add("aduPriceInfo", priceInfo(flight, cabin, channel, "ADT"));
        if (cabin.get("children").getAsBoolean()) {
            result.add("chdPriceInfo", priceInfo(flight, cabin, channel, "CHD"));
            result.add("infPriceInfo", priceInfo(flight, cabin, channel, "INF"));
        }
        return ok(result);
    }

    private StubServer.Reply flightStops(StubServer.Call call) {
        LocalDate date = date(call.param("fromDate"));
        Object found = flightOn(call.param("channel"), call.param("flightNo"), date);
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject flight = (JsonObject) found;
        JsonArray result = new JsonArray();
        if (flight.has("stops")) {
            for (JsonObject stop : list(flight.getAsJsonArray("stops"))) {
                JsonObject entry = new JsonObject();
                entry.add("stopCity", stop.get("stopCity"));
                entry.addProperty("arriveTime", date + " " + stop.get("arrive").getAsString());
                entry.addProperty("departTime", date + " " + stop.get("depart").getAsString());
                result.add(entry);
            }
        }
        return ok(result);
    }

    private static String passengerType(JsonObject passenger) {
        String type = text(passenger, "passengerType");
        return "ADU".equals(type) ? "ADT" : type;
    }

    private String ticketNo() {
        return String.format("781-%010d", ticketNumbers.getAndIncrement());
    }

    /**
     * Places the flight order: for each passenger the price of the type on the cabin with its
     * airport fee, fuel tax and service fee, the insurances for each passenger, and the fee for
     * mailing the reimbursement voucher when it is asked for.
     */
    private StubServer.Reply flightOrder(StubServer.Call call) {
        String userId = call.userId();
        if (userId == null) {
            return unauthorized();
        }
        JsonObject body = call.json();
        if (body == null || !body.has("orderFlights") || body.getAsJsonArray("orderFlights").size() == 0) {
            return fail(1, "订单信息不完整");
        }
        JsonObject orderFlight = body.getAsJsonArray("orderFlights").get(0).getAsJsonObject();
        String channel = text(body, "channel");
        LocalDate date = date(text(orderFlight, "fromDate"));
        Object found = flightOn(channel, text(orderFlight, "flightNo"), date);
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject flight = (JsonObject) found;
        String error = checkDate(date, FLIGHT_DAYS);
        if (error != null) {
            return fail(1, error);
        }
        if (flightDeparted(flight, date)) {
            return fail(SOLD_OUT, "该航班已起飞，停止售票");
        }
        JsonObject cabin = empty(text(orderFlight, "cabinCode")) ? null : cabin(flight, date, text(orderFlight, "cabinCode"));
        if (cabin == null) {
            return fail(1, "舱位不存在");
        }
        List<JsonObject> passengers = body.has("passengers") ? list(body.getAsJsonArray("passengers")) : new ArrayList<JsonObject>();
        if (passengers.isEmpty()) {
            return fail(1, "请添加乘客");
        }
        if (body.has("count") && body.get("count").getAsInt() != passengers.size()) {
            return fail(1, "乘客人数有误");
        }
        int adults = 0;
        int infants = 0;
        for (JsonObject passenger : passengers) {
            String type = passengerType(passenger);
            if (empty(text(passenger, "name")) || empty(text(passenger, "credentialCode"))) {
                return fail(1, "乘客信息不完整");
            }
            if (!"ADT".equals(type) && !"CHD".equals(type) && !"INF".equals(type)) {
                return fail(1, "乘客类型有误");
            }
            if (!"ADT".equals(type) && !cabin.get("children").getAsBoolean()) {
                return fail(1, "该舱位不可预订儿童、婴儿票");
            }
            adults += "ADT".equals(type) ? 1 : 0;
            infants += "INF".equals(type) ? 1 : 0;
        }
        if (adults == 0 || infants > adults) {
            return fail(1, "每位儿童、婴儿须有成人陪同");
        }
        JsonObject contactor = body.has("contactor") && body.get("contactor").isJsonObject() ? body.getAsJsonObject("contactor") : null;
        if (empty(text(contactor, "name")) || !text(contactor, "phone").matches("1\\d{10}")) {
            return fail(1, "请填写联系人姓名和手机号");
        }
        JsonObject rv = body.has("rv") && body.get("rv").isJsonObject() ? body.getAsJsonObject("rv") : null;
        boolean mail = rv != null && rv.has("contains") && rv.get("contains").getAsInt() == 1;
        if (mail && empty(text(rv, "address"))) {
            return fail(1, "请添加收货地址");
        }
        float insurancePrice = 0;
        if (body.has("insurance") && body.get("insurance").isJsonArray()) {
            for (JsonElement code : body.getAsJsonArray("insurance")) {
                JsonObject insurance = insurance(data.getAsJsonArray("flightInsurances"), code.getAsString());
                if (insurance == null) {
                    return fail(1, "保险不存在");
                }
                insurancePrice += insurance.get("price").getAsFloat();
            }
        }
        if (!empty(text(body, "couponId")) || !empty(text(body, "activityId"))) {
            return fail(5, "该优惠券不可用");
        }
        if (passengers.size() - infants > cabin.get("restSeatNumber").getAsInt()) {
            return fail(SOLD_OUT, "该舱位余票不足，请选择其他舱位");
        }

        float amount = insurancePrice * passengers.size() + (mail ? data.get("voucherFee").getAsFloat() : 0);
        JsonArray tickets = new JsonArray();
        for (JsonObject passenger : passengers) {
            JsonObject price = priceInfo(flight, cabin, channel, passengerType(passenger));
            amount += price.get("settlement").getAsFloat() + price.get("airportFee").getAsInt()
                    + price.get("fuelTax").getAsInt() + price.get("extraFee").getAsInt();
            JsonObject ticket = new JsonObject();
            for (String field : new String[]{"name", "passengerType", "credentialType", "credentialCode", "birthday", "phone"}) {
                ticket.addProperty(field, text(passenger, field));
            }
            ticket.add("facePrice", price.get("ticketPrice"));
            ticket.add("settlePrice", price.get("settlement"));
            ticket.add("airportFee", price.get("airportFee"));
            ticket.add("fuelTax", price.get("fuelTax"));
            ticket.add("extraFee", price.get("extraFee"));
            ticket.addProperty("ticketNo", ticketNo());
            ticket.addProperty("canCancel", 1);
            tickets.add(ticket);
        }
        JsonObject listed = flightOf(flight, date);
        String fromCity = city(flight.get("from").getAsString());
        String toCity = city(flight.get("to").getAsString());
        JsonObject order = OrderHandler.store(server).put(userId, "jipiao", channel,
                "机票 " + flight.get("flightNo").getAsString() + " " + fromCity + "-" + toCity, amount, "");
        order.addProperty("subTitle", listed.get("fromDate").getAsString() + " " + cabin.get("cabinRankDetail").getAsString()
                + " " + passengers.size() + "张");
        JsonObject detail = new JsonObject();
        detail.add("flightSchedule", new JsonArray());
        detail.getAsJsonArray("flightSchedule").add(schedule(listed, cabin, fromCity, toCity));
        detail.add("cabinRankDetail", cabin.get("cabinRankDetail"));
        detail.add("facePrice", cabin.get("facePrice"));
        detail.add("endorseAndRefundRule", new JsonArray());
        JsonObject rule = data.getAsJsonObject("rules").getAsJsonObject(cabin.get("cabinRank").getAsString()).deepCopy();
        rule.remove("refundFeeRate");
        detail.getAsJsonArray("endorseAndRefundRule").add(rule);
        detail.add("passengers", tickets);
        detail.add("contactor", contactor);
        if (mail) {
            detail.add("rv", rv);
        }
        order.add("detail", detail);
        for (JsonObject ticket : list(tickets)) {
            if (!"INF".equals(text(ticket, "passengerType"))) {
                takeSeat(order, ticket, flight.get("flightNo").getAsString(), date, cabin.get("cabinCode").getAsString());
            }
        }
        return orderResult(order);
    }

    /** A flight segment of an order: the listed flight with its cities and cabin. */
    private static JsonObject schedule(JsonObject listed, JsonObject cabin, String fromCity, String toCity) {
        JsonObject schedule = listed.deepCopy();
        schedule.addProperty("fromCityName", fromCity);
        schedule.addProperty("toCityName", toCity);
        schedule.add("cabinCode", cabin.get("cabinCode"));
        schedule.add("cabinRank", cabin.get("cabinRank"));
        schedule.add("cabinRankDetail", cabin.get("cabinRankDetail"));
        return schedule;
    }

    private void takeSeat(JsonObject order, JsonObject ticket, String flightNo, LocalDate date, String cabinCode) {
        JsonObject seat = new JsonObject();
        seat.add("orderId", order.get("id"));
        seat.add("credentialCode", ticket.get("credentialCode"));
        seat.addProperty("flightNo", flightNo);
        seat.addProperty("date", date.toString());
        seat.addProperty("cabinCode", cabinCode);
        flightSeats.add(seat);
    }

    private void freeSeat(JsonObject order, JsonObject ticket) {
        for (JsonObject seat : flightSeats) {
            if (text(seat, "orderId").equals(order.get("id").getAsString())
                    && text(seat, "credentialCode").equals(text(ticket, "credentialCode"))) {
                flightSeats.remove(seat);
            }
        }
    }

    /** The caller's paid flight order, or the error answer. */
    private Object paidFlightOrder(StubServer.Call call, String orderId, String action) {
        Object found = ownOrder(call, orderId, "jipiao");
        if (found instanceof JsonObject && !paid((JsonObject) found)) {
            return fail(2, "订单未支付，不能" + action);
        }
        return found;
    }

    /** The flights of the order's route and channel on the date that its tickets can be changed to. */
    private StubServer.Reply endorseFlights(StubServer.Call call) {
        Object found = paidFlightOrder(call, call.param("orderId"), "改签");
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject order = (JsonObject) found;
        JsonObject schedule = order.getAsJsonObject("detail").getAsJsonArray("flightSchedule").get(0).getAsJsonObject();
        LocalDate date = date(call.param("date"));
        String error = checkDate(date, FLIGHT_DAYS);
        if (error != null) {
            return fail(1, error);
        }
        return flightList(flightsOf(order.get("channel").getAsString(), schedule.get("fromAirport").getAsString(),
                schedule.get("toAirport").getAsString(), date));
    }

    /** The order's tickets that can still be cancelled or changed, by the value the app sends for them. */
    private static List<JsonObject> activeTickets(JsonObject order, JsonArray values, String field) {
        List<JsonObject> result = new ArrayList<>();
        if (values == null) {
            return result;
        }
        for (JsonElement value : values) {
            for (JsonObject ticket : list(order.getAsJsonObject("detail").getAsJsonArray("passengers"))) {
                if (ticket.get("canCancel").getAsInt() == 1 && text(ticket, field).equals(value.getAsString())) {
                    result.add(ticket);
                }
            }
        }
        return result.size() == values.size() ? result : null;
    }

    /**
     * Changes the chosen tickets to the flight and cabin rank: each gets a new ticket number and a
     * seat in the cheapest cabin of that rank with seats; the order's flight is the new one once no
     * ticket is left on the old. Answers the web page of the order, which the app opens as the
     * success page.
     */
    private StubServer.Reply endorse(StubServer.Call call) {
        JsonObject body = call.json();
        Object found = paidFlightOrder(call, text(body, "orderId"), "改签");
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject order = (JsonObject) found;
        JsonArray codes = body.has("tickets") && body.get("tickets").isJsonArray() ? body.getAsJsonArray("tickets") : null;
        List<JsonObject> tickets = activeTickets(order, codes, "ticketNo");
        if (tickets == null || tickets.isEmpty()) {
            return fail(1, "请选择可改签的乘机人");
        }
        JsonObject target = body.has("endorseFlight") && body.get("endorseFlight").isJsonObject() ? body.getAsJsonObject("endorseFlight") : null;
        LocalDate date = date(text(target, "departmentDate"));
        Object flightFound = flightOn(order.get("channel").getAsString(), text(target, "flightNo"), date);
        if (flightFound instanceof StubServer.Reply) {
            return (StubServer.Reply) flightFound;
        }
        JsonObject flight = (JsonObject) flightFound;
        JsonObject schedule = order.getAsJsonObject("detail").getAsJsonArray("flightSchedule").get(0).getAsJsonObject();
        if (checkDate(date, FLIGHT_DAYS) != null || flightDeparted(flight, date)
                || !city(flight.get("from").getAsString()).equals(schedule.get("fromCityName").getAsString())
                || !city(flight.get("to").getAsString()).equals(schedule.get("toCityName").getAsString())) {
            return fail(1, "不能改签到该航班");
        }
        int seatsNeeded = 0;
        for (JsonObject ticket : tickets) {
            seatsNeeded += "INF".equals(text(ticket, "passengerType")) ? 0 : 1;
        }
        JsonObject cabin = null;
        for (JsonObject candidate : cabinsOf(flight, date)) {
            if (cabin == null && candidate.get("cabinRank").getAsString().equals(text(target, "classCode"))
                    && candidate.get("restSeatNumber").getAsInt() >= seatsNeeded) {
                cabin = candidate;
            }
        }
        if (cabin == null) {
            return fail(SOLD_OUT, "该航班舱位余票不足");
        }
        for (JsonObject ticket : tickets) {
            freeSeat(order, ticket);
            if (!"INF".equals(text(ticket, "passengerType"))) {
                takeSeat(order, ticket, flight.get("flightNo").getAsString(), date, cabin.get("cabinCode").getAsString());
            }
            ticket.addProperty("ticketNo", ticketNo());
            ticket.addProperty("endorseFlight", flight.get("flightNo").getAsString() + " " + date + " " + flight.get("depart").getAsString());
        }
        boolean allMoved = true;
        for (JsonObject ticket : list(order.getAsJsonObject("detail").getAsJsonArray("passengers"))) {
            allMoved &= ticket.get("canCancel").getAsInt() == 0 || ticket.has("endorseFlight")
                    && ticket.get("endorseFlight").getAsString().startsWith(flight.get("flightNo").getAsString() + " " + date);
        }
        if (allMoved) {
            JsonArray schedules = new JsonArray();
            schedules.add(schedule(flightOf(flight, date), cabin, schedule.get("fromCityName").getAsString(),
                    schedule.get("toCityName").getAsString()));
            order.getAsJsonObject("detail").add("flightSchedule", schedules);
        }
        return ok(order.get("url").getAsString());
    }

    /**
     * Refunds the chosen tickets. A refund with the airline's proof (attachment) goes to review
     * and, once accepted, is refunded in full (code 4, the app shows the message); otherwise the
     * ticket is refunded at once less the fee of its cabin rank's rule.
     */
    private StubServer.Reply refund(StubServer.Call call) {
        JsonObject body = call.json();
        Object found = paidFlightOrder(call, text(body, "orderId"), "退票");
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject order = (JsonObject) found;
        JsonArray codes = body.has("credentialCodes") && body.get("credentialCodes").isJsonArray() ? body.getAsJsonArray("credentialCodes") : null;
        List<JsonObject> tickets = activeTickets(order, codes, "credentialCode");
        if (tickets == null || tickets.isEmpty()) {
            return fail(1, "请选择可退票的乘机人");
        }
        boolean proof = body.has("attachment") && !body.get("attachment").isJsonNull();
        if (proof) {
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(body.get("attachment").getAsString());
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length == 0) {
                return fail(1, "请上传航司证明");
            }
        }
        JsonObject schedule = order.getAsJsonObject("detail").getAsJsonArray("flightSchedule").get(0).getAsJsonObject();
        double rate = data.getAsJsonObject("rules").getAsJsonObject(schedule.get("cabinRank").getAsString()).get("refundFeeRate").getAsDouble();
        float refund = 0;
        float fees = 0;
        for (JsonObject ticket : tickets) {
            float fee = proof ? 0 : round(ticket.get("settlePrice").getAsFloat() * rate, 1);
            float back = ticket.get("settlePrice").getAsFloat() + ticket.get("airportFee").getAsInt() + ticket.get("fuelTax").getAsInt() - fee;
            ticket.addProperty("canCancel", 0);
            ticket.addProperty("refundStatus", proof ? "审核中" : "已退票");
            ticket.addProperty("refundAmount", back);
            freeSeat(order, ticket);
            refund += back;
            fees += fee;
        }
        if (proof) {
            return fail(4, "退票申请已提交，航司审核证明后全额退款");
        }
        return ok(String.format("退票成功，退款￥%.2f，手续费￥%.2f", refund, fees));
    }

    /** The voucher contact of the order (asked for with the order, or afterwards), or null. */
    private JsonObject voucherContact(JsonObject order) {
        JsonObject rv = order.getAsJsonObject("detail").getAsJsonObject("rv");
        if (rv != null) {
            return rv;
        }
        JsonObject voucher = vouchers.get(order.get("id").getAsString());
        return voucher == null ? null : voucher.getAsJsonObject("contacter");
    }

    /** Whether the mailing fee is paid: with the order, or as its own fee order. */
    private boolean voucherPaid(JsonObject order) {
        if (order.getAsJsonObject("detail").has("rv")) {
            return paid(order);
        }
        JsonObject voucher = vouchers.get(order.get("id").getAsString());
        return voucher != null && paid(OrderHandler.store(server).get(voucher.get("feeOrderId").getAsString()));
    }

    /** The order's voucher: whether its fee is paid, where it is mailed and how far the mailing is. */
    private StubServer.Reply voucherInfo(StubServer.Call call) {
        Object found = ownOrder(call, call.param("orderId"), "jipiao");
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject order = (JsonObject) found;
        JsonObject result = new JsonObject();
        boolean feePaid = voucherPaid(order);
        result.addProperty("isPaid", feePaid ? 1 : 0);
        JsonObject contact = voucherContact(order);
        if (contact != null) {
            JsonObject contacter = new JsonObject();
            contacter.addProperty("name", text(contact, "name"));
            contacter.addProperty("phone", text(contact, "phone"));
            contacter.addProperty("address", text(contact, "address"));
            // the app reads it as an address and joins these parts before the address when it is saved again
            for (String part : new String[]{"city", "county", "detail", "houseNum"}) {
                contacter.addProperty(part, "");
            }
            result.add("contacter", contacter);
            result.addProperty("logistics", feePaid ? "报销凭证将于行程结束后寄出" : "配送费待支付");
        }
        return ok(result);
    }

    /**
     * Asks for the voucher of a paid order to be mailed to the contact. When its fee is already
     * paid this only changes the contact (no data); otherwise it places the fee's order to pay.
     */
    private StubServer.Reply createVoucher(StubServer.Call call) {
        Object found = paidFlightOrder(call, call.param("orderId"), "补开报销凭证");
        if (found instanceof StubServer.Reply) {
            return (StubServer.Reply) found;
        }
        JsonObject order = (JsonObject) found;
        JsonObject contacter = new JsonObject();
        contacter.addProperty("name", call.param("name") == null ? "" : call.param("name").trim());
        contacter.addProperty("phone", call.param("phone") == null ? "" : call.param("phone").trim());
        contacter.addProperty("address", call.param("address") == null ? "" : call.param("address").trim());
        if (empty(text(contacter, "name")) || !text(contacter, "phone").matches("1\\d{10}") || empty(text(contacter, "address"))) {
            return fail(1, "请填写完整的收货地址");
        }
        if (voucherPaid(order)) {
            JsonObject contact = voucherContact(order);
            for (String field : new String[]{"name", "phone", "address"}) {
                contact.add(field, contacter.get(field));
            }
            return ok(null);
        }
        JsonObject fee = OrderHandler.store(server).put(order.get("userId").getAsString(), "jipiao", order.get("channel").getAsString(),
                "报销凭证配送费", data.get("voucherFee").getAsFloat(), "");
        fee.addProperty("subTitle", order.get("name").getAsString());
        JsonObject voucher = new JsonObject();
        voucher.add("contacter", contacter);
        voucher.add("feeOrderId", fee.get("id"));
        vouchers.put(order.get("id").getAsString(), voucher);
        return orderResult(fee);
    }
}
