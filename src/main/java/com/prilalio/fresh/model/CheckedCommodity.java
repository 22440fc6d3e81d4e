/*
 * Holds one chosen commodity's id, quantity, fee, price and details; spec is excluded from
 * serialization.
 */
package com.prilalio.fresh.model;

/**
 * 商品属性选择条件
 */
public class CheckedCommodity {

    public String commodityId;
    public int num;
    public float totalFee;
    public float price;
    public transient String spec;
    public String commodityCode;
    public String commodityName;
    public String picUrl;

}
