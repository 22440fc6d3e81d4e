/*
 * Collects the order request that createOrder posts: vehicle identity, the selected violation
 * codes and bills, and the activity and coupon that placeOrder copies in.
 */
package com.prilalio.violatepay.model;

import java.util.ArrayList;
import java.util.List;

public class ViolatePayModel {

    public String cityId;
    public String engineNo;
    public String vin;
    public String plateNumber;
    public String phone;//电话
    public String channel;
    public String userId;
    public List<String> uniqueCodes;
    public List<String> orderCodes;
    public Object orderConfig;
    public ArrayList<BillModel.ViolateBill> orderList;

    /**
     * Both are overwritten by placeOrder from the promotion params just before the order is sent.
     */
    public String activityId;
    public String couponId;
    /**
     * The transient fields hold display totals next to the order and are left out of the request
     * JSON.
     */
    transient public String carPhone;
    transient public float totalFine = 0.0f;
    transient public float totalServiceFee = 0.0f;
    transient public int totalPoint = 0;

}
