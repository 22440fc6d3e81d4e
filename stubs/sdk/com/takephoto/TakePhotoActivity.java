/* Stand-in for the TakePhoto picker: the base screen that picks photos through getTakePhoto() and hears the result. */
package com.takephoto;

import com.takephoto.model.TResult;

import prilalio.common.activity.BaseActivity;

public abstract class TakePhotoActivity extends BaseActivity implements TakePhoto.TakeResultListener {
    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this);
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
        onTakeSuccess(result);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        onTakeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        onTakeCancel();
    }

    public void onTakeSuccess(TResult result) {
    }

    public void onTakeFail(TResult result, String msg) {
    }

    public void onTakeCancel() {
    }
}
