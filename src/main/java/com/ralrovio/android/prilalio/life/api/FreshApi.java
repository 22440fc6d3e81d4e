/*
 * Retrofit declaration of fresh-grocery endpoints scoped by supplier and area: category list,
 * commodity detail, search, batch commodity lookup, freight quote and order placement. Search
 * sends its map as query parameters, whereas the POST calls send their ArrayMap as a JSON body
 * through Gson.
 */
package com.ralrovio.android.prilalio.life.api;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.fresh.Commodity;
import com.ralrovio.android.prilalio.life.model.fresh.FreshCategory;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface FreshApi {
    @GET("shengxian/v1/commodity/categories")
    Observable<Result<List<FreshCategory>>> queryFreshCategory(@Query("supplier") String supplier, @Query("areaId") String areaId);

    /**
     * One commodity is identified by supplier, area and commodity code together.
     */
    @GET("shengxian/v1/commodity")
    Observable<Result<Commodity>> queryFreshDetail(@Query("supplier") String supplier, @Query("areaId") String areaId, @Query("commodityCode") String commodityCode);

    @GET("shengxian/v1/commodity/search")
    Observable<Result<JsonObject>> searchCommodity(@QueryMap ArrayMap<String, Object> params);

    @POST("shengxian/v1/commodities")
    Observable<Result<JsonObject>> queryCommodities(@Body ArrayMap<String, Object> body);

    /**
     * Returns the freight quote as a raw JSON object that callers read field by field.
     */
    @POST("shengxian/v1/freight")
    Observable<Result<JsonObject>> getOrderFreight(@Body ArrayMap<String, Object> body);

    @POST("shengxian/v2/order")
    Observable<Result<OrderResult>> placeOrder(@Body ArrayMap<String, Object> body);
}
