/*
 * Holds one activity as listed by the API: code, name, begin and end date strings, sale status (0
 * means on sale), venue, descriptive texts and lowest price.
 */
package com.prilalio.piaowu.model;

public class PiaowuModel {

    public String code;

    public String name;

    public String begin;
    public String end;

    public int status;

    public String imgUrlv;

    public String venuesAddr;
    public String venuesName;

    public String seatmapUrl;

    public String productProfile;

    public String remark;

    public String venueIntroduction;

    public String desc;

    public float lowPrice;
}
