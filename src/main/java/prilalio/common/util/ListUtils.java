package prilalio.common.util;

import com.google.gson.JsonArray;

import java.util.List;

public final class ListUtils {

    /**
     * Returns the size of a list, with protection against nulls.
     */
    public static <V> int sizeOf(List<V> list) {
        // A null list counts as size 0.
        return list == null ? 0 : list.size();
    }

    /**
     * Returns true if the specified list is null or empty.
     */
    public static <V> boolean isNullOrEmpty(List<V> list) {
        // Null and empty lists are treated the same.
        return null == list || list.size() == 0;
    }

    public static <V> boolean isEmpty(List<V> list) {
        return isNullOrEmpty(list);
    }

    public static boolean isEmpty(JsonArray array) {
        return null == array || array.size() == 0;
    }

    public static <V> int size(List<V> list) {
        return sizeOf(list);
    }
}
