/*
 * Gathers one service order's choices: brand, service, quantity limits, booking time, remark,
 * chosen specification and prices.
 */
package com.prilalio.daojia.model;

public class OrderModel {

    public String industryCode;
    public String brandId;
    public String brandCode;
    public String brandName;

    public String serviceId;
    public String serviceName;
    public String imageUrl;
    public int minQuantity = 1;
    public int maxQuantity = 1;
    public boolean checkNum;

    public String serviceTime;
    public String remark;

    /**
     * Defaults to -1 until a specification is set, while count and both quantity bounds default to
     * 1.
     */
    public int specificationsId = -1;
    public int count = 1;

    public float orderPrice;
    public float sellPrice;
}
