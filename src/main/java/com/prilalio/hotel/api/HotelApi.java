package com.prilalio.hotel.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.hotel.model.HotelDetail;
import com.prilalio.hotel.model.Room;
import com.google.gson.JsonArray;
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
 * Hotel endpoints; each call returns a Result wrapped in Observable and mostly takes channel and cityId.
 */
public interface HotelApi {
    /**
     * 保存酒店订单接口
     */
    @POST("jiudian/v1/order/save")
    Observable<Result<OrderResult>> saveOrder(@Body Map<String, Object> params);

    /**
     * 搜索酒店接口
     */
    @POST("jiudian/v1/hotels")
    Observable<Result<JsonObject>> queryHotels(@Body Map<String, Object> params);

    /**
     * 预定可用性查询接口
     */
    @GET("jiudian/v1/hotel/avail")
    Observable<Result<JsonObject>> checkAvailability(@QueryMap Map<String, Object> params);


    /**
     * 验证信用卡
     */
    @POST("jiudian/v1/checkCreditCard")
    Observable<Result<JsonObject>> checkCreditCard(@Body Map<String,String> params);

    /**
     * 获取关键字搜索需要的数据
     */
    @GET("jiudian/v1/filterConditions")
    Observable<Result<JsonObject>> getFilterConditions(@Query("channel") String channel, @Query("cityId") String cityId);

    /**
     * 获取酒店详情
     */
    @GET("jiudian/v1/hotel/detail")
    Observable<Result<HotelDetail>> getHotelDetail(@Query("channel") String channel,
                                            @Query("cityId") String cityId,
                                            @Query("HotelIds") String hotelIds,
                                            @Query("ArrivalDate") String arrivalDate,
                                            @Query("DepartureDate") String departureDate

    );

    /**
     * 根据酒店ID获取房间信息
     */
    @GET("jiudian/v1/hotel/rooms")
    Observable<Result<List<Room>>> getRooms(@Query("channel") String channel,
                                     @Query("cityId") String cityId,
                                     @Query("HotelIds") String hotelIds,
                                     @Query("ArrivalDate") String arrivalDate,
                                     @Query("DepartureDate") String departureDate
    );

    /**
     * 获取酒店对应的图片
     */
    @GET("jiudian/v1/hotel/{hotelId}/images")
    Observable<Result<JsonArray>> getHotelImages(@Path("hotelId") String id, @Query("channel") String channel, @Query("cityId") String cityId);

    /**
     * 国际酒店按房间和入住人查询实时价格
     */
    @POST("jiudian/v3/queryRealTimeRatePlan")
    Observable<Result<JsonObject>> queryRoomPrice(@Body Map<String, Object> params);

}
