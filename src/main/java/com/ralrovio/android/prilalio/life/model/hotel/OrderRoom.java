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
     * Reads fields in the same order writeToParcel writes them.
     */
    protected OrderRoom(Parcel in) {
        adultCount = in.readInt();
        childrenCount = in.readInt();
        in.readList(childAges, Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two counts and the child ages are written; any change here must be mirrored in the
        // Parcel constructor, in the same order.
        dest.writeInt(adultCount);
        dest.writeInt(childrenCount);
        dest.writeList(childAges);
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
