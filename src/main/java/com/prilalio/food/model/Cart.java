/*
 * Holds a restaurant cart: owner and mobile, payment mode and the chosen foods with their specs
 * and garnish maps. CartEvent carries only a cart id string.
 */
package com.prilalio.food.model;

import java.util.List;
import java.util.Map;

public class Cart {

    public static class CartEvent {
        public String id;

        public CartEvent(String id) {
            this.id = id;
        }
    }

    public String id;
    public String userId;
    public String mobile;
    public int restaurantId;
    public List<CarFood> foodList;

    public int isOnlinePaid;

    public static class CarFood {
        public int id;
        public int quantity;
        public List<Specs> attrs;
        public List<Specs> newSpecs;
        public List<Map<String,String>> garnish;
    }
}
