/*
 * Mutable set of hotel search inputs: city, zone, dates, stay length, star and price filters,
 * keywords, channel and a Baidu location. totalDays starts at 1. clone() uses Object.clone, which
 * is shallow, so a copy shares the same bdLocation object with the original.
 */
package com.prilalio.hotel.model;

import com.baidu.location.BDLocation;

public class HotelParams implements Cloneable {

    public String hotelId;
    public String hotelName;
    public boolean isInternational;
    public String cityId;
    public String cityName;
    public String zone;
    public String locationId;
    public String departureDate;
    public String arrivalDate;
    public String inDateStr;
    public String outDateStr;
    public int totalDays = 1;
    public String starRate;
    public String keywords;
    public int lowRate;
    public int highRate;
    public String districtId;
    public String channel;
    public BDLocation bdLocation;

    @Override
    public HotelParams clone() throws CloneNotSupportedException {
        return (HotelParams) super.clone();
    }
}
