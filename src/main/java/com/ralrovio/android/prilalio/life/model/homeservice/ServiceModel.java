/*
 * Home-service category offered through a channel in a city, with a price; unit is read from
 * either a unit or a priceDescription JSON key.
 */
package com.ralrovio.android.prilalio.life.model.homeservice;

import com.google.gson.annotations.SerializedName;

public class ServiceModel {
    public String categoryId;
    public String categoryName;
    public String icon;
    public String description;
    public String channel;
    public String channelName;
    public String cityId;
    public float price;
    @SerializedName(value = "unit", alternate = "priceDescription")
    public String unit;
}
