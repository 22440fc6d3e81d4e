package prilalio.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic for prices and ratios: sums and products are taken in decimal, so 3 x 1.10
 * gives 3.3 rather than 3.3000002, and results are rounded half up.
 */
public final class MathUtils {

    public static double add(double v1, double v2) {
        // valueOf takes the double's shortest decimal form, so 0.1 + 0.2 gives 0.3, not
        // 0.30000000000000004.
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double multiply(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double divide(double v1, double v2) {
        // Plain double division with no decimal step. Dividing by 0 gives infinity or NaN instead
        // of throwing.
        return v1 / v2;
    }

    /**
     * Rounds half up to the given number of decimals, e.g. round(0.75, 1) gives 0.8.
     */
    public static double round(double value, int scale) {
        // BigDecimal cannot hold NaN or infinity, so these are returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundTo(double value, int scale) {
        return round(value, scale);
    }

    public static float roundPrice(double value) {
        // Rounded to cents, then narrowed to float, e.g. 2.345 gives 2.35f.
        return (float) round(value, 2);
    }

    public static int parseInt(String text, int defaultValue) {
        return FormatUtils.parseIntOrDefault(text, defaultValue);
    }
}
