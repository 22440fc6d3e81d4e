/*
 * Retrofit declaration of food-delivery endpoints, each call naming a supplier: restaurant lists
 * and categories by location, menus per restaurant, food categories, cart creation and update, and
 * order placement. The cart uses the same path with POST to create and PUT to update, and both
 * return the resulting ShopCar.
 */
package com.ralrovio.android.prilalio.life.api;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.food.Food;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import com.ralrovio.android.prilalio.life.model.food.ShopCar;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface FoodApi {
    /**
     * Restaurant filters travel as query parameters taken from the map, and Retrofit rejects a
     * null value.
     */
    @GET("waimai/v1/restaurants")
    Observable<Result<List<Restaurant>>> queryRestaurant(@QueryMap ArrayMap<String, Object> params);

    /**
     * Coordinates are primitive doubles turned into text with String.valueOf, so they are always
     * sent and cannot be left out.
     */
    @GET("waimai/v1/restaurant/categories")
    Observable<Result<List<Restaurant.Category>>> queryRestaurantCategory(@Query("supplier") String supplier, @Query("lng") double lng, @Query("lat") double lat);

    @GET("waimai/v1/restaurant/menus")
    Observable<Result<List<Food.Category>>> queryFoods(@Query("supplier") String supplier, @Query("restaurant_id") int restaurantId);

    @GET("waimai/v2/categories")
    Observable<Result<JsonArray>> queryFoodCategory(@Query("supplier") String supplier, @Query("lng") double lng, @Query("lat") double lat);

    @POST("waimai/v1/cart")
    Observable<Result<ShopCar>> createCart(@Body Map<String, Object> body);

    @PUT("waimai/v1/cart")
    Observable<Result<ShopCar>> updateCart(@Body Map<String, Object> body);

    @POST("waimai/v2/order")
    Observable<Result<OrderResult>> placeOrder(@Body Map<String, Object> body);
}
