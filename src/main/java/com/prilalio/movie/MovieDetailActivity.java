/*
 * Film detail screen opened through the "/dianying/detail" route. It reads the film id and city id
 * from either a JSON "_extras" string or plain extras, with the supplier always taken from a plain
 * extra. If the city is still missing it falls back to LocationHelper, then fetches the film
 * through MovieApi and fills in the poster, blurred backdrop, badges, score and text. The buy
 * button is revealed only after a successful load. It opens SelectCinemaActivity with the same
 * supplier, city and film values, while the toolbar fades in as the page scrolls.
 */
package com.prilalio.movie;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.api.ApiClient;
import prilalio.common.location.LocationHelper;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.MathUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.image.BlurTransformation;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.AlphaToolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prilalio.movie.api.MovieApi;
import com.prilalio.movie.model.Movie;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

import java.util.Locale;

/**
 * 影片详情
 */
@Route(path = "/dianying/detail")
public class MovieDetailActivity extends SwipeBackActivity {

    @BindView(R.id.mAlphaToolbar)
    AlphaToolbar mAlphaToolbar;
    @BindView(R.id.mProgressWheel)
    ProgressWheel mProgressWheel;
    @BindView(R.id.btn_select_seat_and_pay)
    Button btnBuy;

    private String filmId;
    private String channel;
    private String cityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it. The flag lets
        // content draw under the status bar behind the fading toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_movie_detail;
    }

    @Override
    protected void initView() {
        mAlphaToolbar.setTitle(getTitle());
        mAlphaToolbar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        NestedScrollView mScrollView = (NestedScrollView) findViewById(R.id.mScrollView);
        mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                double alpha = MathUtils.round(MathUtils.divide(Math.abs(scrollY), DisplayUtils.getActionBarSize(MovieDetailActivity.this)), 1);
                // Alpha values above 1 are clamped, so setAlpha always gets a value in 0..1 and
                // the toolbar stays opaque once scrolled far enough.
                if (alpha > 1) {
                    mAlphaToolbar.setAlpha(1);
                } else {
                    mAlphaToolbar.setAlpha((float) alpha);
                }
            }
        });

        Intent intent = getIntent();
        // The supplier always comes from the plain extra, even when the film and city come from
        // "_extras".
        channel = intent.getStringExtra("supplier");
        if (intent.hasExtra("_extras")) {
            // "_extras" must hold a JSON object, because Gson throws on malformed text or a
            // non-object value. Keys it lacks leave filmId or cityId null.
            JsonObject jo = new JsonParser().parse(intent.getStringExtra("_extras")).getAsJsonObject();
            if (jo.has("filmId")) filmId = jo.get("filmId").getAsString();
            if (jo.has("cityId")) cityId = jo.get("cityId").getAsString();
        } else {
            filmId = getIntent().getStringExtra("movie_id");
            cityId = getIntent().getStringExtra("city_id");
        }
        // An empty or missing city falls back to the one LocationHelper gives for this module and
        // supplier.
        if (TextUtils.isEmpty(cityId)) {
            cityId = LocationHelper.getCityId("dianying", channel);
        }
        loadMovie();
    }

    @OnClick
    void selectCinema() {
        // 跳转到 影院选择界面
        Bundle bundle = new Bundle(3);
        bundle.putString("supplier", channel);
        bundle.putString("city_id", cityId);
        bundle.putString("movie_id", filmId);
        openActivity(SelectCinemaActivity.class, bundle);
    }

    /**
     * 查询影片详情
     */
    private void loadMovie() {
        mProgressWheel.setVisibility(View.VISIBLE);
        // Without a type extra the request uses "showing", the same value the hot-film list sends.
        String type = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(type)) type = "showing";
        addSubscription(ApiClient.of()
                .createService(MovieApi.class)
                .getMovieDetail(type, filmId, channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Movie>>() {
                    @Override
                    public void onNext(Result<Movie> result) {
                        // A response counts as success only when code is 0 and data is present;
                        // otherwise the server's message is toasted and the view stays unfilled.
                        if (result.code == 0 && result.data != null) {
                            showMovie(result.data);
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }


                    @Override
                    public void onCompleted() {
                        // The stream ends in either onCompleted or onError, so one of them always
                        // hides the wheel, including after a failed result in onNext.
                        mProgressWheel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressWheel.setVisibility(View.GONE);
                        // The indefinite snackbar's action calls loadMovie again, which shows the
                        // wheel and repeats the request.
                        showSnackbar(mAlphaToolbar, ErrorHelper.getErrorMessage(e), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadMovie();
                            }
                        });
                        ErrorLogger.log(e, e.getMessage());
                    }

                }));
    }

    /**
     * 显示影片
     *
     * @param movie 影片
     */
    private void showMovie(final Movie movie) {
        final ImageView mBlurBg = (ImageView) findViewById(R.id.iv_movie_blur_bg);
        final ImageView ivMovie = (ImageView) findViewById(R.id.iv_movie);
        // Only network URLs are loaded; anything else gets the placeholder poster and no blurred
        // backdrop.
        if (ImageLoaderUtils.isNetworkUrl(movie.pic)) {
            Picasso.with(this)
                    .load(movie.pic)
                    .placeholder(R.mipmap.empty_img)
                    .error(R.mipmap.empty_img)
                    .resizeDimen(R.dimen.movie_card_width, R.dimen.movie_card_height)
                    .centerCrop()
                    .tag(this)
                    .into(ivMovie, new Callback() {
                        // The blurred backdrop is requested only after the poster has loaded, and
                        // it uses the same URL.
                        @Override
                        public void onSuccess() {
                            Picasso.with(MovieDetailActivity.this)
                                    .load(movie.pic)
                                    .transform(new BlurTransformation())
                                    .fit()
                                    .tag(MovieDetailActivity.this)
                                    .into(mBlurBg);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            Picasso.with(this)
                    .load(R.mipmap.empty_img)
                    .resizeDimen(R.dimen.movie_card_width, R.dimen.movie_card_height)
                    .centerCrop()
                    .tag(this)
                    .into(ivMovie);
        }
        TextView tvName = (TextView) findViewById(R.id.tv_movie_name);
        tvName.setText(movie.name);
        // The same badge priority as the list rows: IMAX first, then a "3D" dimension, otherwise
        // no icon.
        if (movie.hasImax == 1) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_3d_imax, 0);
        } else if (TextUtils.isEmpty(movie.dimension)) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (movie.dimension.contains("3D")) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_3d, 0);
        } else {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar_movie);
        ratingBar.setRating(FormatUtils.parseFloat(movie.score) / 2);
        TextView tvScore = (TextView) findViewById(R.id.tv_movie_score);
        tvScore.setText(movie.score);
        TextView tvTypeLength = (TextView) findViewById(R.id.tv_movie_type_and_length);
        // A type of "Drama" and a length of "120" give "Drama   120" followed by the minutes
        // suffix.
        tvTypeLength.setText(String.format(Locale.CHINA, "%1$s   %2$s分钟", movie.type, movie.length));
        ((TextView) findViewById(R.id.tv_movie_date)).setText(movie.publishTime + "上映");
        ((TextView) findViewById(R.id.tv_movie_actor)).setText(movie.actor);
        ((TextView) findViewById(R.id.tv_movie_director)).setText(movie.director);
        // An empty description only shows a toast, and the intro view keeps whatever the layout
        // set.
        if (TextUtils.isEmpty(movie.description)) {
            UiHelper.showToast("该影片暂无详情信息~");
        } else {
            TextView tvDescription = (TextView) findViewById(R.id.tv_movie_intro);
            tvDescription.setText(DisplayUtils.fromHtml(movie.description));
        }
        // The buy button is shown and enabled only after a successful load, and only when show_ui
        // is absent or true.
        if (getIntent().getBooleanExtra("show_ui", true)) {
            btnBuy.setVisibility(View.VISIBLE);
            btnBuy.setEnabled(true);
        }
    }
}
