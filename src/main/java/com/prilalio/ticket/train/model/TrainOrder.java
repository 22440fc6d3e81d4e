/*
 * Mutable request body that TrainApi.createOrder posts, combining general order fields, train trip
 * fields, passenger and insurance string lists and contact details; Gson serializes each public
 * field under its own name.
 */
package com.prilalio.ticket.train.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrainOrder {
    // 基础订单字段
    public String activityId;
    public float price;
    public float orderPrice;
    public int count;
    public String customerUserId;
    public String couponId;

    // 依赖于服务的字段
    public String trainNumber;
    public String seatName;
    public String from;
    public String to;
    /**
     * Gson reads and writes this field under the JSON key date, not leaveDate.
     */
    @SerializedName("date")
    public String leaveDate;
    public String fromDate;
    public String toDate;
    public String startTime;
    public String endTime;
    public List<String> passenger;
    public ArrayList<String> insurance;
    // user
    public String contactName;
    public String contactPhone;
    public int yupiao;
    public String userPhone;
    public String useTime;
    public String useTimeStr;
}
