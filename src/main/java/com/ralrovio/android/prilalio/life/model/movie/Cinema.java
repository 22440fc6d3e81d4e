/*
 * Makes a cinema passable between screens: the constructor and writeToParcel mirror each other
 * field by field. This includes id and name, which come from BaseModel.
 */
package com.ralrovio.android.prilalio.life.model.movie;

import android.os.Parcel;
import android.os.Parcelable;

import prilalio.common.model.BaseModel;

/**
 * A cinema of the cinema list. endbuyDate is sent back with the plan queries; hasPlans tells
 * whether the cinema shows the chosen film.
 */
public class Cinema extends BaseModel implements Parcelable {
    public String address;
    public String distance;
    public String times;
    public String lat;
    public String lng;
    public float minPrice;
    public int endbuyDate;
    public boolean hasPlans;

    protected Cinema(Parcel in) {
        id = in.readString();
        name = in.readString();
        address = in.readString();
        distance = in.readString();
        times = in.readString();
        lat = in.readString();
        lng = in.readString();
        minPrice = in.readFloat();
        endbuyDate = in.readInt();
        // The boolean is stored as one byte. Any nonzero value reads back as true, and the writer
        // uses 1 and 0.
        hasPlans = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and name from BaseModel are written first, matching the constructor's read order.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(distance);
        dest.writeString(times);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeFloat(minPrice);
        dest.writeInt(endbuyDate);
        dest.writeByte((byte) (hasPlans ? 1 : 0));
    }

    public static final Creator<Cinema> CREATOR = new Creator<Cinema>() {
        @Override
        public Cinema createFromParcel(Parcel in) {
            return new Cinema(in);
        }

        @Override
        public Cinema[] newArray(int size) {
            return new Cinema[size];
        }
    };
}
