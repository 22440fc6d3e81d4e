package prilalio.common.support;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.a.a.t;
import com.prilalio.common.R;

/**
 * 图片加载工具类
 */
public final class ImageLoaderUtils {

    public static void loadImage(Context context, String imgUrl, ImageView into) {
        if (isNetworkUrl(imgUrl)) {
            t.aK(context).cU(imgUrl)
                    .gw(R.drawable.ic_default_load).gx(R.drawable.ic_default_load)
                    .be(context).b(into);
        } else {
            t.aK(context)
                    .gu(R.drawable.ic_default_load)
                    .b(into);
        }
    }

    public static void loadEmptyImage(Context context, String imgUrl, ImageView into) {
        if (isNetworkUrl(imgUrl)) {
            t.aK(context).cU(imgUrl)
                    .gw(R.drawable.empty_img).gx(R.drawable.empty_img)
                    .be(context).b(into);
        } else {
            t.aK(context).gu(R.drawable.empty_img).b(into);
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

    public static void loadNetworkImage(Context context, String imgUrl, ImageView into) {
        if (isNetworkUrl(imgUrl)) {
            t.aK(context).cU(imgUrl)
                    .be(context).b(into);
        }
    }

    public static void loadImageWithPlaceholder(Context context, String imgUrl, @DrawableRes int placeholderId, ImageView into) {
        if (isNetworkUrl(imgUrl)) {
            t.aK(context).cU(imgUrl)
                    .gw(placeholderId).gx(placeholderId)
                    .be(context).b(into);
        } else {
            t.aK(context).gu(placeholderId).b(into);
        }
    }

    public static void loadResourceImage(Context context, @DrawableRes int intRes, ImageView into) {
        t.aK(context).gu(intRes)
                .be(context).b(into);
    }
}
