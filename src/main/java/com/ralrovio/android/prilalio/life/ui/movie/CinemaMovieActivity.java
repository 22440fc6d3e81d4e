/*
 * Shows one cinema's screenings: a gallery of film posters, a row of date tabs for the selected
 * film, and an expandable list of showtimes whose rows lead to seat selection. The activity is the
 * view half of CinemaMovieContract: afterViews reads the cinema, supplier, film id and date from
 * the intent and starts the presenter, which hands back the film list through showCinemaMovie.
 * Selecting a gallery item runs onItemSelectChange, which either reuses dates cached on that film
 * or asks the presenter for them, and showMovieDate then builds the tabs. Picking a showtime fills
 * a MovieOrder, posts it as a sticky EventBus event and opens SelectSeatActivity.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.MovieCoverFlowAdapter;
import com.ralrovio.android.prilalio.life.adapter.MoviePlanAdapter;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.location.MarkMapActivity;
import com.ralrovio.android.prilalio.life.model.movie.Cinema;
import com.ralrovio.android.prilalio.life.model.movie.MovieOrder;
import com.ralrovio.android.prilalio.life.model.movie.MoviePlan;
import com.ralrovio.android.prilalio.life.ui.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.ralrovio.android.prilalio.life.util.image.BlurTransformation;
import com.ralrovio.android.prilalio.life.widget.HorizontalLayout;
import com.ralrovio.android.prilalio.life.widget.NoscrollExpandableListView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.calbenor.widget.MultiSwipeRefreshLayout;
import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

public class CinemaMovieActivity extends SwipeBackActivity implements CinemaMovieContract.View, SwipeRefreshLayout.OnRefreshListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Intent extra keys; the Parcelable Cinema under CINEMA is read in afterViews and used at
     * once, so callers must supply it.
     */
    public static final String CINEMA = "_cinema";
    public static final String MOVIE_ID = "_movie_id";
    public static final String MOVIE_DATE = "_movie_date";
    /**
     * 默认的Item位置
     */
    private static final int DEFAULT_MOVIE_POSITION = -6;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mSwipeRefresh)
    MultiSwipeRefreshLayout mSwipeRefresh;
    /**
     * 影院地址
     */
    @BindView(R.id.tv_cinema_address)
    TextView tvAddress;
    @BindView(R.id.iv_cover_flow_blur)
    ImageView ivBlur;

    @BindView(R.id.cover_flow)
    Gallery coverFlow;
    @BindView(R.id.tv_movie_name)
    TextView tvMovieName;
    @BindView(R.id.tv_movie_info)
    TextView tvMovieInfo;
    /**
     * 日期列表
     */
    @BindView(R.id.mHorizontalLayout)
    HorizontalLayout mHorizontalLayout;
    /**
     * 放映计划列表
     */
    @BindView(R.id.expand_list_movie_plan)
    NoscrollExpandableListView mExpandableListView;


    private CinemaMovieContract.Presenter mPresenter;
    /**
     * Created only in showCinemaMovie, so it is null until the film list has loaded.
     */
    private MoviePlanAdapter planAdapter;
    /**
     * Null until the film list arrives; onError and onRefresh use that null to tell whether the
     * first load succeeded.
     */
    private MovieCoverFlowAdapter coverFlowAdapter;
    /**
     * Dates of the film now shown; tab positions in mHorizontalLayout index into this list,
     * because showMovieDate adds one tab per entry in order and replaces the list whenever it
     * rebuilds the tabs.
     */
    private List<MoviePlan.MovieDate> mDateList;
    private Cinema cinema;
    private String supplier;
    /**
     * Id of the film selected in the gallery; it starts as the intent's film id and is overwritten
     * on every gallery selection.
     */
    private String movieId;
    /**
     * Date label from the intent, compared with MovieDate.val to preselect a tab; when empty, no
     * tab is preselected.
     */
    private String movieDate;
    /**
     * 用于比较选中参数的电影id和点击过来的电影id区别
     */
    private String initMovieId;

    @Override
    protected int getLayoutId() {
        return R.layout.act_cinema_movie;
    }

    @Override
    protected void afterViews() {
        Intent intent = getIntent();
        // The extra is used without a null check, so a missing CINEMA makes the next line throw.
        cinema = intent.getParcelableExtra(CINEMA);
        toolbar.setTitle(cinema.getName());
        setSupportToolbar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setSwipeableChildren(R.id.mScrollview);
        mSwipeRefresh.setOnRefreshListener(this);

        supplier = intent.getStringExtra("supplier");
        // Both ids start equal; showMovieDate reports a missing date only while they still match,
        // that is, while the film opened from the intent is still the one selected.
        movieId = initMovieId = intent.getStringExtra(MOVIE_ID);
        movieDate = intent.getStringExtra(MOVIE_DATE);


        // The new presenter is not kept here; mPresenter is assigned only in setPresenter, so
        // start() on the next line depends on the constructor having passed itself back through
        // that method.
        new CinemaMoviePresenter(this);
        mPresenter.start();
    }

    @Override
    public void setPresenter(@NonNull CinemaMovieContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
        // Removes any error snackbar left by an earlier failure, since those stay on screen
        // indefinitely.
        dismissSnackbar();
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String error) {
        // The snackbar stays until acted on, and its action retries the failed step: a null
        // coverFlowAdapter means the film list never loaded, so the whole load restarts; otherwise
        // only the selected film's dates are requested again.
        showSnackbar(toolbar, error, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (coverFlowAdapter == null) {
                    mPresenter.start();
                } else {
                    mPresenter.onItemSelectChange();
                }
            }
        });
    }

    @Override
    public String getSupplier() {
        return supplier;
    }

    @Override
    public Cinema getCinema() {
        return cinema;
    }

    @Override
    public String getMovieId() {
        return movieId;
    }

    @Override
    public void noData() {
        // Stops the spinner before showing the dialog; confirming it closes the activity because
        // there is nothing to show.
        UIHelper.setRefreshing(mSwipeRefresh, false);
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
    public void showCinemaMovie(List<MoviePlan> moviePlanList) {
        tvAddress.setVisibility(View.VISIBLE);
        tvAddress.setText(cinema.address);

        // Posters are a quarter of the screen width and 1.4 times as tall; a 1080 px wide screen
        // gives 270 by 378 px.
        int Width = ViewUtils.getScreenWidth(this) / 4;
        int Height = (int) (Width * 1.4);

        // 设置海报容器的高度
        FrameLayout coverFlowContainer = ButterKnife.findById(this, R.id.cover_flow_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverFlowContainer.getLayoutParams();
        // The container is made 24dp taller than one poster, so with 378 px posters it becomes 378
        // px plus 24dp converted to pixels.
        params.height = Height + getResources().getDimensionPixelSize(R.dimen.dimen_24dp);

        coverFlowAdapter = new MovieCoverFlowAdapter(this, moviePlanList, Width, Height);
        coverFlow.setAdapter(coverFlowAdapter);

        planAdapter = new MoviePlanAdapter(this);
        mExpandableListView.setFocusable(false);
        mExpandableListView.setAdapter(planAdapter);
        mExpandableListView.setOnGroupClickListener(this);
        mExpandableListView.setOnChildClickListener(this);

        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Old tabs are dropped at once so the previous film's dates are not shown while
                // the new film's dates load.
                mHorizontalLayout.removeAllTabs();
                mPresenter.onItemSelectChange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mHorizontalLayout.setOnItemSelectedListener(new HorizontalLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(HorizontalLayout.Item item) {
                // The tab's position maps straight into mDateList because tabs are built in list
                // order.
                MoviePlan.MovieDate movieDate = mDateList.get(item.getPosition());
                long systemTime = System.currentTimeMillis();
                for (MoviePlan.Plan plan : movieDate.plan) {
                    // Only plans under a tab whose text contains 今天 (today) are checked against
                    // the clock, and plans already expired are skipped. The flags set here stay on
                    // the Plan objects, so they survive switching tabs.
                    if (!plan.isExpire && item.getText().toString().contains("今天")) {
                        // The HH:mm start time gets ':00' appended for seconds, and the result is
                        // joined to the date and parsed into epoch milliseconds.
                        long startTime = DateUtil.ParseDate(movieDate.date + " " + plan.startTime + ":00").getTime();

                        // A show that has already started is marked expired. One starting within
                        // 30 minutes (1,800,000 ms) stays listed but cannot be bought; 20 minutes
                        // ahead is a difference of 1,200,000 ms, so canBuy becomes false.
                        if (systemTime >= startTime) {
                            plan.isExpire = true;
                        } else {
                            // 开场前30分钟内停止售票
                            if (startTime - systemTime <= 1800000L) {
                                plan.canBuy = false;
                            }
                        }
                    }
                }
                // The adapter is fed the same Plan objects, so the flags set above show up in the
                // list.
                planAdapter.setItems(movieDate.plan);
            }

            @Override
            public void onItemUnselected(HorizontalLayout.Item item) {
            }

            @Override
            public void onItemReselected(HorizontalLayout.Item item) {
            }
        });

        // Preselects the gallery item whose id matches the intent's film id; the selection
        // listener above then loads that film's dates. If no film matches, nothing is selected
        // here; without an id the first film is selected.
        if (!TextUtils.isEmpty(movieId)) {
            for (int i = 0; i < moviePlanList.size(); i++) {
                MoviePlan moviePlan = moviePlanList.get(i);
                if (movieId.equals(moviePlan.getId())) {
                    coverFlow.setSelection(i, true);
                    // Stops at the first match, so with duplicate ids the earliest film is
                    // selected.
                    return;
                }
            }
        } else {
            coverFlow.setSelection(0, true);
        }

    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void showMovieDate(List<MoviePlan.MovieDate> movieDateList, int moviePosition) {
        // A null or empty list leaves the existing tabs and showtimes untouched.
        if (ListUtils.isEmpty(movieDateList)) return;
        // A real gallery position caches the fetched dates on that film, so reselecting it skips
        // the presenter; the sentinel value means the list already came from that cache.
        if (moviePosition != DEFAULT_MOVIE_POSITION) {
            coverFlowAdapter.getItem(moviePosition).movieDate = movieDateList;
        }
        mDateList = movieDateList;
        mHorizontalLayout.removeAllTabs();
        int mDimen8 = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
        int mDimen12 = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        // 传入的日期是否在该电影的排期中
        boolean isExist = false;
        int size = movieDateList.size();
        for (int i = 0; i < size; i++) {
            TextView dateView = new TextView(this);
            dateView.setPadding(mDimen12, mDimen12, mDimen12, mDimen12);
            dateView.setBackgroundResource(R.drawable.background_round);
            dateView.setTextColor(ContextCompat.getColorStateList(this, R.color.black_white_text_color));
            String date = movieDateList.get(i).val;
            dateView.setText(date);
            // Without a requested date the tabs are added plainly; with one, the tab whose label
            // equals it is added as selected and the others as unselected.
            if (TextUtils.isEmpty(movieDate)) {
                mHorizontalLayout.addItem(mHorizontalLayout.newItem().setCustomView(dateView).setMargin(mDimen8));
            } else {
                if (TextUtils.equals(date, movieDate)) {
                    // A matching date counts as found only while the intent's film is still
                    // selected; for any other film the tab is still selected but the flag stays
                    // false.
                    if (TextUtils.equals(initMovieId, movieId)) {
                        isExist = true;
                    }
                    mHorizontalLayout.addItem(mHorizontalLayout.newItem().setCustomView(dateView).setMargin(mDimen8), true);
                } else {
                    mHorizontalLayout.addItem(mHorizontalLayout.newItem().setCustomView(dateView).setMargin(mDimen8), false);
                }
            }
        }
        // Falls back to the first tab when no tab was selected, for example when no date was
        // requested or none matched.
        if (mHorizontalLayout.getSelectedItem() == null) {
            mHorizontalLayout.getItem(0).select();
        }

        // Warns that the requested date has no showings, only while the intent's film is still
        // selected; once the user picks another film this check no longer applies.
        if (!isExist && !TextUtils.isEmpty(movieDate) && TextUtils.equals(initMovieId, movieId)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warm_tips)
                    .setMessage(movieDate + "该影片暂无场次")
                    .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onItemSelectChange() {
        // Empties the previous film's showtimes before the new dates arrive.
        planAdapter.clear();
        // The gallery's current selection decides the film; the error retry relies on this to
        // reload the same film.
        int moviePosition = coverFlow.getSelectedItemPosition();
        MoviePlan moviePlan = coverFlowAdapter.getItem(moviePosition);
        movieId = moviePlan.getId();
        tvMovieName.setText(moviePlan.getName());
        tvMovieInfo.setText(moviePlan.type);

        List<MoviePlan.MovieDate> dateList = moviePlan.movieDate;
        // Dates are fetched once per film; later selections reuse the list that showMovieDate
        // cached on the MoviePlan.
        if (ListUtils.isEmpty(dateList)) {
            mPresenter.queryMovieDate(moviePosition);
        } else {
            // 为了不走网络判断使用
            showMovieDate(dateList, DEFAULT_MOVIE_POSITION);
        }

        // A poster value that is not a URI clears the blurred backdrop instead of leaving the
        // previous film's image.
        if (ImageLoadFactory.isUri(moviePlan.pic)) {
            // Tagged with the activity so onDestroy can cancel any pending load.
            Picasso.with(this).load(moviePlan.pic).transform(new BlurTransformation())
                    .fit().tag(this).into(ivBlur);
        } else {
            ivBlur.setImageDrawable(null);
        }
    }

    @Override
    public void onRefresh() {
        // A pull reloads only when the film list never arrived; after that it just stops the
        // spinner.
        if (coverFlowAdapter == null) {
            mPresenter.start();
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            // Stops the presenter first, then cancels image loads tagged in onItemSelectChange and
            // empties the lists and adapters before the base class tears down.
            mPresenter.stop();
        }
        Picasso.with(this).cancelTag(this);
        if (mDateList != null) {
            mDateList.clear();
            mDateList = null;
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

    @OnClick(R.id.tv_cinema_address)
    void cinemaMap() {
        // The map needs coordinates; when the latitude is missing, a toast is shown instead.
        if (cinema != null && !TextUtils.isEmpty(cinema.lat)) {
            Bundle bundle = new Bundle(3);
            bundle.putString("label", cinema.name);
            bundle.putDouble("lat", StringUtils.toDouble(cinema.lat));
            bundle.putDouble("lng", StringUtils.toDouble(cinema.lng));
            start(MarkMapActivity.class, bundle);
        } else {
            UIHelper.showToast("暂无该影院的地理位置");
        }
    }

    @OnClick(R.id.rl_cinema_name)
    void movieDetail() {
        Bundle bundle = new Bundle(3);
        // Sends the film selected now, which may differ from the one passed in the intent.
        bundle.putString("movie_id", movieId);
        bundle.putString("supplier", supplier);
        bundle.putBoolean("show_ui", true);
        start(MovieDetailActivity.class, bundle);
    }


    @Override
    public boolean onGroupClick(ExpandableListView parent, android.view.View v, int groupPosition, long id) {
        // Returning false on a fast double click leaves the click to the list's default group
        // handling.
        if (ViewUtils.isFastDoubleClick()) {
            return false;
        }

        MoviePlan.Plan plan = planAdapter.getGroup(groupPosition);
        // Each blocking state returns true so the group is consumed without booking; the checks
        // run in the order expired, not buyable, full.
        if (plan.isExpire) {
            UIHelper.centerToast("电影已经过场啦，下次记得早点来，先去看看其他场次吧~");
            return true;
        }
        if (!plan.canBuy) {
            UIHelper.centerToast("为保证您的观影体验，影片开始30分钟前停止在线购票服务~");
            return true;
        }
        if (plan.isFull) {
            UIHelper.centerToast("好片不等人，下手必须快!当前场次已满座啦，看看其他场次吧~");
            return true;
        }

        // With exactly one supplier the group click books directly; with none or several it
        // returns false, so the group expands and the user picks a supplier through onChildClick.
        if (ListUtils.getSize(plan.suppliers) == 1) {
            MoviePlan.MovieDate movieDate = mDateList.get(mHorizontalLayout.getSelectedItemPosition());
            // Rechecks today's start time at click time, because the tab listener only evaluated
            // it when the tab was selected; if a flag changes, the list is refreshed and the
            // booking stops.
            if (!TextUtils.isEmpty(movieDate.val) && movieDate.val.contains("今天")) {
                long startTime = DateUtil.ParseDate(movieDate.date + " " + plan.startTime + ":00").getTime();
                long systemTime = System.currentTimeMillis();

                if (systemTime >= startTime) {
                    plan.isExpire = true;
                    planAdapter.notifyDataSetChanged();
                    return true;
                } else {
                    if (startTime - systemTime <= 1800000L) {
                        plan.canBuy = false;
                        planAdapter.notifyDataSetChanged();
                        return true;
                    }
                }
            }

            MovieOrder movieOrder = new MovieOrder();
            movieOrder.movieName = tvMovieName.getText().toString();
            movieOrder.cinemaName = cinema.getName();
            movieOrder.address = cinema.address;
            movieOrder.lat = cinema.lat;
            movieOrder.lng = cinema.lng;
            // Joins the date label, start time and language with three spaces, with the screen
            // type written straight after the language; a plan at 19:30 in English 3D gives the
            // label, then '19:30', then 'English3D'.
            movieOrder.movieInfo = String.format("%1$s   %2$s   %3$s%4$s", movieDate.val, plan.startTime,
                    plan.language, plan.screenType);
            movieOrder.showDate = movieDate.date;
            movieOrder.val = movieDate.val;
            // The photo comes from the gallery item that is selected at the moment of the click.
            movieOrder.moviePhoto = coverFlowAdapter.getItem(coverFlow.getSelectedItemPosition()).pic;
            movieOrder.hall = plan.hallName;
            MoviePlan.Supplier supplier = plan.suppliers.get(0);
            movieOrder.movieId = supplier.filmId;
            movieOrder.supplierName = supplier.getName();
            movieOrder.supplier = supplier.code;
            movieOrder.cinemaId = supplier.cinemaId;
            movieOrder.hallId = supplier.hallId;
            movieOrder.showId = supplier.showId;
            movieOrder.price = supplier.userPrice;

            // Posted sticky so SelectSeatActivity can pick up the order after it starts.
            EventBus.getDefault().postSticky(movieOrder);
            start(SelectSeatActivity.class);
            return true;
        }

        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, android.view.View v, int groupPosition, int childPosition, long id) {
        // Builds the same order as the single-supplier path of onGroupClick, but uses the supplier
        // at childPosition.
        MovieOrder movieOrder = new MovieOrder();
        movieOrder.movieName = tvMovieName.getText().toString();
        movieOrder.cinemaName = cinema.getName();
        movieOrder.address = cinema.address;
        movieOrder.lat = cinema.lat;
        movieOrder.lng = cinema.lng;
        MoviePlan.Plan plan = planAdapter.getGroup(groupPosition);
        // The selected tab position indexes mDateList because the tabs were built in the same
        // order.
        MoviePlan.MovieDate movieDate = mDateList.get(mHorizontalLayout.getSelectedItemPosition());
        movieOrder.movieInfo = String.format("%1$s   %2$s   %3$s%4$s", movieDate.val, plan.startTime,
                plan.language, plan.screenType);
        movieOrder.showDate = movieDate.date;
        movieOrder.val = movieDate.val;
        movieOrder.moviePhoto = coverFlowAdapter.getItem(coverFlow.getSelectedItemPosition()).pic;
        movieOrder.hall = plan.hallName;
        MoviePlan.Supplier supplier = plan.suppliers.get(childPosition);
        movieOrder.movieId = supplier.filmId;
        movieOrder.supplierName = supplier.getName();
        movieOrder.supplier = supplier.code;
        movieOrder.cinemaId = supplier.cinemaId;
        movieOrder.hallId = supplier.hallId;
        movieOrder.showId = supplier.showId;
        movieOrder.price = supplier.userPrice;

        EventBus.getDefault().postSticky(movieOrder);
        start(SelectSeatActivity.class);
        return true;
    }

}
