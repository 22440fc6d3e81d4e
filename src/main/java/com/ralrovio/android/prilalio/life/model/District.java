package com.ralrovio.android.prilalio.life.model;

/**
 * Adds only placeId on top of the inherited BaseModel fields.
 */
public class District extends BaseModel {
    public String placeId;
}
