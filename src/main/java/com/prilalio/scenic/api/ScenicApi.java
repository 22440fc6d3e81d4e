package com.prilalio.scenic.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.scenic.model.Product;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 景区门票
 */
public interface ScenicApi {

    /**
     * 门票主题列表
     */
    @GET("menpiao/v1/{city}/themes")
    Observable<Result<List<String>>> getThemes(@Path("city") String city, @Query("prov") String province,@Query("channel") String channel);

    /**
     * 门票商品列表
     */
    @GET("menpiao/v1/scenic/{id}/goods")
    Observable<Result<Product>> getScenicGoods(@Path("id") String id,@Query("channel") String channel);

    /**
     * 门票列表
     */
    @POST("menpiao/v1/scenics")
    Observable<Result<JsonObject>> listScenics(@Body Map<String, Object> body);

    /**
     * 订单提交
     */
    @POST("menpiao/v1/order/save")
    Observable<Result<OrderResult>> saveOrder(@Body Map<String, Object> body);
}
