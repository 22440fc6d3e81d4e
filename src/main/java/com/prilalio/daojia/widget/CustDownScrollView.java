/*
 * A ScrollView that handles vertical drags itself except one case: a downward pull that begins
 * while it is already scrolled to the top, which it hands to its parent. ACTION_DOWN snapshots the
 * touch point and the top state and blocks parent interception. The first decisive MOVE sets
 * touchState, where 0 is undecided, 1 a normal scroll and 2 a handoff during which onTouchEvent
 * refuses events. A mostly horizontal move lifts the block instead.
 */
package com.prilalio.daojia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustDownScrollView extends ScrollView {
    private int touchSlop = 6;
    private float downY;
    private float downX;
    private int touchState;
    boolean atTop;


    public CustDownScrollView(Context context) {
        this(context, null);
    }

    public CustDownScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustDownScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Replaces the default of 6 with the system scaled touch slop; every constructor chains
        // here.
        touchSlop = ViewConfiguration.get(CustDownScrollView.this.getContext()).getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean interceptStatus = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            downX = ev.getRawX();
            atTop = isScrolledToTop();
            touchState = 0;
            getParent().requestDisallowInterceptTouchEvent(true);

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchState == 0) {
                // Positive when the finger moved up, negative when it moved down.
                float moveY = downY - ev.getRawY();
                float absMoveY = Math.abs(moveY);
                float moveX = downX - ev.getRawX();
                float absMoveX = Math.abs(moveX);

                if (absMoveX > absMoveY) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return interceptStatus;
                }

                if (absMoveY > touchSlop) {
                    // Intercepting with the parent's block lifted routes the rest of the gesture
                    // here, where onTouchEvent returns false while touchState is 2.
                    if (moveY < 0 && atTop) {
                        touchState = 2;
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    } else {
                        touchState = 1;
                    }
                }
            }
        }

        interceptStatus = super.onInterceptTouchEvent(ev);

        return interceptStatus;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs a child at this point; making it clickable lets it claim the ACTION_DOWN, so later
        // MOVE events still pass through onInterceptTouchEvent for the handoff check.
        getChildAt(0).setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchState == 2) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public boolean isScrolledToTop() {
        return getScrollY() == 0;
    }
}
