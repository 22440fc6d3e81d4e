/*
 * Binds Movie items to a RecyclerView row that shows the poster, the name and the score followed
 * by a points suffix. The poster uses the shared movie display options from AppContext.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerAdapter;
import com.ralrovio.android.prilalio.life.adapter.base.RecyclerViewHolder;
import com.ralrovio.android.prilalio.life.factory.ImageLoaderFactory;
import com.ralrovio.android.prilalio.life.model.movie.Movie;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class HotMovieAdapter extends RecyclerAdapter<Movie> {

    public HotMovieAdapter(Context context, List<Movie> datas) {
        super(context, R.layout.item_hot_movie, datas);
    }

    /**
     * Initialised when the adapter is built, so AppContext must already hold its movie options.
     */
    private DisplayImageOptions mOptions = AppContext.getInstance().getMovieOptions();

    @Override
    protected void bindData(RecyclerViewHolder holder, Movie movie, int position) {
        ImageLoaderFactory.display(movie.pic, holder.getImage(R.id.iv_hot_movie), mOptions);
        holder.getText(R.id.tv_hot_movie_name).setText(movie.getName());
        // The score is shown as given, with only the suffix added, and a null score shows as the
        // text null.
        holder.getText(R.id.tv_hot_movie_score).setText(movie.score + "分");
    }

}
