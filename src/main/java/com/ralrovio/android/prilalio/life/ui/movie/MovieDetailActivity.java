/*
 * Shows one movie's details: the poster with a blurred copy as background, rating, type, length,
 * release date, cast, director and description, plus a buy button. The movie arrives either as a
 * sticky EventBus Movie event or, when the SHOW_UI extra is true, from a network request built
 * from the supplier and MOVIE_ID extras. Whichever arrives first fills mMovie, and initViews then
 * draws it. A later detail response only adds the director and description. The buy button opens
 * SelectCinemaActivity with the movie's id, supplier and city id.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.location.LocationService;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.movie.Movie;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.util.image.BlurTransformation;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Map;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class MovieDetailActivity extends SwipeBackActivity {

    /**
     * Intent extra keys. When SHOW_UI is true, the movie is fetched from the network and the
     * bottom button bar is hidden.
     */
    public static final String MOVIE_ID = "movie_id";
    public static final String SHOW_UI = "show_ui";
    @BindView(R.id.btn_select_seat_and_pay)
    Button btnBuy;
    /**
     * Set once, by whichever comes first of onEvent and a successful detail response. Later
     * arrivals do not replace it.
     */
    private Movie mMovie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar is requested on KitKat (API 19) and later, before
        // super.onCreate runs.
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
    protected void afterViews() {
        if (getIntent().getBooleanExtra(SHOW_UI, false)) {
            findViewById(R.id.layout_bottom_button).setVisibility(View.GONE);
            // This path always passes 1 as the on-show flag.
            queryMovieInfo(getIntent().getStringExtra("supplier"), getIntent().getStringExtra(MOVIE_ID), 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart delivers any pending sticky Movie to onEvent at that point.
        // Unregistering in onStop stops delivery while the screen is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.iv_btn_back)
    void leftBack() {
        finish();
    }

    @OnClick(R.id.btn_select_seat_and_pay)
    void selectSeat() {
        // Bundle capacity 3 matches the three values put below.
        Bundle bundle = new Bundle(3);
        bundle.putString("_movie_id", mMovie.getId());
        bundle.putString("supplier", mMovie.supplier);
        bundle.putString("city_id", mMovie.cityId);
        start(SelectCinemaActivity.class, bundle);
    }

    private void queryMovieInfo(String supplier, String id, int onShow) {
        // The progress wheel is shown while the request runs and hidden on completion or on error.
        final ProgressWheel mProgressWheel = ButterKnife.findById(this, R.id.mProgressWheel);
        mProgressWheel.setVisibility(View.VISIBLE);
        // The subscription is handed to addSubscriptions in the base activity, and results are
        // observed on the main thread because they update views.
        addSubscriptions(BlmRetrofit.get().getMovieApi()
                .queryMovieDetail(supplier, id, onShow)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<Movie>>() {
                    @Override
                    public void onCompleted() {
                        mProgressWheel.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mProgressWheel.setVisibility(View.GONE);
                        UIHelper.showToast("该影片暂无详情信息~");
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<Movie> movieResult) {
                        // Only a result with code 0 and non-null data is used; other results
                        // change nothing. If mMovie is still unset, as on the network path, the
                        // response becomes the movie and the whole layout is drawn. Otherwise only
                        // the director and description are updated from it.
                        if (movieResult.code == 0) {
                            if (movieResult.data != null) {
                                if (mMovie == null) {
                                    mMovie = movieResult.data;
                                    initViews();
                                }
                                if (!TextUtils.isEmpty(movieResult.data.director)) {
                                    TextView tvDirector = ButterKnife.findById(MovieDetailActivity.this, R.id.tv_movie_director);
                                    tvDirector.setText(movieResult.data.director);
                                }
                                // An empty description shows the same toast as a failed request.
                                if (TextUtils.isEmpty(movieResult.data.description)) {
                                    UIHelper.showToast("该影片暂无详情信息~");
                                } else {
                                    TextView tvInfo = ButterKnife.findById(MovieDetailActivity.this, R.id.tv_movie_intro);
                                    tvInfo.setText(Html.fromHtml(movieResult.data.description));
                                }
                            }
                        }
                    }
                }));
    }

    private void initViews() {
        final ImageView ivBlur = ButterKnife.findById(this, R.id.iv_movie_blur_bg);
        final ImageView ivMovie = ButterKnife.findById(this, R.id.iv_movie);
        TextView tvName = ButterKnife.findById(this, R.id.tv_movie_name);
        RatingBar mRatingBar = ButterKnife.findById(this, R.id.ratingbar_movie);
        TextView tvScore = ButterKnife.findById(this, R.id.tv_movie_score);
        TextView tvCountryType = ButterKnife.findById(this, R.id.tv_movie_country_screen_type);
        TextView tvTypeLength = ButterKnife.findById(this, R.id.tv_movie_type_and_length);
        TextView tvDate = ButterKnife.findById(this, R.id.tv_movie_date);
        TextView tvActor = ButterKnife.findById(this, R.id.tv_movie_actor);
        // The poster is loaded only for a URI that ImageLoadFactory accepts. The blurred
        // background is loaded from the same URL only after the poster succeeds, so a failed
        // poster leaves the background untouched.
        if (ImageLoadFactory.isUri(mMovie.pic)) {
            Picasso.with(this)
                    .load(mMovie.pic)
                    .placeholder(R.mipmap.empty_img)
                    .error(R.mipmap.empty_img)
                    .resizeDimen(R.dimen.movie_card_width, R.dimen.movie_card_height)
                    .centerCrop()
                    .tag(this)
                    .into(ivMovie, new Callback() {
                        @Override
                        public void onSuccess() {
                            Picasso.with(MovieDetailActivity.this)
                                    .load(mMovie.pic)
                                    .transform(new BlurTransformation())
                                    .fit()
                                    .tag(MovieDetailActivity.this)
                                    .into(ivBlur);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            // Without a usable URI, the placeholder is drawn at card size and no blurred
            // background is loaded.
            Picasso.with(this)
                    .load(R.mipmap.empty_img)
                    .resizeDimen(R.dimen.movie_card_width, R.dimen.movie_card_height)
                    .centerCrop()
                    .tag(this)
                    .into(ivMovie);
        }
        tvName.setText(mMovie.getName());
        // The score is halved for the rating bar, so a score of 8.4 sets the rating to 4.2.
        mRatingBar.setRating(StringUtils.toFloat(mMovie.score) / 2);
        tvScore.setText(mMovie.score);
        tvCountryType.setText(mMovie.dimension);
        // Puts three spaces between type and length, with a minutes unit after the length;
        // Locale.CHINA fixes the formatting locale.
        tvTypeLength.setText(String.format(Locale.CHINA, "%1$s   %2$s分钟", mMovie.type, mMovie.length));
        tvDate.setText(mMovie.publishTime + "上映");
        tvActor.setText(mMovie.actor);
        // The director and description are set here only when the movie already carries a
        // description, such as one from the sticky event. Otherwise queryMovieInfo fills them in
        // later.
        if (!TextUtils.isEmpty(mMovie.description)) {
            TextView tvDirector = ButterKnife.findById(this, R.id.tv_movie_director);
            tvDirector.setText(mMovie.director);
            TextView tvInfo = ButterKnife.findById(this, R.id.tv_movie_intro);
            tvInfo.setText(ViewUtils.fromHtml(mMovie.description));
        }
        // A movie that is not on sale hides the whole bottom bar. When it is on sale, isOnShow 1
        // shows the select-seat-and-pay text and 0 shows the sale_early text. Any other value
        // keeps the text from the layout.
        if (mMovie.saling) {
            btnBuy.setEnabled(true);
            if (mMovie.isOnShow == 1) {
                btnBuy.setText(R.string.select_seat_and_pay);
            } else if (mMovie.isOnShow == 0) {
                btnBuy.setText(R.string.sale_early);
            }
        } else {
            findViewById(R.id.layout_bottom_button).setVisibility(View.GONE);
        }
    }

    /**
     * Sticky, so a Movie posted before this activity registers still arrives. The event is removed
     * after use so that no later registration receives the same movie again.
     */
    @Subscribe(sticky = true)
    public void onEvent(Movie movie) {
        if (mMovie == null) {
            mMovie = movie;
            EventBus.getDefault().removeStickyEvent(movie);
            // A missing city id is looked up in LocationService's supplier map for the "dianying"
            // order type, keyed by the movie's supplier.
            if (TextUtils.isEmpty(mMovie.cityId)) {
                Map<?, ?> mSuppliers = LocationService.getSuppliers("dianying");
                mMovie.cityId = (String) mSuppliers.get(mMovie.supplier);
            }
            initViews();
            // Only a movie without a description triggers the detail request, which uses the
            // movie's own supplier, id and on-show flag.
            if (TextUtils.isEmpty(mMovie.description)) {
                queryMovieInfo(mMovie.supplier, mMovie.id, mMovie.isOnShow);
            }
        }
    }
}
