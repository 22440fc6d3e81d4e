/*
 * Film details from the service. Length, type and score start with defaults that remain when a
 * response omits those keys.
 */
package com.prilalio.movie.model;

import prilalio.common.model.BaseModel;

public class Movie extends BaseModel {

    //电影时长
    public String length = "100";
    public String director;
    public String actor;

    public String type = "";
    public String publishTime;
    public int hasImax;
    public String score = "8.0";
    public String dimension;
    public String description;
    public int isOnShow;
    public String pic;
    /**
     * Transient, so Gson neither reads nor writes these two fields.
     */
    public transient String headerName;
    public transient int headerId;
}
