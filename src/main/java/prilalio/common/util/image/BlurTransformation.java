/*
 * Makes a blurred copy of a Picasso image. It shrinks the source by SAMPLING on each side, copies
 * the result into a mutable ARGB_8888 bitmap and recycles the source and the scaled bitmap. It
 * then runs boxBlur twice: along rows into a second buffer, then along columns back into the
 * first. Away from the edges, the two one-dimensional passes give roughly a square average over
 * (2·RADIUS+1)² pixels. key puts both constants into Picasso's cache key.
 */
package prilalio.common.util.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that turns an image into a blurred backdrop: the image is scaled down and
 * box-blurred, and the view scales it back up.
 */
public class BlurTransformation implements Transformation {

    private static final int SAMPLING = 4;
    private static final int RADIUS = 8;

    @Override
    public Bitmap transform(Bitmap source) {
        // Integer division reaches zero for sides shorter than SAMPLING (3 px / 4 = 0), so each
        // side is held at 1 pixel at least.
        int width = Math.max(1, source.getWidth() / SAMPLING);
        int height = Math.max(1, source.getHeight() / SAMPLING);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // getPixels and setPixels work on this copy, which copy(…, true) makes mutable and fixes
        // at 32 bits per pixel.
        Bitmap blurred = scaled.copy(Bitmap.Config.ARGB_8888, true);
        // createScaledBitmap can return the source itself when no resize is needed, so the scaled
        // bitmap is recycled only when it is a separate object.
        if (scaled != source) {
            scaled.recycle();
        }
        source.recycle();

        int[] pixels = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // The first pass writes to buffer and the second writes back into pixels, so the finished
        // result ends up in pixels.
        boxBlur(pixels, buffer, width, height, true);
        boxBlur(buffer, pixels, width, height, false);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours within RADIUS along one direction.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        // When horizontal is set, each of the height rows is a line of width pixels at
        // line*width+k. Otherwise each of the width columns is a line of height pixels at
        // k*width+line. The window is clipped at the edges, so count shrinks: with RADIUS 8 and i
        // = 0, k runs 0..8, which is 9 pixels rather than 17.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int pixel = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0..255 even when its top bit is set.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    count++;
                }
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    @Override
    public String key() {
        return "blur(" + SAMPLING + "," + RADIUS + ")";
    }
}
