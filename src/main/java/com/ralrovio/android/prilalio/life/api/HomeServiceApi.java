/*
 * Retrofit declaration of home-service endpoints shared by several service types. The first path
 * segment is the type argument, so one interface serves every type with the same layout. It covers
 * categories by city, category details, add-ons, available times, service-area checks and order
 * placement.
 */
package com.ralrovio.android.prilalio.life.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.homeservice.FlowerAttach;
import com.ralrovio.android.prilalio.life.model.homeservice.ServiceModel;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface HomeServiceApi {
    /**
     * The type is URL-encoded as a single path segment, so it cannot add extra segments, and a
     * null type makes Retrofit throw.
     */
    @GET("{type}/v1/category/attaches")
    Observable<Result<List<FlowerAttach>>> queryAttaches(@Path("type") String type, @Query("channel") String channel, @Query("categoryId") String categoryId);

    @POST("{type}/v1/category/time")
    Observable<Result<JsonArray>> queryTime(@Path("type") String type, @Body Map<String, Object> body);

    @GET("{type}/v1/categories")
    Observable<Result<List<ServiceModel>>> queryCategories(@Path("type") String type, @Query("city") String city, @Query("version") String version);

    @GET("{type}/v1/category/details")
    Observable<Result<JsonObject>> queryCategoryDetail(@Path("type") String type, @Query("channel") String channel, @Query("cityId") String cityId, @Query("categoryId") String categoryId);

    @POST("{type}/v1/order")
    Observable<Result<OrderResult>> placeOrder(@Path("type") String type, @Body Map<String, Object> body);

    /**
     * Sent as a form body; Retrofit omits any null field, so the boxed coordinates may be left
     * null when no location is known.
     */
    @FormUrlEncoded
    @POST("{type}/v1/area")
    Observable<Result<JsonObject>> queryServiceArea(@Path("type") String type, @Field("channel") String channel, @Field("city") String city, @Field("longitude") Double longitude, @Field("latitude") Double latitude);
}
