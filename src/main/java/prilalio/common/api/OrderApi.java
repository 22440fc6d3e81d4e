package prilalio.common.api;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;

import prilalio.common.model.order.OrderDetail;
import prilalio.common.model.order.OrderResult;
import prilalio.common.model.order.PayMethodModel;
import prilalio.common.model.order.Promotions;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Order endpoints shared by the service modules: order detail and status, cancel, and the
 * payment charge for an order.
 */
public interface OrderApi {

    /**
     * Shares its endpoint and fields with getOrderStatus.
     */
    @FormUrlEncoded
    @POST("order/queryOrderById")
    Observable<Result<OrderDetail>> getOrderDetail(@Field("id") String id, @Field("orderType") String orderType);

    /**
     * Sends the same request as getOrderDetail.
     */
    @FormUrlEncoded
    @POST("order/queryOrderById")
    Observable<Result<OrderDetail>> getOrderStatus(@Field("id") String id, @Field("orderType") String orderType);

    // id, orderType, partnerId, channel
    @FormUrlEncoded
    @POST("order/cancel")
    Observable<Result<Object>> cancelOrder(@FieldMap ArrayMap<String, String> params);

    // orderId, serialNum, appCode, channel, userId; data is the charge for the chosen channel
    @POST("pay/getCharge")
    Observable<Result<JsonObject>> createPayment(@Body ArrayMap<String, String> params);

    // the order as the pay screen shows it
    @FormUrlEncoded
    @POST("order/queryOrderLiteById")
    Observable<Result<OrderResult>> getPayOrder(@Field("id") String id, @Field("orderType") String orderType);

    // the channels offered for the order type and the user's balance
    @GET("pay/methods")
    Observable<Result<PayMethodModel>> getPayMethods(@Query("orderType") String orderType, @Query("userId") String userId);

    /**
     * Body parameters, here and in createPayment, are serialized to JSON by the Gson converter
     * rather than sent as form fields.
     */
    @POST("order/query_promotions")
    Observable<Result<Promotions>> queryPromotions(@Body Promotions.Params params);
}
