/*
 * Retrofit declaration of the flight-ticket endpoints: prices, stopovers, insurance options,
 * airports, schedules, daily lowest prices and order placement. Each method returns a cold
 * Observable wrapping the server's Result envelope, so no request is sent until something
 * subscribes. Each subscription sends its own request, and paths resolve against the client's base
 * URL.
 */
package com.ralrovio.android.prilalio.life.api;

import android.support.v4.util.ArrayMap;

import com.prilalio.greendao.Airport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.ticket.aircraft.AircraftOrder;
import com.prilalio.ticket.model.PriceDaily;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface AircraftApi {
    /**
     * Every map entry becomes a query parameter; Retrofit rejects a map holding a null value, so
     * callers must drop empty entries first.
     */
    @GET("jipiao/v3/price")
    Observable<Result<JsonObject>> queryFlightPrice(@QueryMap ArrayMap<String, Object> params);

    @GET("jipiao/v3/stops")
    Observable<Result<JsonArray>> queryStops(@Query("channel") String channel, @Query("flightNo") String flightNo, @Query("fromDate") String fromDate);

    @GET("jipiao/queryInsurance")
    Observable<Result<JsonArray>> queryInsurance();

    @POST("jipiao/v3/order")
    Observable<Result<OrderResult>> placeOrder(@Body AircraftOrder aircraftOrder);

    /**
     * Airports arrive already converted by Gson into the Airport type, while the price, stop,
     * insurance and schedule calls return raw JSON trees.
     */
    @GET("jipiao/queryAirport")
    Observable<Result<List<Airport>>> queryAirports();

    @GET("jipiao/v3/flights")
    Observable<Result<JsonObject>> queryFlightSchedule(@Query("channel") String channel, @Query("from") String from, @Query("to") String to, @Query("date") String date);

    @GET("jipiao/v3/minPriceDaily")
    Observable<Result<ArrayList<PriceDaily>>> queryMinPriceDaily(@Query("channel") String channel, @Query("fromCity") String fromCity, @Query("toCity") String toCity);
}
