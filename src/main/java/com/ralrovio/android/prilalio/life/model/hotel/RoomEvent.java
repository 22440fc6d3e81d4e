/*
 * Bundles a chosen room rate plan with hotel, stay and contact details in one object; the
 * constructor fills the booking context, while the guarantee rule, arrival times, room count,
 * order price and user fields keep their defaults until assigned.
 */
package com.ralrovio.android.prilalio.life.model.hotel;

import com.google.gson.JsonObject;

public class RoomEvent {
    public String cityName;
    public String roomImages[];
    public JsonObject roomFacilities;
    public String channel;
    public String desc;
    public String hotelId;
    public String hotelName;

    public String name;

    public String inDateStr;
    public String outDateStr;
    public int totalDays;

    public String arrivalDate;
    public String departureDate;
    public HotelDetail.GuaranteeRule guaranteeRule;

    public String latestArrivalTime;
    public String earliestArrivalTime;

    public Room.RatePlan ratePlan;
    public int rooms;
    public int orderPrice;
    public String googleLng;
    public String googleLat;
    public String phone;
    public String pic;
    public String address;
    public String userId;
    public String userName;
    public String mobile;

    /**
     * Arguments map one to one onto fields of the same name, except lat and lng, which go into
     * googleLat and googleLng.
     */
    public RoomEvent(String cityName, String hotelId, String hotelName, String name, String inDateStr
            , String outDateStr, int totalDays, String arrivalDate, String departureDate
            , Room.RatePlan ratePlan, String phone, String pic, String address, String lat, String lng
            , String[] roomImages, JsonObject roomFacilities, String desc, String channel) {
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
        // The parameter order is lat then lng; because both are strings, swapping them at a call
        // site would silently swap the coordinates.
        this.googleLat = lat;
        this.googleLng = lng;
        this.roomImages = roomImages;
        this.roomFacilities = roomFacilities;
        this.desc = desc;
        this.channel = channel;
    }
}
