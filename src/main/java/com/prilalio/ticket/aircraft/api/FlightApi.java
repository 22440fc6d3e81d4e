/*
 * Declares the flight ticket endpoints as a Retrofit service: each method maps to one HTTP request
 * on a relative path and returns an RxJava Observable emitting the parsed Result wrapper. Lookups
 * use GET with query parameters, and order creation, refund and change requests post request
 * bodies serialized by the configured converter. The rv creation and order detail calls send
 * form-encoded fields instead.
 */
package com.prilalio.ticket.aircraft.api;

import com.prilalio.greendao.Airport;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.ticket.model.AircraftOrder;
import com.prilalio.ticket.model.PriceDaily;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Retrofit creates the implementation; with the RxJava adapter, a request is sent when an
 * Observable is subscribed to, not when the method is called.
 */
public interface FlightApi {

    /**
     * 航班查询接口
     */
    @GET("jipiao/flights")
    Observable<Result<JsonObject>> queryFlights(
        @Query("channel") String channel,
        @Query("from") String from,
        @Query("to") String to,
        @Query("date") String date
    );

    /**
     * 舱位查询接口
     */
    @GET("jipiao/cabins")
    Observable<Result<JsonObject>> queryCabins(
        @Query("channel") String channel,
        @Query("from") String from,
        @Query("to") String to,
        @Query("date") String date,
        @Query("flightNo") String flightNo
    );

    /**
     * 机票价格信息
     */
    @GET("jipiao/price")
    Observable<Result<JsonObject>> queryPrice(
        @QueryMap android.support.v4.util.ArrayMap<String, Object> params
    );

    /**
     * 每日最低价
     */
    @GET("jipiao/minPriceDaily")
    Observable<Result<ArrayList<PriceDaily>>> queryMinPriceDaily(
        @Query("channel") String channel,
        @Query("fromCity") String fromCity,
        @Query("toCity") String toCity
    );

    /**
     * 经停信息
     */
    @GET("jipiao/stops")
    Observable<Result<JsonArray>> queryStops(
        @Query("channel") String channel,
        @Query("flightNo") String flightNo,
        @Query("fromDate") String fromDate
    );


    /**
     * Lists flights an existing order can be changed to on the given date, found by order ID
     * rather than by route.
     */
    @GET("jipiao/v3/endorse/flights")
    Observable<Result<JsonObject>> queryEndorseFlights(
        @Query("channel") String channel,
        @Query("orderId") String orderId,
        @Query("date") String date
    );

    /**
     * 创建机票订单
     */
    @POST("jipiao/order")
    Observable<Result<OrderResult>> createOrder(@Body AircraftOrder orderPostData);


    /**
     * 退票申请
     */
    @POST("jipiao/v3/ticket/refund")
    Observable<Result<String>> refundTicket(@Body Map<String, Object> params);

    /**
     * 改签申请
     */
    @POST("jipiao/v3/endorse")
    Observable<Result<String>> endorseTicket(@Body Map<String, Object> params);

    /**
     * Form-encoded, so the four values travel as URL-encoded fields in the POST body; the reply
     * carries an OrderResult, as createOrder's does.
     */
    @FormUrlEncoded
    @POST("jipiao/v3/rv")
    Observable<Result<OrderResult>> createRv(@Field("orderId") String orderId,
                                           @Field("name") String charterName,
                                           @Field("phone") String charterPhone,
                                           @Field("address") String charterAddress);


    /**
     * Reads back the rv details stored for one order.
     */
    @GET("jipiao/v3/rv/info")
    Observable<Result<JsonObject>> queryRvInfo(@Query("orderId") String orderId);

    /**
     * The order with its flight schedule, passengers and rules, as the refund and change screen reads it.
     */
    @FormUrlEncoded
    @POST("order/queryOrderById")
    Observable<Result<JsonObject>> getOrderDetail(@Field("id") String id, @Field("orderType") String orderType);

    /**
     * Takes no parameters and returns the airport list already mapped to Airport entities.
     */
    @GET("jipiao/queryAirport")
    Observable<Result<List<Airport>>> queryAirports();

    /**
     * Takes no parameters; the insurance options come back as a raw JsonArray for the caller to
     * parse.
     */
    @GET("jipiao/queryInsurance")
    Observable<Result<JsonArray>> queryInsurance();
}
