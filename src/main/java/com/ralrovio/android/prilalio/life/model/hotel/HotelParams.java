/*
 * Mutable hotel search parameters that can be copied through a shallow clone.
 */
package com.ralrovio.android.prilalio.life.model.hotel;

import com.baidu.location.BDLocation;

public class HotelParams implements Cloneable {

    public int lowRate, highRate;
    public String starRate;
    public String cityId, districtId, hotelName, hotelId, keywords;
    /**
     * Starts at 1 so that an unset stay length is never zero.
     */
    public int totalDays = 1;

    public boolean isInternational;

    public String inDateStr;
    public String outDateStr;
    public String locationId;
    public String arrivalDate;
    public String departureDate;
    public String pic, zone;
    public BDLocation bdLocation;
    public String channel;

    public String cityName;

    /**
     * Object.clone copies field references, so the clone shares the same bdLocation object with
     * the original.
     */
    @Override
    public HotelParams clone() throws CloneNotSupportedException {
        return (HotelParams) super.clone();
    }
}
