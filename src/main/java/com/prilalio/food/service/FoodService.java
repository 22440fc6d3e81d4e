/*
 * Declares a routable provider contract with one reorder operation that takes a past order's
 * details as JSON.
 */
package com.prilalio.food.service;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.google.gson.JsonObject;

public interface FoodService extends IProvider {

    /**
     * 重新下单
     *
     * @param orderDetail 订单详情中对应的字段
     */
    void againFood(JsonObject orderDetail);
}
