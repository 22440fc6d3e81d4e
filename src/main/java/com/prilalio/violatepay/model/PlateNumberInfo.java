/*
 * Describes one of the user's plates as returned by getUserPlates and later read by queryBill. It
 * carries identity, contact, document-image and per-plate violation summary fields.
 */
package com.prilalio.violatepay.model;

public class PlateNumberInfo {

    public String VerifyCode;
    public String CardNo;

    //--------------public ----------
    public String id;
    public String plateNumber;
    public String userId;
    public String carPhone;
    public String phone;
    public String engineNo;
    public String vin;
    public String channel;
    public String cityName;
    public String cityId;
    public String carName;
    //-------------------qrcode------------------
    public String FileNumber;
    public String QRCode;
    public String FilePhone;
    public String Address;
    public String CheliangZhengShu;
    public String XingShiZhengHao;
    public String DrivingUrl;
    public String DriverUrl;
    public String DrivingSecondUrl;
    public String DriverSecondUrl;

    /**
     * These summary counters keep their zero defaults when the data has no value for them.
     */
    public float totalserviceFee = 0;
    public float totalFine = 0;
    public int totalPoints = 0;
    public int untreated = 0;

    /**
     * Starts true and is transient, so JSON conversion neither reads nor writes it.
     */
    public transient boolean hasError = true;
}
