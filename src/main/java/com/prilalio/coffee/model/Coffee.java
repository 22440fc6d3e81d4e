/*
 * Holds one menu product and carries it between Android components as a Parcelable. The Parcel
 * constructor reads back, in the same order, the ten fields that writeToParcel writes. count,
 * categoryId, canDec and attribute are not written, so an unparceled copy has count and categoryId
 * 0, canDec true and attribute null.
 */
package com.prilalio.coffee.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

public class Coffee implements Parcelable {

    public long productId;
    public String productName;
    public float price;
    public String unit;
    public String tag;
    public String photoUrl;
    public String largePhotoUrl;
    public String description;
    public int isCoffee;
    public String attributeJson;

    /**
     * Transient, so Gson neither reads nor writes it; the initializer also runs in the Parcel
     * constructor.
     */
    public transient boolean canDec = true;
    public transient int count;
    public transient int categoryId;

    public JsonObject attribute;

    public Coffee() {
    }

    /**
     * Reads must follow writeToParcel's order exactly; a field added to one method needs the same
     * position in the other.
     */
    protected Coffee(Parcel in) {
        productId = in.readLong();
        productName = in.readString();
        price = in.readFloat();
        unit = in.readString();
        tag = in.readString();
        photoUrl = in.readString();
        largePhotoUrl = in.readString();
        description = in.readString();
        isCoffee = in.readInt();
        attributeJson = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(productId);
        dest.writeString(productName);
        dest.writeFloat(price);
        dest.writeString(unit);
        dest.writeString(tag);
        dest.writeString(photoUrl);
        dest.writeString(largePhotoUrl);
        dest.writeString(description);
        dest.writeInt(isCoffee);
        dest.writeString(attributeJson);
    }

    public static final Creator<Coffee> CREATOR = new Creator<Coffee>() {
        @Override
        public Coffee createFromParcel(Parcel in) {
            return new Coffee(in);
        }

        @Override
        public Coffee[] newArray(int size) {
            return new Coffee[size];
        }
    };
}
