/* Stand-in for the Umeng share SDK: an image to share (by URL or resource). */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends BaseMediaObject {
    final String url;
    final int resourceId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resourceId = 0;
    }

    public UMImage(Context context, int resourceId) {
        this.url = null;
        this.resourceId = resourceId;
    }
}
