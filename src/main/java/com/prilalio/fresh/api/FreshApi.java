package com.prilalio.fresh.api;

import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.fresh.model.Commodity;
import com.prilalio.fresh.model.CommodityStatus;
import com.prilalio.fresh.model.FreshCategory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import d.c.a_2;
import d.c.f;
import d.c.o;
import d.c.t;
import d.c.u;

import e.e_2;

import java.util.List;

/**
 * Every call returns an e_2 wrapping the common Result envelope; paths are relative to the
 * client's base URL.
 */
public interface FreshApi {

    @f("shengxian/v1/categories")
    e_2<Result<List<FreshCategory>>> getCategories(@t("channel") String channel,
                                                 @t("areaId") String areaId);

    /**
     * The order body is a map built by the caller; key names are not fixed here.
     */
    @o("shengxian/v1/order")
    e_2<Result<OrderResult>> createOrder(@a_2 android.support.v4.e.a_2<String, Object> params);

    @f("shengxian/v2/commodity")
    e_2<Result<Commodity>> getCommodity(@t("channel") String channel,
                                      @t("areaId") String areaId,
                                      @t("commodityCode") String commodityCode);

    /**
     * The list result is left as a raw JsonArray, so callers parse each element themselves.
     */
    @o("shengxian/v2/commodities")
    e_2<Result<JsonArray>> listCommodities(@a_2 android.support.v4.e.a_2<String, Object> params);

    /**
     * Unlike the other map calls, search sends its map as query parameters, not as a request body.
     */
    @f("shengxian/v2/search")
    e_2<Result<JsonArray>> searchCommodities(@u android.support.v4.e.a_2<String, Object> params);

    @o("shengxian/v2/commodity/status")
    e_2<Result<List<CommodityStatus>>> getCommodityStatus(@a_2 android.support.v4.e.a_2<String, Object> params);

    @o("shengxian/v1/freight")
    e_2<Result<JsonObject>> calculateFreight(@a_2 android.support.v4.e.a_2<String, Object> params);
}
