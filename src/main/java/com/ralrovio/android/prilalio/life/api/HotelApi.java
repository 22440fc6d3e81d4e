/*
 * Retrofit declaration of hotel endpoints: hotel search, details and rooms for a stay, live rate
 * plans, order saving, and credit-card and guest-name checks. Search, rate plans, ordering and
 * guest checks send JSON bodies, while the card check sends a form body.
 */
package com.ralrovio.android.prilalio.life.api;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hotel.HotelDetail;
import com.ralrovio.android.prilalio.life.model.hotel.Room;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface HotelApi {
    @POST("jiudian/v2/hotels")
    Observable<Result<JsonObject>> queryHotels(@Body Map<String, Object> body);

    /**
     * Detail and room queries take the same stay window and hotel ids, and the capitalised
     * parameter names are sent exactly as written.
     */
    @GET("jiudian/v2/hotel/detail")
    Observable<Result<List<HotelDetail>>> queryHotelDetail(@Query("channel") String channel, @Query("ArrivalDate") String arrivalDate, @Query("DepartureDate") String departureDate, @Query("HotelIds") String hotelIds);

    @GET("jiudian/v2/hotel/rooms")
    Observable<Result<List<Room>>> queryRooms(@Query("channel") String channel, @Query("ArrivalDate") String arrivalDate, @Query("DepartureDate") String departureDate, @Query("HotelIds") String hotelIds);

    @POST("jiudian/v3/queryRealTimeRatePlan")
    Observable<Result<JsonObject>> queryRealTimeRatePlan(@Body ArrayMap<String, Object> body);

    @POST("jiudian/v3/order/save")
    Observable<Result<OrderResult>> placeOrder(@Body Map<String, Object> body);

    /**
     * Posts the card number as a form field, so it travels in the request body rather than the
     * URL.
     */
    @FormUrlEncoded
    @POST("jiudian/v2/checkCreditCard")
    Observable<Result<JsonObject>> checkCreditCard(@Field("channel") String channel, @Field("cardNo") String cardNo);

    @POST("jiudian/v2/checkGuest")
    Observable<Result<JsonArray>> validateName(@Body Map<String, Object> body);
}
