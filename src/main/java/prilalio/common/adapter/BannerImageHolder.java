/*
 * Supplies banner pages as image views: createView builds a bare ImageView for a page, and
 * updateView is then called with that view and the page's data, which must be a String URL. Images
 * are fetched with Picasso through the application instance, and the optional click listener is
 * shared by every page.
 */
package prilalio.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import prilalio.common.app.BaseApplication;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.widget.convenientbanner.BannerPageAdapter;

import com.squareup.picasso.Picasso;

/**
 * {@link BannerPageAdapter.Holder} that display images.
 */
public class BannerImageHolder implements BannerPageAdapter.Holder {
    private ImageView.ScaleType scaleType;
    private View.OnClickListener clickListener;

    public BannerImageHolder(ImageView.ScaleType scaleType, View.OnClickListener clickListener) {
        this.scaleType = scaleType;
        this.clickListener = clickListener;
    }

    @Override
    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        // A null scale type falls back to CENTER_CROP.
        if (scaleType == null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(scaleType);
        }

        return imageView;
    }

    @Override
    public void updateView(View view, int i, Object object) {
        loadImage(view, i, (String) object);
    }

    public void loadImage(View view, int i, String url) {
        // Only network URLs start a load. Any other string starts no load, though the click
        // listener is still attached.
        if (ImageLoaderUtils.isNetworkUrl(url)) {
            Picasso.with(BaseApplication.getInstance())
                    .load(url).into((ImageView) view);
        }
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
    }

}
