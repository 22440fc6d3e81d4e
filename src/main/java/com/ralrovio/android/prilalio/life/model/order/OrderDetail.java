/*
 * Full order record on BaseModel, with two coordinate pairs (lat/lng and tlat/tlng), the driver
 * and the price detail; status defaults to -3 and displayStatus to empty, so an order that was
 * never filled still holds set values.
 */
package com.ralrovio.android.prilalio.life.model.order;

import prilalio.common.model.BaseModel;
import prilalio.common.model.Driver;
import com.ralrovio.android.prilalio.life.model.special.PriceDetail;

public class OrderDetail extends BaseModel {
    public String partnerId;
    public String toAddress;
    public String address;
    public String channel;
    public String channelName;
    public String couponId;
    public Driver driver;
    public String orderType;
    public String bookingDate;
    public String url;
    public String token;
    public double lat;
    public double lng;
    public double tlat;
    public double tlng;
    public PriceDetail priceDetail;
    public int partnerStatusCode;
    public int isCommented;
    public float price;
    public int status = -3;
    public String displayStatus = "";
}
