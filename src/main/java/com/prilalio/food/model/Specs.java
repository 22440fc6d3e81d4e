/*
 * Holds one spec as a name/value pair. It parcels name and then value, and reads them back in that
 * order. CREATOR lets AgainFood rebuild its Specs lists with createTypedArrayList, while the
 * no-arg constructor serves code that sets fields directly.
 */
package com.prilalio.food.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 规格
 */
public class Specs implements Parcelable {
    public String name;
    public String value;

    public Specs() {
    }

    public Specs(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    public static final Parcelable.Creator<Specs> CREATOR = new Parcelable.Creator<Specs>() {
        public Specs createFromParcel(Parcel source) {
            return new Specs(source);
        }

        public Specs[] newArray(int size) {
            return new Specs[size];
        }
    };
}
