package prilalio.common.model.order;

import java.util.List;

/**
 * The discounts the server offers for an order: target tells which apply ("unavailable",
 * "platform", "coupon", "mixed"), payPrice is the amount left to pay.
 */
public class Promotions {
    public String target;
    public float payPrice;
    public int couponNum;
    public List<Value> activities;
    public List<Value> coupons;

    public static class Value {
        public String id;
        public String title;
        public float deductionPrice;
        /**
         * 0 when the activity can be combined with a coupon.
         */
        public int mutex;
    }

    /**
     * What the promotions query is asked about, and the coupon and activity chosen so far.
     */
    public static class Params {
        public String channel;
        public String orderType;
        public float amount;
        public int count;
        public String userId;
        /**
         * Both stay null until a coupon or activity is chosen. amount and count have no defaults
         * and start at 0.
         */
        public String couponId;
        public String activityId;
    }
}
