/*
 * Binds Movie items to a RecyclerView row that shows the poster, name, actors, and an info line of
 * country, type and length. It also shows a star rating derived from the score, the score text,
 * and a screen badge chosen from the dimension text. Every branch sets its view, so recycled rows
 * keep nothing from earlier movies.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.model.movie.Movie;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public class MovieAdapter extends RecyclerAdapter<Movie> {

    public MovieAdapter(Context context) {
        super(context, R.layout.item_movie);
    }

    private DisplayImageOptions mOptions = AppContext.getInstance().getMovieOptions();

    @Override
    protected void bindData(RecyclerViewHolder holder, Movie movie, int position) {
        ImageLoader.getInstance().displayImage(movie.pic, holder.getImage(R.id.iv_movie), mOptions);
        holder.getText(R.id.tv_movie_name).setText(movie.getName());
        holder.getText(R.id.tv_movie_actor).setText(movie.actor);
        String info;
        if (TextUtils.isEmpty(movie.country)) {
            // Without a country the line starts with the type. For type Action and length 120 it
            // reads Action, three spaces, then 120 followed by the minutes suffix. A country is
            // prefixed with three more spaces.
            info = String.format(Locale.CHINA, "%1$s   %2$s分钟", movie.type, movie.length);
        } else {
            info = movie.country + String.format(Locale.CHINA, "   %1$s   %2$s分钟", movie.type, movie.length);
        }
        holder.getText(R.id.tv_movie_info).setText(info);
        ((RatingBar) holder.getView(R.id.ratingbar_movie)).setRating(StringUtils.toFloat(movie.score) / 2);
        holder.getText(R.id.tv_movie_score).setText(movie.score);

        ImageView screen = holder.getImage(R.id.view_movie_screen);
        // IMAX is checked before 3D, so a dimension containing both shows the IMAX badge. The
        // match ignores case through toUpperCase.
        if (!TextUtils.isEmpty(movie.dimension) && movie.dimension.toUpperCase().contains("IMAX")) {
            screen.setImageResource(R.mipmap.ic_imax);
            screen.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(movie.dimension) && movie.dimension.toUpperCase().contains("3D")) {
            screen.setImageResource(R.mipmap.ic_3d);
            screen.setVisibility(View.VISIBLE);
        } else {
            // Clearing the image and using INVISIBLE keeps the badge's space in the layout.
            screen.setImageDrawable(null);
            screen.setVisibility(View.INVISIBLE);
        }
    }

}
