/*
 * Gson-mapped per-commodity entry returned by getCommodityStatus.
 */
package com.prilalio.fresh.model;

public class CommodityStatus {
    public String commodityId;
    public String commodityCode;
    public String areaId;
    public int isBuy;
    public int number;
}
