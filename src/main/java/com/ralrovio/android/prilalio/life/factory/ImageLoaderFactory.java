/*
 * Static helpers that pass image URIs to the Universal Image Loader singleton after filtering them
 * through parseUri. parseUri keeps only the listed schemes and turns everything else into null.
 */
package com.ralrovio.android.prilalio.life.factory;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public final class ImageLoaderFactory {

    private ImageLoaderFactory() {
    }

    public static void display(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(parseUri(uri), imageView);
    }

    public static void display(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(parseUri(uri), imageView, options);
    }

    public static String parseUri(String imageUrl) {
        /**
         * 支持的 imageUri 类型
         * 地址 http or https
         * 资源 drawable://
         * 文件 file:///
         * assets assets://
         * 内容提供者 content://
         */
        if (imageUrl == null) {
            return null;
        } else if (!(imageUrl.startsWith("http") || imageUrl.startsWith("drawable://")
                || imageUrl.startsWith("file:///") || imageUrl.startsWith("assets://")
                || imageUrl.startsWith("content://")|| imageUrl.startsWith("https"))) {
            return null;
        } else {
            return imageUrl;
        }
    }
}
