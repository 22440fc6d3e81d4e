/*
 * Holds one service date with its labels and time points, so it can travel between Android
 * components inside a Parcel. Each class writes its fields in writeToParcel and reads them back in
 * its Parcel constructor in the same order. Any new field must therefore go at the same place in
 * both methods. The nested TimeData list travels as a typed list rebuilt through TimeData.CREATOR.
 */
package com.prilalio.daojia.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ServiceTime implements Parcelable {

    public String date;
    public String shortDate;
    public String tag;

    public ArrayList<TimeData> timePointVos;

    protected ServiceTime(Parcel in) {
        date = in.readString();
        shortDate = in.readString();
        tag = in.readString();
        // createTypedArrayList reads what writeTypedList wrote, and a null list comes back as
        // null.
        timePointVos = in.createTypedArrayList(TimeData.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(shortDate);
        dest.writeString(tag);
        dest.writeTypedList(timePointVos);
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    public static final Creator<ServiceTime> CREATOR = new Creator<ServiceTime>() {
        @Override
        public ServiceTime createFromParcel(Parcel in) {
            return new ServiceTime(in);
        }

        @Override
        public ServiceTime[] newArray(int size) {
            return new ServiceTime[size];
        }
    };

    public static class TimeData implements Parcelable {

        public String timePoint;
        public int serviceCount;
        public String serviceTag;

        protected TimeData(Parcel in) {
            timePoint = in.readString();
            // The int is read between the two strings, matching the order in writeToParcel.
            serviceCount = in.readInt();
            serviceTag = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(timePoint);
            dest.writeInt(serviceCount);
            dest.writeString(serviceTag);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<TimeData> CREATOR = new Parcelable.Creator<TimeData>() {
            @Override
            public TimeData createFromParcel(Parcel in) {
                return new TimeData(in);
            }

            @Override
            public TimeData[] newArray(int size) {
                return new TimeData[size];
            }
        };
    }
}
