/*
 * Returns a new array of the two payment-flow screens on each call: the pay order screen, then the
 * pay success screen.
 */
package prilalio.common.util;

import prilalio.common.order.PayOrderActivity;
import prilalio.common.order.PaySuccessActivity;

/**
 * The screens of the payment flow.
 */
public final class PayPages {

    public static Class<?>[] getPages() {
        return new Class<?>[]{PayOrderActivity.class, PaySuccessActivity.class};
    }
}
