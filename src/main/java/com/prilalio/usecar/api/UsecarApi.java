package com.prilalio.usecar.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.google.gson.JsonArray;
import com.prilalio.usecar.model.Airport;
import com.prilalio.usecar.model.TravelInfo;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit service of the airport pickup and drop-off: the services offered near a point (named
 * 接机 or 送机), a city's airports and car types, the price estimate and the order, which goes on
 * to payment; and the rating of a finished trip's driver.
 */
public interface UsecarApi {

    /**
     * The body comes back as a raw JsonArray, so the caller parses each element itself.
     */
    @GET("zhuanche/v1/services")
    Observable<Result<JsonArray>> getServices(@Query("lat") double lat, @Query("lng") double lng);

    @GET("zhuanche/v1/airports")
    Observable<Result<ArrayList<Airport>>> getAirports(@Query("cityId") String cityId);

    @GET("zhuanche/v1/car_types")
    Observable<Result<JsonArray>> getCarTypes(@Query("cityId") String cityId, @Query("serviceId") String serviceId);

    /**
     * The map is sent as a JSON object, and its keys are the request's field names.
     */
    @POST("zhuanche/v1/estimate")
    Observable<Result<TravelInfo>> estimatePrice(@Body Map<String, Object> params);

    @POST("zhuanche/v1/order")
    Observable<Result<OrderResult>> createOrder(@Body Map<String, Object> params);

    @FormUrlEncoded
    @POST("zhuanche/comment")
    Observable<Result> evaluateDriver(@Field("partnerId") String partnerId, @Field("score") int score,
                                      @Field("content") String comment);
}
