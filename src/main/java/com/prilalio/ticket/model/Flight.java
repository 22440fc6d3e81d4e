package com.prilalio.ticket.model;

/**
 * 航班信息
 */

public class Flight {
    public String flightNo; //航班号
    public String fromAirport; //出发机场 code
    public String toAirport; //到达机场
    public String fromTower;
    public String toTower;
    public String fromDate; //出发时间
    public String toDate; //到达时间
    public String planeModel; //飞机机型
    public String airline; //航空公司
    public String airlineIcon;//航空公司头像
    public String fromAirportName;//出发机场 name
    public String toAirportName; //到达机场
    /**
     * Seat total across all cabins of this flight, not of a single cabin.
     */
    public int totalRestSeatNumber; //<!--航班可用余票数量-->
    public int fuelTax; // 燃油费+基建
    public int airportFee;// 机建
    public int discount; // 折扣
    public String flightDuration; //<!--飞行时间-->
    public boolean isShare; //是否是共享航班
    public boolean hasStop; //是否有经停
    public boolean crossDay; // 是否是跨天航班
    /**
     * float, unlike the int price fields here.
     */
    public float lowestPrice; // 最低舱等价
    // 共享航班的实际的字段
    public String realFlightNo, realAirlineIcon, realAirline; // 真实的
}
