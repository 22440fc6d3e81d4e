/*
 * Classifies a packed color as light when the square root of its weighted squared red, green and
 * blue channels exceeds 130.
 */
package prilalio.common.widget.materialedittext;

import android.graphics.Color;

/**
 * Utility class for colors
 */
public class ColorUtils {

    public static boolean isLight(int color) {
        return Math.sqrt(Color.red(color) * Color.red(color) * .241
                + Color.green(color) * Color.green(color) * .691
                + Color.blue(color) * Color.blue(color) * .068) > 130;
    }
}
