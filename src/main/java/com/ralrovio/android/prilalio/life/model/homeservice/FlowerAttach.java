/*
 * Parcelable add-on item for a flower order with id, name, unit price, count, icon and
 * description.
 */
package com.ralrovio.android.prilalio.life.model.homeservice;

import android.os.Parcel;
import android.os.Parcelable;

public class FlowerAttach implements Parcelable {
    public int attachId;
    public String attachName;
    public float attachPrice;
    public int attachCount;
    public String attachIcon;
    public String attachDescription;

    /**
     * attachCount is read last, not in declaration order, to match writeToParcel; both methods
     * must keep the same sequence or values shift into wrong fields.
     */
    protected FlowerAttach(Parcel in) {
        attachId = in.readInt();
        attachName = in.readString();
        attachPrice = in.readFloat();
        attachIcon = in.readString();
        attachDescription = in.readString();
        attachCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six fields in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attachId);
        dest.writeString(attachName);
        dest.writeFloat(attachPrice);
        dest.writeString(attachIcon);
        dest.writeString(attachDescription);
        dest.writeInt(attachCount);
    }

    /**
     * Android looks up this static CREATOR field to rebuild add-ons and arrays from a Parcel.
     */
    public static final Creator<FlowerAttach> CREATOR = new Creator<FlowerAttach>() {
        @Override
        public FlowerAttach createFromParcel(Parcel in) {
            return new FlowerAttach(in);
        }

        @Override
        public FlowerAttach[] newArray(int size) {
            return new FlowerAttach[size];
        }
    };
}
