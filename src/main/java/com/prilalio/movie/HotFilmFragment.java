/*
 * Shows the currently showing films as a vertical list and turns taps into navigation. Each row's
 * button opens cinema selection, and tapping the row routes to the film detail screen. A presenter
 * pushes data in through the view callbacks. showLoading empties the adapter and showHotFilms then
 * appends the new films, so a reload replaces the old rows instead of adding to them. setPresenter
 * must run before any refresh, reload or click, because those handlers call presenter directly.
 */
package com.prilalio.movie;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;

import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.fragment.BaseRecyclerFragment;
import prilalio.common.decoration.SpaceItemDecoration;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.movie.model.Movie;
import com.squareup.picasso.Picasso;

import rx.Subscription;

import java.util.List;

public class HotFilmFragment extends BaseRecyclerFragment implements MovieHomeContract.HotFilmView {

    private MovieHomeContract.Presenter presenter;
    private RecyclerAdapterBase<Movie> movieAdapter;

    @Override
    protected void initView() {
        super.initView();
        // The swipe gesture is off, but showProgress, hideProgress and onError still drive its
        // refreshing indicator.
        mSwipeRefresh.setBackgroundResource(R.drawable.background_white);
        mSwipeRefresh.setEnabled(false);
        final Context context = getContext();
        // Both colours are resolved once here, not on every bind, and the buy-button branches
        // below reuse them.
        final int orangeColor = ContextCompat.getColor(context, R.color.a1_orange);
        final int blueColor = ContextCompat.getColor(context, R.color.color_blue);
        movieAdapter = new RecyclerAdapterBase<Movie>(context, R.layout.item_movie_vertical) {
            @Override
            protected void bindItem(ItemHolder holder, final Movie movie, int position) {
                ImageLoaderUtils.loadEmptyImage(context, movie.pic, holder.getImageView(R.id.iv_movie));
                holder.getTextView(R.id.tv_movie_name).setText(movie.getName());
                holder.getTextView(R.id.tv_movie_director).setText("导演：" + movie.director);
                holder.getTextView(R.id.tv_movie_actor).setText("主演：" + movie.actor);
                RatingBar ratingBar = (RatingBar) holder.getView(R.id.ratingbar_movie);
                // The score string is parsed and halved for the bar, so a score of "8.6" fills 4.3
                // stars while the text view shows "8.6" unchanged.
                ratingBar.setRating(FormatUtils.parseFloat(movie.score) / 2);
                holder.getTextView(R.id.tv_movie_score).setText(movie.score);
                //3d/imax
                ImageView ivScreen = holder.getImageView(R.id.view_movie_screen);
                // The IMAX flag outranks dimension. Every branch sets or clears the icon because
                // the holder is recycled, and a skipped branch would leave another film's badge
                // showing.
                if (movie.hasImax == 1) {
                    ivScreen.setImageResource(R.mipmap.ic_3d_imax);
                } else if (TextUtils.isEmpty(movie.dimension)) {
                    ivScreen.setImageDrawable(null);
                } else if (movie.dimension.contains("3D")) {
                    ivScreen.setImageResource(R.mipmap.ic_3d);
                } else {
                    ivScreen.setImageDrawable(null);
                }
                //购票按钮
                Button btnBuy = holder.getButton(R.id.btn_buy);
                // Both branches set the text, the colour and the background, so a recycled button
                // never keeps the previous row's presale styling.
                if (movie.isOnShow == 0) {//预售=isOnShow==0
                    btnBuy.setText("预售");
                    btnBuy.setTextColor(blueColor);
                    btnBuy.setBackgroundResource(R.drawable.selector_stroke_blue);
                } else {
                    btnBuy.setText("购票");
                    btnBuy.setTextColor(orangeColor);
                    btnBuy.setBackgroundResource(R.drawable.selector_stroke_orange);
                }
                // The listener is replaced on every bind so it captures this row's movie and not
                // the one the holder showed before.
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 跳转到 影院选择界面
                        Bundle bundle = new Bundle(3);
                        // The supplier and city are read from the presenter at click time, so they
                        // reflect any change made after the row was bound.
                        bundle.putString("supplier", presenter.getSupplier());
                        bundle.putString("city_id", presenter.getCityId());
                        bundle.putString("movie_id", movie.getId());
                        HotFilmFragment.this.openActivity(SelectCinemaActivity.class, bundle);

                    }
                });
            }
        };
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mSuperRecyclerView.setLoadMoreEnabled(false);
        mSuperRecyclerView.setAdapter(movieAdapter);
        // The reload button on the error or empty state requests the list again. showLoading then
        // decides whether to show the spinner or clear stale rows.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View overallView) {
                presenter.loadHotFilms();
            }
        });
        movieAdapter.setItemClickListener(this);
        mSuperRecyclerView.addItemDecoration(new SpaceItemDecoration(context));
    }

    @Override
    public void onRefresh() {
        // The list loads only when it is empty; otherwise the indicator is just turned off,
        // because the existing rows are kept.
        if (movieAdapter.isEmpty()) {
            mSuperRecyclerView.showLoading();
            presenter.loadHotFilms();
        } else {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Rapid repeated taps are ignored, so a double tap cannot open the detail screen twice.
        if (!DisplayUtils.isFastDoubleClick()) {
            Movie movie = movieAdapter.getItem(position);
            //跳转到影片详情
            ARouter.getInstance().build("/dianying/detail")
                    .withString("supplier", presenter.getSupplier())
                    .withString("movie_id", movie.id)
                    .withString("city_id", presenter.getCityId())
                    .withString("type", "showing")
                    .navigation();
        }
    }

    @Override
    public void showHotFilms(List<Movie> movies) {
        // Items are appended, not replaced, which relies on showLoading having cleared the adapter
        // first.
        movieAdapter.addAll(movies);
    }

    @Override
    public void showFilmError(String err) {
        // err is not shown; the empty state always shows the same service-unavailable message.
        mSuperRecyclerView.showEmpty(R.mipmap.ic_no_cinema_film, "该城市暂未开通服务\n请更换服务商重试~");
    }

    @Override
    public void showLoading() {
        // With rows already present, they are cleared instead of showing the spinner, so the next
        // showHotFilms does not duplicate them.
        if (movieAdapter.isEmpty()) {
            mSuperRecyclerView.showLoading();
        } else {
            movieAdapter.clear();
        }
    }

    @Override
    public void setPresenter(MovieHomeContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void addSubscription(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
    }

    @Override
    public void hideProgress() {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
    }

    @Override
    public void onError(String msg) {
        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
        mSuperRecyclerView.showError(0, msg);
    }

    @Override
    public void onDestroyView() {
        // The presenter may still be null if setPresenter was never called.
        if (presenter != null) {
            presenter.stop();
        }
        mSuperRecyclerView.release();
        Context context = getContext();
        if (context != null) {
            // Cancels the Picasso requests tagged with this context, so the destroyed views get no
            // late image deliveries.
            Picasso.with(context).cancelTag(context);
        }
        super.onDestroyView();
    }
}
