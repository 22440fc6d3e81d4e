package prilalio.common.api;

import android.support.v4.util.ArrayMap;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.model.Result;

import prilalio.common.model.Address;
import prilalio.common.model.User;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * Sign-in, session renewal, profile and the user's contacts (receiving addresses).
 */
public interface UserApi {

    // type 1 sms, 2 voice call
    @FormUrlEncoded
    @POST("sms/auth_code")
    Observable<Result<JsonObject>> sendAuthCode(@Field("phone") String phone, @Field("type") int type);

    /**
     * The map goes as a JSON object through the Gson converter, not as form fields.
     */
    @POST("auth/login")
    Observable<Result<User>> login(@Body ArrayMap<String, String> params);

    // data: the new sid and its expiration; code 401 when the session can't be renewed
    @FormUrlEncoded
    @POST("auth/refresh")
    Observable<Result<JsonObject>> refreshSid(@Field("phone") String phone, @Field("sid") String sid);

    /**
     * The whole User object is serialized by Gson into the request body.
     */
    @PUT("user/info/center")
    Observable<Result> updateUserCenter(@Body User user);

    /**
     * userId becomes a URL-encoded path segment. A null value makes Retrofit throw.
     */
    @GET("user/info/contacts/{userId}")
    Observable<Result<List<Address>>> getContacts(@Path("userId") String userId);

    // the contact nearest to the given position
    @GET("user/info/contact")
    Observable<Result<Address>> getContact(@Query("userId") String userId, @Query("lng") double lng, @Query("lat") double lat);
}
