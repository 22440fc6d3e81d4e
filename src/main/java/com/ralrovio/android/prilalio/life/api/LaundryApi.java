/*
 * Retrofit declaration of laundry endpoints: per-city service times and goods, a service check,
 * order creation and a pre-payment step. Path values identify the city, and a channel query
 * parameter goes with each GET call.
 */
package com.ralrovio.android.prilalio.life.api;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.laundry.LaundryGood;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface LaundryApi {
    @GET("xihu/v1/service/{city}/time")
    Observable<Result<JsonArray>> queryCityTime(@Path("city") String city, @Query("channel") String channel);

    @GET("xihu/v1/{city_code}/goods")
    Observable<Result<List<LaundryGood>>> queryCityGoods(@Path("city_code") String cityCode, @Query("channel") String channel);

    @POST("xihu/v1/service/check")
    Observable<Result<JsonObject>> checkService(@Body ArrayMap<String, Object> body);

    @POST("xihu/v1/order/create")
    Observable<Result<OrderResult>> createOrder(@Body ArrayMap<String, Object> body);

    /**
     * Form fields for the order id, coupon and activity; Retrofit leaves out null ones, so a
     * payment without a coupon can pass null.
     */
    @FormUrlEncoded
    @POST("xihu/v1/order/beforePay")
    Observable<Result<OrderResult>> beforePay(@Field("id") String id, @Field("couponId") String couponId, @Field("activityId") String activityId);
}
