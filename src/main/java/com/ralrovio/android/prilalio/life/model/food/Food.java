package com.ralrovio.android.prilalio.life.model.food;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A dish of a restaurant menu. count, categoryId and categoryName are kept by the menu screen; a
 * parcelled food carries only its id and count (the "order again" list).
 */
public class Food implements Parcelable {
    public int id;
    public String name;
    public String description;
    public String pic;
    public float price;
    public float packing_fee;
    public float rating;
    public int sales;
    public int stock;

    /**
     * transient keeps count and the category fields out of Java serialization and Gson's default
     * output.
     */
    transient public int count;
    transient public int categoryId;
    transient public String categoryName;

    public static class Category {
        public int id;
        public String name;
        public List<Food> foods;
    }

    /**
     * Reads must follow writeToParcel's order, id then count. Every other field comes back as null
     * or 0.
     */
    protected Food(Parcel in) {
        id = in.readInt();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id and count are written. Adding a field here needs the same read, in the same
        // place, in Food(Parcel).
        dest.writeInt(id);
        dest.writeInt(count);
    }

    public static final Creator<Food> CREATOR = new Creator<Food>() {
        @Override
        public Food createFromParcel(Parcel in) {
            return new Food(in);
        }

        @Override
        public Food[] newArray(int size) {
            return new Food[size];
        }
    };
}
