/*
 * Nearby restaurant for food ordering, read from snake_case JSON through SerializedName and passed
 * between components as a Parcelable. Only some fields travel through the Parcel: id, name, the
 * is* ints, delivery times, delivery amount, agent fees, online-pay, invoice flag and minimum
 * invoice amount. Rating, sales, phoneList, displayDistance, deliverSpent, pic and promotionInfo
 * come back as defaults after unparcelling. A field is carried only when both Parcel methods
 * handle it at the same position.
 */
package com.ralrovio.android.prilalio.life.model.food;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * desc : 附近点餐餐厅信息
 */
public class Restaurant implements Parcelable {
    public int id;
    public String name;
    public float rating;
    public int sales;
    public String phoneList;
    public String displayDistance;
    @SerializedName("is_premium")
    public int isPremium;
    @SerializedName("is_open")
    public int isOpen;
    @SerializedName("is_bookable")
    public int isBookable;
    @SerializedName("deliver_times")
    public String[] deliverTimes;
    @SerializedName("deliver_spent")
    public int deliverSpent;
    @SerializedName("deliver_amount")
    public float deliverAmount;
    @SerializedName("agent_fee")
    public float agentFee;
    @SerializedName("no_agent_fee_total")
    public float noAgentFeeTotal;
    @SerializedName("is_online_paid")
    public int isOnlinePaid;
    @SerializedName("invoice")
    public int isInvoice;
    @SerializedName("invoice_min_amount")
    public float invoiceMinAmount;
    public String pic;
    public String promotionInfo;
    /**
     * Transient, so Gson skips it and the Parcel methods do not carry it either.
     */
    public transient int shopCount;

    public Restaurant() {
    }

    /**
     * Reads in the exact order writeToParcel writes; createStringArray pairs with writeStringArray
     * and returns null for a null array.
     */
    protected Restaurant(Parcel in) {
        id = in.readInt();
        name = in.readString();
        isPremium = in.readInt();
        isOpen = in.readInt();
        isBookable = in.readInt();
        deliverTimes = in.createStringArray();
        deliverAmount = in.readFloat();
        agentFee = in.readFloat();
        noAgentFeeTotal = in.readFloat();
        isOnlinePaid = in.readInt();
        isInvoice = in.readInt();
        invoiceMinAmount = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(isPremium);
        dest.writeInt(isOpen);
        dest.writeInt(isBookable);
        dest.writeStringArray(deliverTimes);
        dest.writeFloat(deliverAmount);
        dest.writeFloat(agentFee);
        dest.writeFloat(noAgentFeeTotal);
        dest.writeInt(isOnlinePaid);
        dest.writeInt(isInvoice);
        dest.writeFloat(invoiceMinAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild restaurants and arrays from a Parcel.
     */
    public static final Creator<Restaurant> CREATOR = new Creator<Restaurant>() {
        @Override
        public Restaurant createFromParcel(Parcel in) {
            return new Restaurant(in);
        }

        @Override
        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };

    /**
     * Menu category with an id and a level number; it is not Parcelable.
     */
    public static class Category {
        public String name;
        public int id;
        public int level;
    }
}
