/*
 * Retrofit declarations of the ticketing endpoints. Each returns an RxJava Observable of a Result
 * wrapper, and paths are resolved against the base URL of the Retrofit instance that builds it.
 * Activity codes from the activity calls feed the event and ticket queries, and an eventId narrows
 * the ticket list.
 */
package com.prilalio.piaowu.api;

import android.support.v4.util.ArrayMap;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.piaowu.model.PiaowuEvent;
import com.prilalio.piaowu.model.PiaowuModel;
import com.prilalio.piaowu.model.PiaowuTicket;
import com.google.gson.JsonArray;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

import java.util.List;

public interface PiaowuApi {

    /**
     * Each map entry is sent as a separate query parameter.
     */
    @GET("piaowu/queryActivityList")
    Observable<Result<List<PiaowuModel>>> queryActivityList(@QueryMap ArrayMap<String, Object> params);

    @GET("piaowu/queryActivity")
    Observable<Result<PiaowuModel>> queryActivity(@Query("channel") String channel,
                                           @Query("activityCode") String activityCode);

    /**
     * Unlike the neighbouring calls, activityCode comes before channel here, so arguments must be
     * passed in this order.
     */
    @GET("piaowu/queryEventList")
    Observable<Result<List<PiaowuEvent>>> queryEventList(@Query("activityCode") String activityCode,
                                            @Query("channel") String channel);

    @GET("piaowu/queryTicketList")
    Observable<Result<List<PiaowuTicket>>> queryTicketList(@Query("channel") String channel,
            @Query("activityCode") String activityCode, @Query("eventId") String eventId);

    /**
     * The map is serialized by the configured converter and sent as the request body.
     */
    @POST("piaowu/saveOrder")
    Observable<Result<OrderResult>> saveOrder(@Body ArrayMap<String, Object> params);

    /**
     * The payload is typed as Object, so callers must interpret its shape themselves.
     */
    @GET("piaowu/estimateShippingFee")
    Observable<Result<Object>> estimateShippingFee(@Query("ticketsId") int ticketsId, @Query("countyId") String countyId,
            @Query("channel") String channel);

    /**
     * Categories come back as a raw Gson JsonArray and are left for the caller to parse.
     */
    @GET("piaowu/queryActivityCategory")
    Observable<Result<JsonArray>> queryActivityCategory(@Query("channel") String channel);
}
