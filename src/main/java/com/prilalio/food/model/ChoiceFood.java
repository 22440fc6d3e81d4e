/*
 * Holds one chosen food line: prices and packing fee, quantity, stock and limit, a discount flag
 * starting false, and its selected specs.
 */
package com.prilalio.food.model;

import java.util.List;
import java.util.Map;

public class ChoiceFood {
    public int id;
    public String foodName;
    public float price;
    public int quantity;
    public int stock;
    public int maxQuantity;
    public float totalPrice;
    public float originalPrice;
    public float packingFee ;
    public boolean maxDiscount = false;
    public List<Specs> attrs;
    public List<Specs> newSpecs;
    public List<Map<String,String>> garnish;
}
