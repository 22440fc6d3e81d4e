/*
 * Holds one event's venue, date and time strings, image and seat-map links, lowest price, status
 * and an array of price levels.
 */
package com.ralrovio.android.prilalio.life.model.piaowu;

public class PiaowuEvent {
    public int id;
    public String venuesName;
    public String eventDate;
    public String eventImgUrlv;
    public float lowPrice;
    public String seatmapUrl;
    public String venuesAddr;
    public String name;
    public String areaName;
    public String eventTime;
    public String eventDatetime;
    public String eventWeekday;
    public int status;
    /**
     * Boxed Integer entries may be null, unlike the int fields, which default to zero.
     */
    public Integer[] priceLevel;
}
