/*
 * A traveller's details passed between screens as a Parcelable; id and name are inherited from
 * BaseModel, and the other fields are declared here.
 */
package prilalio.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A traveller chosen for a ticket order. type 1 is adult, 2 child, 3 infant.
 */
public class Passenger extends BaseModel implements Parcelable {
    public String userId;
    public String phone;
    public String cardType;
    public String idCard;
    public String bornDate;
    public int type;

    public Passenger() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: seven strings, then type. A new
     * field must go at the same position in both methods, or every field after it is read into the
     * wrong member.
     */
    protected Passenger(Parcel in) {
        id = in.readString();
        userId = in.readString();
        name = in.readString();
        phone = in.readString();
        cardType = in.readString();
        idCard = in.readString();
        bornDate = in.readString();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(cardType);
        dest.writeString(idCard);
        dest.writeString(bornDate);
        dest.writeInt(type);
    }

    /**
     * Rebuilds passengers from a parcel when they travel in an intent or bundle.
     */
    public static final Creator<Passenger> CREATOR = new Creator<Passenger>() {
        @Override
        public Passenger createFromParcel(Parcel in) {
            return new Passenger(in);
        }

        @Override
        public Passenger[] newArray(int size) {
            return new Passenger[size];
        }
    };
}
