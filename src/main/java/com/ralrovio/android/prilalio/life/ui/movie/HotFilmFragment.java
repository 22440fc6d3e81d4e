/*
 * Shows the list of movies now playing as a recycler of cards. It loads data through a
 * MovieContract presenter and acts as that presenter's HotFilmView. afterViews builds the adapter,
 * which binds each Movie's poster, text, rating and screen-format badge. It also wires two paths:
 * the buy button to cinema selection, and item taps to the detail screen. The presenter feeds
 * results back through showMovies, noMovie, onError and the progress callbacks. onChange and
 * onRefresh decide whether to clear the list or reload.
 */
package com.ralrovio.android.prilalio.life.ui.movie;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.ralrovio.android.prilalio.life.listener.SampleScrollListener;
import com.ralrovio.android.prilalio.life.model.movie.Movie;
import com.ralrovio.android.prilalio.life.ui.base.BaseRecyclerFragment;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.ralrovio.android.prilalio.life.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import org.calbenor.recycler.SuperRecyclerView;
import org.greenrobot.eventbus.EventBus;

import rx.Subscription;

public class HotFilmFragment extends BaseRecyclerFragment implements MovieContract.HotFilmView {

    private RecyclerAdapter<Movie> movieAdapter;
    private MovieContract.Presenter mPresenter;

    @Override
    protected void afterViews() {
        super.afterViews();
        mSwipeRefresh.setBackgroundResource(R.drawable.background_white);
        final Context context = getContext();
        movieAdapter = new RecyclerAdapter<Movie>(context, R.layout.item_movie) {
            @Override
            protected void bindData(RecyclerViewHolder vh, final Movie item, int position) {
                ImageLoadFactory.display2(context, item.pic, vh.getImage(R.id.iv_movie));
                vh.getText(R.id.tv_movie_name).setText(item.getName());
                vh.getText(R.id.tv_movie_actor).setText(item.actor);
                Button button = vh.getButton(R.id.btn_buy);
                // An isOnShow value of 0 labels the button as presale; any other value shows the
                // regular buy-ticket label.
                if (item.isOnShow == 0) {
                    button.setText("预售");
                } else {
                    button.setText("购票");
                }
                String info;
                // The country prefix is optional; type and running length in minutes are always
                // shown, separated by three spaces.
                if (TextUtils.isEmpty(item.country)) {
                    info = String.format(Locale.CHINA, "%1$s   %2$s分钟", item.type, item.length);
                } else {
                    info = item.country + String.format(Locale.CHINA, "   %1$s   %2$s分钟", item.type, item.length);
                }
                vh.getText(R.id.tv_movie_info).setText(info);
                RatingBar ratingBar = (RatingBar) vh.getView(R.id.ratingbar_movie);
                // The score string's float value is halved for the rating bar, so a score of 8.6
                // shows as 4.3 stars.
                ratingBar.setRating(StringUtils.toFloat(item.score) / 2);
                vh.getText(R.id.tv_movie_score).setText(item.score);
                ImageView image = vh.getImage(R.id.view_movie_screen);
                if (TextUtils.isEmpty(item.dimension)) {
                    image.setImageDrawable(null);
                } else if (item.dimension.toUpperCase().contains("IMAX3D")) {
                    image.setImageResource(R.mipmap.ic_imax3d);
                } else if (item.dimension.toUpperCase().contains("IMAX")) {
                    image.setImageResource(R.mipmap.ic_imax);
                } else if (!TextUtils.isEmpty(item.dimension) && item.dimension.toUpperCase().contains("3D")) {
                    image.setImageResource(R.mipmap.ic_3d);
                } else {
                    image.setImageDrawable(null);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button goes straight to cinema selection, passing the movie id with
                        // the presenter's current supplier and city.
                        Bundle extras = new Bundle(3);
                        extras.putString("_movie_id", item.getId());
                        extras.putString("supplier", mPresenter.getSupplier());
                        extras.putString("city_id", mPresenter.getCityId());
                        start(SelectCinemaActivity.class, extras);
                    }
                });
            }
        };
        // Presumably turns off the recycler's own pull or paging behaviour; refresh is handled
        // through mSwipeRefresh and onRefresh.
        mSuperRecyclerView.enable(false);
        mSuperRecyclerView.setAdapter(movieAdapter);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void reload(View view) {
                mPresenter.queryData();
            }
        });
        movieAdapter.setOnItemClickListener(this);
        mSuperRecyclerView.addOnScrollListener(new SampleScrollListener(context));
    }


    @Override
    public void onRefresh() {
        // A pull-to-refresh only reloads when the list is empty; with data already shown, it just
        // stops the spinner.
        if (movieAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
            mPresenter.queryData();
        } else {
            UIHelper.setRefreshing(mSwipeRefresh, false);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The item is updated and posted as a sticky event before the activity starts, so
        // MovieDetailActivity can pick it up once it subscribes.
        if (!ViewUtils.isFastDoubleClick()) {
            Movie item = movieAdapter.getItem(position);
            item.saling = true;
            item.cityId = mPresenter.getCityId();
            item.supplier = mPresenter.getSupplier();
            EventBus.getDefault().postSticky(item);
            start(MovieDetailActivity.class);
        }
    }

    @Override
    public void showMovies(List<Movie> movies) {
        // Results are appended, so any older list has to be cleared first, which onChange does.
        movieAdapter.addAll(movies);
    }

    @Override
    public void noMovie(String error) {
        // The error text is ignored; a fixed message is always shown, saying the service is not
        // yet open in this city and suggesting a different provider.
        mSuperRecyclerView.showNoData(0, "该城市暂未开通服务\n请更换服务商重试~");
    }

    @Override
    public void onChange() {
        // An empty list only has its state view reset; a list with data is cleared, ready for the
        // next showMovies.
        if (movieAdapter.isEmpty()) {
            mSuperRecyclerView.showHide();
        } else {
            movieAdapter.clear();
        }
    }

    @Override
    public void setPresenter(@NonNull MovieContract.Presenter presenter) {
        mPresenter = AndroidUtils.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, true);
    }

    @Override
    public void hideProgress() {
        UIHelper.setRefreshing(mSwipeRefresh, false);
    }

    @Override
    public void onError(String errorMsg) {
        UIHelper.setRefreshing(mSwipeRefresh, false);
        mSuperRecyclerView.showLoadError(0, errorMsg);
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped before the view goes away, so it stops working for a destroyed
        // fragment.
        if (mPresenter != null) {
            mPresenter.stop();
        }
        mSuperRecyclerView.clearOnScrollListeners();
        Context context = getContext();
        if (context != null) {
            // This cancels the Picasso requests tagged with the context, so no pending image loads
            // land on views that have been torn down.
            Picasso.with(context).cancelTag(context);
        }
        super.onDestroyView();
    }
}
