package com.prilalio.lifepay.api;

import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.lifepay.model.BillModel;
import com.prilalio.lifepay.model.LifePayOrderModel;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.prilalio.lifepay.model.LifePayTypeInfo;
import com.google.gson.JsonObject;

import d.c.f;
import d.c.h;
import d.c.o;
import d.c.s;
import d.c.t;

import e.e_2;

import java.util.List;
import java.util.Map;

/**
 * Every call returns an e_2 wrapping a Result; callers read code and data themselves, so a
 * non-zero code arrives as a normal emission, not an error.
 */
public interface LifePayApi {

    /*
     * 获取城市支持的分类
     * */
    @f("shenghuojiaofei/v1/categories")
    e_2<Result<List<LifePayTypeInfo>>> getCategories(@t("cityId") String cityId,
                                                     @t("channel") String chinaums);


    /*
     * 根据分类获取相应的缴费对象
     * */
    @f("shenghuojiaofei/v1/{cityId}/categorie/{categoryId}/orgs")
    e_2<Result<List<LifePayOrgModel>>> getOrgsByCategory(@s("cityId") String cityId,
                                                         @s("categoryId") String categoryId,
                                                         @t("channel") String chinaums);

    /**
     * Unlike the category calls, this lookup sends no channel parameter.
     */
    @f("shenghuojiaofei/v1/org")
    e_2<Result<LifePayOrgModel>> getOrg(@t("cityId") String cityId,
                                        @t("orgId") String orgId);


    /**
     * The body is the map built by the caller; keys with null values are sent as the serializer
     * writes them.
     */
    @o("shenghuojiaofei/v1/bills")
    e_2<Result<BillModel>> queryBills(@d.c.a_2 Map<String, Object> params);

    @o("shenghuojiaofei/v1/history")
    e_2<Result<BillModel>> queryHistory(@d.c.a_2 Map<String, Object> queryMap);

    @o("shenghuojiaofei/v1/order")
    e_2<Result<OrderResult>> createOrder(@d.c.a_2 LifePayOrderModel order);

    /**
     * Path variant of the account lookup; the response is read as raw JSON so the caller picks out
     * the fields it needs.
     */
    @f("shenghuojiaofei/v2/{userId}/info")
    e_2<Result<JsonObject>> getUserInfoById(@s("userId") String userId);

    @o("shenghuojiaofei/v2/user/info")
    e_2<Result<JsonObject>> getUserInfo(@d.c.a_2 Map<String,Object> queryMap);

    /**
     * Result is raw here because only the code is checked.
     */
    @o("shenghuojiaofei/v2/user/update/info")
    e_2<Result> updateUserInfo(@d.c.a_2 Map<String,Object> info);

    // DELETE request that carries a body
    @h(GC = "DELETE", Ki = true, sJ = "shenghuojiaofei/v2/categories")
    e_2<Result> deleteCategories(@d.c.a_2 Map<String, Object> params);
}
