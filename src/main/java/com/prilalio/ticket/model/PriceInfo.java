package com.prilalio.ticket.model;

import com.google.gson.JsonObject;

/**
 * 价格类型
 */

public class PriceInfo {
    public float returnPoint; //返积分
    public float returnCash; //返多少券
    public int ticketPrice; //	票面价
    /**
     * Holds a running sum of adult fares, not the price of one ticket.
     */
    public float settlement; //累加成人票价
    public int airportFee; // 机建
    public int fuelTax; //燃油费+基建
    public int extraFee; //机建+燃油费+基建
    public String ticketTime; //出票时长
    public String ticketType; // 票类型 ("" 为外部司)
    public String issueSpeed; //出票速度
    public String passengerType; //	string	单价乘客类型   ADT ADULT:成人 CHD CHILD:儿童 INF INFANT:婴儿
    /**
     * Kept as raw JSON; no typed fields are read from it here.
     */
    public JsonObject endorseAndRefundRule; // 退改签规则
    public String refundTime;
    public String policyId;//政策
    public String supplierId;// 供应商 id
    public int policyType; // 政策类型
}
