/*
 * Declares the Retrofit endpoints of a food-ordering service, each method describing one HTTP call
 * relative to the client's base URL. Each call returns an RxJava Observable that performs the
 * request when subscribed. Reads take a channel plus a location or restaurant id as query
 * parameters, or an ArrayMap whose entries become query parameters. Cart and order writes send a
 * map as the request body. Responses are wrapped in Result and hold either typed models or raw
 * Gson trees for the caller to parse.
 */
package com.prilalio.food.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.food.model.Food;
import com.prilalio.food.model.Restaurant;
import com.prilalio.food.model.ShopCar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

import java.util.List;
import java.util.Map;

public interface FoodApi {

    @GET("waimai/v1/categories")
    Observable<Result<JsonArray>> getCategories(@Query("channel") String channel,
                                       @Query("longitude") double longitude,
                                       @Query("latitude") double latitude);

    /**
     * Issues the same GET with the same three query parameters as getCategories.
     */
    @GET("waimai/v1/categories")
    Observable<Result<JsonArray>> loadCategories(@Query("channel") String channel,
                                        @Query("longitude") double longitude,
                                        @Query("latitude") double latitude);

    /**
     * Each map entry becomes one query parameter.
     */
    @GET("waimai/v1/restaurants")
    Observable<Result<List<Restaurant>>> getRestaurants(@QueryMap android.support.v4.util.ArrayMap<String, Object> params);

    @GET("waimai/v1/restaurants_foods")
    Observable<Result<JsonArray>> getRestaurantsFoods(@QueryMap android.support.v4.util.ArrayMap<String, Object> params);

    @GET("waimai/v1/restaurant")
    Observable<Result<JsonObject>> getRestaurant(@QueryMap android.support.v4.util.ArrayMap<String, Object> params);

    @GET("waimai/v1/restaurant/specs/menus")
    Observable<Result<List<Food.Category>>> getRestaurantSpecMenus(@Query("channel") String channel,
                                                          @Query("restaurantId") int restaurantId);

    @GET("waimai/v1/restaurantPhotoList")
    Observable<Result<JsonObject>> getRestaurantPhotos(@Query("channel") String channel,
                                                  @Query("restaurantId") int restaurantId);

    @POST("waimai/v1/cart")
    Observable<Result<ShopCar>> updateCart(@Body Map<String, Object> mapParams);

    @POST("waimai/v1/order")
    Observable<Result<OrderResult>> submitOrder(@Body Map<String, Object> order);
}
