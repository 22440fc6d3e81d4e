/*
 * Models a menu food parsed from JSON, with attribute options and spec variants, grouped into
 * categories by Food.Category. SerializedName maps the JSON keys foodId, foodName,
 * menuCategoryName and menuCategoryId onto id and name. Transient fields are filled locally, and
 * Gson skips them. Only id and count cross a Parcel.
 */
package com.prilalio.food.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Food implements Parcelable {

    @SerializedName("foodId")
    public int id;
    public int monthSales;
    @SerializedName("foodName")
    public String name;
    public String description;
    public String pic;
    public float satisfyRate;
    public JsonArray attributes;
    public JsonObject activity;

    /**
     * Transient only keeps count out of Gson; writeToParcel still writes it explicitly.
     */
    transient public int count;
    transient public String categoryName;
    transient public int categoryId;

    public List<NameValues> attrs;
    public List<SpecFood> specfoods;

    public Specifications specifications;

    transient public List<Integer> itemIds; // 存储移动的购物车的Id

    public static class Category {
        @SerializedName("menuCategoryName")
        public String name;
        transient public int foodCount;
        @SerializedName("menuCategoryId")
        public int id;
        public List<Food> foods;
        public String description;
    }

    public static class NameValues {
        public String name;
        public List<String> values;
    }

    public static class Specifications {
        public String name;
        public List<SpecificationsValue> values;
    }

    public static class SpecificationsValue {
        public String spec;
        public SpecFood specFood;
    }


    /**
     * Rebuilds only id, then count. A Food with id 12, count 3 and a name comes back as id 12 and
     * count 3, with a null name and null lists.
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
