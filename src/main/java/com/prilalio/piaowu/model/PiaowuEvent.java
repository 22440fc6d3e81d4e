/*
 * Holds one dated showing of an activity: date and time parts, venue, seat map URL, status and
 * three smzq text fields.
 */
package com.prilalio.piaowu.model;

import prilalio.common.model.BaseModel;

public class PiaowuEvent extends BaseModel {

    public String eventDate;
    public String eventTime;
    public String eventWeekday;
    public String eventImgUrlv;
    public String venuesName;
    public String venuesAddr;

    public String eventDatetime;

    public String seatmapUrl;

    public int status;

    public String smzqTime;

    public String smzqAddress;

    public String smzqMessage;
}
