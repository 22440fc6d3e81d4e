package com.prilalio.food.api;

import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.food.model.Food;
import com.prilalio.food.model.Restaurant;
import com.prilalio.food.model.ShopCar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import d.c.f;
import d.c.o;
import d.c.t;
import d.c.u;

import e.e_2;

import java.util.List;
import java.util.Map;

/**
 * Each method targets one path under waimai/v1; the keys in the parameter names must match what
 * the server reads.
 */
public interface FoodApi {

    @f("waimai/v1/categories")
    e_2<Result<JsonArray>> getCategories(@t("channel") String channel,
                                       @t("longitude") double longitude,
                                       @t("latitude") double latitude);

    /**
     * Same path and parameters as getCategories, so both methods send an identical request.
     */
    @f("waimai/v1/categories")
    e_2<Result<JsonArray>> loadCategories(@t("channel") String channel,
                                        @t("longitude") double longitude,
                                        @t("latitude") double latitude);

    /**
     * The keys of params are not fixed here; the caller's map decides what is sent.
     */
    @f("waimai/v1/restaurants")
    e_2<Result<List<Restaurant>>> getRestaurants(@u android.support.v4.e.a_2<String, Object> params);

    @f("waimai/v1/restaurants_foods")
    e_2<Result<JsonArray>> getRestaurantsFoods(@u android.support.v4.e.a_2<String, Object> params);

    @f("waimai/v1/restaurant")
    e_2<Result<JsonObject>> getRestaurant(@u android.support.v4.e.a_2<String, Object> params);

    @f("waimai/v1/restaurant/specs/menus")
    e_2<Result<List<Food.Category>>> getRestaurantSpecMenus(@t("channel") String channel,
                                                          @t("restaurantId") int restaurantId);

    @f("waimai/v1/restaurantPhotoList")
    e_2<Result<JsonObject>> getRestaurantPhotos(@t("channel") String channel,
                                                  @t("restaurantId") int restaurantId);

    /**
     * The contents of the request come only from the caller's map, so the required keys are not
     * checked here.
     */
    @o("waimai/v1/cart")
    e_2<Result<ShopCar>> updateCart(@d.c.a_2 Map<String, Object> mapParams);

    /**
     * Like updateCart, the order's fields come from the caller's map.
     */
    @o("waimai/v1/order")
    e_2<Result<OrderResult>> submitOrder(@d.c.a_2 Map<String, Object> order);
}
