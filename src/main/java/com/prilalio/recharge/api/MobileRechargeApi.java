/*
 * Retrofit endpoints for phone top-up. The type path segment picks the base path, so the price
 * lookup and the order for one top-up should use the same type.
 */
package com.prilalio.recharge.api;

import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.recharge.model.MobileRecharge;
import com.prilalio.recharge.model.MobileRechargeOrder;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * 话费充值
 */
public interface MobileRechargeApi {

    /**
     * Returns the number's area and carrier together with the purchasable price list.
     */
    @GET("{type}/v1/{phone}/prices")
    Observable<Result<MobileRecharge>> getMobilePrices(@Path("type") String type, @Path("phone") String phone);

    /**
     * The order is sent as the request body under the same type prefix.
     */
    @POST("{type}/v1/order")
    Observable<Result<OrderResult>> createMobileOrder(@Path("type") String type, @Body MobileRechargeOrder order);

}
