package com.prilalio.movie.api;

import prilalio.common.model.District;
import prilalio.common.model.Result;
import prilalio.common.model.order.OrderResult;

import com.prilalio.movie.model.Cinema;
import com.prilalio.movie.model.CinemaPlan;
import com.prilalio.movie.model.Movie;
import com.prilalio.movie.model.MovieOrder;
import com.prilalio.movie.model.MoviePlan;
import com.prilalio.movie.view.SeatInfo;
import com.google.gson.JsonObject;

import d.c.f;
import d.c.o;
import d.c.s;
import d.c.t;

import e.e_2;

import java.util.List;

/**
 * Movie endpoints. Paths mix v1 and v2, and each method must keep the version its server route
 * uses.
 */
public interface MovieApi {

    @f("dianying/v1/film/showing")
    e_2<Result<List<Movie>>> getShowingMovies(@t("channel") String channel, @t("cityId") String cityId);

    /**
     * The body is left as a raw JsonObject, so the caller picks the fields out.
     */
    @f("dianying/v1/film/coming")
    e_2<Result<JsonObject>> getComingFilms(@t("channel") String channel, @t("cityId") String cityId);

    @f("dianying/v1/regions")
    e_2<Result<List<District>>> getRegions(@t("channel") String channel, @t("cityId") String cityId);

    @f("dianying/v1/cinema/{cinemaId}/films")
    e_2<Result<JsonObject>> getCinemaFilms(@s("cinemaId") String cinemaId, @t("channel") String channel);


    @o("dianying/v2/order")
    e_2<Result<OrderResult>> createOrder(@d.c.a_2 MovieOrder order);

    /**
     * Latitude and longitude are boxed Double, so they can be passed as null. Cinema itself stores
     * them as strings.
     */
    @f("dianying/v2/cinemas")
    e_2<Result<List<Cinema>>> getCinemas(@t("channel") String channel, @t("cityId") String cityId,
                                       @t("regionId") String regionId, @t("latitude") Double lat,
                                       @t("longitude") Double lng,
                                       @t("filmId") String filmId, @t("queryText") String queryText,@t("userId") String userId);
    /**
     * 获取影片的影院信息和价格等
     */
    @f("dianying/v1/film/{filmId}/cinemas")
    e_2<Result<List<CinemaPlan>>> getFilmCinemas(@s("filmId") String filmId, @t("channel") String channel,
                                                    @t("cityId") String cityId, @t("regionId") String regionId,
                                                    @t("latitude") Double lat, @t("longitude") Double lng,@t("userId") String userId);
    /**
     * 获取影院某场次的座位图
     */
    @f("dianying/v2/cinema/{cinemaId}/hall/{hallId}/plan/{planId}/seats")
    e_2<Result<SeatInfo>> getSeatInfo(@s("cinemaId") String cinemaId, @s("hallId") String hallId,
                                    @s("planId") String planId, @t("channel") String channel);
    /**
     * The type path segment comes before filmId. Swapping the two arguments builds a different
     * URL.
     */
    @f("dianying/v1/film/{type}/{filmId}")
    e_2<Result<Movie>> getMovieDetail(@s("type") String type, @s("filmId") String filmId,
                                    @t("channel") String channel);
    /**
     * 获取单个电影某影院的排片信息
     */
    @f("dianying/v1/cinema/{cinemaId}/film/{filmId}/plans")
    e_2<Result<List<MoviePlan.MovieDate>>> getMoviePlans(@s("cinemaId") String cinemaId, @s("filmId") String filmId,
                                                       @t("channel") String channel);
}
