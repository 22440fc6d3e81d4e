/*
 * Attraction record extending BaseModel with image, prices, distance, address and level, keeping
 * googleData and openTimes as raw Gson JSON trees.
 */
package com.ralrovio.android.prilalio.life.model.attrations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import prilalio.common.model.BaseModel;

public class Attraction extends BaseModel {
    public String image;
    public String info;
    public float disVal;
    public String disName; // 格式化后的距离显示名
    public float marketPrice;
    public float lowPrice;
    public String addr;
    public String province;
    public String city; // 景点所在城市
    public String level;
    /**
     * Transient, so Gson skips supplier and it holds only a value set in code.
     */
    public transient String supplier;
    public JsonObject googleData;
    public JsonArray openTimes;
    public boolean bookable;
}
