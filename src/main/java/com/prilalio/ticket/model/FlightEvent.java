/*
 * Holds one queried flight with its matching cabin and adult, child and infant prices, along with
 * route, date, supplier and user contact details.
 */
package com.prilalio.ticket.model;

public class FlightEvent {
    public String userId;
    public String leaveDate;
    public String leaveDateTime;
    public String supplier;
    public String fromCity;
    public String toCity;
    public String cabinRankDetail;
    public String mobile;

    public Flight flight; // 所查的航班信息
    public Cabin cabin; // 所查航班对应舱位

    public PriceInfo aduPriceInfo, chdPriceInfo, infPriceInfo;
    public StringBuilder stops;// 经停信息
}
