/*
 * Retrofit declaration of scenic-spot ticket endpoints: goods per place, scenic search, themes per
 * city and order saving, with request bodies built from maps and sent as JSON.
 */
package com.ralrovio.android.prilalio.life.api;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.attrations.Product;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface AttractionApi {
    @POST("menpiao/v2/order/save")
    Observable<Result<OrderResult>> placeOrder(@Body Map<String, Object> body);

    @GET("menpiao/v2/scenic/{placeId}/goods")
    Observable<Result<Product>> queryGoods(@Path("placeId") String placeId, @Query("channel") String channel);

    @POST("menpiao/v2/scenics")
    Observable<Result<JsonObject>> queryScenic(@Body Map<String, Object> body);

    @GET("menpiao/v2/{city}/themes")
    Observable<Result<List<String>>> queryThemes(@Path("city") String city, @Query("prov") String prov, @Query("channel") String channel);

    /**
     * Swaps the arguments into the path-first form and passes a null channel, which Retrofit
     * leaves out of the query string, so this call sends only prov.
     */
    default Observable<Result<List<String>>> queryThemes(String prov, String city) {
        return queryThemes(city, prov, null);
    }
}
