/*
 * Supplies banner pages: createView makes a bare ImageView for a page and UpdateUI fills it from a
 * string image address. Picasso loads the image only when the string passes the URI check. The
 * single optional click listener is set on every page.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.factory.ImageLoadFactory;
import com.squareup.picasso.Picasso;

import org.calbenor.convenientbanner.CBPageAdapter;

public class BannerAdapter implements CBPageAdapter.Holder<String> {

    /**
     * When null, pages fall back to CENTER_CROP.
     */
    private ImageView.ScaleType scaleType;
    private View.OnClickListener onClickListener;

    /**
     *
     * @param scaleType can be null
     * @param onClickListener can be null
     */
    public BannerAdapter(@Nullable ImageView.ScaleType scaleType, @Nullable View.OnClickListener onClickListener) {
        this.scaleType = scaleType;
        this.onClickListener = onClickListener;
    }

    @Override
    public View createView(Context context) {
        ImageView img = new ImageView(context);
        if (scaleType == null) {
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            img.setScaleType(scaleType);
        }
        return img;
    }

    @Override
    public void UpdateUI(View view, int position, String data) {
        // Strings that fail the URI check are skipped, so no load is started for them.
        if (ImageLoadFactory.isUri(data)) {
            Picasso.with(AppContext.getInstance())
                    .load(data).into((ImageView) view);
        }
        // The same listener is shared by all pages, so it cannot tell pages apart by listener
        // alone.
        if (onClickListener != null) {
            view.setOnClickListener(onClickListener);
        }
    }
}
