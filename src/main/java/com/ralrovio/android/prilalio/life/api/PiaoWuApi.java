/*
 * Declares the piaowu ticketing requests: category and activity lists, events for one activity
 * code, ticket search, a shipping-fee estimate and order saving. Search and save take an ArrayMap
 * of parameters, while the other calls bind single values.
 */
package com.ralrovio.android.prilalio.life.api;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonArray;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuEvent;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuModel;
import com.ralrovio.android.prilalio.life.model.piaowu.PiaowuTicket;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface PiaoWuApi {

    @GET("piaowu/queryActivityCategory")
    Observable<Result<JsonArray>> getActivityCategory();//活动类型

    /**
     * Each ArrayMap entry becomes a query parameter through its value's toString(). A null value
     * makes Retrofit throw, so optional keys have to be left out of the map.
     */
    @GET("piaowu/queryActivityList")
    Observable<Result<List<PiaowuModel>>> getActivityList(@QueryMap ArrayMap<String, Object> map);//活动列表

    @GET("piaowu/queryEventList")
    Observable<Result<List<PiaowuEvent>>> getEventList(@Query("activityCode") String activityCode);//活动详情

    @GET("piaowu/queryTicketList")
    Observable<Result<List<PiaowuTicket>>> getTicketList(@QueryMap ArrayMap<String, Object> map);//搜索票

    /**
     * ticketsId is a primitive int and is always sent, while countyId is dropped from the query
     * when it is null.
     */
    @GET("piaowu/estimateShippingFee")
    Observable<Result<Object>> estimateShippingFee(@Query("ticketsId") int id,
                                                   @Query("countyId") String countyId);//估算邮寄费

    /**
     * The map is serialized whole as the request body. The sample below lists its keys, with
     * serviceType, quantity, ticketNum and price given as numbers rather than strings.
     */
    @POST("piaowu/v2/saveOrder")
    Observable<Result<OrderResult>> saveOrder(@Body ArrayMap<String, Object> map);
    //{"activityId" : "活动id",//活动id
    // "eventId" : "单场id",//场次id
    // "countyId" : "区域id",//area id
    // "serviceType" : 0,//服务类型
    // "quantity" : 1,//票数
    // "ticketNum" : 8800,
    // "price" : 5900}

}
