/*
 * Contract for a startable component that loads promotions, places an order, and exposes the
 * promotion params and the loaded promotions.
 */
package prilalio.common.order;

import prilalio.common.app.Startable;
import prilalio.common.model.order.Promotions;

public interface OrderPromotion extends Startable {
    void loadPromotions();

    void placeOrder();

    Promotions.Params getParams();

    Promotions getPromotions();
}
