package com.ralrovio.android.prilalio.life.model.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The train ticket order: the chosen train and seat, the passenger ids, the insurance codes and
 * the contact. leaveDate is sent as "date".
 */
public class TrainOrder {
    public String userId;
    public String userPhone;
    public String trainNumber;
    public String from;
    public String to;
    /**
     * Serialized under the key "date", so renaming the field does not change the key.
     */
    @SerializedName("date")
    public String leaveDate;
    public String fromDate;
    public String toDate;
    public String startTime;
    public String endTime;
    public String useTime;
    public String useTimeStr;
    public String seatName;
    public float price;
    public float orderPrice;
    public int count;
    public int yupiao;
    /**
     * Passenger ids, not names; insurance holds the insurance codes.
     */
    public List<String> passenger;
    public ArrayList<String> insurance;
    public String contactName;
    public String contactPhone;
    public String couponId;
    public String activityId;
}
