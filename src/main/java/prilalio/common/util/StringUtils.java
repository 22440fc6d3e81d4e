/*
 * Converts arbitrary objects to int, float or string through their toString text, treating null as
 * 0 or as the empty string.
 */
package prilalio.common.util;

/**
 * Common utilities methods for converting objects.
 *
 */
public final class StringUtils {

    public static int toInt(Object obj) {
        return obj != null ? FormatUtils.parseIntOrDefault(obj.toString(), 0) : 0;
    }

    public static int toIntOrDefault(Object obj, int defaultVal) {
        return obj != null ? FormatUtils.parseIntOrDefault(obj.toString(), defaultVal) : defaultVal;
    }

    public static int toInt(Object obj, int defaultVal) {
        return toIntOrDefault(obj, defaultVal);
    }

    public static String toString(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    public static float toFloat(Object obj) {
        // Unlike toInt, this has no default: text that is not a number throws
        // NumberFormatException.
        return obj == null ? 0.0f : Float.parseFloat(obj.toString());
    }

}
