/*
 * Parcelable entry with eight string fields that can be filled from JSON by Gson or rebuilt from a
 * Parcel. The icon field accepts either an icon or a pic key in the JSON. The Parcel constructor
 * reads the strings in exactly the order writeToParcel writes them, so both methods must change
 * together when a field is added.
 */
package com.ralrovio.android.prilalio.life.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LifeModel implements Parcelable {
    public String name;
    public String code = "";
    @SerializedName(value = "icon", alternate = "pic")
    public String icon;
    public String packageName = "";
    public String url;
    public String subTitle;
    public String angle;
    public String extras;

    /**
     * Order must match writeToParcel; one swapped line shifts every later value into the wrong
     * field.
     */
    protected LifeModel(Parcel in) {
        name = in.readString();
        code = in.readString();
        icon = in.readString();
        packageName = in.readString();
        url = in.readString();
        subTitle = in.readString();
        angle = in.readString();
        extras = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(icon);
        dest.writeString(packageName);
        dest.writeString(url);
        dest.writeString(subTitle);
        dest.writeString(angle);
        dest.writeString(extras);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LifeModel> CREATOR = new Creator<LifeModel>() {
        @Override
        public LifeModel createFromParcel(Parcel in) {
            return new LifeModel(in);
        }

        @Override
        public LifeModel[] newArray(int size) {
            return new LifeModel[size];
        }
    };
}
