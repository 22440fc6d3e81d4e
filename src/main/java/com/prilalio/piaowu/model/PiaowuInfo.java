/*
 * Gathers the data for one purchase. Channel, city and activity code are fixed at construction,
 * and the chosen event, ticket, delivery and receiver fields are filled in later. Many of its
 * fields mirror those on PiaowuTicket and PiaowuEvent, so values can be copied across field by
 * field.
 */
package com.prilalio.piaowu.model;

public class PiaowuInfo {

    public String channel;

    public String cityName;

    public String activityCode;

    public int dispatchWay;

    public String seatRow;

    public float facePrice;

    public int quantity;

    public int seatType;

    /**
     * Defaults to 1, the same default PiaowuTicket uses.
     */
    public int splitStyle = 1;

    public float dealPrice;

    public int receivingStyle;

    public String eventId;

    public int ticketId;

    public String eventName;

    public String eventImgUrlv;

    public String activityName;

    public String showTime;

    public int ticketsType;

    public String eventAreaName;

    public String eventVenuesName;

    public String eventVenuesAddr;

    public String receiverName;

    public String receiverPhone;

    public int kdpsDispatchWay;

    public String kdpsMessage;

    public String seatmapUrl;

    public String smzqTime;

    public String smzqAddress;

    public String smzqMessage;

    public PiaowuInfo(String channel, String cityName, String activityCode) {
        this.channel = channel;
        this.cityName = cityName;
        this.activityCode = activityCode;
    }
}
