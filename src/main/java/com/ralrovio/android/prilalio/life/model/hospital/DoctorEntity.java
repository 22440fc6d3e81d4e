/*
 * Holds a department doctor and the list of their clinic slots. Only the nested Schedule is
 * Parcelable, so a single slot can be passed between screens but the doctor cannot. preTime is
 * marked transient, so it is left out of serialization and stays null until code fills it.
 */
package com.ralrovio.android.prilalio.life.model.hospital;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * desc : 科室医生及其排班
 */
public class DoctorEntity {
    public String doctorCode;
    public String doctorName;
    public String doctorTitle;
    public String doctorDesc;
    public String doctorPhoto;
    public String doctorClinicType;
    public int doctorGender;
    public ArrayList<Schedule> schedule;
    /**
     * The open slots joined by the doctor list; null when every slot is taken.
     */
    public transient StringBuilder preTime;

    /**
     * One clinic slot. It can be booked when appointCount > 0 and scheduleType is "1".
     */
    public static class Schedule implements Parcelable {
        public String clinicDate;
        public String clinicDuration;
        public String scheduleType;
        public int appointCount;
        public float regFee;

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
         * alone would put values into the wrong fields.
         */
        protected Schedule(Parcel in) {
            clinicDate = in.readString();
            clinicDuration = in.readString();
            scheduleType = in.readString();
            appointCount = in.readInt();
            regFee = in.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(clinicDate);
            dest.writeString(clinicDuration);
            dest.writeString(scheduleType);
            // appointCount is written as an int and regFee as a float; these must match readInt
            // and readFloat in the constructor.
            dest.writeInt(appointCount);
            dest.writeFloat(regFee);
        }

        public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
            @Override
            public Schedule createFromParcel(Parcel in) {
                return new Schedule(in);
            }

            @Override
            public Schedule[] newArray(int size) {
                return new Schedule[size];
            }
        };
    }
}
