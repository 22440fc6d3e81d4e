/*
 * Describes a restaurant as returned in listings: its opening and delivery data, invoice and
 * delivery options, and its promotional activities. It can travel between Android components as a
 * Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order
 * and with the same types. The nested Activity follows the same rule so the activities list can be
 * parcelled with createTypedArrayList. shopCount lives only in memory: it is not parcelled and,
 * being transient, Gson skips it.
 */
package com.prilalio.food.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Restaurant implements Parcelable {

    /**
     * A named, dated promotion. Its parcel order is name, beginDate, endDate, type, description,
     * and its constructor must read them back in that order.
     */
    public static class Activity implements Parcelable {
        public String name;
        public String beginDate;
        public String endDate;
        public int type;
        public String description;

        protected Activity(Parcel in) {
            name = in.readString();
            beginDate = in.readString();
            endDate = in.readString();
            type = in.readInt();
            description = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(beginDate);
            dest.writeString(endDate);
            dest.writeInt(type);
            dest.writeString(description);
        }

        public static final Creator<Activity> CREATOR = new Creator<Activity>() {
            @Override
            public Activity createFromParcel(Parcel in) {
                return new Activity(in);
            }

            @Override
            public Activity[] newArray(int size) {
                return new Activity[size];
            }
        };
    }

    public int restaurantId;
    public String restaurantName;
    public String pic;
    public float rating;
    public int sales;
    public int isOpen;
    public String[] servingTime;

    // 是否支持预定下单
    public int isBookable;

    public String[] deliveryTimes;
    public float deliveryAmount;
    /**
     * Set to 33 by the field initializer before any constructor body runs; the Parcel constructor
     * then replaces it with the parcelled value.
     */
    public int deliverySpent = 33;
    public float agentFee;

    // 是否支持直接支付
    public int isOnlinePaid;
    public String displayDistance;

    // 是否为品质餐廳
    public int isPremium;

    // 是否支持外卖保
    public boolean supportInsurance;

    public ArrayList<Activity> activities;
    public String promotionInfo;

    // 是否为新餐厅
    public boolean isNewRestaurant;

    // 0: 此餐厅不支持开发票;  1:此餐厅支持开发票但不限制起送金额;  2:此餐厅支持开发票同时限制起送金额
    public int invoice;
    public float invoiceMinAmount;

    // 是否支持优先配送
    public int isVipDelivery;

    // 1: 此餐厅支持准时达 0: 此餐厅不支持准时达
    public int isTimeEnsure;

    /**
     * Neither written nor read by the parcel code, so a restaurant rebuilt from a Parcel always
     * has shopCount 0.
     */
    public transient int shopCount;

    /**
     * Reads fields in exactly the order writeToParcel writes them; promotionInfo and activities
     * come last in the parcel even though they are declared earlier. A mismatch in order or type
     * raises no error and silently yields wrong values in the fields that follow.
     */
    protected Restaurant(Parcel in) {
        restaurantId = in.readInt();
        restaurantName = in.readString();
        pic = in.readString();
        rating = in.readFloat();
        sales = in.readInt();
        isOpen = in.readInt();
        // A null array written by writeStringArray comes back as null here, so servingTime and
        // deliveryTimes may be null after unparcelling.
        servingTime = in.createStringArray();
        isBookable = in.readInt();
        deliveryTimes = in.createStringArray();
        deliveryAmount = in.readFloat();
        deliverySpent = in.readInt();
        agentFee = in.readFloat();
        isOnlinePaid = in.readInt();
        displayDistance = in.readString();
        isPremium = in.readInt();
        // The two boolean flags travel as single bytes: 1 for true and 0 for false. Any non-zero
        // byte reads back as true.
        supportInsurance = in.readByte() != 0;
        isNewRestaurant = in.readByte() != 0;
        invoice = in.readInt();
        invoiceMinAmount = in.readFloat();
        isVipDelivery = in.readInt();
        isTimeEnsure = in.readInt();
        promotionInfo = in.readString();
        activities = in.createTypedArrayList(Restaurant.Activity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(restaurantId);
        dest.writeString(restaurantName);
        dest.writeString(pic);
        dest.writeFloat(rating);
        dest.writeInt(sales);
        dest.writeInt(isOpen);
        dest.writeStringArray(servingTime);
        dest.writeInt(isBookable);
        dest.writeStringArray(deliveryTimes);
        dest.writeFloat(deliveryAmount);
        dest.writeInt(deliverySpent);
        dest.writeFloat(agentFee);
        dest.writeInt(isOnlinePaid);
        dest.writeString(displayDistance);
        dest.writeInt(isPremium);
        dest.writeByte(supportInsurance ? (byte) 1 : 0);
        dest.writeByte(isNewRestaurant ? (byte) 1 : 0);
        dest.writeInt(invoice);
        dest.writeFloat(invoiceMinAmount);
        dest.writeInt(isVipDelivery);
        dest.writeInt(isTimeEnsure);
        dest.writeString(promotionInfo);
        dest.writeTypedList(activities);
    }

    public static final Parcelable.Creator<Restaurant> CREATOR = new Parcelable.Creator<Restaurant>() {
        public Restaurant createFromParcel(Parcel source) {
            return new Restaurant(source);
        }

        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };
}
