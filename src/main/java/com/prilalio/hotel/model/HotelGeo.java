/*
 * City geography filter data read through Gson. Each SerializedName sets the JSON key, so renaming
 * a Java field leaves parsing unchanged, but editing an annotation changes it.
 */
package com.prilalio.hotel.model;

import prilalio.common.model.ChoiceItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotelGeo {
    @SerializedName("CityCode")
    public String cityCode;
    @SerializedName("CityName")
    public String cityName = "";
    @SerializedName("HotelBrandCode")
    public List<ChoiceItem> brands;
    @SerializedName("LandmarkLocations")
    public List<ChoiceItem> landmarkLocations;
    @SerializedName("CommericalLocations")
    public List<ChoiceItem> commericalLocations;
    @SerializedName("Districts")
    public List<ChoiceItem> districts;
}
