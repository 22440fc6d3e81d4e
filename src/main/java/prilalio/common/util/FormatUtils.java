/*
 * Parses numeric text with fallbacks, formats prices with a currency symbol and trailing zeros
 * dropped, formats distances, pulls a numeric code out of a message and splices strings. All the
 * yuan variants share one trimming step, and several public methods only forward to another.
 */
package prilalio.common.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FormatUtils {

    /**
     * Currency symbol put in front of every yuan result.
     */
    private static final String RMB_SYMBOL = "\uffe5";

    /**
     * Returns defaultValue for null, empty or unparsable text, so "12a" gives the default.
     */
    public static int parseIntOrDefault(String text, int defaultValue) {
        int value = defaultValue;
        if (!TextUtils.isEmpty(text)) {
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static float parseFloat(String text) {
        // Only null maps to 0; an empty or non-numeric string throws NumberFormatException.
        if (text == null) {
            return 0F;
        }
        return Float.valueOf(text);
    }

    public static double parseDouble(String text) {
        // Null and empty text map to 0, while other non-numeric text throws.
        if (TextUtils.isEmpty(text)) {
            return 0D;
        }
        return Double.valueOf(text);
    }

    public static String formatYuan(float val) {
        String _val = String.valueOf(val);
        // Trims only when a dot appears after the first character, so "100" keeps its zeros.
        // Anchored at the end, the first pattern drops all trailing zeros and the second drops a
        // left-over dot: "12.0" becomes "12." and then "12", while "12.5" is kept.
        if (_val.indexOf(".") > 0) _val = _val.replaceAll("0+?$", "").replaceAll("[.]$", "");
        return RMB_SYMBOL + _val;
    }

    public static String formatYuanDouble(double val) {
        String _val = String.valueOf(val);
        if (_val.indexOf(".") > 0) _val = _val.replaceAll("0+?$", "").replaceAll("[.]$", "");
        return RMB_SYMBOL + _val;
    }

    public static String formatYuanString(String val) {
        String _val = val;
        if (_val.indexOf(".") > 0) _val = _val.replaceAll("0+?$", "").replaceAll("[.]$", "");
        return RMB_SYMBOL + _val;
    }

    public static String formatPrice(float val) {
        return trimFloatZeros(val);
    }

    public static String formatYuanShort(float val) {
        return formatYuan(val);
    }

    public static String formatPriceText(String val) {
        return formatYuanString(val);
    }

    public static String format(double val) {
        return formatYuanDouble(val);
    }

    public static String formatAmount(double val) {
        return formatYuanDouble(val);
    }

    public static String trimFloatZeros(float val) {
        String _val = String.valueOf(val);
        if (_val.indexOf(".") > 0) _val = _val.replaceAll("0+?$", "").replaceAll("[.]$", "");
        return _val;
    }

    public static String formatDistance(int meters) {
        // Below 1000 the metres print as a whole number; from 1000 on, the value in km is passed
        // to MathUtils.round with 2 places.
        return meters < 1000 ? meters + "m" : MathUtils.round(MathUtils.divide(meters, 1000.0), 2) + "km";
    }

    // Returns the first 6- or 4-character number found in the message
    public static String extractNumberCode(String content) {
        String codeNumber = null;
        // Only messages containing a fixed marker phrase are searched; for any other message the
        // result is null.
        if (!TextUtils.isEmpty(content) && content.contains("菠萝觅")) {
            // Dots are part of each run, so "12.5" counts as a 4-character match.
            Pattern pattern = Pattern.compile("[0-9\\.]+");
            Matcher matcher = pattern.matcher(content);
            // Matches are taken in text order and the first with length 6 or 4 wins, so a
            // 4-character run before a 6-character one is returned.
            while (matcher.find()) {
                if (matcher.group().length() == 6) {
                    codeNumber = matcher.group();
                    break;
                }
                if (matcher.group().length() == 4) {
                    codeNumber = matcher.group();
                    break;
                }
            }
        }
        return codeNumber;
    }

    public static String replaceRange(String self, String replacement, int start, int end) {
        if (self == null) return null;
        if (replacement == null) replacement = "";
        int length = self.length();
        // Both bounds are clamped into 0..length and swapped if reversed, so "abcdef" with "X", 4,
        // 1 becomes "aXef"; a null replacement inserts nothing.
        start = start < 0 ? 0 : start;
        start = start > length ? length : start;
        end = end < 0 ? 0 : end;
        end = end > length ? length : end;
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        StringBuilder result = new StringBuilder(length + replacement.length() - (end - start) + 1);
        result.append(self.substring(0, start));
        result.append(replacement);
        result.append(self.substring(end));
        return result.toString();
    }
}
