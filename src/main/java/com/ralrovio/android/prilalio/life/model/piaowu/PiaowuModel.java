/*
 * Describes a listed item by code and name, with venue, city and area, begin and end strings,
 * image and seat-map links, lowest price, remark, actors and status.
 */
package com.ralrovio.android.prilalio.life.model.piaowu;

public class PiaowuModel {
    public String venuesName;
    public String code;
    public String begin;
    public String end;
    public String imgUrlv;
    public float lowPrice;
    public String cityName;
    public String seatmapUrl;
    public String venuesAddr;
    public String name;
    public String remark;
    public String areaCode;
    public String areaName;
    public String actors;
    public int status;
}
