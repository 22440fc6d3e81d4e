/*
 * Lists upcoming films in two parts. A header holds one tab per month and a horizontal strip of
 * that month's films, and below it is a list of films grouped by date under pinned headers. A
 * presenter drives the screen through the view contract: showLoading empties both parts,
 * showProgress and hideProgress run the refresh spinner, and showComingFilms fills both parts from
 * a ComingFilmModel. onError and showFilmError replace the list with an inflated empty view. The
 * header is built once, on the first non-empty data, and reused after that, so later loads depend
 * on showLoading having emptied it first. Tapping a film opens the detail route with the
 * presenter's supplier and city id, and the pre-sale button opens cinema selection.
 */
package com.prilalio.movie;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.fragment.BaseFragment;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.StringUtils;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.movie.model.ComingFilmModel;
import com.prilalio.movie.model.Movie;

import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static prilalio.common.util.DisplayUtils.isFastDoubleClick;
import static prilalio.common.util.ListUtils.isNullOrEmpty;
import static prilalio.common.util.ListUtils.sizeOf;
import static prilalio.common.util.Preconditions.checkNotNull;
import static prilalio.common.util.UiHelper.setRefreshingDelayed;
import static java.util.Locale.CHINA;

/**
 * 即将上映列表
 */

public class WaitFilmFragment extends BaseFragment implements MovieHomeContract.ComingFilmView, AdapterView.OnItemClickListener {

    /**
     * Must be set through attachPresenter or setPresenter before any retry or film tap, because
     * those handlers call it without a null check.
     */
    private MovieHomeContract.Presenter presenter;

    @BindView(R.id.mViewStub)
    ViewStub mViewStub;
    /**
     * Null until the ViewStub is first inflated. After that it holds the inflated view and is only
     * shown or hidden.
     */
    private View emptyView;
    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mStickyList)
    StickyListHeadersListView mStickyList;

    /**
     * Holds one TextView per month. Each tab's tag is its index into filmsGroupByMonth.
     */
    private LinearLayout monthTabLayout;
    //上映月份Tab
    private TextView headerTipsView;
    //在listview的header中来一个Header
    private RecyclerAdapterBase<Movie> horizontalAdapter;
    //月份对应的电影

    private ComingFilmModel filmModel;

    /**
     * Casts the argument to MovieHomeContract.Presenter, so an object of the wrong type fails with
     * a ClassCastException. setPresenter then passes it through checkNotNull.
     */
    public void attachPresenter(Object presenter) {
        setPresenter((MovieHomeContract.Presenter) presenter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fm_wait_film;
    }

    @Override
    protected void initViews() {
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh is off. The spinner is driven only by showProgress, hideProgress and
        // onError.
        mSwipeRefresh.setEnabled(false);
        // Rows are laid out below the pinned date header instead of scrolling underneath it.
        mStickyList.setDrawingListUnderStickyHeader(false);
    }

    public void setPresenter(MovieHomeContract.Presenter presenter) {
        this.presenter = checkNotNull(presenter);
    }

    @Override
    public void addSubscriptions(Subscription... subs) {
        // Hands the presenter's Rx subscriptions to BaseFragment's addSubscription.
        addSubscription(subs);
    }

    @Override
    public void showProgress() {
        // Hides any earlier error view so it is not left on screen over the spinner during a
        // reload.
        setRefreshingDelayed(mSwipeRefresh, true);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideProgress() {
        setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override
    public void onError(String str) {
        setRefreshingDelayed(mSwipeRefresh, false);
        // A ViewStub inflates only once, so a non-null emptyView means the stub is already
        // replaced and later errors just show it again. The image, text and retry button are set
        // on every error.
        if (emptyView == null) {
            //如果emptyView为null，说明从未加载过布局，那么此时加载该布局
            emptyView = mViewStub.inflate();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        ((ImageView) emptyView.findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.ic_net_error);
        ((TextView) emptyView.findViewById(R.id.tv_load_state)).setText(str);
        // Retry asks the presenter to load the coming films again. A new listener replaces the old
        // one on each error.
        Button btnRetry = (Button) emptyView.findViewById(R.id.btn_do_next);
        btnRetry.setVisibility(View.VISIBLE);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新加载数据
                presenter.loadComingFilms();
            }
        });
        // INVISIBLE hides the list but keeps its layout. showComingFilms makes it visible again on
        // the next successful load.
        mStickyList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showComingFilms(final ComingFilmModel filmModel) {
        // Stored for monthClickListener, which looks up a month group by the tapped tab's index.
        this.filmModel = filmModel;
        if (mStickyList.getVisibility() != View.VISIBLE) {
            mStickyList.setVisibility(View.VISIBLE);
        }
        final Context context = getContext();
        List<ComingFilmModel.ComingFilm> filmGroupByMonth = filmModel.filmsGroupByMonth;
        // When there are no month groups, nothing is drawn. The date groups are skipped too,
        // because their handling sits inside this branch.
        if (!isNullOrEmpty(filmGroupByMonth)) {
            // One 16dp value sets the tab spacing: a right margin of space, horizontal padding of
            // space and vertical padding of space / 8. For example, 48px gives 6px at the top and
            // bottom.
            final int space = getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);
            // These layout params are shared by every tab added in either branch below.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = space;
            // A null strip adapter means the header has not been built yet. In that case the
            // header is inflated, filled and added to the list, and this happens only once.
            if (horizontalAdapter == null) {
                View header = LayoutInflater.from(context).inflate(R.layout.wait_film_header, null);
                headerTipsView = (TextView) header.findViewById(R.id.tv_nearly_film_header_tips);
                monthTabLayout = (LinearLayout) header.findViewById(R.id.mLinearLayout);
                //月份中的Tab

                int size = filmGroupByMonth.size();
                for (int i = 0; i < size; i++) {
                    TextView tv = new TextView(context);
                    tv.setPadding(space, space / 8, space, space / 8);
                    tv.setBackgroundResource(R.drawable.selector_enable_stroke_orange);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tv.setTextColor(ContextCompat.getColorStateList(context, R.color.color_gray_orange));
                    tv.setText(filmGroupByMonth.get(i).title);
                    // The first month starts selected, which matches the strip: it is loaded below
                    // with the first month's films.
                    if (i == 0) {
                        tv.setSelected(true);
                    }
                    tv.setTag(i);//记录其属于哪个月份
                    tv.setOnClickListener(monthClickListener);
                    monthTabLayout.addView(tv, params);
                }

                RecyclerView mRecyclerView = (RecyclerView) header.findViewById(R.id.mRecyclerView);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                // The tip counts the month groups, so three groups put 3 into the format.
                headerTipsView.setText(String.format(CHINA, "近%1$d个月最受期待的影片", filmGroupByMonth.size()));

                horizontalAdapter = new RecyclerAdapterBase<Movie>(context, R.layout.item_movie_horizontal, filmGroupByMonth.get(0).films) {
                    @Override
                    protected void bindItem(ItemHolder holder, Movie movie, int p) {
                        ImageLoaderUtils.loadImage(context, movie.pic, holder.findImageView(R.id.iv_movie));
                        holder.findTextView(R.id.tv_movie_name).setText(movie.name);
                        holder.findTextView(R.id.tv_movie_date).setText(movie.publishTime);
                    }
                };
                mRecyclerView.setAdapter(horizontalAdapter);

                horizontalAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        Movie movie = horizontalAdapter.getItem(pos);
                        // Opens the detail screen for the tapped film with the presenter's
                        // supplier and city id and type "coming". The vertical list uses the same
                        // route.
                        ARouter.getInstance().build("/dianying/detail")
                            .withString("supplier", presenter.getSupplier())
                            .withString("movie_id", movie.id)
                            .withString("city_id", presenter.getCityId())
                            .withString("type", "coming")
                            .navigation();
                    }
                });

                // The header takes list position 0, which is why onItemClick skips position 0 and
                // shifts every other position by one.
                mStickyList.addHeaderView(header);
            } else {
                // Reuses the header built earlier. This loop only appends tabs, so showLoading
                // must have removed the old ones first. The strip adapter, which showLoading also
                // cleared, gets the first month's films again.
                headerTipsView.setText(String.format(CHINA, "近%1$d个月最受期待的影片", filmGroupByMonth.size()));
                int size = filmGroupByMonth.size();
                for (int i = 0; i < size; i++) {
                    TextView tv = new TextView(context);
                    tv.setPadding(space, space / 8, space, space / 8);
                    tv.setBackgroundResource(R.drawable.selector_enable_stroke_orange);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tv.setTextColor(ContextCompat.getColorStateList(context, R.color.color_gray_orange));
                    tv.setText(filmGroupByMonth.get(i).title);
                    if (i == 0) {
                        tv.setSelected(true);
                    }
                    tv.setTag(i);//记录其属于哪个月份
                    tv.setOnClickListener(monthClickListener);

                    monthTabLayout.addView(tv, params);
                }
                //为Header添加数据
                horizontalAdapter.addAll(filmGroupByMonth.get(0).films);
            }

            // Flattens the date groups into one list, tagging each film with its group index and
            // title. With group A of two films and group B of one, the list is A/0, A/0, B/1, so
            // the sticky list shows two headers.
            List<ComingFilmModel.ComingFilm> filmGroupByDate = filmModel.filmsGroupByDate;
            if (!ListUtils.isNullOrEmpty(filmGroupByDate)) {
                ArrayList<Movie> movies = new ArrayList<>();
                int groupPos = 0;
                for (ComingFilmModel.ComingFilm film : filmGroupByDate) {
                    for (Movie movie : film.films) {
                        movie.headerId = groupPos;
                        movie.headerName = film.title;
                        movies.add(movie);
                    }
                    groupPos++;
                }
                // The adapter is created on the first load that has date groups. Later loads swap
                // its list through replaceMovies.
                if (stickyAdapter == null) {
                    stickyAdapter = new MovieStickyAdapter(context, movies);
                    mStickyList.setAdapter(stickyAdapter);
                    mStickyList.setOnItemClickListener(this);
                } else {
                    stickyAdapter.replaceMovies(movies);
                }
            }
        }
    }

    @Override
    public void showFilmError(String s) {
        // Works like onError, but shows the no-service image and message and hides the retry
        // button.
        if (emptyView == null) {
            emptyView = mViewStub.inflate();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        ((ImageView) emptyView.findViewById(R.id.iv_load_state)).setImageResource(R.mipmap.ic_no_cinema_film);
        ((TextView) emptyView.findViewById(R.id.tv_load_state)).setText("该城市暂未开通服务\n请更换服务商重试~");
        ((Button) emptyView.findViewById(R.id.btn_do_next)).setVisibility(View.GONE);
        mStickyList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLoading() {
        // Runs before a reload. It hides the error view and empties the strip, the month tabs and
        // the date list so that showComingFilms can refill them.
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // A non-null strip adapter means the header, and with it monthTabLayout, already exist.
        if (horizontalAdapter != null) {
            horizontalAdapter.clear();
            monthTabLayout.removeAllViews();
        }
        if (stickyAdapter != null) {
            stickyAdapter.clear();
        }
    }

    /**
     * Switches the strip to the tapped month. Taps on the already selected tab and fast repeat
     * taps are ignored. Tapping tab 2 reloads the strip with filmsGroupByMonth.get(2).films from
     * the last stored filmModel and leaves only child 2 selected.
     */
    private final View.OnClickListener monthClickListener = new View.OnClickListener() {
        @Override
        protected void finalize() throws Throwable {
            ErrorLogger.log("monthClickListener   finalize");
            super.finalize();
        }

        @Override
        public void onClick(View v) {
            //如果当前已经选中了  或者快速多次点击,
            if (v.isSelected() || isFastDoubleClick()) {
                return;
            }
            // The tag is the Integer index set when the tab was created.
            int tag = StringUtils.toInt(v.getTag());
            horizontalAdapter.clear();
            //切换月份 更新列表
            ComingFilmModel.ComingFilm filmGroup = filmModel.filmsGroupByMonth.get(tag);
            horizontalAdapter.addAll(filmGroup.films);

            int n = monthTabLayout.getChildCount();
            for (int i = 0; i < n; i++) {
                monthTabLayout.getChildAt(i).setSelected(i == tag);
            }
        }
    };

    /**
     * Null until the first load that has date groups. onItemClick uses it, and that handler is
     * only attached once this adapter is set on the list.
     */
    private MovieStickyAdapter stickyAdapter;

    @Override
    public void onDestroyView() {
        // Cancels Picasso requests tagged with this context, so pending poster loads stop when the
        // view goes away.
        Context context = getContext();
        if (context != null) {
            Picasso.with(context).cancelTag(context);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every other position is shifted by one for the header: position 3 reads movie index 2.
        if (position == 0 || isFastDoubleClick()) {
            //0位置是Header
            return;
        }
        Movie movie = stickyAdapter.getMovie(position - 1);
        ARouter.getInstance().build("/dianying/detail")
            .withString("supplier", presenter.getSupplier())
            .withString("movie_id", movie.id)
            .withString("city_id", presenter.getCityId())
            .withString("type", "coming")
            .navigation();
    }

    /**
     * Sticky list adapter over the flattened film list. Rows that share a headerId are grouped
     * under one header, whose text is that row's headerName.
     */
    private class MovieStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

        private ArrayList<Movie> movies;
        private LayoutInflater inflater;
        private Context context;
        private int headerPadding;
        //日期Header的文本保持
        private int buyColor;

        @Override
        public Object getItem(int position) {
            return getMovie(position);
        }

        MovieStickyAdapter(Context context, ArrayList<Movie> movies) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Holds the passed list itself, not a copy.
            this.movies = movies;
            this.headerPadding = context.getResources().getDimensionPixelOffset(R.dimen.dimen_16dp);

            buyColor = ContextCompat.getColor(context, R.color.color_blue);
        }

        /**
         * Empties the old list, then points at the new one and redraws.
         */
        void replaceMovies(ArrayList<Movie> movies) {
            this.movies.clear();
            this.movies = movies;
            this.notifyDataSetChanged();
        }

        /**
         * Does nothing when the list is already null or empty, so no redraw is requested.
         */
        public void clear() {
            if (!isNullOrEmpty(movies)) {
                movies.clear();
                this.notifyDataSetChanged();
            }
        }

        /**
         * Called with a row position. The header text comes from that row's headerName, so every
         * row in a group yields the same title.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header;
            // Styling is applied only to a new view. Recycled headers only get new text.
            if (convertView == null) {
                header = new TextView(context);
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                header.setTextColor(ContextCompat.getColor(context, R.color.a1_gray));
                header.setPadding(headerPadding, headerPadding / 2, headerPadding, headerPadding / 2);
                convertView = header;
            } else {
                header = (TextView) convertView;
            }
            header.setText(movies.get(position).headerName);
            return convertView;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Movie movie;
            MovieViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_movie_vertical, parent, false);
                holder = new MovieViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MovieViewHolder) convertView.getTag();
            }

            movie = movies.get(position);
            ImageLoaderUtils.loadImage(context, movie.pic, holder.poster);
            holder.nameView.setText(movie.name);

            // The score string is halved for the rating bar, so a score of 8.4 shows 4.2 stars.
            holder.ratingBar.setRating(FormatUtils.parseFloat(movie.score) / 2F);
            holder.scoreView.setText(movie.score);
            // IMAX takes priority over 3D. When neither applies, the icon is cleared so a recycled
            // row does not keep the previous film's badge.
            if (movie.hasImax == 1) {
                holder.screenTypeView.setImageResource(R.mipmap.ic_3d_imax);
            } else if (movie.dimension.contains("3D")) {
                holder.screenTypeView.setImageResource(R.mipmap.ic_3d);
            } else {
                holder.screenTypeView.setImageDrawable(null);
            }

            holder.directorView.setText("导演：" + movie.director);
            holder.actorView.setText("主演：" + movie.actor);
            // Label, colour and background are set on every bind so that recycled rows all look
            // the same.
            holder.btnBuy.setText("预售");
            holder.btnBuy.setTextColor(buyColor);
            holder.btnBuy.setBackgroundResource(R.drawable.selector_stroke_blue);
            // A fresh listener on each bind captures this row's movie, so a recycled row opens
            // cinema selection for the film it now shows.
            holder.btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle(3);
                    data.putString("supplier", presenter.getSupplier());
                    data.putString("city_id", presenter.getCityId());
                    data.putString("movie_id", movie.getId());
                    openActivity(SelectCinemaActivity.class,data);
                }
            });

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Films from the same date group share a headerId, and that shared id is what groups
            // them under one header.
            return movies.get(position).headerId;
        }

        @Override
        public int getCount() {
            return sizeOf(movies);
        }

        public Movie getMovie(int pos) {
            return movies.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the row's child views on the row's tag, so rebinding skips findViewById.
         */
        private class MovieViewHolder {

            ImageView poster;
            TextView nameView;
            RatingBar ratingBar;
            TextView scoreView;
            ImageView screenTypeView;
            TextView directorView;
            TextView actorView;
            Button btnBuy;

            MovieViewHolder(View itemView) {
                poster = (ImageView) itemView.findViewById(R.id.iv_movie);
                nameView = (TextView) itemView.findViewById(R.id.tv_movie_name);
                screenTypeView = (ImageView) itemView.findViewById(R.id.view_movie_screen);
                btnBuy = (Button) itemView.findViewById(R.id.btn_buy);

                ratingBar = (RatingBar) itemView.findViewById(R.id.ratingbar_movie);
                scoreView = (TextView) itemView.findViewById(R.id.tv_movie_score);
                directorView = (TextView) itemView.findViewById(R.id.tv_movie_director);
                actorView = (TextView) itemView.findViewById(R.id.tv_movie_actor);
            }
        }
    }
}
