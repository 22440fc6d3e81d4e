/*
 * Movie details on BaseModel with display defaults for length and score; saling and supplier are
 * transient, so Gson skips them and they are set locally.
 */
package com.ralrovio.android.prilalio.life.model.movie;

import prilalio.common.model.BaseModel;

public class Movie extends BaseModel {
    public String type = "";
    public String pic;
    public int isOnShow;
    public String length = "100";
    public String score = "8.0";
    public String country;
    public String director = "";
    public String actor = "";
    public String description;
    public String publishTime;
    public String cityId;
    public String dimension;

    //    是否正在售卖
    public transient boolean saling;
    transient public String supplier;

}
