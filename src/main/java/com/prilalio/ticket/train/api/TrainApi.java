package com.prilalio.ticket.train.api;

import com.prilalio.greendao.Station;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.ticket.train.model.StationTime;
import com.prilalio.ticket.train.model.TrainOrder;
import com.prilalio.ticket.train.model.TrainTicket;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

import java.util.List;

/**
 * 火车票服务功能
 */
public interface TrainApi {

    /**
     * 火车站列表
     */
    @GET("huoche/v1/stations")
    Observable<Result<List<Station>>> getStations();


    /**
     * 时刻表
     *
     * @param from  出发站
     * @param to    目的地
     * @param date  出发日期
     */
    @GET("huoche/v1/schedules")
    Observable<Result<JsonObject>> getSchedules(@Query("from") String from, @Query("to") String to, @Query("date") String date);


    /**
     * 经停站
     */
    @GET("huoche/v1/stops")
    Observable<Result<List<StationTime>>> getStops(@Query("from") String from, @Query("to") String to, @Query("date") String date, @Query("train_number") String train);

    /**
     * 座位种类
     */
    @GET("huoche/v1/seats")
    Observable<Result<List<TrainTicket.Seat>>> getSeats(@Query("from") String from, @Query("to") String to, @Query("date") String date, @Query("train_number") String train);


    /**
     * 保险
     */
    @GET("huoche/v3/insurance")
    Observable<Result<JsonArray>> getInsurance();


    /**
     * 下单
     */
    @POST("huoche/v1/order")
    Observable<Result<OrderResult>> createOrder(@Body TrainOrder order);
}
