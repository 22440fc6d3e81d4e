package com.prilalio.paotui.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

import java.util.Map;

/**
 * Each call returns an Observable of a Result; the paths are relative to the base URL the caller
 * configures, and the two POST calls send their Map as the request body.
 */
public interface PaotuiApi {

    /**
     * 查询快捷物品
     */
    @GET("paotui/quickItem")
    Observable<Result<JsonArray>> queryQuickItems();

    /**
     * 查询物品取件时间
     * 
     * @param t type
     */
    @GET("paotui/queryValidDeliverTime")
    Observable<Result<JsonArray>> queryValidDeliverTime(@Query("type") String t);

    /**
     * 查询跑腿费金额
     */
    @POST("paotui/queryDeliverFee")
    Observable<Result<JsonObject>> queryDeliverFee(@Body Map<String, Object> data);

    /**
     * 创建订单
     */
    @POST("paotui/order")
    Observable<Result<OrderResult>> createOrder(@Body Map<String, Object> data);

}
