/*
 * Supplies poster ImageViews for a Gallery cover flow, one per MoviePlan, each cell sized by the
 * width and height given to the constructor. getView reuses a recycled view when one is passed in
 * and has Picasso load the poster, or a placeholder, resized and centre-cropped to that cell size.
 * The list is kept by reference, so clear() empties the caller's own list and then refreshes the
 * gallery.
 */
package com.prilalio.movie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.ListUtils;

import com.squareup.picasso.Picasso;
import com.prilalio.movie.R;
import com.prilalio.movie.model.MoviePlan;

import java.util.List;

public class CoverFlowAdapter extends BaseAdapter {
    private List<MoviePlan> movies;
    private Context context;
    /**
     * Shared by every cell. Its width and height are also the Picasso resize target, so loaded
     * bitmaps match the cell exactly.
     */
    private Gallery.LayoutParams layoutParams;

    public CoverFlowAdapter(Context ctx, List<MoviePlan> imgs, int widthValue, int heightValue) {
        this.context = ctx;
        this.movies = imgs;
        layoutParams = new Gallery.LayoutParams(widthValue, heightValue);
    }

    @Override
    public int getCount() {
        return ListUtils.sizeOf(movies);
    }

    @Override
    public Object getItem(int position) {
        return getMoviePlan(position);
    }

    public MoviePlan getMoviePlan (int position){
        return movies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        // A new ImageView is built only when nothing is recycled. Otherwise the cast holds because
        // this adapter only ever returns ImageViews.
        if (convertView == null) {
            imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(layoutParams);
            convertView = imageView;
        } else {
            imageView = (ImageView) convertView;
        }
        String imgUri = movies.get(position).pic;
        // Only network URLs are passed on as imgUri. Anything else uses
        // R.drawable.empty_img instead. Both branches pass the cell's width and height.
        if (ImageLoaderUtils.isNetworkUrl(imgUri)) {
            // tag(context) groups the request under the context, so Picasso can pause or cancel
            // all of a screen's loads together.
            Picasso.with(context).load(imgUri).resize(layoutParams.width, layoutParams.height).centerCrop().tag(context).into(imageView);
        } else {

            Picasso.with(context).load(R.drawable.empty_img).resize(layoutParams.width, layoutParams.height).centerCrop().tag(context).into(imageView);

        }
        return convertView;
    }

    /**
     * Only touches the list when it exists, then notifies so the gallery redraws with no items.
     */
    public void clear() {
        if (movies != null) {
            movies.clear();
            notifyDataSetChanged();
        }
    }
}
