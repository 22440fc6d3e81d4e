/*
 * Value object that carries one chosen room rate plan together with its hotel, city, stay dates,
 * contact details and channel. The constructor fills the hotel, date, plan, location and channel
 * fields. rooms starts at 0, and the mobile, user, arrival time, limitArrival and orderPrice
 * fields are left for later assignment.
 */
package com.prilalio.hotel.model;

import com.google.gson.JsonObject;

public class RoomEvent {
    public String cityId;
    public String cityName;
    public String hotelId;
    public String hotelName;
    public String name;
    public String inDateStr;
    public String outDateStr;
    public int totalDays;
    public String arrivalDate;
    public String departureDate;
    public String phone;
    public String pic;
    public String address;
    public int rooms = 0;
    public String mobile;
    public String userId;
    public String userName;
    public String googleLat;
    public String googleLng;
    public JsonObject limitArrival;
    public Room.Ext roomExt;
    public Room.RatePlan ratePlan;
    public String earliestArrivalTime;
    public String latestArrivalTime;
    public float orderPrice;
    public String channel;

    /**
     * The parameter order differs from the field order: ratePlan follows departureDate and roomExt
     * comes near the end. Positional callers have to follow this signature exactly, because many
     * adjacent parameters are Strings and a swap would still compile.
     */
    public RoomEvent(String cityId, String cityName, String hotelId, String hotelName, String name,
                     String inDateStr, String outDateStr, int totalDays, String arrivalDate,
                     String departureDate, Room.RatePlan ratePlan, String phone, String pic,
                     String address, String googleLat, String googleLng, Room.Ext roomExt,
                     String channel) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.hotelId = hotelId;
        this.hotelName = hotelName;
        this.name = name;
        this.inDateStr = inDateStr;
        this.outDateStr = outDateStr;
        this.totalDays = totalDays;
        this.arrivalDate = arrivalDate;
        this.departureDate = departureDate;
        this.ratePlan = ratePlan;
        this.phone = phone;
        this.pic = pic;
        this.address = address;
        this.googleLat = googleLat;
        this.googleLng = googleLng;
        this.roomExt = roomExt;
        this.channel = channel;
    }
}
