/*
 * Gson-mapped commodity detail as returned by getCommodity, with one field read from a differently
 * named JSON key.
 */
package com.prilalio.fresh.model;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class Commodity {
    public String commodityId;
    public String commodityCode;
    public String commodityName;
    public float price;
    public String placeOfOrigin;
    public JsonArray commodityPicList;
    @SerializedName("cityId")
    public String areaId;
    public String deliveryTips;
    public String tabDetail;
    public int isBuy;
    public String spec;
    /**
     * Because it is transient, Gson neither fills nor writes count, so it starts at 0 after
     * parsing.
     */
    public transient int count;
}
