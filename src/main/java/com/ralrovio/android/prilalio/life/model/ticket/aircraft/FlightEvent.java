/*
 * Gathers a chosen flight and cabin with cities, leave date, supplier, user id and mobile, plus
 * separate PriceInfo entries for three passenger types.
 */
package com.ralrovio.android.prilalio.life.model.ticket.aircraft;

public class FlightEvent {
    public String supplier;
    public Cabin cabin;
    public String fromCity;
    public Flight flight;
    public PriceInfo chdPriceInfo;
    public PriceInfo infPriceInfo;
    public PriceInfo aduPriceInfo;
    public String toCity;
    public String leaveDate;
    public String leaveDateTime;
    /**
     * A mutable StringBuilder, so its text can be appended in place.
     */
    public StringBuilder stops;
    public String userId;
    public String mobile;

}
