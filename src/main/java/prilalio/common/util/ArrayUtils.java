/*
 * Array length with null treated as empty: lengthOf returns 0 for null, and length and size both
 * delegate to it.
 */
package prilalio.common.util;

public final class ArrayUtils {
    public static int lengthOf(Object[] objects) {
        return objects == null ? 0 : objects.length;
    }

    public static int length(Object[] objects) {
        return lengthOf(objects);
    }

    public static int size(Object[] objects) {
        return lengthOf(objects);
    }
}
