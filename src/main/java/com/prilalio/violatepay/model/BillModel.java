/*
 * Holds the bill returned by queryBill: the vehicle and contact fields echoed back, plus a list of
 * ViolateBill entries, each with its fine, service fee, points, status and selection flags.
 */
package com.prilalio.violatepay.model;

import java.util.List;

public class BillModel {


    public Object orderConfig;

    public String cityId;
    public String cityName;
    public String engineNo;
    public String vin;
    public String carPhone;

    public String channel;
    public String phone;
    public String plateNumber;
    public String plateNumberId;
    public String userId;

    public List<ViolateBill> violations;
    /**
     * Transient, so JSON conversion skips it and any total has to be summed from violations.
     */
    transient    public float totalPrice ;

    public static class ViolateBill {
        public String address,
                city,
                orderCode,
                province;
        public boolean canSelect, useChoose;
        public float fine, serviceFee;
        public int point;
        public String reason, status, time, uniqueCode;
    }
}
