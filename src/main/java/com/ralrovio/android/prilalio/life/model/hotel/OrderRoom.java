package com.ralrovio.android.prilalio.life.model.hotel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderRoom implements Parcelable {
    public int adultCount;
    public int childrenCount;
    public ArrayList<Integer> childAges = new ArrayList<>();

    public OrderRoom() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them. childAges is not parcelled, so a
     * restored instance always has an empty list.
     */
    protected OrderRoom(Parcel in) {
        adultCount = in.readInt();
        childrenCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two counts are written; any change here must be mirrored in the Parcel
        // constructor, in the same order.
        dest.writeInt(adultCount);
        dest.writeInt(childrenCount);
    }

    @SuppressWarnings("unused")
    public static final Creator<OrderRoom> CREATOR = new Creator<OrderRoom>() {
        @Override
        public OrderRoom createFromParcel(Parcel in) {
            return new OrderRoom(in);
        }

        @Override
        public OrderRoom[] newArray(int size) {
            return new OrderRoom[size];
        }
    };
}
