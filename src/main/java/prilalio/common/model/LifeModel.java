package prilalio.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * A home-feed entry (banner, service, activity, brand or item). packageName is the order type the
 * entry opens and code its supplier. extra is the raw JSON the server sends; the presenter copies
 * it into extras, which is what travels in a parcel.
 */
public class LifeModel implements Parcelable {
    public String name;
    public String code = "";
    /**
     * Gson also accepts the JSON key "pic" for this field.
     */
    @SerializedName(value = "icon", alternate = "pic")
    public String icon;
    public String packageName = "";
    public String url;
    public String subTitle;
    public String angle;
    public String extras;
    /**
     * extra is never parcelled. After a parcel round trip it is null, and only extras carries the
     * data.
     */
    public JsonElement extra;

    /**
     * Must read in writeToParcel's order. A code or packageName parcelled as null comes back null,
     * not "".
     */
    protected LifeModel(Parcel in) {
        name = in.readString();
        code = in.readString();
        icon = in.readString();
        packageName = in.readString();
        url = in.readString();
        subTitle = in.readString();
        angle = in.readString();
        extras = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(icon);
        dest.writeString(packageName);
        dest.writeString(url);
        dest.writeString(subTitle);
        dest.writeString(angle);
        dest.writeString(extras);
    }

    public static final Creator<LifeModel> CREATOR = new Creator<LifeModel>() {
        @Override
        public LifeModel createFromParcel(Parcel in) {
            return new LifeModel(in);
        }

        @Override
        public LifeModel[] newArray(int size) {
            return new LifeModel[size];
        }
    };
}
