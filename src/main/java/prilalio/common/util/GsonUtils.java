/*
 * Converts between JSON and objects with one shared Gson instance that is created when the class
 * loads. Every conversion runs inside a lock on the class, so conversions from different threads
 * run one at a time. The Type overloads serve generic targets such as lists, and the remaining
 * methods are aliases that delegate to the four readers.
 */
package prilalio.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;

public final class GsonUtils {

    static volatile Gson gson = null;

    static {
        // Runs once when the class loads, while the field is still null, so gson is set before any
        // method can use it.
        if (null == gson) {
            gson = new Gson();
        }
    }

    public static <T> T fromJson(String jsonStr, Class<T> tClass) {
        synchronized (GsonUtils.class) {
            return gson.fromJson(jsonStr, tClass);
        }
    }

    public static <T> T fromJson(JsonElement jsonElement, Class<T> tClass) {
        synchronized (GsonUtils.class) {
            return gson.fromJson(jsonElement, tClass);
        }
    }

    public static <T> T fromJsonWithType(String jsonStr, Type tClass) {
        synchronized (GsonUtils.class) {
            return gson.fromJson(jsonStr, tClass);
        }
    }

    public static <T> T fromJsonElementWithType(JsonElement jsonElement, Type tClass) {
        synchronized (GsonUtils.class) {
            return gson.fromJson(jsonElement, tClass);
        }
    }

    public static <T> T fromJsonWithType(JsonElement jsonElement, Type type) {
        return fromJsonElementWithType(jsonElement, type);
    }

    /**
     * A Class argument picks the more specific fromJson(String, Class) overload, because Class
     * implements Type, so only other Type values reach this method.
     */
    public static <T> T fromJson(String jsonStr, Type type) {
        return fromJsonWithType(jsonStr, type);
    }

    public static <T> T fromJson(JsonElement jsonElement, Type type) {
        return fromJsonElementWithType(jsonElement, type);
    }

    public static <T> T fromJsonArray(JsonElement jsonElement, Type type) {
        return fromJsonElementWithType(jsonElement, type);
    }

    public static <T> T fromJsonElement(JsonElement jsonElement, Type type) {
        return fromJsonElementWithType(jsonElement, type);
    }

    public static <T> T fromJsonType(JsonElement jsonElement, Type type) {
        return fromJsonElementWithType(jsonElement, type);
    }

    public static <T> T fromJsonByType(JsonElement jsonElement, Type type) {
        return fromJsonElementWithType(jsonElement, type);
    }

    public static <T> String toJson(T obj) {
        synchronized (GsonUtils.class) {
            return gson.toJson(obj);
        }
    }

    public static <T> String listToJson(List<T> list) {
        synchronized (GsonUtils.class) {
            return gson.toJson(list);
        }
    }
}
