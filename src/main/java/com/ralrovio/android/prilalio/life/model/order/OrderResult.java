/*
 * Result of placing an order, with expiry, price and a url that defaults to empty.
 */
package com.ralrovio.android.prilalio.life.model.order;

import prilalio.common.model.BaseModel;

public class OrderResult extends BaseModel {
    public long expiredTime;
    public String partnerId;
    public String orderType;
    public String url = "";
    public float price;

    public String userId;
}
