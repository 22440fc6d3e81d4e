package prilalio.common.util.image;

import android.graphics.Bitmap;

public final class BitmapHelper {

    /**
     * Frees a bitmap's pixels; null and already recycled bitmaps are left alone.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // After this the bitmap must not be drawn or read.
            bitmap.recycle();
        }
    }
}
