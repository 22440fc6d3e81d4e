/*
 * Declares Retrofit endpoints for the paotui service: valid delivery times by type, delivery fee,
 * order status and order placement. Each returns an RxJava Observable of a Result envelope.
 */
package com.ralrovio.android.prilalio.life.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface SuiyigouApi {

    @GET("paotui/queryValidDeliverTime")
    Observable<Result<JsonArray>> queryDeliverTime(@Query("type") String type);

    @POST("paotui/queryDeliverFee")
    Observable<Result<JsonObject>> queryDeliverFee(@Body Map<String, Object> paramsMap);

    @GET("paotui/queryStatus")
    Observable<Result<JsonObject>> queryStatus(@Query("orderId") String orderId,@Query("needDeliverLocation") String location);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, not under the base
     * URL's path like the other three.
     */
    @POST("/paotui/saveOrder")
    Observable<Result<OrderResult>> placeOrder(@Body Map<String, Object> paramsMap);

}
