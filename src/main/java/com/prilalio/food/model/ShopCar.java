/*
 * Cart data returned by updateCart, with JSON cartId, foodId and foodName mapped onto id and name.
 * group lists the foods, each with quantity, price and its specs as plain strings. extra lists
 * further named, priced items.
 */
package com.prilalio.food.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 购物车的数据
 */
public class ShopCar {
    @SerializedName("cartId")
    public String id;
    public int restaurantId;
    public float price;
    public int isOnlinePaid;
    public List<ShopFood> group;
    public List<Extra> extra;

    public static class ShopFood {
        public int categoryId;
        @SerializedName("foodId")
        public int id;
        @SerializedName("foodName")
        public String name;
        public float price;
        public int quantity;
        public List<String> specs;
    }

    public static class Extra   {
        public String name;
        public String description;
        public float price;
        public int quantity;
    }
}
