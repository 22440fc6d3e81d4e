/*
 * Declares the coffee delivery requests: valid delivery times, nearby shops for a coordinate, the
 * delivery fee and order placement, with the fee and order calls taking their parameters as
 * ArrayMaps.
 */
package com.ralrovio.android.prilalio.life.api;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface StarbucksApi {
    @GET("coffee/v1/validDeliverTime")
    Observable<Result<JsonArray>> queryDeliverTime();//配送时间

    /**
     * All three parameters are primitives and always appear in the query, so a missing location
     * must be handled before the call, because 0 would be sent as it is.
     */
    @GET("coffee/v1/nearbyCoffee")
    Observable<Result<JsonObject>> queryNearbyCoffee(@Query("coordtype") int coordType,
                                                     @Query("lat") double lat,
                                                     @Query("lng") double lng);//获取附近的咖啡店

    /**
     * Each map value is sent through toString(), and a null value makes Retrofit throw
     * IllegalArgumentException.
     */
    @GET("coffee/v1/deliverFee")
    Observable<Result<JsonObject>> queryDeliverFee(@QueryMap ArrayMap<String, Object> map);//查询配送费

    @POST("coffee/v1/order")
    Observable<Result<OrderResult>> placeOrder(@Body ArrayMap<String, Object> map);//下订单
}
