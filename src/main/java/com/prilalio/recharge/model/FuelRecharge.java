/*
 * One fuel top-up option: product id, face value and price to pay.
 */
package com.prilalio.recharge.model;

@SuppressWarnings("all")
public class FuelRecharge {
    public String productId;
    public String facePrice;
    public String payPrice;
}
