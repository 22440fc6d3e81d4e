/*
 * Describes one flight by number, airline and icon, origin and destination airports and towers,
 * plane model, dates and duration, share and real-carrier fields, fees, a stop flag and its
 * cabins.
 */
package com.ralrovio.android.prilalio.life.model.ticket.aircraft;

import java.util.List;

public class Flight {
    public String flightNo;
    public String airline;
    public String fromAirport;
    public String fromAirportName;
    public String toAirport;
    public String toAirportName;
    public String fromTower;
    public String toTower;
    public String planeModel;
    public String airlineIcon;
    public boolean isShare;
    public String realFlightNo;
    public String realAirline;
    public String realAirlineIcon;
    public String fromDate;
    public String toDate;
    public String flightDuration;
    public int fuelTax;//燃油费
    public boolean hasStop;//经停
    public int airportFee;//机场建设费
    public List<Cabin> cabins; //舱等
    /**
     * Stored apart from the cabin list, so it is not recomputed when cabins change.
     */
    public int totalRestSeatNumber;//总剩余座位
}
