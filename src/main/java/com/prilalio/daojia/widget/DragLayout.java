/*
 * Stacks two full-size children as vertical pages: child 0 starts at the top and child 1 rests one
 * page height below it. A ViewDragHelper moves whichever child is dragged, and offsetChild keeps
 * the other one page away. On release, releaseView snaps the pair to either page and calls
 * NextPageListener when moving to the second page. Drags are damped to a third of the finger
 * movement and clamped so neither page passes its resting spot. Touches are intercepted only when
 * the helper wants them and the gesture detector reports a mostly vertical scroll.
 */
package com.prilalio.daojia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("NewApi")
public class DragLayout extends ViewGroup {
    private final ViewDragHelper dragHelper;
    private GestureDetectorCompat gestureDetector;
    /**
     * Height of the top page, set in onLayout; also the bottom page's resting offset.
     */
    private int dragRange;
    private View topView;
    private View bottomView;
    /**
     * topView's top at ACTION_DOWN: 0 on the first page, -dragRange on the second.
     */
    private int lastTop;
    private NextPageListener nextPageListener;

    public DragLayout(Context context) {
        this(context, null);
    }


    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);

        gestureDetector = new GestureDetectorCompat(context, new ScrollGestureListener());
    }

    @Override
    protected void onFinishInflate() {
        topView = getChildAt(0);
        bottomView = getChildAt(1);
        super.onFinishInflate();
    }

    @Override
    public void computeScroll() {
        // Advances a settle animation started by smoothSlideViewTo, asking for another frame until
        // it finishes.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void offsetChild(int dragId, int itop) {

        if (dragId == 1) {
            // Moves the bottom page so its top equals topView's top plus dragRange, e.g. with
            // dragRange 1000 and the top at -200 the bottom goes to 800.
            int heightOffset = dragRange + topView.getTop() - bottomView.getTop();
            bottomView.offsetTopAndBottom(heightOffset);
        } else if (dragId == 2) {
            // The reverse: topView's top becomes the bottom page's top minus dragRange.
            int heightOffset = bottomView.getTop() - dragRange - topView.getTop();
            topView.offsetTopAndBottom(heightOffset);
        }

        invalidate();
    }

    private void releaseView(View view, float yvel) {
        int y = 0;
        if (view == topView) {
            // The top page goes to the second page on a fast upward fling (velocity below -100)
            // or, if the drag started on the first page, when pulled up more than 100 px;
            // otherwise y stays 0 and it springs back.
            if (yvel < -100 || (lastTop == 0 && topView.getTop() < -100)) {
                y = -dragRange;
                if (nextPageListener != null) {
                    nextPageListener.onNextPage();
                }
            }
        } else {
            // The bottom page returns below (top at dragRange) on a downward fling, or when pulled
            // down more than 100 px after starting on the second page; y of 0 keeps it showing.
            if (yvel > 100 || (lastTop == -dragRange && view.getTop() > 100)) {
                y = dragRange;
            }
        }

        boolean shouldSmoothScroll = dragHelper.smoothSlideViewTo(view, 0, y);

        if (shouldSmoothScroll) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // While the top page is partly off screen, i.e. between pages, touches are left to the
        // children.
        if (topView.getBottom() > 0 && topView.getTop() < 0) {
            return false;
        }

        boolean fling = gestureDetector.onTouchEvent(ev);

        boolean intercept = false;
        try {
            // Exceptions from the helper are printed and leave intercept false.
            intercept = dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The helper also gets the ACTION_DOWN so it has the starting point if it later
            // captures a child; lastTop records which page the gesture starts on.
            dragHelper.processTouchEvent(ev);
            lastTop = topView.getTop();
        }


        return intercept && fling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always consumes, so the helper keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {


        // Full layout only on the first page: both children at 0, then the bottom one pushed down
        // by the top page's height. Otherwise the current tops are kept so a layout pass does not
        // jump back to the first page.
        if (topView.getTop() == 0) {
            topView.layout(0, 0, r - l, b - t);

            bottomView.layout(0, 0, r - l, b - t);

            dragRange = topView.getMeasuredHeight();

            bottomView.offsetTopAndBottom(dragRange);
        } else {
            topView.layout(0, topView.getTop(), r - l, topView.getBottom());
            bottomView.layout(0, bottomView.getTop(), r - l, bottomView.getBottom());
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));

    }

    /**
     * With the spec size passed in as size, as onMeasure does, every mode returns the spec size.
     */
    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                if (specSize < size) {
                    // MEASURED_STATE_TOO_SMALL is set when the size exceeds an AT_MOST limit.
                    result = specSize | MEASURED_STATE_TOO_SMALL;
                } else {
                    result = size;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result | (childMeasuredState & MEASURED_STATE_MASK);
    }

    public void setNextPageListener(NextPageListener nextPageListener) {
        this.nextPageListener = nextPageListener;
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Any view other than bottomView is treated as the top page.
            int viewId = changedView == bottomView ? 2 : 1;
            offsetChild(viewId, top);
        }


        @Override
        public boolean tryCaptureView(View child, int pointerId) {

            return true;
        }

        @Override
        public int getViewVerticalDragRange(View child) {

            // A nonzero range lets the helper treat vertical moves past the slop as drags.
            return 1;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {

            releaseView(releasedChild, yvel);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (child == topView) {
                if (top > 0) {
                    top = 0;
                }
            } else if (child == bottomView) {
                if (top < 0) {
                    top = 0;
                }
            }

            // Moves only a third of the way toward the clamped position, e.g. from 0 toward -90
            // gives -30; integer division means steps under 3 px give no movement.
            int newTop = child.getTop() + (top - child.getTop()) / 3;

            return newTop;
        }
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // True for scrolls whose vertical distance exceeds the horizontal one, which
            // onInterceptTouchEvent requires before intercepting.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

    public interface NextPageListener {
        void onNextPage();
    }
}
