package com.prilalio.ticket.model;

/**
 * 舱位
 */

public class Cabin {
    /**
     * cabinCode, cabinRank and subCabinCode are separate fields and are sent as given.
     */
    public String cabinCode; //000
    public String cabinRank;//Y
    public String cabinRankDetail;
    public String subCabinCode; //F
    public int discount; // 折扣
    public int restSeatNumber; // 剩余座位个数
    /**
     * Price for one person; multiply by the passenger count for a total.
     */
    public int facePrice; // 票面价 (单人)
}
