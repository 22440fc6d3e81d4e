package com.prilalio.daijia.api;

import android.support.v4.e.ArrayMap;

import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.google.gson.JsonObject;

import d.c.Body;
import d.c.GET;
import d.c.POST;
import d.c.Query;
import d.c.QueryMap;

import e.Observable;

import java.util.Map;

/**
 * Retrofit service for the designated-driver endpoints; every call returns a cold Observable, so
 * nothing is sent until it is subscribed.
 */
public interface DaijiaApi {

    @GET("daijia/v1/drivers")
    Observable<Result<JsonObject>> getDrivers(@QueryMap Map<String, Object> param);

    @GET("daijia/v1/ongoing_orders")
    Observable<Result<OrderResult>> getOngoingOrders(@Query("userId") String userId);

    @POST("daijia/v1/order")
    Observable<Result<OrderResult>> createOrder(@Body ArrayMap<String, Object> param);

}
