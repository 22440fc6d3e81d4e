/*
 * Declares one hook that attaches a window-insets listener to a given view.
 */
package com.ralrovio.android.prilalio.life.widget.drawstatuslayout;

import android.support.v4.view.OnApplyWindowInsetsListener;
import android.view.View;

/**
 * 沉侵式帮助类
 */
interface DrawStatusLayoutInsetsHelper {
    void setupForWindowInsets(View view, OnApplyWindowInsetsListener listener);
}
