/*
 * Cart line for one product: the constructor copies id, name, price, unit and display data, while
 * count starts at zero and selectedAttr at null until assigned.
 */
package com.ralrovio.android.prilalio.life.model.starbucks;

import com.google.gson.JsonObject;

import java.util.List;

public class CoffeeCar {

    public long productId;
    public float price;
    public String unit;
    public int count;
    public List<Spec> selectedAttr;

    /**
     * Transient fields stay out of Gson output by default, so only productId, price, unit, count,
     * selectedAttr and productName are serialized.
     */
    transient public String title;
    transient public String photoUrl;
    public String productName;
    transient public JsonObject merchant;
    transient public int diffPrice;
    /**
     * Starts true, so every new line is selected until cleared.
     */
    transient public boolean isChecked = true;


    public static class Spec {
        public String name;
        public String value;
        /**
         * Spec price is an int, while the line price above is a float.
         */
        public int price;
    }

    public CoffeeCar(long productId, String productName, float price, String unit,
                     String title, String photoUrl,
                     JsonObject merchant) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.unit = unit;

        this.title = title;
        this.photoUrl = photoUrl;
        this.merchant = merchant;
    }

}
