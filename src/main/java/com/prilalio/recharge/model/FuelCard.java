/*
 * Fuel-card record used both for the bound-card list and as the add-card request body. It
 * implements Parcelable so it can travel between Android components in a Bundle or Intent.
 */
package com.prilalio.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("all")
public class FuelCard implements Parcelable {
    public static final Creator<FuelCard> CREATOR = new Creator<FuelCard>() {
        @Override
        public FuelCard createFromParcel(Parcel source) {
            return new FuelCard(source);
        }

        @Override
        public FuelCard[] newArray(int size) {
            return new FuelCard[size];
        }
    };
    public String id;
    public String customerUserId;
    public String categoryId;
    public String cardId;
    public String userName;
    public String credentialType;
    public String credentialNum;
    public String phone;

    public FuelCard() {
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them, which is not the declaration
     * order. Changing one method without the other silently swaps field values.
     */
    protected FuelCard(Parcel in) {
        this.id = in.readString();
        this.cardId = in.readString();
        this.customerUserId = in.readString();
        this.userName = in.readString();
        this.phone = in.readString();
        this.credentialType = in.readString();
        this.credentialNum = in.readString();
        this.categoryId = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeString(this.id);
        dest.writeString(this.cardId);
        dest.writeString(this.customerUserId);
        dest.writeString(this.userName);
        dest.writeString(this.phone);
        dest.writeString(this.credentialType);
        dest.writeString(this.credentialNum);
        dest.writeString(this.categoryId);
    }
}
