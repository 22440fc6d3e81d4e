package com.prilalio.coffee.api;

import android.support.v4.util.ArrayMap;

import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import e.e_2;

/**
 * Retrofit service for the coffee endpoints. Every call returns e_2 wrapping the server's Result
 * envelope, so callers must check the result's status before using the payload.
 */
public interface CoffeeApi {

    // 查询附近的门店以及对应的商品
    @GET("coffee/v1/nearByMerchantAndGoods")
    e_2<Result<JsonObject>> getNearbyMerchantAndGoods(@Query("coordtype") int coordtype, @Query("lat") double latitude, @Query("lng") double longitude);

    // 查询可选的送达时间
    @GET("coffee/v1/validDeliverTime")
    e_2<Result<JsonArray>> getValidDeliverTimes();

    // 查询配送费
    @GET("coffee/v1/deliverFee")
    e_2<Result<JsonObject>> getDeliverFee(@QueryMap ArrayMap<String, Object> params);

    /**
     * The order fields travel in the request body, not the query string.
     */
    @POST("coffee/v1/order")
    e_2<Result<OrderResult>> createOrder(@Body ArrayMap<String, Object> params);

}
