/*
 * Hotel detail data with its rooms and guarantee rules, filled by Gson, which maps the JSON keys
 * lat and lng onto the googleLat and googleLng string fields.
 */
package com.ralrovio.android.prilalio.life.model.hotel;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import prilalio.common.model.BaseModel;

import java.util.Date;
import java.util.List;

public class HotelDetail extends BaseModel {
    public String type;
    public String recommend = "";
    /**
     * Coordinates arrive as strings here, unlike the double lat and lng on Hotel.
     */
    @SerializedName("lat")
    public String googleLat;
    @SerializedName("lng")
    public String googleLng;
    public String distance;
    public String address;
    public String phone;
    public List<Room> rooms;
    public List<GuaranteeRule> guaranteeRules;
    public JsonObject images;

    /**
     * Nested type so that each element of the guarantee rule list deserializes into these public
     * fields.
     */
    public static class GuaranteeRule {
        public String changerule;
        public float amount;
        public String guranteeruleid;
        public String guaranteetype;
        public String starttime;
        public String endtime;
        public String time;
        public int hour;
        public Date day;
        public boolean isamountguarantee;
        public boolean istimeguarantee;
    }
}
