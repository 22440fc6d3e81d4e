/*
 * Copies the launching intent's extras into CinemaMovieActivity's fields when ARouter injects it,
 * which the activity triggers at the start of initView before it reads those fields.
 */
package com.prilalio.movie;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Auto generate from apt, do not modify!!!
 */
public class CinemaMovieActivity$$ARouter$$Autowired implements ISyringe {

    private SerializationService serializationService;
 
    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        CinemaMovieActivity substitute = (CinemaMovieActivity)target;

        // "_cinema_id" is the key CinemaSearchActivity adds before it navigates to the schedule
        // route.
        substitute.cinemaId = substitute.getIntent().getStringExtra("_cinema_id"); 
        // 内部消息传入
        substitute.initialMovieId = substitute.getIntent().getStringExtra("movie_id"); 
        // Reads the same "movie_id" extra as initialMovieId, so the two start out equal. showDates
        // treats that equality as "still on the movie the screen opened with".
        substitute.movieId = substitute.getIntent().getStringExtra("movie_id"); 
        substitute.supplier = substitute.getIntent().getStringExtra("supplier"); 
        // 可以自定义定位到哪一天数据，例如从影院搜索直接点击到影片排期的某一天.例：明天,周24
        substitute.movieDateFilter = substitute.getIntent().getStringExtra("_movie_date"); 
    }
}
