/*
 * Declares the order requests shared across services: status and detail lookups, the lite order
 * fetched before payment, charge and balance payment, cancel, delete, listing, reordering and
 * promotion lookup. Orders are addressed by id together with an orderType string, and the list
 * call returns BlmOrder entities directly.
 */
package com.ralrovio.android.prilalio.life.api;

import com.prilalio.greendao.BlmOrder;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderDetail;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.OrderStatus;
import com.ralrovio.android.prilalio.life.model.order.Promotions;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface OrderApi {

    /**
     * ids is a single string, so several order ids must be joined by the caller into one value.
     * The reply lists one OrderStatus per order.
     */
    @FormUrlEncoded
    @POST("order/update_status")
    Observable<Result<List<OrderStatus>>> queryOrderStatus(@Field("ids") String order);//查询订单状态

    @FormUrlEncoded
    @POST("order/queryOrderById")
    Observable<Result<OrderDetail>> queryOrderById(@Field("id") String id,
                                                   @Field("orderType") String orderType);//查询订单详情

    @FormUrlEncoded
    @POST("order/queryOrderLiteById")
    Observable<Result<OrderResult>> queryPayOrder(@Field("id") String id,
                                                  @Field("orderType") String orderType);//查询订单信息，用于支付

    @POST("pay/getCharge")
    Observable<Result<JsonObject>> queryCharge(@Body Map<String, Object> order);//查询支付信息

    @FormUrlEncoded
    @POST("order/cancel")
    Observable<Result<Object>> cancelOrder(@Field("id") String id,
                                           @Field("partnerId") String partnerId,
                                           @Field("orderType") String orderType,
                                           @Field("channel") String channel);

    /**
     * The second form field is sent under the name id but is bound from referenceId, so the server
     * never sees the Java name.
     */
    @FormUrlEncoded
    @POST("order/v1/list")
    Observable<Result<List<BlmOrder>>> queryOrders(@Field("userId") String userId,
                                                   @Field("id") String referenceId);//查询订单列表

    /**
     * This uses HTTP DELETE with the id in the path, and a null orderId throws before any request
     * is made.
     */
    @DELETE("order/remove/{id}")
    Observable<Result<Object>> deleteOrder(@Path("id") String orderId);

    @FormUrlEncoded
    @POST("waimai/v2/order/encore")
    Observable<Result<JsonObject>> againFood(@Field("orderId") String orderId);//再来一单

    /**
     * Unlike every other path in this interface, this one starts with a slash, so Retrofit
     * resolves it from the host root and drops any path segment the base URL has.
     */
    @POST("/order/query_promotions")
    Observable<Result<Promotions>> queryPromotions(@Body Promotions.Params params);//订单查询优惠

    @POST("balance/pay")
    Observable<Result<Object>> payBalance(@Body Map<String, Object> orderMap);//余额支付
}
