package com.ralrovio.android.prilalio.life.model.movie;

/**
 * The seat order built from the chosen plan and seats and sent to dianying/v2/order/save. The
 * transient fields are shown on the order screens only.
 */
public class MovieOrder {
    public String userId;
    public String userPhone;
    public String supplier;
    public String supplierName;
    public String movieId;
    public String moviePhoto;
    public String cinemaId;
    public String cinemaName;
    public String address;
    public String lat;
    public String lng;
    public String hallId;
    public String showId;
    public String showDate;
    public String seatNo;
    public int count;
    public String activityId;
    public String couponId;
    /**
     * transient keeps these display values out of serialization, so they are not part of the saved
     * order. A field moved across this line changes what is sent.
     */
    public transient String movieName;
    public transient String movieInfo;
    public transient String hall;
    public transient String val;
    public transient String selectedSeats;
    public transient float price;
    public transient float orderPrice;
}
