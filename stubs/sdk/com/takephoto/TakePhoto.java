/* Stand-in for the TakePhoto picker: the photo picker (a device). */
package com.takephoto;

import android.os.Handler;
import android.os.Looper;

import com.takephoto.model.CompressConfig;
import com.takephoto.model.CropOptions;
import com.takephoto.model.TImage;
import com.takephoto.model.TResult;

/**
 * Every pick or capture answers takeSuccess with the image a test set with setNextImage (used once), or takeCancel when
 * none is set. Answers come on the main looper.
 */
public class TakePhoto {
    public interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }

    private static String nextImage;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TakeResultListener listener;
    private CompressConfig compressConfig;

    TakePhoto(TakeResultListener listener) {
        this.listener = listener;
    }

    /** Test hook: the image file the user picks or takes next (used once). */
    public static void setNextImage(String path) {
        nextImage = path;
    }

    public void enableCompress(CompressConfig config, boolean showProgress) {
        compressConfig = config;
    }

    public void setCompressConfig(CompressConfig config, boolean showProgress) {
        enableCompress(config, showProgress);
    }

    public void pickMultiple(int limit) {
        answer();
    }

    public void onPickMultiple(int limit) {
        pickMultiple(limit);
    }

    public void pickMultipleWithCrop(int limit, CropOptions options) {
        answer();
    }

    public void pickWithCrop(int limit, CropOptions options) {
        answer();
    }

    public void pickFromCapture() {
        answer();
    }

    public void onPickFromCapture() {
        pickFromCapture();
    }

    public void takeWithCrop(CropOptions options) {
        answer();
    }

    private void answer() {
        final String path = nextImage;
        nextImage = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (path == null) {
                    listener.takeCancel();
                } else {
                    TImage image = new TImage(path);
                    // This is marked compressed, but compressPath stays the original file, unlike
                    // TakePhoto, which writes a smaller copy there.
                    image.compressed = compressConfig != null;
                    listener.takeSuccess(new TResult(image));
                }
            }
        });
    }
}
