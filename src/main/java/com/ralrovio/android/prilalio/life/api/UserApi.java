/*
 * Declares the account requests: login and token refresh, SMS codes, contact addresses, identity
 * records and profile updates. Deletes address a record by userId and record id in the path, while
 * adds and updates send the whole Address or Passenger object as the body.
 */
package com.ralrovio.android.prilalio.life.api;

import com.google.gson.JsonObject;
import prilalio.common.model.Address;
import prilalio.common.model.Passenger;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.User;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UserApi {

    /**
     * The code travels as an HTTP header, and the body is a prebuilt okhttp RequestBody that
     * Retrofit sends without conversion, so the caller sets its media type and content.
     */
    @POST("auth/login")
    Observable<Result<User>> login(@Header("code") String code, @Body RequestBody requestBody);

    /**
     * The refresh token goes in the RefreshToken header with the user id as the only form field,
     * and Retrofit omits the header when its value is null.
     */
    @FormUrlEncoded
    @POST("auth/refresh")
    Observable<Result<JsonObject>> getToken(@Header("RefreshToken") String refreshToken,
                                            @Field("id") String id);

    @FormUrlEncoded
    @POST("sms/auth_code")
    Observable<Result<JsonObject>> sendCode(@Field("phone") String phone, @Field("type") int type);

    @GET("user/info/contacts/{userId}")
    Observable<Result<List<Address>>> queryAddress(@Path("userId") String userId);

    /**
     * lon and lat are primitive doubles and are always sent; the server returns a single Address
     * rather than a list.
     */
    @GET("user/info/contact")
    Observable<Result<Address>> queryFirstAddress(@Query("userId") String userId,
                                                  @Query("lng") double lon,
                                                  @Query("lat") double lat);

    @POST("user/info/contact")
    Observable<Result<JsonObject>> addAddress(@Body Address address);

    /**
     * Adding uses POST and updating uses PUT on the same path, so the HTTP method is the only
     * thing that tells the two calls apart.
     */
    @PUT("user/info/contact")
    Observable<Result<Object>> updateAddress(@Body Address address);

    @DELETE("user/info/contact/{userId}/{id}")
    Observable<Result<Object>> deleteAddress(@Path("userId") String userId, @Path("id") String id);

    @GET("user/info/identities/{userId}")
    Observable<Result<List<Passenger>>> queryIdentities(@Path("userId") String userId);

    @POST("user/info/identity")
    Observable<Result<Passenger>> saveIdentity(@Body Passenger passenger);

    @PUT("user/info/identity")
    Observable<Result<Passenger>> updateIdentity(@Body Passenger passenger);

    @DELETE("user/info/identity/{userId}/{id}")
    Observable<Result<Object>> deleteIdentity(@Path("userId") String userId,
                                              @Path("id") String id);

    /**
     * This is a form-encoded PUT in which avatar carries imgId and nickname carries nickname, and
     * either value left null is dropped from the body.
     */
    @FormUrlEncoded
    @PUT("user/info/center/{userId}")
    Observable<Result<JsonObject>> uploadFace(@Path("userId") String id,
                                              @Field("avatar") String imgId,
                                              @Field("nickname") String nickname);

}
