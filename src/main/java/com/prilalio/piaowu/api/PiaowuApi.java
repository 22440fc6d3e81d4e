package com.prilalio.piaowu.api;

import android.support.v4.util.ArrayMap;

import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.piaowu.model.PiaowuEvent;
import com.prilalio.piaowu.model.PiaowuModel;
import com.prilalio.piaowu.model.PiaowuTicket;
import com.google.gson.JsonArray;

import d.c.f;
import d.c.o;
import d.c.t;
import d.c.u;

import e.e_2;

import java.util.List;

/**
 * Every call wraps its payload in Result.
 */
public interface PiaowuApi {

    @f("piaowu/queryActivityList")
    e_2<Result<List<PiaowuModel>>> queryActivityList(@u ArrayMap<String, Object> params);

    /**
     * queryActivity takes channel first, while queryEventList takes activityCode first. Callers
     * must follow each declared order.
     */
    @f("piaowu/queryActivity")
    e_2<Result<PiaowuModel>> queryActivity(@t("channel") String channel,
                                           @t("activityCode") String activityCode);

    @f("piaowu/queryEventList")
    e_2<Result<List<PiaowuEvent>>> queryEventList(@t("activityCode") String activityCode,
                                            @t("channel") String channel);

    @f("piaowu/queryTicketList")
    e_2<Result<List<PiaowuTicket>>> queryTicketList(@t("channel") String channel,
            @t("activityCode") String activityCode, @t("eventId") String eventId);

    @o("piaowu/saveOrder")
    e_2<Result<OrderResult>> saveOrder(@d.c.a_2 ArrayMap<String, Object> params);

    /**
     * ticketsId is PiaowuTicket.ticketsId, and countyId is sent as a string.
     */
    @f("piaowu/estimateShippingFee")
    e_2<Result<Object>> estimateShippingFee(@t("ticketsId") int ticketsId, @t("countyId") String countyId,
            @t("channel") String channel);

    @f("piaowu/queryActivityCategory")
    e_2<Result<JsonArray>> queryActivityCategory(@t("channel") String channel);
}
