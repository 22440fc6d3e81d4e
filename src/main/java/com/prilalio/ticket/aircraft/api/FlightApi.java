package com.prilalio.ticket.aircraft.api;

import prilalio.common.greendao.Airport;
import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.ticket.model.AircraftOrder;
import com.prilalio.ticket.model.PriceDaily;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import d.c.c_2;
import d.c.f;
import d.c.o;
import d.c.t;
import d.c.u;

import e.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Flight ticket endpoints. Each call returns a wrapped Result, and query methods send their
 * arguments as URL query parameters.
 */
public interface FlightApi {

    /**
     * 航班查询接口
     */
    @f("jipiao/flights")
    e_2<Result<JsonObject>> queryFlights(
        @t("channel") String channel,
        @t("from") String from,
        @t("to") String to,
        @t("date") String date
    );

    /**
     * 舱位查询接口
     */
    @f("jipiao/cabins")
    e_2<Result<JsonObject>> queryCabins(
        @t("channel") String channel,
        @t("from") String from,
        @t("to") String to,
        @t("date") String date,
        @t("flightNo") String flightNo
    );

    /**
     * 机票价格信息
     */
    @f("jipiao/price")
    e_2<Result<JsonObject>> queryPrice(
        @u android.support.v4.e.a_2<String, Object> params
    );

    /**
     * 每日最低价
     */
    @f("jipiao/minPriceDaily")
    e_2<Result<ArrayList<PriceDaily>>> queryMinPriceDaily(
        @t("channel") String channel,
        @t("fromCity") String fromCity,
        @t("toCity") String toCity
    );

    /**
     * 经停信息
     */
    @f("jipiao/stops")
    e_2<Result<JsonArray>> queryStops(
        @t("channel") String channel,
        @t("flightNo") String flightNo,
        @t("fromDate") String fromDate
    );


    /**
     * Flights available for rebooking an existing order on the given date.
     */
    @f("jipiao/v3/endorse/flights")
    e_2<Result<JsonObject>> queryEndorseFlights(
        @t("channel") String channel,
        @t("orderId") String orderId,
        @t("date") String date
    );

    /**
     * 创建机票订单
     */
    @o("jipiao/order")
    e_2<Result<OrderResult>> createOrder(@d.c.a_2 AircraftOrder orderPostData);


    /**
     * 退票申请
     */
    @o("jipiao/v3/ticket/refund")
    e_2<Result<String>> refundTicket(@d.c.a_2 Map<String, Object> params);

    /**
     * 改签申请
     */
    @o("jipiao/v3/endorse")
    e_2<Result<String>> endorseTicket(@d.c.a_2 Map<String, Object> params);

    /**
     * Form-encoded POST, where each argument becomes one named form field. The fields go out as
     * orderId, name, phone and address, not under the Java parameter names.
     */
    @d.c.e_2
    @o("jipiao/v3/rv")
    e_2<Result<OrderResult>> createRv(@c_2("orderId") String orderId,
                                           @c_2("name") String charterName,
                                           @c_2("phone") String charterPhone,
                                           @c_2("address") String charterAddress);


    /**
     * Reads back the record created by createRv for the same orderId.
     */
    @f("jipiao/v3/rv/info")
    e_2<Result<JsonObject>> queryRvInfo(@t("orderId") String orderId);

    /**
     * Full airport list, with no parameters and no channel.
     */
    @f("jipiao/queryAirport")
    e_2<Result<List<Airport>>> queryAirports();

    /**
     * Insurance options, returned as a raw JSON array.
     */
    @f("jipiao/queryInsurance")
    e_2<Result<JsonArray>> queryInsurance();
}
