/*
 * Declares the Retrofit endpoints of the movie service: showing and coming films, regions, cinemas
 * by city or by film, a cinema's films, film detail, seat maps, per-date showtimes
 * (MoviePlan.MovieDate lists) and order creation. Each call returns an RxJava Observable of a
 * Result wrapper, so no request goes out until it is subscribed. Every GET passes a channel query;
 * the order instead carries its channel inside the body.
 */
package com.prilalio.movie.api;

import com.ralrovio.android.prilalio.life.model.District;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.movie.model.Cinema;
import com.prilalio.movie.model.CinemaPlan;
import com.prilalio.movie.model.Movie;
import com.prilalio.movie.model.MovieOrder;
import com.prilalio.movie.model.MoviePlan;
import com.prilalio.movie.view.SeatInfo;
import com.google.gson.JsonObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

import java.util.List;

/**
 * Query parameters with a null value are dropped by Retrofit, so optional filters can be passed as
 * null to omit them.
 */
public interface MovieApi {

    /**
     * Films currently showing in the given city.
     */
    @GET("dianying/v1/film/showing")
    Observable<Result<List<Movie>>> getShowingMovies(@Query("channel") String channel, @Query("cityId") String cityId);

    /**
     * Returned as a raw JsonObject, leaving parsing to the caller.
     */
    @GET("dianying/v1/film/coming")
    Observable<Result<JsonObject>> getComingFilms(@Query("channel") String channel, @Query("cityId") String cityId);

    /**
     * Districts of a city, usable as regionId filters for the cinema queries.
     */
    @GET("dianying/v1/regions")
    Observable<Result<List<District>>> getRegions(@Query("channel") String channel, @Query("cityId") String cityId);

    /**
     * cinemaId becomes a path segment, and the response again arrives as an unparsed JsonObject.
     */
    @GET("dianying/v1/cinema/{cinemaId}/films")
    Observable<Result<JsonObject>> getCinemaFilms(@Path("cinemaId") String cinemaId, @Query("channel") String channel);


    /**
     * Sent as the request body; unlike the GET calls it takes no separate channel argument.
     */
    @POST("dianying/v2/order")
    Observable<Result<OrderResult>> createOrder(@Body MovieOrder order);

    /**
     * Any of regionId, lat, lng, filmId, queryText or userId can be null to leave that filter out
     * of the query string.
     */
    @GET("dianying/v2/cinemas")
    Observable<Result<List<Cinema>>> getCinemas(@Query("channel") String channel, @Query("cityId") String cityId,
                                       @Query("regionId") String regionId, @Query("latitude") Double lat,
                                       @Query("longitude") Double lng,
                                       @Query("filmId") String filmId, @Query("queryText") String queryText,@Query("userId") String userId);
    /**
     * 获取影片的影院信息和价格等
     */
    @GET("dianying/v1/film/{filmId}/cinemas")
    Observable<Result<List<CinemaPlan>>> getFilmCinemas(@Path("filmId") String filmId, @Query("channel") String channel,
                                                    @Query("cityId") String cityId, @Query("regionId") String regionId,
                                                    @Query("latitude") Double lat, @Query("longitude") Double lng,@Query("userId") String userId);
    /**
     * 获取影院某场次的座位图
     */
    @GET("dianying/v2/cinema/{cinemaId}/hall/{hallId}/plan/{planId}/seats")
    Observable<Result<SeatInfo>> getSeatInfo(@Path("cinemaId") String cinemaId, @Path("hallId") String hallId,
                                    @Path("planId") String planId, @Query("channel") String channel);
    /**
     * type is its own path segment placed ahead of filmId.
     */
    @GET("dianying/v1/film/{type}/{filmId}")
    Observable<Result<Movie>> getMovieDetail(@Path("type") String type, @Path("filmId") String filmId,
                                    @Query("channel") String channel);
    /**
     * 获取单个电影某影院的排片信息
     */
    @GET("dianying/v1/cinema/{cinemaId}/film/{filmId}/plans")
    Observable<Result<List<MoviePlan.MovieDate>>> getMoviePlans(@Path("cinemaId") String cinemaId, @Path("filmId") String filmId,
                                                       @Query("channel") String channel);
}
