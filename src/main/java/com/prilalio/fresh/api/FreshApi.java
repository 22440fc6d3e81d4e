/*
 * Retrofit declarations for the service's commodity endpoints: category listing, single and batch
 * commodity lookup, search, status check, freight calculation and order creation. The GET lookups
 * take their inputs as individual query parameters. The POST methods take a caller-filled ArrayMap
 * that becomes the JSON body, and search turns its map into the query string. The returned
 * Observables are cold, so no request is sent until a caller subscribes.
 */
package com.prilalio.fresh.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.fresh.model.Commodity;
import com.prilalio.fresh.model.CommodityStatus;
import com.prilalio.fresh.model.FreshCategory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

import java.util.List;

/**
 * Every call returns an Observable wrapping the common Result envelope; paths are relative to the
 * client's base URL.
 */
public interface FreshApi {

    /**
     * A null channel or areaId is left out of the query string rather than sent as an empty value.
     */
    @GET("shengxian/v1/categories")
    Observable<Result<List<FreshCategory>>> getCategories(@Query("channel") String channel,
                                                 @Query("areaId") String areaId);

    @POST("shengxian/v1/order")
    Observable<Result<OrderResult>> createOrder(@Body android.support.v4.util.ArrayMap<String, Object> params);

    @GET("shengxian/v2/commodity")
    Observable<Result<Commodity>> getCommodity(@Query("channel") String channel,
                                      @Query("areaId") String areaId,
                                      @Query("commodityCode") String commodityCode);

    /**
     * The list comes back as untyped JSON, so callers map each element themselves.
     */
    @POST("shengxian/v2/commodities")
    Observable<Result<JsonArray>> listCommodities(@Body android.support.v4.util.ArrayMap<String, Object> params);

    /**
     * Each map entry becomes a query parameter with its value turned into a string; Retrofit
     * rejects a null key or value in a QueryMap.
     */
    @GET("shengxian/v2/search")
    Observable<Result<JsonArray>> searchCommodities(@QueryMap android.support.v4.util.ArrayMap<String, Object> params);

    @POST("shengxian/v2/commodity/status")
    Observable<Result<List<CommodityStatus>>> getCommodityStatus(@Body android.support.v4.util.ArrayMap<String, Object> params);

    /**
     * The freight result is a raw JsonObject, so callers read its fields by name.
     */
    @POST("shengxian/v1/freight")
    Observable<Result<JsonObject>> calculateFreight(@Body android.support.v4.util.ArrayMap<String, Object> params);
}
