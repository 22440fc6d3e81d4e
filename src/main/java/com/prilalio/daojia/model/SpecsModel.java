package com.prilalio.daojia.model;

/**
 * One selectable specification with its original and sell price.
 */
public class SpecsModel {
    public int specificationsId;
    public String commodityName;
    public float originalPrice;
    public float sellPrice;
}
