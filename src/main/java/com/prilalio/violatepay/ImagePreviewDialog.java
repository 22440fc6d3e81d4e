/*
 * Shows a drawable enlarged in a title-less dialog that closes when tapped.
 */
package com.prilalio.violatepay;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import prilalio.common.util.DisplayUtils;

/**
 * 图片预览弹窗
 */
class ImagePreviewDialog extends AppCompatDialog {

    /**
     * Shows the picture already loaded in an image view at full screen width; a tap on it closes
     * the dialog.
     */
    ImagePreviewDialog(Context context, Drawable drawable) {
        super(context, R.style.MyDialog);
        // Window features must be requested before setContentView, which is called below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setImageDrawable(drawable);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The width is fixed to the screen width. With adjustViewBounds and WRAP_CONTENT height,
        // the height follows the picture's aspect ratio.
        setContentView(imageView, new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth(context),
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
