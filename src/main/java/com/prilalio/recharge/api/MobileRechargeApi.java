package com.prilalio.recharge.api;

import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.recharge.model.MobileRecharge;
import com.prilalio.recharge.model.MobileRechargeOrder;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import e.e_2;

/**
 * 话费充值
 */
public interface MobileRechargeApi {

    /**
     * The type segment picks the recharge product family, so one interface serves several
     * endpoints with the same shape.
     */
    @GET("{type}/v1/{phone}/prices")
    e_2<Result<MobileRecharge>> getMobilePrices(@Path("type") String type, @Path("phone") String phone);

    /**
     * Orders go to the same type prefix used for the price query, so callers should pass the type
     * they priced with.
     */
    @POST("{type}/v1/order")
    e_2<Result<OrderResult>> createMobileOrder(@Path("type") String type, @Body MobileRechargeOrder order);

}
