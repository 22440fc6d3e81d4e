/*
 * Declares the Retrofit requests for the home screen and shared data: splash and pop-up ads, app
 * version, cities, category and brand lists, coupon counts and the balance account. Each method
 * only describes an HTTP request. A Retrofit instance built elsewhere turns the interface into a
 * client, and the rx Observable return type needs an RxJava call adapter registered on it. Every
 * response is wrapped in Result, and JsonObject or JsonArray payloads are left as raw Gson trees
 * for callers to read.
 */
package com.ralrovio.android.prilalio.life.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.BalanceCard;
import prilalio.common.model.Category;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.LifeModel;
import com.ralrovio.android.prilalio.life.model.PopAdvertisement;
import com.ralrovio.android.prilalio.life.model.Result;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface MainApi {

    @GET("app/v1/boot/advertisements")
    Observable<Result<JsonArray>> querySplashAd(@Query("version") String version,
                                                @Query("system") String system);

    @GET("app/ver")
    Observable<Result<JsonObject>> queryAppVersion();

    @GET("balance/list")
    Observable<Result<List<BalanceCard>>> queryBalanceCards();

    @GET("balance/count/{userId}")
    Observable<Result<JsonObject>> queryBalance(@Path("userId") String userId);//查询余额

    @GET("balance/account/exists/{userId}")
    Observable<Result<Object>> isBalanceExist(@Path("userId") String userId);//余额账户是否存在

    @FormUrlEncoded
    @POST("balance/account")
    Observable<Result<Object>> doBalanceAccount(@Field("userId") String userId, @Field("password") String pwd);//创建余额账户

    @GET("common/v1/cities")
    Observable<Result<List<City>>> queryCities();

    @POST("common/v1/city")
    Observable<Result<City>> queryCityByName(@Query("name") String cityName);

    @FormUrlEncoded
    @POST("user/get_coupon_num")
    Observable<Result<JsonObject>> queryUserCouponCount(@Field("userId") String userId);//查询用户的优惠券个数

    @GET("app/v1/poping_advertisement")
    Observable<Result<PopAdvertisement>> queryPopAd();//查询弹窗广告

    @GET("app/v2/categories_brands")
    Observable<Result<List<Category>>> queryBrandsCategory(@Query("version") String version,
                                                           @Query("system") String system,
                                                           @Query("userId") String userId);

    @GET("app/v2/main/banner_activities")
    Observable<Result<List<LifeModel>>> queryBanner(@QueryMap Map<String, String> params);//查询banner

    @GET("app/v1/main/service_activities")
    Observable<Result<List<LifeModel>>> queryItems(@QueryMap Map<String, String> params);//查询入口列表

    @GET("app/v2/main/combination_activities")
    Observable<Result<List<LifeModel>>> queryActivities(@QueryMap Map<String, String> params);//热门活动列表

    @GET("app/v2/main/brands")
    Observable<Result<List<LifeModel>>> queryBrands(@QueryMap Map<String, String> params);//品牌列表

    @GET("app/v2/main/service_categories")
    Observable<Result<List<LifeModel>>> queryService(@QueryMap Map<String, String> params);//服务种类

    @GET("app/v2/category/brands")
    Observable<Result<List<LifeModel>>> querySuppliers(@Query("category") String category,
                                                       @Query("version") String version,
                                                       @Query("system") String system);//查找供应商

    @POST("balance/order/save")
    Observable<Result<JsonObject>> balanceOrder(@Body Map<String, Object> orderMap);//余额充值
}
