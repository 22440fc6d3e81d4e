package com.ralrovio.android.prilalio.life.model.special;

import com.baidu.mapapi.model.LatLng;

/**
 * A special-car trip just placed, handed from the booking screen to the trip screen: the order,
 * its supplier channel, the pickup and destination and the leave time.
 */
public class SpecialData {
    public String orderId;
    public String orderType;
    public String partnerId;
    public String channel;
    public String channelName;
    /**
     * Baidu map coordinates; fromAddress and toAddress are the texts for fromLatLng and toLatLng.
     * Nothing checks that any field is set.
     */
    public LatLng fromLatLng;
    public LatLng toLatLng;
    public String fromAddress;
    public String toAddress;
    public String date;
}
