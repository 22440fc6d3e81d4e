/*
 * Declares the Retrofit endpoints for the violation-payment flow. Each one returns an RxJava
 * Observable of a Result envelope, and the presenters read its code, data and message. Plate calls
 * list, check, add and delete a user's plates. getPlateCities and queryBill feed the bill lookup,
 * while createOrder and getOrderCondition cover ordering. No request is sent until a presenter
 * subscribes.
 */
package com.prilalio.violatepay.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.violatepay.model.BillModel;
import com.prilalio.violatepay.model.PlateNumberInfo;
import com.prilalio.violatepay.model.ViolatePayModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

import java.util.List;
import java.util.Map;

public interface ViolatePayApi {

    @GET("weizhang/v1/check/user/plates")
    Observable<Result<JsonObject>> checkUserPlates(
            @Query("channel") String channel,
            @Query("userId") String userId
    );

    /**
     * The userId fills a path segment, so Retrofit URL-encodes it and rejects a null value.
     */
    @GET("weizhang/v1/{userId}/plate")
    Observable<Result<List<PlateNumberInfo>>> getUserPlates(@Path("userId") String userId);

    @POST("weizhang/v1/plate")
    Observable<Result<JsonObject>> addPlate(@Body Map<String, Object> plate);

    /**
     * Both the user and the plate number are path segments, so the plate number is URL-encoded
     * into the URL itself.
     */
    @DELETE("weizhang/v1/{userId}/{plateNumber}")
    Observable<Result<JsonObject>> deletePlate(@Path("userId") String userId, @Path("plateNumber") String plateNumber);

    @GET("weizhang/v1/plate/city")
    Observable<Result<JsonArray>> getPlateCities(@Query("channel") String channel, @Query("platePrefix") String plate);

    @GET("weizhang/v1/SMS/VerificationCode")
    Observable<Result<JsonObject>> getVerificationCode(@Query("channel") String channel, @Query("plateNumber") String plateNumber);

    /**
     * Every map entry becomes a query parameter, and Retrofit rejects a null value in a query map.
     */
    @GET("weizhang/v1/query")
    Observable<Result<BillModel>> queryBill(@QueryMap Map<String, Object> params);

    /**
     * The order model is sent whole as the request body, and the OrderResult it returns is what
     * placeOrder hands to the view.
     */
    @POST("weizhang/v1/order/")
    Observable<Result<OrderResult>> createOrder(@Body ViolatePayModel payModel);

    @GET("weizhang/v1/order/condition")
    Observable<Result<JsonObject>> getOrderCondition(
            @Query("channel") String channel,
            @Query("orderCode") String orderCode,
            @Query("userId") String userId,
            @Query("plateNumber") String plateNumber
    );
}
