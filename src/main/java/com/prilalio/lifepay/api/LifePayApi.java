/*
 * Declares the Retrofit endpoints for utility bill payment: categories for a city, the payable
 * organizations in a category, bills and history, orders, user info and saved accounts. Presenters
 * get an implementation through ApiClient.of().createService and move each returned Observable
 * onto the Android main thread before handling it.
 */
package com.prilalio.lifepay.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.lifepay.model.BillModel;
import com.prilalio.lifepay.model.LifePayOrderModel;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.prilalio.lifepay.model.LifePayTypeInfo;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import java.util.List;
import java.util.Map;

/**
 * Every call returns an Observable wrapping a Result; callers read code and data themselves, so a
 * non-zero code arrives as a normal emission, not an error.
 */
public interface LifePayApi {

    /*
     * 获取城市支持的分类
     * */
    @GET("shenghuojiaofei/v1/categories")
    Observable<Result<List<LifePayTypeInfo>>> getCategories(@Query("cityId") String cityId,
                                                     @Query("channel") String chinaums);


    /*
     * 根据分类获取相应的缴费对象
     * */
    @GET("shenghuojiaofei/v1/{cityId}/categorie/{categoryId}/orgs")
    Observable<Result<List<LifePayOrgModel>>> getOrgsByCategory(@Path("cityId") String cityId,
                                                         @Path("categoryId") String categoryId,
                                                         @Query("channel") String chinaums);

    /**
     * Looks up one organization by city and organization id, both sent as query parameters.
     */
    @GET("shenghuojiaofei/v1/org")
    Observable<Result<LifePayOrgModel>> getOrg(@Query("cityId") String cityId,
                                        @Query("orgId") String orgId);


    /**
     * BillPresenterImpl.queryBill fills the body map with eight keys taken from the chosen
     * organization, including billNo, billPwd and barcode.
     */
    @POST("shenghuojiaofei/v1/bills")
    Observable<Result<BillModel>> queryBills(@Body Map<String, Object> params);

    @POST("shenghuojiaofei/v1/history")
    Observable<Result<BillModel>> queryHistory(@Body Map<String, Object> queryMap);

    /**
     * PlaceOrderPresenter sends the view's order model after writing the chosen activityId and
     * couponId into it.
     */
    @POST("shenghuojiaofei/v1/order")
    Observable<Result<OrderResult>> createOrder(@Body LifePayOrderModel order);

    /**
     * Data stays a raw JsonObject, and BillPresenterImpl reads its userCategory array as the list
     * of saved accounts.
     */
    @GET("shenghuojiaofei/v2/{userId}/info")
    Observable<Result<JsonObject>> getUserInfoById(@Path("userId") String userId);

    @POST("shenghuojiaofei/v2/user/info")
    Observable<Result<JsonObject>> getUserInfo(@Body Map<String,Object> queryMap);

    /**
     * Result has no data type here, so callers get only its code and message as typed fields.
     */
    @POST("shenghuojiaofei/v2/user/update/info")
    Observable<Result> updateUserInfo(@Body Map<String,Object> info);

    // DELETE request that carries a body
    @HTTP(method = "DELETE", hasBody = true, path = "shenghuojiaofei/v2/categories")
    Observable<Result> deleteCategories(@Body Map<String, Object> params);
}
