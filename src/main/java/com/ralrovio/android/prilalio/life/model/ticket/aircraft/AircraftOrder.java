/*
 * Order payload for a flight booking: channel, coupon, user, policy and activity ids, several
 * prices, a contactor, and lists of flights and passengers. The flight and passenger lists start
 * as empty ArrayLists, so callers can add to them without null checks, while insurance starts
 * null. Nested classes hold the contactor, each flight leg with its taxes and fees, and each
 * passenger's identity and price data.
 */
package com.ralrovio.android.prilalio.life.model.ticket.aircraft;

import java.util.ArrayList;
import java.util.List;

public class AircraftOrder {
    public String channel;
    public String couponId;
    public String userId;
    public String policyId;
    public String chdPolicyId;
    public int policyType;
    public float facePrice;
    public float price;
    public ArrayList<String> insurance;//保险
    public Contactor contactor;
    public String activityId;
    public float totalOrderPrice;
    /**
     * Shared list instance per order; add legs to it rather than replacing it when possible.
     */
    public List<OrderFlight> orderFlights = new ArrayList<OrderFlight>();
    public List<Passenger> passengers = new ArrayList<Passenger>();
    public int yupiao;
    public String flightRangeType;
    public float orderSettlePrice;//净价

    public int count;

    public String userPhone;


    public static class Contactor {
        public String name;
        public String credentialCode;
        public String phone;

    }

    public static class OrderFlight {
        public String flightNo;
        public String fromAirport;
        public String toAirport;
        public String fromTower;
        public String toTower;
        public String cabinRank;
        public String cabinRankDetail;
        public String cabinCode;
        public String planeModel;
        /**
         * Leg fees are floats, unlike the int fees on Passenger.
         */
        public float airportFee;
        public float fuelTax;
        public String fromDate;
        public String toDate;
    }

    public static class Passenger {
        public String credentialType;
        public String birthday;
        public String credentialCode;
        public String phone;
        public String passengerType;
        public String name;
        /**
         * facePrice, fuelTax and airportFee are ints, so fractional parts are lost; only
         * settlePrice and extraFee keep them.
         */
        public int facePrice;
        public float settlePrice;
        public int fuelTax;
        public float extraFee; //手续费
        public int airportFee;
    }

}
