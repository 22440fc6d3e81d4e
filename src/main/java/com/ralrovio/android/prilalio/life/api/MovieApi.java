/*
 * Declares the movie-ticket requests: districts, showing and coming films, film detail, cinemas,
 * show dates and plans, the seat map for one show, and saving an order. Every query method takes a
 * supplier value; only placeOrder, which posts a MovieOrder body, does not. The cinema and
 * cinemaPlans queries bind lat and lng as boxed Double, so passing null leaves those parameters
 * out of the URL entirely. A null regionId, filmId or queryText is dropped the same way.
 */
package com.ralrovio.android.prilalio.life.api;

import com.ralrovio.android.prilalio.life.model.District;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.movie.Cinema;
import com.ralrovio.android.prilalio.life.model.movie.CinemaPlan;
import com.ralrovio.android.prilalio.life.model.movie.Movie;
import com.ralrovio.android.prilalio.life.model.movie.MovieOrder;
import com.ralrovio.android.prilalio.life.model.movie.MoviePlan;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.widget.seat.SeatInfo;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface MovieApi {

    //查询区域列表
    @GET("dianying/v1/regions")
    Observable<Result<List<District>>> queryDistrict(@Query("supplier") String supplier,
                                                     @Query("cityId") String cityId);

    //查询正在上映的电影
    @GET("dianying/v1/showingfilms")
    Observable<Result<List<Movie>>> queryShowingFilms(@Query("supplier") String supplier,
                                                      @Query("cityId") String cityId);

    //查询即将上映的电影
    @GET("dianying/v1/comingfilms")
    Observable<Result<List<Movie>>> queryComingFilms(@Query("supplier") String supplier);

    /**
     * type is a primitive int, so it is always sent. Per the note below, 1 selects a showing film
     * and 2 a coming one, so an id taken from queryComingFilms pairs with 2.
     */
    @GET("dianying/v1/film")
    Observable<Result<Movie>> queryMovieDetail(@Query("supplier") String supplier,
                                               @Query("filmId") String id,
                                               @Query("type") int type);
    /*1：正在上映
    2：即将上映*/

    @GET("dianying/v2/cinemas")
    Observable<Result<List<Cinema>>> queryCinema(@Query("supplier") String supplier,
                                                 @Query("cityId") String cityId,
                                                 @Query("regionId") String regionId,
                                                 @Query("lat") Double lat,
                                                 @Query("lng") Double lng,
                                                 @Query("filmId") String filmId,
                                                 @Query("queryText") String queryText);

    /**
     * endbuyDate is a primitive int and is always sent, even as 0. This call returns MoviePlan's
     * nested MovieDate entries, while cinemafilm takes the same four inputs and returns whole
     * MoviePlan entries.
     */
    @GET("dianying/v2/shows")
    Observable<Result<List<MoviePlan.MovieDate>>> queryMoiveDate(@Query("supplier") String supplier,
                                                                 @Query("cinemaId") String cinemaId,
                                                                 @Query("endbuyDate") int endbuyDate,
                                                                 @Query("filmId") String filmId);
    //查询电影日期

    @GET("dianying/v2/cinemafilm")
    Observable<Result<List<MoviePlan>>> queryCinemaFilm(@Query("supplier") String supplier,
                                                        @Query("cinemaId") String cinemaId,
                                                        @Query("endbuyDate") int endbuyDate,
                                                        @Query("filmId") String filmId);

    /**
     * The seat layout of one show is selected by four ids together. A null id is dropped from the
     * query string rather than rejected by Retrofit.
     */
    @GET("dianying/v1/seats")
    Observable<Result<SeatInfo>> querySeatInfo(@Query("supplier") String supplier,
                                               @Query("cinemaId") String cinemaId,
                                               @Query("hallId") String hallId,
                                               @Query("showId") String showId);

    /**
     * The MovieOrder object is serialized by the converter as the request body, and the reply is
     * the same OrderResult type that the other services' order-saving calls return.
     */
    @POST("dianying/v2/order/save")
    Observable<Result<OrderResult>> placeOrder(@Body MovieOrder order);

    //查询电影院和场次
    @GET("dianying/v1/cinemaPlans")
    Observable<Result<List<CinemaPlan>>> queryCinemaPlans(@Query("supplier") String supplier,
                                                          @Query("cityId") String cityId,
                                                          @Query("regionId") String regionId,
                                                          @Query("lat") Double lat,
                                                          @Query("lng") Double lng,
                                                          @Query("filmId") String filmId);
}
