/*
 * Flat record joining an event's venue, area and timing with one ticket's type, seat row, quantity
 * and face and deal prices, plus user, activity and area codes.
 */
package com.ralrovio.android.prilalio.life.model.piaowu;

public class PiaowuInfo {
    public String eventVenuesAddr;
    public int seatType;
    public int ticketsType;
    public String eventDatetime;
    public String eventImgUrlv;
    public String eventName;
    public int splitStyle;
    public String areaName;
    public String activityCode;
    public int ticketId;
    public String eventVenuesName;
    public String userId;
    public int receivingStyle;
    public String seatRow;
    public String activityName;
    public int quantity;
    public String eventAreaName;
    public String areaCode;
    public int eventId;
    public float facePrice;
    public String actors;
    public String showTime;
    /**
     * Prices are floats so fractional amounts survive, while every int field reads as zero when
     * never assigned.
     */
    public float dealPrice;
}
