/*
 * Shopping cart for one restaurant, with food lines, extra charges and a price, and snake_case
 * keys mapped by SerializedName. ShopFood nests garnish lines of its own type, so each line can
 * carry add-on items.
 */
package com.ralrovio.android.prilalio.life.model.food;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopCar {
    public String id;
    @SerializedName("restaurant_id")
    public int restaurantId;
    @SerializedName("is_online_paid")
    public int isOnlinePaid;
    public List<ShopFood> group;
    public List<Extra> extra;
    public float price;

    public static class ShopFood {
        public int id;
        public int quantity;
        public String name;
        public float price;

        @SerializedName("category_id")
        public int categoryId;

        public List<ShopFood> garnish;
    }

    public static class Extra {
        public int quantity;
        public String name;
        public float price;
        public String description;
    }
}
