package com.ralrovio.android.prilalio.life.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * An image view Picasso loads into directly (as a Target): the placeholder while loading, then
 * the bitmap, or the error image.
 */
public class TintImageView extends AppCompatImageView implements Target {

    public TintImageView(Context context) {
        super(context);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picasso holds a Target only weakly. With the view itself as the target, the layout holding
     * the view keeps the load alive.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // The drawable is null when no error image was set, and then the view is left empty.
        setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // The drawable is null without a placeholder, which clears the previous image while the
        // new one loads.
        setImageDrawable(placeHolderDrawable);
    }
}
