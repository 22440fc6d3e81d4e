/*
 * Banner pager adapter that shows one image per entry of a URL array and reuses an ImageView
 * passed back as convertView. Network URLs load through Picasso with no placeholder and fall back
 * to placeholderRes on error. Any other entry shows placeholderRes directly.
 */
package prilalio.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.widget.convenientbanner.adapter.BannerPagerAdapterBase;

import com.squareup.picasso.Picasso;

public class ImageBannerAdapter extends BannerPagerAdapterBase {

    private String[] images;
    private int placeholderRes;
    private ImageView.ScaleType scaleType;

    /**
     * The array is kept by reference, and getCount reads its length.
     */
    public ImageBannerAdapter(String[] images, int placeholderRes) {
        this.images = images;
        this.placeholderRes = placeholderRes;
    }

    private View.OnClickListener clickListener;

    @Override
    public View getView(int i, View convertView, ViewGroup container) {
        final ImageView imageView;
        // Only a freshly created ImageView gets a scale type. A recycled one keeps the type it was
        // given on creation.
        if (convertView == null) {
            imageView = new ImageView(container.getContext());
            if (scaleType == null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            convertView = imageView;
        } else {
            imageView = (ImageView) convertView;
        }
        // Picasso is bound to the container's context here, not the application's.
        if (ImageLoaderUtils.isNetworkUrl(images[i])) {
            Picasso.with(container.getContext())
                    .load(images[i])
                    .noPlaceholder()
                    .error(placeholderRes)
                    .into(imageView);
        } else {
            Picasso.with(container.getContext())
                    .load(placeholderRes)
                    .into(imageView);
        }
        if (clickListener != null) {
            convertView.setOnClickListener(clickListener);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return images.length;
    }
}
