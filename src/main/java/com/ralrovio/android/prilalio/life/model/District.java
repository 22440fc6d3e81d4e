/*
 * BaseModel subtype that adds only a placeId string to the inherited fields.
 */
package com.ralrovio.android.prilalio.life.model;

import prilalio.common.model.BaseModel;

public class District extends BaseModel {
    public String placeId;
}
