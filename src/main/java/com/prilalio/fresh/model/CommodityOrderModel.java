/*
 * Plain holder for one commodity line of an order.
 */
package com.prilalio.fresh.model;

/**
 * 商品--订单
 */
public class CommodityOrderModel {

    public float price;
    public int num;
    public String commodityId;
    public String commodityCode;
    public String commodityName;
    public String spec;
    public String picUrl;
    public float totalFee;

    /**
     * Only the identity fields are set here; price, num, totalFee and picUrl stay 0 or null until
     * the caller assigns them.
     */
    public CommodityOrderModel(String commodityId, String code, String commodityName, String spec) {
        this.commodityId = commodityId;
        this.commodityCode = code;
        this.commodityName = commodityName;
        this.spec = spec;
    }
}
