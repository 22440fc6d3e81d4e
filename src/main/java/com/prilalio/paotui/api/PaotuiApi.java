package com.prilalio.paotui.api;

import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import d.c.a_2;
import d.c.f;
import d.c.o;
import d.c.t;

import e.e_2;

import java.util.Map;

/**
 * Each call returns an e_2 of a Result; the paths are relative to the base URL the caller
 * configures, and the two POST calls send their Map as the request body.
 */
public interface PaotuiApi {

    /**
     * 查询快捷物品
     */
    @f("paotui/quickItem")
    e_2<Result<JsonArray>> queryQuickItems();

    /**
     * 查询物品取件时间
     * 
     * @param t type
     */
    @f("paotui/queryValidDeliverTime")
    e_2<Result<JsonArray>> queryValidDeliverTime(@t("type") String t);

    /**
     * 查询跑腿费金额
     */
    @o("paotui/queryDeliverFee")
    e_2<Result<JsonObject>> queryDeliverFee(@a_2 Map<String, Object> data);

    /**
     * 创建订单
     */
    @o("paotui/order")
    e_2<Result<OrderResult>> createOrder(@a_2 Map<String, Object> data);

}
