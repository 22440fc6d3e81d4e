/*
 * Detail record of one hotel extending BaseModel: contact data, string coordinates, image count
 * and its rooms; recommend defaults empty.
 */
package com.prilalio.hotel.model;

import prilalio.common.model.BaseModel;

import java.util.List;

public class HotelDetail extends BaseModel {
    public String type;
    public String image;
    public String address;
    public String phone;
    public String recommend = "";
    public int imageCount;
    public String longitude;
    public String latitude;
    public List<Room> rooms;
}
