package prilalio.common.api;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;

import prilalio.common.model.Category;
import prilalio.common.model.City;
import prilalio.common.model.LifeModel;
import prilalio.common.model.order.OrderResult;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * App-wide endpoints: cities, version and start-up config, the home feed, brand categories, the
 * session check, device binding, coupons, the balance recharge order and image upload.
 */
public interface CommonApi {

    /**
     * The paths have no leading "/", so they resolve under the base url's own path.
     */
    @GET("common/v1/cities")
    Observable<Result<List<City>>> getCities();

    // data.android holds the current version info
    @GET("app/ver")
    Observable<Result<JsonObject>> getAppVersion();

    /**
     * Sends the same request as getAppVersion.
     */
    @GET("app/ver")
    Observable<Result<JsonObject>> getVersionInfo();

    // splash advertisements
    @GET("app/v1/boot/advertisements")
    Observable<Result<JsonArray>> getConfigArray();

    // code 401 when the session is no longer valid
    @GET("auth/check")
    Observable<Result<JsonObject>> checkToken(@Query("userId") String userId);

    // data.availableNum is the count of the user's usable coupons
    @FormUrlEncoded
    @POST("user/get_coupon_num")
    Observable<Result<JsonObject>> getCoupons(@FieldMap ArrayMap<String, String> params);

    /**
     * Result has no type argument, so the response's data is not read as any particular type.
     */
    @FormUrlEncoded
    @POST("user/device/bind")
    Observable<Result> bindDevice(@Field("userId") String userId);

    /**
     * The home-feed calls (banners, services, activities, brands, items) send the map's entries as
     * query parameters. An empty map adds none, and a null map makes Retrofit throw.
     */
    @GET("app/v2/main/banner_activities")
    Observable<Result<List<LifeModel>>> getBanners(@QueryMap ArrayMap<String, String> params);

    @GET("app/v2/main/service_categories")
    Observable<Result<List<LifeModel>>> getServices(@QueryMap ArrayMap<String, String> params);

    @GET("app/v2/main/combination_activities")
    Observable<Result<List<LifeModel>>> getActivities(@QueryMap ArrayMap<String, String> params);

    @GET("app/v2/main/brands")
    Observable<Result<List<LifeModel>>> getBrands(@QueryMap ArrayMap<String, String> params);

    @GET("app/v1/main/service_activities")
    Observable<Result<List<LifeModel>>> getItems(@QueryMap ArrayMap<String, String> params);

    /**
     * Each category comes with its brands, and the query map follows the same rules as the
     * home-feed calls.
     */
    @GET("app/v2/categories_brands")
    Observable<Result<List<Category>>> getCategories(@QueryMap ArrayMap<String, String> params);

    // the suppliers (brands) of one service category
    @GET("app/v2/category/brands")
    Observable<Result<List<LifeModel>>> getLifeModels(@Query("category") String category, @Query("version") String version, @Query("system") String system);

    // balance recharge order
    @POST("balance/order/save")
    Observable<Result<OrderResult>> createOrder(@Body ArrayMap<String, Object> params);

    // data is the url of the stored image
    @Multipart
    @POST("common/v1/image")
    Observable<Result<String>> uploadImage(@Part MultipartBody.Part image);
}
