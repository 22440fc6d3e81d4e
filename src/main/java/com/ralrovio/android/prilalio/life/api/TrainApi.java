/*
 * Declares the huoche ticket requests: the station list, the schedule between two stations on a
 * date, the stops and seat tickets of one train, insurance options and order saving. The schedule,
 * stops and tickets calls share the from, to and date form fields, and stops and tickets add
 * train_number to pick a single train.
 */
package com.ralrovio.android.prilalio.life.api;

import com.prilalio.greendao.Station;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.ticket.StationTime;
import com.ralrovio.android.prilalio.life.model.ticket.Ticket;
import com.ralrovio.android.prilalio.life.model.ticket.TrainOrder;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface TrainApi {

    /**
     * Returns greendao Station entities directly rather than a separate response model.
     */
    @GET("huoche/city")
    Observable<Result<List<Station>>> queryStations();

    @FormUrlEncoded
    @POST("huoche/schedule")
    Observable<Result<JsonObject>> querySchedule(@Field("from") String from,
                                                 @Field("to") String to,
                                                 @Field("date") String date);

    /**
     * trainNumber is sent under the form name train_number, and a null value is left out of the
     * body rather than rejected.
     */
    @FormUrlEncoded
    @POST("huoche/stops")
    Observable<Result<List<StationTime>>> queryStops(@Field("from") String from,
                                                     @Field("to") String to,
                                                     @Field("date") String date,
                                                     @Field("train_number") String trainNumber);

    @FormUrlEncoded
    @POST("huoche/ticket")
    Observable<Result<List<Ticket.Seat>>> queryTickets(@Field("from") String from,
                                                       @Field("to") String to,
                                                       @Field("date") String date,
                                                       @Field("train_number") String trainNumber);

    @GET("huoche/v3/insurance")
    Observable<Result<JsonArray>> queryInsurance();

    /**
     * The TrainOrder object is the whole request body, and the reply is the shared OrderResult
     * type.
     */
    @POST("huoche/v3/saveOrder")
    Observable<Result<OrderResult>> placeOrder(@Body TrainOrder ticket);
}
