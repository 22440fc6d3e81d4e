/*
 * Hotel list entry fields layered on BaseModel; districtName and landmark start empty rather than
 * null.
 */
package com.ralrovio.android.prilalio.life.model.hotel;

import prilalio.common.model.BaseModel;

public class Hotel extends BaseModel {
    public String type;
    public String recommend;
    public String districtName = "";
    public double lat, lng;
    public String landmark = "";
    public String distance;
    public String pic;
    public int price;
}
