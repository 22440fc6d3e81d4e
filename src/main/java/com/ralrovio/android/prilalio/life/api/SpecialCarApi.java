/*
 * Declares the zhuanche requests: car types per city, the nearby car count, price estimates,
 * saving and settling an order, the in-progress lookup and rating, and the user address endpoints
 * under user/info/v1/address. The order and price calls post free-form maps, while the others send
 * form fields, query values or path values.
 */
package com.ralrovio.android.prilalio.life.api;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.special.CityCar;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface SpecialCarApi {
    @GET("zhuanche/v3/service")
    Observable<Result<List<CityCar>>> queryCityCars(@Query("city") String city);

    /**
     * lng and lat are primitive doubles, so both are always sent, even when they are 0.0.
     */
    @FormUrlEncoded
    @POST("zhuanche/nearby")
    Observable<Result<Integer>> nearbyCars(@Field("channel") String channel,
                                           @Field("lng") double lng,
                                           @Field("lat") double lat);

    @POST("zhuanche/v2/saveOrder")
    Observable<Result<OrderResult>> placeOrder(@Body Map<String, Object> json);

    /**
     * A null couponId is omitted from the form body, so a settlement without a coupon can pass
     * null.
     */
    @FormUrlEncoded
    @POST("zhuanche/settle")
    Observable<Result<OrderResult>> paySettle(@Field("id") String id, @Field("couponId") String couponId);

    @GET("zhuanche/ing/{userId}")
    Observable<Result<JsonObject>> queryIng(@Path("userId") String userId);

    /**
     * The Java parameter names differ from the form names: supplier is sent as channel, id as
     * partnerId and comment as content.
     */
    @FormUrlEncoded
    @POST("zhuanche/comment")
    Observable<Result<Object>> specialCarComment(@Field("channel") String supplier,
                                                 @Field("partnerId") String id,
                                                 @Field("content") String comment,
                                                 @Field("score") int score,
                                                 @Field("orderId") String orderId);

    @POST("zhuanche/countCostByCarType")
    Observable<Result<JsonObject>> queryCityCarsPrice(@Body Map<String, Object> json);

    @GET("user/info/v1/address")
    Observable<Result<JsonObject>> getAddress(@Query("userId") String userId);

    @POST("user/info/v1/address")
    Observable<Result<JsonObject>> saveAddress(@Body Map<String, Object> json);

    /**
     * Both path values must be non-null, because Retrofit throws IllegalArgumentException before
     * any request is made otherwise.
     */
    @DELETE("user/info/v1/address/{userId}/{id}")
    Observable<Result<Object>> deleteAddress(@Path("userId") String userId, @Path("id") String id);
}
