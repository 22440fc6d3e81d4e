package com.prilalio.daojia.api;

import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.daojia.model.BusinessModel;
import com.prilalio.daojia.model.IndustryCategory;
import com.prilalio.daojia.model.PersonalityModel;
import com.prilalio.daojia.model.ServiceTime;
import com.google.gson.JsonObject;

import d.c.a_2;
import d.c.f;
import d.c.o;
import d.c.s;
import d.c.t;
import d.c.u;

import e.e_2;

import java.util.List;
import java.util.Map;

/**
 * Every call returns a Result wrapper. Calls typed with JsonObject leave parsing to the caller,
 * which reads fields such as serviceData by name. addAddress and submitComment use a raw Result,
 * so their data is untyped. MainPresenterImpl sends one shared params map to getBrands,
 * getServiceTimes and getServices, so every key it holds goes to all three.
 */
public interface DaoJiaApi {

    // 服务详情
    @f("daojia/v1/service/details")
    e_2<Result<JsonObject>> getServiceDetails(@t("serviceId") String serviceId, @t("industryCode") String industryCode);

    // 评论列表
    @f("daojia/v1/{path}/comments")
    e_2<Result<JsonObject>> getComments(@s("path") String path, @u Map<String, Object> param);

    // 某个行业下的服务分类
    @f("daojia/v1/industry/category")
    e_2<Result<List<IndustryCategory>>> getIndustryCategories(@t("industryCode") String industryCode);

    // 服务的时间
    @f("daojia/v1/service/time")
    e_2<Result<JsonObject>> getServiceTime(@t("serviceId") String serviceId);

    // 加工中心服务的时间
    @f("daojia/v1/process/service/time")
    e_2<Result<JsonObject>> getProcessServiceTime(@t("serviceId") String serviceId);

    //个性化标签
    @f("daojia/v1/service/personality")
    e_2<Result<List<PersonalityModel>>> getPersonality(@t("serviceId") String serviceId);

    // 分类下的品牌
    @f("daojia/v1/category/brands")
    e_2<Result<List<BusinessModel>>> getBrands(@u Map<String, Object> map);

    // 分类下的服务时间
    @f("daojia/v1/category/service/time")
    e_2<Result<List<ServiceTime>>> getServiceTimes(@u Map<String, Object> map);

    // 分类下的服务清单
    @o("daojia/v1/category/services")
    e_2<Result<JsonObject>> getServices(@a_2 Map<String, Object> map);

    // 品牌详情页
    @f("daojia/v1/brand/message")
    e_2<Result<JsonObject>> getBrandMessage(@u Map<String, Object> map);

    // 品牌详情页服务清单
    @f("daojia/v1/brand/services")
    e_2<Result<JsonObject>> getBrandServices(@u Map<String, Object> map);

    // 创建订单
    @o("daojia/v1/order")
    e_2<Result<OrderResult>> createOrder(@a_2 Map<String, Object> map);

    // 提交订单地址
    @o("daojia/v1/order/address")
    e_2<Result> addAddress(@a_2 Map<String, Object> map);

    // 提交评论
    @o("daojia/v1/order/comment")
    e_2<Result> submitComment(@a_2 Map<String, Object> map);

    // 提交资料
    @o("daojia/v1/resources")
    e_2<Result<JsonObject>> submitResources(@a_2 Map<String, Object> map);
}
