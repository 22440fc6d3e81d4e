/*
 * Holds one cart line: a product with its price, unit, count and chosen attribute specs. Gson
 * leaves out the transient fields, so only productId, productName, price, count, unit and
 * selectedAttr are serialized.
 */
package com.prilalio.coffee.model;

import com.google.gson.JsonObject;

import java.util.List;

public class CoffeeCar {

    public long productId;
    public String productName;
    public float price;
    public int count;
    public String unit;
    public transient String title;
    public transient String photoUrl;

    public List<Spec> selectedAttr; // 选中属性
    public transient int diffPrice;
    public transient JsonObject merchant;

    public static class Spec {
        public String value;
        public int price;
        public String name;
    }

    /**
     * Leaves count at 0 and selectedAttr null until the caller sets them.
     */
    public CoffeeCar(long productId, String productName, float price, String unit, String title, String photoUrl, JsonObject merchant) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.unit = unit;
        this.title = title;
        this.photoUrl = photoUrl;
        this.merchant = merchant;
    }
}
