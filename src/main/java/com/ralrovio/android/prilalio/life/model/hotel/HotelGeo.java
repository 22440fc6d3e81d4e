/*
 * City location choices read by Gson from capitalized JSON keys; cityName defaults to empty.
 */
package com.ralrovio.android.prilalio.life.model.hotel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotelGeo {
    @SerializedName("CityName")
    public String cityName = "";
    @SerializedName("CityCode")
    public String cityCode;
    @SerializedName("Districts")
    public List<ChoiceItem> districts;
    @SerializedName("LandmarkLocations")
    public List<ChoiceItem> landmarkLocations;
    /**
     * The key spelling must match the JSON exactly.
     */
    @SerializedName("CommericalLocations")
    public List<ChoiceItem> commericalLocations;
}
