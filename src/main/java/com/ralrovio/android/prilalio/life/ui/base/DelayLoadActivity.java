package com.ralrovio.android.prilalio.life.ui.base;

import android.os.Bundle;

import prilalio.common.activity.BaseActivity;

/**
 * Base of the service home screens: init() loads the screen's data once its first frame is laid
 * out, after the views are set up.
 */
public abstract class DelayLoadActivity extends BaseActivity {

    protected abstract void init();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Posting to the decor view runs init() later on the main thread, after onCreate and
        // onPostCreate have returned, rather than inside them.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }
}
