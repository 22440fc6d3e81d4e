/*
 * Product entry with id, price, names, description, photos, unit, tag and a raw JsonObject of
 * attributes.
 */
package com.ralrovio.android.prilalio.life.model.starbucks;

import com.google.gson.JsonObject;

public class Coffee {
    public long productId;
    public float price;
    public int isCoffee;
    public String description;
    public String photoUrl;
    public String largePhotoUrl;
    public String productName;
    public String unit;
    public String tag;
    /**
     * Transient fields are skipped by Gson and Java serialization by default, so these stay local
     * state outside JSON.
     */
    public transient int categoryId;
    public transient int count;
    public JsonObject attribute;


}
