/*
 * A ScrollView that scrolls its content normally but hands an upward drag to its parent when the
 * gesture starts while the content is already at the bottom. ACTION_DOWN records the raw touch
 * point, snapshots the bottom state and blocks parent interception. The first MOVE past the touch
 * slop fixes touchState to 1 for a normal scroll or 2 for a handoff, and a mostly horizontal move
 * lifts the block instead. Scroll offset changes are also forwarded to an optional ScrollListener.
 */
package com.prilalio.daojia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class CustUpScrollView extends ScrollView {

    private int touchSlop = 6;
    private float downY;
    private float downX;
    private int touchState;
    boolean atBottom;

    public CustUpScrollView(Context context) {
        this(context, null);
    }

    public CustUpScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustUpScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Replaces the default of 6 with the system scaled touch slop; every constructor chains
        // here.
        touchSlop = ViewConfiguration.get(CustUpScrollView.this.getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean interceptStatus = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            downX = ev.getRawX();
            atBottom = isScrolledToBottom();
            touchState = 0; //初始化状态
            getParent().requestDisallowInterceptTouchEvent(true);

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchState == 0) {
                // Positive when the finger moved up, which pushes the content toward its end.
                final float yDiff = downY - ev.getRawY();
                final float absYDiff = Math.abs(yDiff);
                float moveX = downX - ev.getRawX();
                float absMoveX = Math.abs(moveX);
                if (absMoveX > absYDiff) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return interceptStatus;
                }

                if (absYDiff > touchSlop) {
                    // Only a push past the end that began at the bottom is handed off; returning
                    // true with the parent's block lifted sends later events to onTouchEvent,
                    // which declines them while touchState is 2.
                    if (yDiff > 0 && atBottom) {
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
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchState == 2) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    private boolean isScrolledToBottom() {
        // Allows 2 px of slack, e.g. with a range of 2000 and a height of 800 it counts as bottom
        // from scrollY 1198 on.
        return getScrollY() + getMeasuredHeight() >= computeVerticalScrollRange() - 2;
    }

    private ScrollListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if(scrollListener != null){
            // Called after the superclass has handled the change, with the same new and old
            // offsets.
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setOnCustUpScrollChangeListener(ScrollListener listener){
        scrollListener = listener;
    }

    public interface ScrollListener{
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

}
