/*
 * Declares the Retrofit endpoints for drivers, ongoing orders and order creation, each returning
 * an RxJava Observable of a Result wrapper, so a request runs only once the Observable is
 * subscribed.
 */
package com.prilalio.daijia.api;

import android.support.v4.util.ArrayMap;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

import java.util.Map;

public interface DaijiaApi {

    /**
     * Each entry in the map becomes a URL query parameter.
     */
    @GET("daijia/v1/drivers")
    Observable<Result<JsonObject>> getDrivers(@QueryMap Map<String, Object> param);

    @GET("daijia/v1/ongoing_orders")
    Observable<Result<OrderResult>> getOngoingOrders(@Query("userId") String userId);

    @POST("daijia/v1/order")
    Observable<Result<OrderResult>> createOrder(@Body ArrayMap<String, Object> param);

}
