/*
 * Declares the four paotui requests: quick item types, valid delivery times for a type, the
 * delivery fee for a draft order, and saving the order. The fee and save calls post free-form maps
 * that the converter serializes, so the map keys must match the names the server reads.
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

public interface PaotuiApi {

    @GET("paotui/v2/quickItem")
    Observable<Result<JsonArray>> getQuickItem();//获取快速下单商品类别

    @GET("paotui/queryValidDeliverTime")
    Observable<Result<JsonArray>> queryDeliverTime(@Query("type") String type);

    @POST("paotui/queryDeliverFee")
    Observable<Result<JsonObject>> queryDeliverFee(@Body Map<String, Object> json);

    @POST("paotui/v2/saveOrder")
    Observable<Result<OrderResult>> placeOrder(@Body Map<String, Object> json);
}
