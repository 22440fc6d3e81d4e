package prilalio.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A city of the city list. supplier maps each order type to that service's suppliers and their
 * ids for this city; the city picker copies the chosen type's entry into supplierJson before it
 * hands the city back. headerName and headerId are filled by the lists that group cities.
 */
public class City implements Parcelable {
    public String id;
    public String name;
    public String pinyin;
    public String jianpin;
    public String province;
    public JsonObject supplier;
    public String supplierJson;
    public String headerName;
    public int headerId;

    public City() {
    }

    /**
     * Leaves pinyin, jianpin, province, supplierJson and headerName null, and headerId 0.
     */
    public City(String id, String name, JsonObject supplier) {
        this.id = id;
        this.name = name;
        this.supplier = supplier;
    }

    /**
     * Must read in writeToParcel's order, with supplier read as one string between province and
     * supplierJson.
     */
    protected City(Parcel in) {
        id = in.readString();
        name = in.readString();
        pinyin = in.readString();
        jianpin = in.readString();
        province = in.readString();
        String supplierText = in.readString();
        // supplier travels as JSON text and is parsed into a new JsonObject, so the receiver never
        // shares the sender's object. Null travels as null.
        supplier = supplierText == null ? null : new JsonParser().parse(supplierText).getAsJsonObject();
        supplierJson = in.readString();
        headerName = in.readString();
        headerId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pinyin);
        dest.writeString(jianpin);
        dest.writeString(province);
        // Must stay a single writeString, written even when null, to keep the field positions
        // aligned with the constructor.
        dest.writeString(supplier == null ? null : supplier.toString());
        dest.writeString(supplierJson);
        dest.writeString(headerName);
        dest.writeInt(headerId);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}
