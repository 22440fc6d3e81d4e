/* Stand-in for the TakePhoto picker: the screen that picks another image in place of one (a device). */
package com.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.takephoto.model.TResult;

/**
 * Returns the image a test set with TakePhoto.setNextImage as "image_object", or cancels when none is set.
 */
public class ImageReChoseActivity extends Activity implements TakePhoto.TakeResultListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new TakePhoto(this).pickMultiple(1);
    }

    @Override
    public void takeSuccess(TResult result) {
        setResult(RESULT_OK, new Intent().putExtra("image_object", result.tImage));
        finish();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void takeCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
