/*
 * Holds one room's adult count, child count and child ages, and makes them Parcelable so a room
 * can travel between Android components. writeToParcel and the Parcel constructor must change
 * together, and CREATOR is what Android calls to rebuild instances and arrays.
 */
package com.prilalio.hotel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderRoom implements Parcelable {

    public int adultCount;

    public int childrenCount;

    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readList.
     */
    public ArrayList<Integer> childAges = new ArrayList<>();

    public OrderRoom() {
    }

    protected OrderRoom(Parcel in) {
        // The two counts and childAges cross the parcel, in that order.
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
        dest.writeInt(adultCount);
        dest.writeInt(childrenCount);
        dest.writeList(childAges);
    }

    public static final  Creator<OrderRoom> CREATOR = new Creator<OrderRoom>() {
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
