/*
 * Crops a Picasso image to its largest centred square, offset by half the excess on the long side.
 * A 300×200 image gives the 200×200 square that starts at x = 50, and an image that is already
 * square is returned unchanged.
 */
package prilalio.common.util.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops an image to its centre square.
 */
public class CropTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        if (size == source.getWidth() && size == source.getHeight()) {
            return source;
        }
        Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        // createBitmap may hand back the source itself, which must then stay alive, so only a
        // separate source is recycled.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "crop()";
    }
}
