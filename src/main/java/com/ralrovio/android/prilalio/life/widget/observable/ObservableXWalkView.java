/*
 * Watches touches on an XWalkView and reports them to one registered callback without changing how
 * touches are handled. A press notifies the callback and records its Y. A release compares its Y
 * with that start and reports an upward or downward swipe.
 */
package com.ralrovio.android.prilalio.life.widget.observable;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.xwalk.core.XWalkView;

/**
 * Desc : 可监听点击滑动的 XWalkView
 */
public class ObservableXWalkView extends XWalkView {

    private ScrollViewCallbacks callbacks;
    /**
     * Y of the last ACTION_DOWN, read back on ACTION_UP.
     */
    private float touchStartY;

    public ObservableXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableXWalkView(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (callbacks != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    callbacks.onDownMotionEvent();
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // a vertical move of more than 50px counts as a swipe
                    float touchEndY = event.getY();
                    // Y grows downward, so start 300 and end 200 gives -100 and reports UP; moves
                    // of 50px or less report nothing.
                    if (touchEndY - touchStartY < -50) {
                        callbacks.onUpMotionEvent(ScrollDirection.UP);
                    } else if (touchEndY - touchStartY > 50) {
                        callbacks.onUpMotionEvent(ScrollDirection.DOWN);
                    }
                    break;
            }
        }
        // Whether to intercept is always left to the parent.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Passing null stops all reporting.
     */
    public void setScrollViewCallbacks(ScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
