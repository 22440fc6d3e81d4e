/*
 * Carries one flower add-on's ID, name, price, icon, description and count between Android
 * components by writing these six fields into a Parcel and reading them back.
 */
package com.prilalio.daojia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FlowerAttach implements Parcelable {

  public int attachId;
  public String attachName;
  public float attachPrice;
  public String attachIcon;
  public String attachDescription;
  public int attachCount;

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing only one of the two
   * orders would put values in the wrong fields.
   */
  protected FlowerAttach(Parcel in) {
    attachId = in.readInt();
    attachName = in.readString();
    attachPrice = in.readFloat();
    attachIcon = in.readString();
    attachDescription = in.readString();
    attachCount = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(attachId);
    dest.writeString(attachName);
    dest.writeFloat(attachPrice);
    dest.writeString(attachIcon);
    dest.writeString(attachDescription);
    dest.writeInt(attachCount);
  }

  public static final Creator<FlowerAttach> CREATOR = new Creator<FlowerAttach>() {
    @Override
    public FlowerAttach createFromParcel(Parcel in) {
      return new FlowerAttach(in);
    }

    @Override
    public FlowerAttach[] newArray(int size) {
      return new FlowerAttach[size];
    }
  };
}
