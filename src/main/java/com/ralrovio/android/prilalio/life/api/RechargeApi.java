/*
 * Declares the two mobile top-up services. Each one pairs a lookup by phone number, which returns
 * a Recharge list, with a save call that posts a RechargeOrder. The liuliang and huafei pairs use
 * the same types and differ only in path, so the caller chooses a service by choosing a pair.
 */
package com.ralrovio.android.prilalio.life.api;

import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.recharge.Recharge;
import com.ralrovio.android.prilalio.life.model.recharge.RechargeOrder;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface RechargeApi {

    @GET("liuliang/getMobileInfo")
    Observable<Result<Recharge>> queryFlows(@Query("phone") String mobile);//查询手机流量列表

    @GET("huafei/getMobileInfo")
    Observable<Result<Recharge>> queryCalls(@Query("phone") String mobile);//查询手机话费列表

    @POST("liuliang/v2/saveOrder")
    Observable<Result<OrderResult>> placeFlowOrder(@Body RechargeOrder order);//下流量充值单

    @POST("huafei/v2/saveOrder")
    Observable<Result<OrderResult>> placeCallsOrder(@Body RechargeOrder order);//下话费充值单
}
