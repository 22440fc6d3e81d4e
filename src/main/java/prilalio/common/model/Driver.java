/*
 * Holds a driver's name, contact, photo, car, rating, age and position, and passes between screens
 * through a Parcel, written and read in one fixed order.
 */
package prilalio.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The driver assigned to a car or designated-driver order. level is the star rating. dlat/dlng is
 * the driver's position while coming (0 when unknown). Parcelled to the finished/cancelled order
 * screen ("car_driver").
 */
public class Driver implements Parcelable {
    public String name;
    public String phone;
    public String avatar;
    public String carNo;
    public String carName;
    public float level;
    public String num;
    public int age;
    public double dlat;
    public double dlng;

    public Driver() {
    }

    /**
     * Reads must follow writeToParcel's order and types exactly, or later fields get wrong values.
     */
    protected Driver(Parcel in) {
        name = in.readString();
        phone = in.readString();
        avatar = in.readString();
        carNo = in.readString();
        carName = in.readString();
        // level is parcelled as a float, matching writeFloat below.
        level = in.readFloat();
        num = in.readString();
        age = in.readInt();
        // dlat precedes dlng on both sides.
        dlat = in.readDouble();
        dlng = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(avatar);
        dest.writeString(carNo);
        dest.writeString(carName);
        dest.writeFloat(level);
        dest.writeString(num);
        dest.writeInt(age);
        dest.writeDouble(dlat);
        dest.writeDouble(dlng);
    }

    /**
     * Android rebuilds a Driver through this CREATOR, which calls the protected Parcel
     * constructor.
     */
    public static final Creator<Driver> CREATOR = new Creator<Driver>() {
        @Override
        public Driver createFromParcel(Parcel in) {
            return new Driver(in);
        }

        @Override
        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };
}
