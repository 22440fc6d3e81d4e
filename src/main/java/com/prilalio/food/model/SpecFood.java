/*
 * One variant of a food, with its own price, packing fee, stock, sold-out flag and specs.
 */
package com.prilalio.food.model;

import java.util.List;

/**
 * 餐品规格
 */
public class SpecFood {
    public float originalPrice;
    public float price;
    public int foodId;
    public float packingFee;
    public int stock;
    public boolean soldOut;
    public String foodName;
    public List<Specs> specs;
}
