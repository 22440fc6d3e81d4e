/*
 * Retrofit endpoints for fuel-card top-up, each returning an RxJava Observable of a Result.
 * Categories come back as a raw JsonArray. A category id is a path segment when loading a user's
 * bound cards and the allowed amounts. Cards can be added or deleted, and an order is created from
 * a free-form map body.
 */
package com.prilalio.recharge.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.recharge.model.FuelCard;
import com.prilalio.recharge.model.FuelRecharge;
import com.google.gson.JsonArray;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

import java.util.List;
import java.util.Map;

/**
 * 加油卡充值
 */
public interface FuelRechargeApi {

    //查询充值列表
    @GET("jiayouka/v1/list")
    Observable<Result<JsonArray>> getFuelCategories();

    //查询用户绑定的加油卡
    @GET("jiayouka/v1/{categoryId}/cards/{customerUserId}")
    Observable<Result<List<FuelCard>>> getFuelCards(@Path("categoryId") String categoryId,
                                             @Path("customerUserId") String customerUserId);

    //删除加油卡
    @DELETE("jiayouka/v1/cards/{id}")
    Observable<Result> deleteFuelCard(@Path("id") String id);

    //获取支持的充值金额
    @GET("jiayouka/v1/{categoryId}/payments")
    Observable<Result<List<FuelRecharge>>> getFuelPayments(@Path("categoryId") String categoryId);

    //添加充值
    @POST("jiayouka/v1/order")
    Observable<Result<OrderResult>> createFuelOrder(@Body Map<String, Object> order);

    /**
     * Sends the whole FuelCard as the request body. The response payload is a single string.
     */
    @POST("jiayouka/v1/cards")
    Observable<Result<String>> addFuelCard(@Body FuelCard card);
}
