/*
 * Retrofit service interface that declares the module's HTTP endpoints, each returning an RxJava
 * Observable of a Result wrapper, so no request is sent until something subscribes. The presenters
 * create instances with ApiClient.createService and chain these calls. Endpoints typed as
 * JsonObject leave parsing to the caller; for example, the main presenter reads the "serviceData"
 * field from getServices. QueryMap methods send each map entry as a URL query parameter, and Body
 * methods serialize the map as the request body.
 */
package com.prilalio.daojia.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.daojia.model.BusinessModel;
import com.prilalio.daojia.model.CarBrandSeries;
import com.prilalio.daojia.model.IndustryCategory;
import com.prilalio.daojia.model.PersonalityModel;
import com.prilalio.daojia.model.ServiceTime;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

import java.util.List;
import java.util.Map;

/**
 * Map-based methods accept whatever keys the caller puts in, such as serviceId, contactId and
 * userId from the order presenter. getComments fills the {path} segment from its first argument,
 * so one method serves several resource types. addAddress and submitComment return a raw Result
 * with no typed data.
 */
public interface DaoJiaApi {

    // 服务详情
    @GET("daojia/v1/service/details")
    Observable<Result<JsonObject>> getServiceDetails(@Query("serviceId") String serviceId, @Query("industryCode") String industryCode);

    // 评论列表
    @GET("daojia/v1/{path}/comments")
    Observable<Result<JsonObject>> getComments(@Path("path") String path, @QueryMap Map<String, Object> param);

    // 某个行业下的服务分类
    @GET("daojia/v1/industry/category")
    Observable<Result<List<IndustryCategory>>> getIndustryCategories(@Query("industryCode") String industryCode);

    // 服务的时间
    @GET("daojia/v1/service/time")
    Observable<Result<JsonObject>> getServiceTime(@Query("serviceId") String serviceId);

    // 加工中心服务的时间
    @GET("daojia/v1/process/service/time")
    Observable<Result<JsonObject>> getProcessServiceTime(@Query("serviceId") String serviceId);

    //个性化标签
    @GET("daojia/v1/service/personality")
    Observable<Result<List<PersonalityModel>>> getPersonality(@Query("serviceId") String serviceId);

    // 分类下的品牌
    @GET("daojia/v1/category/brands")
    Observable<Result<List<BusinessModel>>> getBrands(@QueryMap Map<String, Object> map);

    // 分类下的服务时间
    @GET("daojia/v1/category/service/time")
    Observable<Result<List<ServiceTime>>> getServiceTimes(@QueryMap Map<String, Object> map);

    // 分类下的服务清单
    @POST("daojia/v1/category/services")
    Observable<Result<JsonObject>> getServices(@Body Map<String, Object> map);

    // 品牌详情页
    @GET("daojia/v1/brand/message")
    Observable<Result<JsonObject>> getBrandMessage(@QueryMap Map<String, Object> map);

    // 品牌详情页服务清单
    @GET("daojia/v1/brand/services")
    Observable<Result<JsonObject>> getBrandServices(@QueryMap Map<String, Object> map);

    // 搜索品牌和服务
    @POST("daojia/v1/search")
    Observable<Result<JsonObject>> search(@Body Map<String, Object> map);

    // 汽车品牌及车系车型
    @GET("daojia/v1/car/brands")
    Observable<Result<List<CarBrandSeries>>> getCarBrands();

    // 创建订单
    @POST("daojia/v1/order")
    Observable<Result<OrderResult>> createOrder(@Body Map<String, Object> map);

    // 提交订单地址
    @POST("daojia/v1/order/address")
    Observable<Result> addAddress(@Body Map<String, Object> map);

    // 提交评论
    @POST("daojia/v1/order/comment")
    Observable<Result> submitComment(@Body Map<String, Object> map);

    // 提交资料
    @POST("daojia/v1/resources")
    Observable<Result<JsonObject>> submitResources(@Body Map<String, Object> map);
}
