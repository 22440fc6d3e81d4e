/*
 * Holds one contact address with its region names and ids, street text and coordinates, and passes
 * between screens through a Parcel. Fields are written and read one by one in a single fixed
 * order.
 */
package prilalio.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A receiving address (contact) of the user. gender 1 is shown as "女士", anything else as "先生".
 */
public class Address implements Parcelable {
    public String id;
    public String userId;
    public String name;
    public String phone;
    public int gender;
    public String tag;
    /**
     * 1 for the user's default address.
     */
    public int isDefault;
    public String province;
    public String provinceId;
    public String city;
    public String cityId;
    public String county;
    public String countyId;
    public String address;
    public String detail;
    public String houseNum;
    public double latitude;
    public double longitude;

    public Address() {
    }

    /**
     * Reads must follow writeToParcel's order and types exactly; one step out of place shifts
     * every later field.
     */
    protected Address(Parcel in) {
        id = in.readString();
        userId = in.readString();
        name = in.readString();
        phone = in.readString();
        // gender is read as an int, matching writeInt below.
        gender = in.readInt();
        tag = in.readString();
        isDefault = in.readInt();
        province = in.readString();
        provinceId = in.readString();
        city = in.readString();
        cityId = in.readString();
        county = in.readString();
        countyId = in.readString();
        address = in.readString();
        detail = in.readString();
        houseNum = in.readString();
        // Latitude comes before longitude here and in writeToParcel.
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset text fields come back as null.
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeInt(gender);
        dest.writeString(tag);
        dest.writeInt(isDefault);
        dest.writeString(province);
        dest.writeString(provinceId);
        dest.writeString(city);
        dest.writeString(cityId);
        dest.writeString(county);
        dest.writeString(countyId);
        dest.writeString(address);
        dest.writeString(detail);
        dest.writeString(houseNum);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    /**
     * Android rebuilds an Address through this CREATOR, which calls the protected Parcel
     * constructor; newArray gives typed arrays.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
