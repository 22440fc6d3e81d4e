/*
 * Shows a list of upcoming films that the movie API returns for the supplier "kou", in a
 * swipe-to-refresh recycler. afterViews builds the adapter and wires the reload, click and scroll
 * listeners. It then loads at once if the device is online, or shows a network error. loadData
 * turns the refresh spinner on, delivers results on the main thread, and either adds the films to
 * the adapter or shows the empty state. Tapping a film posts it as a sticky EventBus event before
 * opening the detail screen.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.listener.SampleScrollListener;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.movie.Movie;
import com.ralrovio.android.prilalio.life.ui.base.BaseRecyclerFragment;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.NetworkUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.calbenor.recycler.SuperRecyclerView;
import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class WaitFilmFragment extends BaseRecyclerFragment implements OnItemClickListener {

    private RecyclerAdapter<Movie> movieAdapter;

    @Override protected void afterViews() {
        super.afterViews();
        mSwipeRefresh.setBackgroundResource(R.drawable.background_white);
        mSuperRecyclerView.enable(false);
        final Context parentContext = getContext();
        movieAdapter = new RecyclerAdapter<Movie>(parentContext, R.layout.item_movie) {

            @Override protected void bindData(RecyclerViewHolder holder, Movie item, int position) {

                // The buy button stays in the layout but is hidden, so it still takes up its space
                // in each row.
                ImageLoadFactory.display2(parentContext, item.pic, holder.getImage(R.id.iv_movie));
                holder.getText(R.id.tv_movie_name).setText(item.getName());
                holder.getText(R.id.tv_movie_actor).setText(item.actor);
                holder.getView(R.id.btn_buy).setVisibility(View.INVISIBLE);

                // For example, with type "Drama" and length "120", an empty country gives "Drama
                // 120分钟", while country "USA" gives "USA   Drama   120分钟", with three spaces
                // between the parts.
                String info;
                if (TextUtils.isEmpty(item.country)) {
                    info = String.format(Locale.CHINA, "%1$s   %2$s分钟", item.type, item.length);
                } else {
                    info =
                        item.country + String.format(Locale.CHINA, "   %1$s   %2$s分钟", item.type, item.length);
                }
                holder.getText(R.id.tv_movie_info).setText(info);

                RatingBar ratingBar = (RatingBar) holder.getView(R.id.ratingbar_movie);
                // The score is halved to fit the rating bar, so a score of "8.6" shows as 4.3
                // stars, while the text view shows the raw score string.
                ratingBar.setRating(StringUtils.toFloat(item.score) / 2);
                holder.getText(R.id.tv_movie_score).setText(item.score);

                ImageView ivScreen = holder.getImage(R.id.view_movie_screen);
                // TextUtils.isEmpty also returns true for null, so a missing dimension clears the
                // icon instead of failing on toUpperCase.
                if (TextUtils.isEmpty(item.dimension)) {
                    ivScreen.setImageDrawable(null);
                } else if (item.dimension.toUpperCase().contains("IMAX3D")) {
                    ivScreen.setImageResource(R.mipmap.ic_imax3d);
                } else if (item.dimension.toUpperCase().contains("IMAX")) {
                    ivScreen.setImageResource(R.mipmap.ic_imax);
                } else if (!TextUtils.isEmpty(item.dimension) && item.dimension.toUpperCase().contains("3D")) {
                    ivScreen.setImageResource(R.mipmap.ic_3d);
                } else {
                    // Clearing the drawable matters because holders are recycled; without it a row
                    // could keep the icon of the film it showed before.
                    ivScreen.setImageDrawable(null);
                }
            }
        };
        mSuperRecyclerView.setAdapter(movieAdapter);
        // The error and empty views offer a reload, and it repeats the same request.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override public void reload(View v) {
                loadData();
            }
        });
        movieAdapter.setOnItemClickListener(this);
        mSuperRecyclerView.addOnScrollListener(new SampleScrollListener(parentContext));
        // Offline at start-up, no request is made; the user can retry through the reload listener
        // or by pulling to refresh.
        if (NetworkUtils.isConnected(parentContext)) {
            loadData();
        } else {
            mSuperRecyclerView.showLoadError(R.mipmap.ic_net_error, getString(R.string.net_fail));
        }
    }

    private void loadData() {
        // The spinner is switched off again in onCompleted or onError, whichever ends the stream.
        UIHelper.setRefreshing(mSwipeRefresh, true);
        addSubscriptions(BlmRetrofit.get()
            .getMovieApi()
            .queryComingFilms("kou")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Result<List<Movie>>>() {

                @Override public void onCompleted() {
                    UIHelper.setRefreshing(mSwipeRefresh, false);
                }

                @Override public void onError(Throwable e) {
                    UIHelper.setRefreshing(mSwipeRefresh, false);
                    mSuperRecyclerView.showLoadError(R.mipmap.ic_net_error, NetworkFactory.parseErrorMessage(e));
                    L.e(e, e.getMessage());
                }

                @Override public void onNext(Result<List<Movie>> result) {
                    // A nonzero code and an empty or missing list are treated alike, both showing
                    // the empty state rather than an error.
                    if (result.code == 0 && !ListUtils.isEmpty(result.data)) {
                        movieAdapter.addAll(result.data);
                    } else {
                        mSuperRecyclerView.showNoData();
                    }
                }
            }));
    }

    @Override public void onRefresh() {
        // A fetch happens only while the list is empty; loadData adds results without clearing the
        // adapter, so refreshing a filled list only stops the spinner.
        if (movieAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
            loadData();
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override public void onDestroyView() {
        mSuperRecyclerView.clearOnScrollListeners();
        Context context = getContext();
        // getContext returns null once the fragment is detached, so Picasso is only asked to
        // cancel requests tagged with the context when one exists.
        if (context != null) {
            Picasso.with(context).cancelTag(context);
        }
        super.onDestroyView();
    }

    @Override public void onItemClick(View view, int position) {
        // Rapid repeat taps are ignored, so the detail screen is not started twice.
        if (!ViewUtils.isFastDoubleClick()) {
            Movie movie = movieAdapter.getItem(position);
            // The supplier is set to the same value used in the query, on the adapter's own Movie
            // instance, before the movie is handed on.
            movie.supplier = "kou";
            // The event is posted as sticky before the activity starts, so a subscriber that
            // registers later can still receive it.
            EventBus.getDefault().postSticky(movie);
            start(MovieDetailActivity.class);
        }
    }
}
