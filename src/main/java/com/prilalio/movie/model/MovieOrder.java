/*
 * Ticket order sent to the service, holding film, cinema, hall and plan ids, seat numbers, count,
 * phones and location. Fields marked transient (display names, prices, selected seat text, val)
 * are left out of the serialized body.
 */
package com.prilalio.movie.model;

import java.util.ArrayList;

public class MovieOrder {

    public String cinemaName;
    public String address;
    /*影片ID*/
    public String filmId;
    /*渠道名称*/
    public String channel;
    /* 影院ID */
    public String cinemaId;
    /* 影厅ID*/
    public String hallId;
    public String moviePhoto;
    /* 电话*/
    public String phone;
    public int count;
    public ArrayList<String> seatNo;
    public String activityId;
    public String couponId;
    /*选座电话*/
    public String userPhone;
    public String planId;
    public String showDate;
    public String customerUserId;
    public String lat;
    public String lng;

    /**
     * Transient fields from here on are excluded from serialization.
     */
    public transient String hall;
    public transient String movieName;
    public transient String movieInfo;
    /*全部价格*/
    public transient float orderPrice;
    /*座位价格*/
    public transient float price;
    public transient StringBuilder selectedSeats;
    public transient String val;
}
