/*
 * A RelativeLayout that Picasso can load into directly as a target, so the fetched image becomes
 * this view's background. A loaded bitmap is wrapped in a BitmapDrawable using this view's
 * resources, and on failure the error drawable is used instead. The placeholder callback is empty,
 * so the current background stays until a result arrives.
 */
package com.ralrovio.android.prilalio.life.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import prilalio.common.util.DisplayUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MineHeaderLayout extends RelativeLayout implements Target {
    public MineHeaderLayout(Context context) {
        super(context);
    }

    public MineHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Passing the view's resources lets the drawable scale the bitmap for the screen density.
        DisplayUtils.setBackgroundCompat(this, new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // Picasso passes null here when the request set no error image.
        DisplayUtils.setBackgroundCompat(this, errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
