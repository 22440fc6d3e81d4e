/*
 * One cabin class on a flight, with rank, codes, detail, discount, face price and seats left.
 */
package com.ralrovio.android.prilalio.life.model.ticket.aircraft;

public class Cabin {
    public String cabinRank;//仓位
    public String cabinCode;//代码
    public String cabinRankDetail;
    public int discount;
    public int facePrice; //明价
    public int restSeatNumber;//剩余座位
    public String subCabinCode;
}
