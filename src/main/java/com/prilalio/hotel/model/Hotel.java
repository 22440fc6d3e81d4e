/*
 * Hotel list entry extending BaseModel, with coordinates, price and location text; districtName
 * and landmark default to empty.
 */
package com.prilalio.hotel.model;

import prilalio.common.model.BaseModel;

public class Hotel extends BaseModel {
    public String type;
    public String distance;
    public double lat;
    public double lng;
    public int price;
    public String districtName = "";
    public String pic;
    public String landmark = "";

    public String recommend;
}
