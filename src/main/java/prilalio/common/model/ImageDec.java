package prilalio.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image with its description, handed to the image gallery. Service details send the url as
 * imgUrl; the detail screen that builds its own list sets imageUrl and imageDec.
 */
public class ImageDec implements Parcelable {
    /**
     * Only one of imgUrl and imageUrl is filled, depending on which screen built the entry. Code
     * showing the image has to check both.
     */
    public String imgUrl;
    public String imageUrl;
    public String imageDec;

    public ImageDec() {
    }

    /**
     * Must keep writeToParcel's order; all three strings may be null.
     */
    protected ImageDec(Parcel in) {
        imgUrl = in.readString();
        imageUrl = in.readString();
        imageDec = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(imageUrl);
        dest.writeString(imageDec);
    }

    public static final Creator<ImageDec> CREATOR = new Creator<ImageDec>() {
        @Override
        public ImageDec createFromParcel(Parcel in) {
            return new ImageDec(in);
        }

        @Override
        public ImageDec[] newArray(int size) {
            return new ImageDec[size];
        }
    };
}
