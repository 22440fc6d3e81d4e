/*
 * Shows a single tips image, centered vertically, inside a swipe-back activity. Once creation
 * finishes, it clears the stored is-first preference flag.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.base.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;

public class AlertBackActivity extends SwipeBackActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView backAlert = new ImageView(this);
        backAlert.setImageResource(R.drawable.side_w_tips);
        setContentView(backAlert);

        // FrameLayout params are used because setContentView places the image in the window's
        // content frame. Wrap-content keeps the image at its natural size.
        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        backAlert.setLayoutParams(params);
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The flag is cleared in onPostCreate, after the base class's post-create step, rather
        // than in onCreate.
        PreferenceUtil.setIsFirst(false);
    }
}
