/*
 * Carries one food item so it can be passed between Android components as a Parcel: its prices,
 * rating, sales, stock, chosen quantity and three lists of name/value specs. writeToParcel and the
 * protected Parcel constructor must handle the fields in the same order and with the same types,
 * and that order differs from the declaration order. CREATOR is how Android rebuilds instances
 * from a Parcel.
 */
package com.prilalio.food.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 美食再来一份的model
 */
public class AgainFood implements Parcelable {
    public int foodId;
    public float price;
    public int quantity;
    public String foodName;
    public float originalPrice;
    public float packingFee;
    public String description;
    public float rating;
    public float ratingCount;
    public int sales;
    public String pic;
    public int stock;
    public ArrayList<Specs> specs;
    public ArrayList<Specs> attributes;
    public ArrayList<Specs> attrs;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.foodId);
        dest.writeString(this.foodName);
        dest.writeString(this.description);
        dest.writeInt(this.sales);
        dest.writeString(this.pic);
        dest.writeInt(this.stock);
        dest.writeInt(this.quantity);
        dest.writeFloat(this.price);
        dest.writeFloat(this.originalPrice);
        dest.writeFloat(this.ratingCount);
        dest.writeFloat(this.rating);
        dest.writeFloat(this.packingFee);
        // The lists go out as attributes, specs, attrs. All three hold Specs, so swapping two here
        // without swapping them in the constructor raises no error but silently exchanges their
        // contents.
        dest.writeTypedList(this.attributes);
        dest.writeTypedList(this.specs);
        dest.writeTypedList(this.attrs);
    }

    /**
     * A null list written by writeTypedList reads back as null from createTypedArrayList, so any
     * of the three lists may be null here.
     */
    protected AgainFood(Parcel in) {
        this.foodId = in.readInt();
        this.foodName = in.readString();
        this.description = in.readString();
        this.sales = in.readInt();
        this.pic = in.readString();
        this.stock = in.readInt();
        this.quantity = in.readInt();
        this.price = in.readFloat();
        this.originalPrice = in.readFloat();
        this.ratingCount = in.readFloat();
        this.rating = in.readFloat();
        this.packingFee = in.readFloat();
        this.attributes = in.createTypedArrayList(Specs.CREATOR);
        this.specs = in.createTypedArrayList(Specs.CREATOR);
        this.attrs = in.createTypedArrayList(Specs.CREATOR);
    }

    public static final Parcelable.Creator<AgainFood> CREATOR = new Parcelable.Creator<AgainFood>() {
        public AgainFood createFromParcel(Parcel source) {
            return new AgainFood(source);
        }

        public AgainFood[] newArray(int size) {
            return new AgainFood[size];
        }
    };
}
