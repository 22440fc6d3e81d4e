/*
 * Backend replacement for the app's server, the user's contacts: saved receiving addresses and
 * passengers (identities), stored per user. Paths are those of life.api.UserApi (and the same
 * calls of prilalio.common.api.UserApi). Every call needs the session of the user it names.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.unauthorized;

public class AddressHandler extends StubServer.Handler {
    private final List<JsonObject> addresses = new CopyOnWriteArrayList<>();
    private final List<JsonObject> passengers = new CopyOnWriteArrayList<>();
    private final AtomicLong sequence = new AtomicLong(1);

    public AddressHandler(StubServer server) {
        super(server);
        JsonObject data = StubServer.loadData("address");
        for (JsonElement element : data.getAsJsonArray("addresses")) {
            addresses.add(element.getAsJsonObject());
        }
        for (JsonElement element : data.getAsJsonArray("passengers")) {
            passengers.add(element.getAsJsonObject());
        }
    }

    @Override
    protected void routes() {
        get("user/info/contacts/{userId}", call -> own(call, call.path("userId")) ? ok(of(addresses, call.path("userId"))) : unauthorized());
        get("user/info/contact", this::nearestAddress);
        post("user/info/contact", this::addAddress);
        put("user/info/contact", this::updateAddress);
        delete("user/info/contact/{userId}/{id}", call -> remove(call, addresses, "地址"));
        get("user/info/identities/{userId}", call -> own(call, call.path("userId")) ? ok(of(passengers, call.path("userId"))) : unauthorized());
        post("user/info/identity", call -> savePassenger(call, false));
        put("user/info/identity", call -> savePassenger(call, true));
        delete("user/info/identity/{userId}/{id}", call -> remove(call, passengers, "旅客"));
    }

    private static boolean own(StubServer.Call call, String userId) {
        return call.userId() != null && call.userId().equals(userId);
    }

    private static List<JsonObject> of(List<JsonObject> entries, String userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject entry : entries) {
            if (userId.equals(entry.get("userId").getAsString())) {
                result.add(entry);
            }
        }
        return result;
    }

    private static JsonObject byId(List<JsonObject> entries, String userId, String id) {
        for (JsonObject entry : of(entries, userId)) {
            if (entry.get("id").getAsString().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    private static String text(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString().trim() : "";
    }

    /** The user's address nearest to lng/lat; with no position (0, 0) the default one, else the first. */
    private StubServer.Reply nearestAddress(StubServer.Call call) {
        String userId = call.param("userId");
        if (!own(call, userId)) {
            return unauthorized();
        }
        double lng = call.param("lng") == null ? 0 : Double.parseDouble(call.param("lng"));
        double lat = call.param("lat") == null ? 0 : Double.parseDouble(call.param("lat"));
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonObject address : of(addresses, userId)) {
            double distance = lng == 0 && lat == 0
                    ? (address.has("isDefault") && address.get("isDefault").getAsInt() == 1 ? 0 : 1)
                    : Math.hypot(address.get("longitude").getAsDouble() - lng, address.get("latitude").getAsDouble() - lat);
            if (distance < bestDistance) {
                best = address;
                bestDistance = distance;
            }
        }
        return best == null ? fail(1, "暂无常用地址") : ok(best);
    }

    /** The fields an address needs: contact name, an 11-digit phone, the place and its detail. */
    private static String checkAddress(JsonObject address) {
        if (text(address, "name").isEmpty()) {
            return "请填写联系人";
        }
        if (!text(address, "phone").matches("1\\d{10}")) {
            return "请填写正确的手机号";
        }
        if (text(address, "address").isEmpty()) {
            return "请选择收货地址";
        }
        if (text(address, "detail").isEmpty()) {
            return "请填写详细地址";
        }
        return null;
    }

    /** A new default address takes the mark from the user's others. */
    private void keepOneDefault(JsonObject address) {
        if (address.has("isDefault") && address.get("isDefault").getAsInt() == 1) {
            for (JsonObject other : of(addresses, address.get("userId").getAsString())) {
                if (other != address) {
                    other.addProperty("isDefault", 0);
                }
            }
        }
    }

    private StubServer.Reply addAddress(StubServer.Call call) {
        JsonObject body = call.json();
        if (body == null || !own(call, text(body, "userId"))) {
            return unauthorized();
        }
        String error = checkAddress(body);
        if (error != null) {
            return fail(1, error);
        }
        JsonObject address = body.deepCopy();
        address.addProperty("id", "a" + System.currentTimeMillis() + sequence.getAndIncrement());
        if (!address.has("isDefault")) {
            address.addProperty("isDefault", 0);
        }
        addresses.add(address);
        keepOneDefault(address);
        JsonObject result = new JsonObject();
        result.add("id", address.get("id"));
        return ok(result);
    }

    private StubServer.Reply updateAddress(StubServer.Call call) {
        JsonObject body = call.json();
        if (body == null || !own(call, text(body, "userId"))) {
            return unauthorized();
        }
        JsonObject address = byId(addresses, text(body, "userId"), text(body, "id"));
        if (address == null) {
            return fail(2, "地址不存在");
        }
        String error = checkAddress(body);
        if (error != null) {
            return fail(1, error);
        }
        for (String field : body.keySet()) {
            address.add(field, body.get(field));
        }
        keepOneDefault(address);
        return ok(new JsonObject());
    }

    private StubServer.Reply remove(StubServer.Call call, List<JsonObject> entries, String what) {
        if (!own(call, call.path("userId"))) {
            return unauthorized();
        }
        JsonObject entry = byId(entries, call.path("userId"), call.path("id"));
        if (entry == null) {
            return fail(2, what + "不存在");
        }
        entries.remove(entry);
        return ok(new JsonObject());
    }

    /** A passenger needs a name and a card number; an update names one the user has. */
    private StubServer.Reply savePassenger(StubServer.Call call, boolean update) {
        JsonObject body = call.json();
        if (body == null) {
            return fail(1, "旅客信息不完整");
        }
        String userId = text(body, "userId").isEmpty() ? call.userId() : text(body, "userId");
        if (!own(call, userId)) {
            return unauthorized();
        }
        if (text(body, "name").isEmpty()) {
            return fail(1, "请填写旅客姓名");
        }
        if (text(body, "idCard").isEmpty()) {
            return fail(1, "请填写证件号码");
        }
        JsonObject passenger;
        if (update) {
            passenger = byId(passengers, userId, text(body, "id"));
            if (passenger == null) {
                return fail(2, "旅客不存在");
            }
            for (String field : body.keySet()) {
                passenger.add(field, body.get(field));
            }
        } else {
            passenger = body.deepCopy();
            passenger.addProperty("id", "p" + System.currentTimeMillis() + sequence.getAndIncrement());
            passengers.add(passenger);
        }
        passenger.addProperty("userId", userId);
        return ok(passenger);
    }
}
