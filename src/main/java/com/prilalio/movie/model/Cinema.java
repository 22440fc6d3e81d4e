/*
 * A cinema as sent by the service and passed between Android components as a Parcelable. The
 * Parcel constructor reads in exactly the order writeToParcel writes: address, tel, distance,
 * latitude, longitude, minPrice, times, isRecent. A new field must go at the same position in
 * both, or every later value is read into the wrong field.
 */
package com.prilalio.movie.model;

import android.os.Parcel;
import android.os.Parcelable;

import prilalio.common.model.BaseModel;

public class Cinema extends BaseModel implements Parcelable {

    /**
     * Zero or less makes the list adapter hide the price block.
     */
    public float minPrice;
    public String address;
    public String times;
    public String distance;
    public String tel;
    public String latitude;
    public String longitude;
    /**
     * 1 makes the list adapter show its recent icon; any other value clears it.
     */
    public int isRecent;

    public Cinema() {
    }

    protected Cinema(Parcel in) {
        address = in.readString();
        tel = in.readString();
        distance = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        minPrice = in.readFloat();
        times = in.readString();
        isRecent = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(tel);
        dest.writeString(distance);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeFloat(minPrice);
        dest.writeString(times);
        dest.writeInt(isRecent);
    }

    /**
     * Required by Parcelable: createFromParcel goes through readFromParcel to the Parcel
     * constructor, and newArray returns an empty typed array of the given size.
     */
    public static final Parcelable.Creator<Cinema> CREATOR = new Parcelable.Creator<Cinema>() {

        @Override
        public Cinema createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public Cinema[] newArray(int size) {
            return newCinemaArray(size);
        }

        public Cinema readFromParcel(Parcel in) {
            return new Cinema(in);
        }

        public Cinema[] newCinemaArray(int size) {
            return new Cinema[size];
        }
    };
}
