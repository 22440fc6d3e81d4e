/*
 * Wraps Picasso for loading images into ImageViews. Each loader first asks isNetworkUrl whether
 * the string is loadable. If so, it fetches the image with placeholder and error drawables and
 * tags the request with the context; otherwise it shows the fallback drawable directly. load,
 * loadLargeImage, loadDetail and displayImage all delegate to loadImage.
 */
package prilalio.common.support;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.prilalio.common.R;

/**
 * 图片加载工具类
 */
public final class ImageLoaderUtils {

    /**
     * The same drawable serves as placeholder during loading and as the error image, so a failed
     * load looks like a rejected URL. The context tag lets Picasso pause or cancel that caller's
     * requests together.
     */
    public static void loadImage(Context context, String imgUrl, ImageView into) {
        if (isNetworkUrl(imgUrl)) {
            Picasso.with(context).load(imgUrl)
                    .placeholder(R.drawable.ic_default_load).error(R.drawable.ic_default_load)
                    .tag(context).into(into);
        } else {
            Picasso.with(context)
                    .load(R.drawable.ic_default_load)
                    .into(into);
        }
    }

    public static void load(Context context, String imgUrl, ImageView into) {
        loadImage(context, imgUrl, into);
    }

    public static void loadLargeImage(Context context, String imgUrl, ImageView into) {
        loadImage(context, imgUrl, into);
    }

    public static void loadDetail(Context context, String imgUrl, ImageView into) {
        loadImage(context, imgUrl, into);
    }

    public static void displayImage(Context context, String imgUrl, ImageView into) {
        loadImage(context, imgUrl, into);
    }

    public static void loadEmptyImage(Context context, String imgUrl, ImageView into) {
        if (isNetworkUrl(imgUrl)) {
            Picasso.with(context).load(imgUrl)
                    .placeholder(R.drawable.empty_img).error(R.drawable.empty_img)
                    .tag(context).into(into);
        } else {
            Picasso.with(context).load(R.drawable.empty_img).into(into);
        }
    }

    public static boolean isNetworkUrl(String url) {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                result = true;
            } else if (url.startsWith("file:///")) {
                result = true;
            } else if (url.startsWith("content://")) {
                result = true;
            } else if (url.startsWith("https")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Unlike the other loaders, a rejected URL leaves the view unchanged, and no placeholder is
     * shown while loading.
     */
    public static void loadNetworkImage(Context context, String imgUrl, ImageView into) {
        if (isNetworkUrl(imgUrl)) {
            Picasso.with(context).load(imgUrl)
                    .tag(context).into(into);
        }
    }

    /**
     * The caller supplies the fallback drawable, used as placeholder, as error image and as the
     * image shown for a rejected URL.
     */
    public static void loadImageWithPlaceholder(Context context, String imgUrl, @DrawableRes int placeholderId, ImageView into) {
        if (isNetworkUrl(imgUrl)) {
            Picasso.with(context).load(imgUrl)
                    .placeholder(placeholderId).error(placeholderId)
                    .tag(context).into(into);
        } else {
            Picasso.with(context).load(placeholderId).into(into);
        }
    }

    public static void loadResourceImage(Context context, @DrawableRes int intRes, ImageView into) {
        Picasso.with(context).load(intRes)
                .tag(context).into(into);
    }
}
