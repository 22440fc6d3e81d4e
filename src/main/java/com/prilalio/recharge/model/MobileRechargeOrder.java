/*
 * Phone top-up order request body. userPhone defaults to empty rather than null.
 */
package com.prilalio.recharge.model;

public class MobileRechargeOrder {
    public String customerUserId;
    public String userPhone = "";
    public String phone;
    public String isp;
    public String area;
    public String flow;
    public String cardId;
    public String couponId;
    public String activityId;
}
