package com.prilalio.coffee.api;

import android.support.v4.util.ArrayMap;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Retrofit service for the coffee endpoints. Every call returns an Observable wrapping the server's Result
 * envelope, so callers must check the result's status before using the payload.
 */
public interface CoffeeApi {

    // 查询附近的门店以及对应的商品
    @GET("coffee/v1/nearByMerchantAndGoods")
    Observable<Result<JsonObject>> getNearbyMerchantAndGoods(@Query("coordtype") int coordtype, @Query("lat") double latitude, @Query("lng") double longitude);

    // 查询可选的送达时间
    @GET("coffee/v1/validDeliverTime")
    Observable<Result<JsonArray>> getValidDeliverTimes();

    // 查询配送费
    @GET("coffee/v1/deliverFee")
    Observable<Result<JsonObject>> getDeliverFee(@QueryMap ArrayMap<String, Object> params);

    /**
     * The order fields travel in the request body, not the query string.
     */
    @POST("coffee/v1/order")
    Observable<Result<OrderResult>> createOrder(@Body ArrayMap<String, Object> params);

}
