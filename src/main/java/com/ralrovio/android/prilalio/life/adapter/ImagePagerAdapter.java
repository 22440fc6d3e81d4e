/*
 * Supplies banner pages that each show one image from a string array, reusing a convertView tagged
 * with a ViewHolder so the ImageView is created only once per recycled view. Network URLs are
 * loaded with Picasso and fall back to defaultRes on error; any other string shows defaultRes
 * directly. The scale type and click listener are fixed when the adapter is built and applied to
 * every page.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrovio.android.prilalio.life.AppContext;
import prilalio.common.support.ImageLoaderUtils;
import com.squareup.picasso.Picasso;

import prilalio.common.widget.convenientbanner.adapter.BannerPagerAdapterBase;

public class ImagePagerAdapter extends BannerPagerAdapterBase {

    private String[] images;
    private int defaultRes;
    private ImageView.ScaleType scaleType;
    private View.OnClickListener onClickListener;

    /**
     * Leaves scaleType and onClickListener null, so pages use CENTER_CROP and get no click
     * handler.
     */
    public ImagePagerAdapter(@NonNull String[] images, @DrawableRes int defaultRes) {
        this.images = images;
        this.defaultRes = defaultRes;
    }

    public ImagePagerAdapter(@NonNull String[] images, @DrawableRes int defaultRes, @Nullable ImageView.ScaleType scaleType, @Nullable View.OnClickListener onClickListener) {
        this.images = images;
        this.defaultRes = defaultRes;
        this.scaleType = scaleType;
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = holder.imageView = new ImageView(container.getContext());
            // Only whether a scale type was passed matters here: null gives CENTER_CROP and any
            // non-null value gives FIT_CENTER.
            if (scaleType == null) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no placeholder, a recycled view keeps its previous image until the new one loads or
        // fails and is swapped for defaultRes.
        if (ImageLoaderUtils.isNetworkUrl(images[position])) {
            Picasso.with(AppContext.getInstance()).load(images[position]).noPlaceholder().error(defaultRes).into(holder.imageView);
        }else {
            Picasso.with(AppContext.getInstance()).load(defaultRes).into(holder.imageView);
        }
        // The same listener goes on every page, so a handler that needs the page must work it out
        // from the clicked view.
        if (onClickListener != null) {
            convertView.setOnClickListener(onClickListener);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    class ViewHolder {
        ImageView imageView;
    }
}
