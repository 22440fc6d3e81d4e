/*
 * Shows one image, loaded from a URL, in a title-less dialog pinned to the bottom of the screen.
 * The constructor builds the image view and starts the load. onCreate then stretches the window to
 * full width and lets its height follow the content.
 */
package com.prilalio.piaowu;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;

/**
 * 图片弹窗
 */

class ImageDialog extends AppCompatDialog {

    ImageDialog(Context context, String url) {
        super(context, R.style.Dialog_Bottom);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(context);
        // The image is as wide as the screen and half as tall; on a 1080x1920 screen that is
        // 1080x960, with integer division dropping any odd pixel.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context) / 2));
        super.setContentView(imageView);
        ImageLoaderUtils.loadEmptyImage(context, url, imageView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.windowBackground);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }
}
