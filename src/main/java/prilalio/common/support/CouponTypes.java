/*
 * Maps a coupon type string to an integer code: "coupon" gives 1, "platform" 2, "mixed" 3, and any
 * other value, null included, gives 0.
 */
package prilalio.common.support;

import android.text.TextUtils;

public class CouponTypes {

    public static int getCouponType(String couponType) {
        int result = 0;
        if (TextUtils.equals("coupon", couponType)) {
            result = 1;
        } else if (TextUtils.equals("platform", couponType)) {
            result = 2;
        } else if (TextUtils.equals("mixed", couponType)) {
            result = 3;
        }

        return result;
    }
}
