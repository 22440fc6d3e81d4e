/*
 * Promotion quote for an order, with Params as the request; target defaults to platform, and
 * activityId is transient, so Gson leaves it out of the serialized params.
 */
package com.ralrovio.android.prilalio.life.model.order;

import com.google.gson.JsonObject;

public class Promotions {
    public float payPrice;
    public JsonObject activity;
    public JsonObject coupon;
    public int couponNum;
    public String target;

    public static class Params {
        public String channel;
        public String orderType;
        public float amount;
        public int count;
        public String userId;
        public String target = "platform";
        public String couponId;

        transient public String activityId;
    }


}
