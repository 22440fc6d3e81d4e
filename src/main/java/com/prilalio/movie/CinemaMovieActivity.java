/*
 * Shows one cinema's screenings: a cover flow of movies, one tab per date for the selected movie,
 * and a list of that date's showings; a tapped showing becomes an order handed to the seat screen.
 * initView fills cinemaId, movieId and supplier from the intent, builds a CinemaMoviePresenter and
 * calls start(). The presenter field is only assigned in setPresenter, so that presenter must call
 * it before start() runs. The presenter answers through showMovies, where cover-flow selection
 * leads to scheduleRefresh. That method uses the movie's cached dates or asks
 * presenter.selectDate(position), which reaches showDates and builds the tabs; selecting a tab
 * fills the showing list.
 */
package com.prilalio.movie;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.location.MarkMapActivity;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.util.image.BlurTransformation;
import prilalio.common.widget.MultiSwipeRefreshLayout;
import prilalio.common.widget.NoScrollListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.movie.adapter.CoverFlowAdapter;
import com.prilalio.movie.adapter.MoviePlanAdapter;
import com.prilalio.movie.model.Cinema;
import com.prilalio.movie.model.MovieOrder;
import com.prilalio.movie.model.MoviePlan;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import rx.Subscription;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/dianying/cinema/plan")
public class CinemaMovieActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, MoviePlanContract.View2 {

    private MoviePlanContract.Presenter presenter;
    private MoviePlanAdapter planAdapter;
    private CoverFlowAdapter coverFlowAdapter;
    /**
     * Dates behind the current tabs; a tab's position indexes this list, so it is replaced before
     * any tab is added.
     */
    private List<MoviePlan.MovieDate> movieDates;
    // 影院Id
    String cinemaId;
    // 内部消息传入
    String initialMovieId;
    /**
     * Follows the cover-flow selection (set in scheduleRefresh), while initialMovieId keeps the
     * movie the screen was opened for.
     */
    String movieId;
    String supplier;
    // 可以自定义定位到哪一天数据，例如从影院搜索直接点击到影片排期的某一天.例：明天,周24
    String movieDateFilter;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mSwipeRefresh_cinema_movie)
    MultiSwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.iv_cover_flow_blur)
    ImageView ivBlur;
    @BindView(R.id.cover_flow)
    Gallery coverFlow;
    @BindView(R.id.tv_movie_name)
    TextView tvMovieName;
    @BindView(R.id.ratingbar_movie)
    RatingBar mRatingBar;
    @BindView(R.id.tv_movie_score)
    TextView tvMovieScore;

    @BindView(R.id.mTabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.mNoScrollListView)
    NoScrollListView mNoScrollListView;

    @Override
    protected int getLayoutId() {
        return R.layout.act_cinema_movie;
    }

    @Override
    protected void initView() {
        // Must run before the checks below, because the JSON "_extras" values then override what
        // injection wrote.
        ARouter.getInstance().inject(this);
        initToolbar(toolbar);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);

        // The "filmId" entry sets both movie ids to the same value, so showDates still sees the
        // initial movie as selected.
        if (getIntent().hasExtra("_extras")) {
            JsonObject extras = new JsonParser().parse(getIntent().getStringExtra("_extras")).getAsJsonObject();
            if (extras.has("cinemaId")) {
                this.cinemaId = extras.get("cinemaId").getAsString();
            }
            if (extras.has("filmId")) {
                this.initialMovieId = extras.get("filmId").getAsString();
                movieId = initialMovieId;
            }
        }

        new CinemaMoviePresenter(this);
        presenter.start();
    }

    @Override
    public void setPresenter(MoviePlanContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void bindSubscriptions(Subscription... subscription) {
        addSubscriptions(subscription);
    }

    @Override
    public void showProgress() {
        // setRefreshingDelayed is used rather than setting the spinner directly, both here and in
        // hideProgress and showEmpty.
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        onLoadingStarted();
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override
    public void onError(String error) {
        showSnackbar(toolbar, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null coverFlowAdapter means showMovies has never run, so the retry reloads
                // everything; otherwise it only reloads the dates of the selected movie.
                if (coverFlowAdapter == null) {
                    presenter.start();
                } else {
                    presenter.scheduleRefresh();
                }
            }
        });
    }

    @Override
    public String getSupplier() {
        return supplier;
    }

    @Override
    public String getCinemaId() {
        return cinemaId;
    }

    @Override
    public String getFilmId() {
        return movieId;
    }

    @Override
    public void showEmpty() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
        // With no screenings there is nothing to show, so confirming the dialog closes the screen.
        new AlertDialog.Builder(this)
                .setTitle(R.string.warm_tips)
                .setMessage("该影院暂无排片，请稍后再来~")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void showMovies(List<MoviePlan> list) {
        Cinema cinema = presenter.getCinema();
        setTitle(cinema.name);
        ((TextView) ButterKnife.findById(this, R.id.tv_cinema_name)).setText(cinema.name);
        ((TextView) ButterKnife.findById(this, R.id.tv_cinema_address)).setText(cinema.address);

        // Posters take a quarter of the screen width at a 1:1.4 ratio. For example, a 1080 px wide
        // screen gives picWidth 270 and picHeight 378, so the container becomes 24dp in pixels
        // plus 378.
        int picWidth = DisplayUtils.getScreenWidth(this) / 4;
        int picHeight = (int) (picWidth * 1.4);
        FrameLayout fragFlowContainer = (FrameLayout) ButterKnife.findById(this, R.id.cover_flow_container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragFlowContainer.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dimen_24dp) + picHeight;

        // Both adapters are rebuilt on every call, replacing any earlier ones.
        coverFlowAdapter = new CoverFlowAdapter(this, list, picWidth, picHeight);
        coverFlow.setAdapter(coverFlowAdapter);

        planAdapter = new MoviePlanAdapter(this);
        mNoScrollListView.setFocusable(false);
        mNoScrollListView.setAdapter(planAdapter);
        mNoScrollListView.setOnItemClickListener(this);

        // Each selection change, including the one made at the end of this method, reloads the
        // dates and header for the newly selected movie.
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.scheduleRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // movieDates was set in showDates before the tabs were added, so the position is
                // valid for it.
                MoviePlan.MovieDate date = movieDates.get(tab.getPosition());

                long now = System.currentTimeMillis();
                CharSequence text = tab.getText();
                // Only today's tab gets time checks. A showing whose start has passed is marked
                // expired, and one starting within 30 minutes (1,800,000 ms) loses canBuy. For
                // example, a 19:30 start seen at 19:05 leaves 25 minutes, so canBuy becomes false.
                // Flags are only ever set here, never cleared, and already expired showings are
                // skipped.
                if (text != null) {
                    for (MoviePlan.Plan plan : date.plan) {
                        // 【只在今天的影片排期中标记已经过期的场次】. | 已经必然过期的场次也不用再重复处理.
                        if (!plan.isExpire && tab.getText().toString().contains("今天")) {
                            // startTime is joined to the date with ":00" seconds appended to build
                            // the string parsed by DateUtils2.
                            long sTime = DateUtils2.parseDate(date.date + " " + plan.startTime + ":00").getTime();
                            if (now >= sTime) {
                                plan.isExpire = true;
                            } else if (sTime - now <= 30 * 60 * 1000) {
                                plan.canBuy = false;
                            }
                        }
                    }
                }
                // The list shows the plans with the flags just set; onItemClick reads the same
                // objects.
                planAdapter.replaceAll(date.plan);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Reselects the movie the screen was opened or last refreshed for. If no id matches, no
        // selection call is made here.
        if (!TextUtils.isEmpty(movieId)) {
            for (int i = 0; i < list.size(); i++) {
                MoviePlan moviePlan = list.get(i);
                String id = moviePlan.getId();
                if (movieId.equals(id)) {
                    coverFlow.setSelection(i, true);
                    break;
                }
            }
        } else {
            coverFlow.setSelection(0, true);
        }
    }

    @Override
    public void showDates(List<MoviePlan.MovieDate> list, int requestFlag) {
        // An empty list only shows a toast. After scheduleRefresh this leaves the tabs and showing
        // list empty.
        if (ListUtils.isEmpty(list)) {
            UiHelper.showToast("该电影暂无排片");
            return;
        }
        // -6: 日期列表已缓存在当前影片上
        if (requestFlag != -6) {
            // -6 marks dates already cached on the movie. Any other value is used as a cover-flow
            // position, and the list is stored on that movie so a later selection of it skips the
            // request.
            coverFlowAdapter.getMoviePlan(requestFlag).movieDate = list;
        }

        movieDates = list;
        mTabLayout.removeAllTabs();

        // 初次进入时若指定的日期没有该影片的排片则提示
        boolean showWarningOnce = TextUtils.equals(initialMovieId, movieId);
        // The warning can only start as true while the initial movie is shown. An empty filter
        // clears it on the first tab, and a tab matching the filter clears it too, so it survives
        // only when a date filter is set and no date string equals it.
        for (int i = 0, size = list.size(); i < size; i++) {
            String text = list.get(i).dateStr;
            if (TextUtils.isEmpty(movieDateFilter)) {
                mTabLayout.addTab(mTabLayout.newTab().setText(text));
                showWarningOnce = false;
            } else if (TextUtils.equals(text, movieDateFilter)) {
                if (TextUtils.equals(initialMovieId, movieId)) {
                    showWarningOnce = false;
                }
                // Adding with true selects this tab at once, firing onTabSelected. With an empty
                // filter, the plain addTab above selects the first tab because TabLayout selects a
                // tab added to an empty layout.
                mTabLayout.addTab(mTabLayout.newTab().setText(text), true);
            } else {
                mTabLayout.addTab(mTabLayout.newTab().setText(text), false);
            }
        }

        // -1 means the filter matched no tab, so the first date is shown instead. Otherwise the
        // strip is scrolled to the selected tab after 100 ms; the null check covers views already
        // unbound by then.
        if (-1 == mTabLayout.getSelectedTabPosition()) {
            mTabLayout.getTabAt(0).select();
        } else {
            mTabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mTabLayout != null) {
                        mTabLayout.setScrollPosition(mTabLayout.getSelectedTabPosition(), 0, true);
                    }
                }
            }, 100);
        }

        // 首次进入的定向消息显示
        if (showWarningOnce) {
            // movieDateFilter is put in front of the message text, telling the user that the
            // requested date has no showings for this movie.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warm_tips)
                    .setMessage(movieDateFilter + "该影片暂无场次")
                    .setPositiveButton(R.string.i_know, null)
                    .show();
        }
    }


    @Override
    public void scheduleRefresh() {
        // Clears the old movie's showings and tabs first, so stale rows never sit under the new
        // header while dates load.
        planAdapter.clear();
        mTabLayout.removeAllTabs();
        int position = coverFlow.getSelectedItemPosition();
        MoviePlan moviePlan = coverFlowAdapter.getMoviePlan(position);
        movieId = moviePlan.getId();
        // 刷新头部信息
        tvMovieName.setText(moviePlan.getName());
        // The score is halved for a five-star bar; for example, "8.6" becomes 4.3 stars.
        mRatingBar.setRating(FormatUtils.parseFloat(moviePlan.score) / 2);
        tvMovieScore.setText(moviePlan.score);
        // 刷新日期列表
        List<MoviePlan.MovieDate> dates = moviePlan.movieDate;
        // With no cached dates the presenter is asked by position, and its reply is expected in
        // showDates with that position as requestFlag.
        if (ListUtils.isEmpty(dates)) {
            presenter.selectDate(position);
        } else {
            showDates(dates, -6);
        }

        // The image is tagged with this activity so the cancelTag in onDestroy stops a pending
        // load. A non-network pic clears the background.
        if (ImageLoaderUtils.isNetworkUrl(moviePlan.pic)) {
            Picasso.with(this)
                    .load(moviePlan.pic)
                    .transform(new BlurTransformation())
                    .fit()
                    .tag(this)
                    .into(ivBlur);
        } else {
            ivBlur.setImageDrawable(null);
        }
    }

    @Override
    public void onRefresh() {
        // Pull to refresh only reloads before the movies have loaded; afterwards it just stops the
        // spinner.
        if (coverFlowAdapter == null) {
            presenter.start();
        } else {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.stop();
        }
        // Clears pending Picasso loads and adapter data before the view is torn down.
        Picasso.with(this).cancelTag(this);
        if (movieDates != null) {
            movieDates.clear();
            movieDates = null;
        }

        if (coverFlowAdapter != null) {
            coverFlowAdapter.clear();
            coverFlowAdapter = null;
        }

        if (planAdapter != null) {
            planAdapter.clear();
            planAdapter = null;
        }
        super.onDestroy();
    }

    @OnClick({R.id.layout_cinema_address})
    void cinemaMap() {
        // The cinema stays null until the presenter has loaded it, so taps before then do nothing.
        Cinema cinema = presenter.getCinema();
        if (cinema == null) {
            return;
        }
        // Only latitude is checked; longitude is parsed with FormatUtils whatever it holds.
        if (!TextUtils.isEmpty(cinema.latitude)) {
            Intent intent = new Intent(this, MarkMapActivity.class);
            intent.putExtra("label", cinema.name);
            intent.putExtra("lat", FormatUtils.parseDouble(cinema.latitude));
            intent.putExtra("lng", FormatUtils.parseDouble(cinema.longitude));
            startActivity(intent);
        } else {
            UiHelper.showToast("暂无该影院的地理位置");
        }
    }

    @OnClick({R.id.layout_movie_info})
    void movieDetail() {
        // Does nothing until a movie has been selected.
        if (!TextUtils.isEmpty(movieId)) {
            ARouter.getInstance().build("/dianying/detail")
                    .withString("type", "showing")
                    .withString("movie_id", movieId)
                    .withString("supplier", supplier)
                    .withBoolean("show_ui", false)
                    .navigation(CinemaMovieActivity.this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rejects rapid repeat taps, then checks expired, too close to start and full in that
        // order, each with its own toast.
        if (DisplayUtils.isFastDoubleClick()) return;

        MoviePlan.Plan plan = planAdapter.getPlan(position);
        if (plan.isExpire) {
            UiHelper.showToastCentered("电影已经过场啦，下次记得早点来，先去看看其他场次吧~");
            return;
        }
        if (!plan.canBuy) {
            UiHelper.showToastCentered("为保证您的观影体验，影片开始30分钟前停止在线购票服务~");
            return;
        }
        if (plan.isFull) {
            UiHelper.showToastCentered("好片不等人，下手必须快!当前场次已满座啦，看看其他场次吧~");
            return;
        }

        // The selected tab position indexes movieDates, the same list the tabs were built from.
        MoviePlan.MovieDate movieDate = movieDates.get(mTabLayout.getSelectedTabPosition());

        // 如果是今天的排片数据，再对其进行重新的判断过期时间
        if (!TextUtils.isEmpty(movieDate.dateStr) && movieDate.dateStr.contains("今天")) {
            // Time passes between tab selection and the tap, so today's showing is checked again.
            // If it has started or is within 30 minutes, the flag is updated and the row redrawn,
            // and no order is made.
            long showTime = DateUtils2.parseDate(movieDate.date + " " + plan.startTime + ":00").getTime();
            long now = System.currentTimeMillis();
            if (now >= showTime) {
                plan.isExpire = true;
                planAdapter.notifyDataSetChanged();
                return;
            } else if (showTime - now <= 30 * 60 * 1000) {
                plan.canBuy = false;
                planAdapter.notifyDataSetChanged();
                return;
            }
        }

        Cinema cinema = presenter.getCinema();

        // pass parameter to next.
        MovieOrder movieOrder = new MovieOrder();
        movieOrder.movieName = tvMovieName.getText().toString();
        movieOrder.cinemaName = cinema.getName();
        // set cinema address and location.
        movieOrder.address = cinema.address;
        movieOrder.lat = cinema.latitude;
        movieOrder.lng = cinema.longitude;
        // Date string, start time and language separated by three spaces, with screenType joined
        // directly to the language.
        movieOrder.movieInfo = String.format("%1$s   %2$s   %3$s%4$s", movieDate.dateStr, plan.startTime, plan.language, plan.screenType);
        movieOrder.showDate = movieDate.date;
        movieOrder.val = movieDate.dateStr;
        movieOrder.moviePhoto = coverFlowAdapter.getMoviePlan(coverFlow.getSelectedItemPosition()).pic;
        movieOrder.hall = plan.hallName;
        // filmId is equal with movieId.
        movieOrder.filmId = movieId;
        movieOrder.channel = supplier;
        movieOrder.cinemaId = cinema.id;
        movieOrder.hallId = plan.hallId;
        movieOrder.planId = plan.planId;
        movieOrder.price = plan.price;
        // The order travels as a sticky EventBus event rather than as an Intent extra, so a
        // subscriber that registers after the next activity starts still receives it.
        EventBus.getDefault().postSticky(movieOrder);

        startActivity(new Intent(this, SelectSeatActivity.class));
    }

}
