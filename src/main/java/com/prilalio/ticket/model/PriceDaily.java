/*
 * A date with a price that Android can pass through a Parcel. writeToParcel writes the date then
 * the price, and the Parcel constructor reads them back in that same order.
 */
package com.prilalio.ticket.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceDaily implements Parcelable {
    public String date;
    public float price;

    /**
     * Reads the fields in the order writeToParcel wrote them; reading them in a different order
     * would misread the float and the string.
     */
    protected PriceDaily(Parcel in) {
        date = in.readString();
        price = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeFloat(price);
    }

    /**
     * Parcelable lookup for rebuilding PriceDaily objects; both callbacks pass through to the
     * helper methods below.
     */
    public static final  Creator<PriceDaily> CREATOR = new Creator() {
        @Override
        public PriceDaily createFromParcel(Parcel parcel) {
            return newPriceDaily(parcel);
        }

        @Override
        public PriceDaily[] newArray(int size) {
            return newPriceDailyArray(size);
        }

        public PriceDaily newPriceDaily(Parcel parcel) {
            return new PriceDaily(parcel);
        }

        public PriceDaily[] newPriceDailyArray(int size) {
            return new PriceDaily[size];
        }
    };
}
