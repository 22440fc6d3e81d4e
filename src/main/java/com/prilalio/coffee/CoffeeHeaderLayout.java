/*
 * Draggable card that slides and scales vertically over the screen. It starts at 0.8 scale,
 * shifted down by expandedTranslationY, and a finger drag moves it. On release, settle animates it
 * to the top at full size, back to the starting offset, or off the bottom of the screen.
 * dispatchTouchEvent filters out mostly horizontal moves before onTouchEvent sees them. The
 * animating flag, set by the animation callbacks, makes onTouchEvent ignore touches while an
 * animation runs. Position changes from drags and animation frames go to the HeaderChangeListener.
 */
package com.prilalio.coffee;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.support.v4.view.ViewPropertyAnimatorUpdateListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import prilalio.common.util.DisplayUtils;

public class CoffeeHeaderLayout extends LinearLayout implements ViewPropertyAnimatorListener, ViewPropertyAnimatorUpdateListener {

    /**
     * Callback for the host: onTranslationChanged receives the current offset together with the
     * starting offset so the receiver can compute progress, and onFinish follows a completed slide
     * off the screen.
     */
    interface HeaderChangeListener {

        /**
         * @param translationY         当前位置
         * @param expandedTranslationY 初始位置的Y偏移
         */
        void onTranslationChanged(float translationY, float expandedTranslationY);

        void onFinish();
    }

    private float downRawX;
    /**
     * Updated on every move, so each ACTION_MOVE contributes only the distance since the previous
     * event.
     */
    private float downRawY;
    /**
     * Fixed at ACTION_DOWN for the horizontal-versus-vertical test in dispatchTouchEvent.
     */
    private float dispatchDownRawY;
    /**
     * Snapshot taken at ACTION_DOWN, together with startScaleX; settle restores it when the drag
     * covered less than 20 px.
     */
    private float startTranslationY;
    private float startScaleX;
    /**
     * Damped delta of the last move only; its sign tells settle which way the finger was last
     * moving.
     */
    private float dragDeltaY;
    /**
     * Starting offset, where the card sits at 0.8 scale; 0 is the top, where it is full size.
     */
    private float expandedTranslationY;
    private boolean animating;

    private HeaderChangeListener headerChangeListener;

    public CoffeeHeaderLayout(Context context) {
        this(context, null);
    }

    public CoffeeHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoffeeHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setOnClickListener(null);
        setBackgroundResource(R.drawable.background_dialog);
        float scaleRatio = 0.8f;
        setScaleX(scaleRatio);
        setScaleY(scaleRatio);
        int screenWidth = DisplayUtils.getScreenWidth(context) + DisplayUtils.dpToPx(100f);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        // Example: a screen 1920 px tall and 1080 px wide, with 100 dp as 300 px, gives (1920 -
        // 1380 * 0.8) / 4 = (1920 - 1104) / 4 = 204 px.
        expandedTranslationY = (screenHeight - screenWidth * scaleRatio) / 4f;
        setTranslationY(expandedTranslationY);
    }

    /**
     * 这里主要还是要捕获横向滑动的事件，
     * 否则引起歧义，左右滑动也动这个view
     * 了
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float nowRawX;
        float nowRawY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                dispatchDownRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                nowRawX = event.getRawX();
                nowRawY = event.getRawY();
                // A move whose vertical distance from the down point is no larger than its
                // horizontal one is consumed here and reaches neither the children nor
                // onTouchEvent; 30 px right and 10 px down, for example, is swallowed.
                if (Math.abs(dispatchDownRawY - nowRawY) <= Math.abs(downRawX - nowRawX)) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rst = true;
        // While an animation runs, every event is consumed and ignored, so a drag cannot fight the
        // animator.
        if (!animating) {
            float nowRawY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTranslationY = getTranslationY();
                    downRawY = event.getRawY();
                    startScaleX = getScaleX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    nowRawY = event.getRawY();
                    // Finger movement is divided by 1.5, so a 30 px move shifts the card 20 px.
                    dragDeltaY = (nowRawY - downRawY) / 1.5f;// 衰减系数
                    downRawY = nowRawY;
                    float translationY = getTranslationY() + dragDeltaY;

                    // Dragging past the top clamps the card at 0, restores full size and the white
                    // background, and returns false for this event.
                    if (translationY <= 0) {// 已经是顶了
                        setTranslationY(0);
                        setScaleX(1);
                        setScaleY(1);
                        setBackgroundResource(R.drawable.background_white);
                        if (headerChangeListener != null) {
                            headerChangeListener.onTranslationChanged(0, expandedTranslationY);
                        }
                        rst = false;
                        break;
                    } else if (translationY <= expandedTranslationY) {
                        // Between the top and the starting offset the scale runs linearly from 1
                        // to 0.8; at 102 of 204 it is 1 - 0.2 * 0.5 = 0.9. Below the starting
                        // offset the scale is left as it was.
                        float scale = 1 - 0.2f * translationY / expandedTranslationY;
                        setScaleX(scale);
                        setScaleY(scale);
                    }
                    setTranslationY(translationY);
                    if (headerChangeListener != null) {
                        headerChangeListener.onTranslationChanged(translationY, expandedTranslationY);
                    }
                    // The dialog background comes back only on an exact float match with the
                    // starting offset.
                    if (translationY == expandedTranslationY) {
                        setBackgroundResource(R.drawable.background_dialog);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    settle();
                    break;
            }
        }
        return rst;
    }

    private void settle() {
        float translationY = getTranslationY();
        // Offset is the total distance from the ACTION_DOWN position; under 20 px in either
        // direction the card animates back to its snapshot with no explicit duration.
        float offset = startTranslationY - translationY;
        float absOffset = Math.abs(offset);
        if (absOffset < 20) {// 移动距离小于20,恢复到最初始状态
            ViewCompat.animate(this).translationY(startTranslationY).scaleX(startScaleX).scaleY(startScaleX).setInterpolator(new
                    AccelerateInterpolator(0.7f)).setListener((ViewPropertyAnimatorListener) this).setUpdateListener((ViewPropertyAnimatorUpdateListener) this).withLayer().start();
            return;
        }
        float gap = translationY - expandedTranslationY;
        // Direction comes from the last move only. With a start of 204, releasing at 100 after
        // moving up gives a gap of -104, so the card goes to the top. Releasing at 300 after
        // moving down gives a gap of 96, so it returns to 204. At 400 the gap of 196 exceeds 150,
        // so it slides off.
        if (dragDeltaY > 0) {// 往下滑动
            if (gap > 150) {// 下滑足够远,滑出屏幕后结束
                // Animates to the screen height so the card leaves by the bottom edge; this
                // chain's own listener clears animating and calls onFinish.
                ViewCompat.animate(this).translationY(DisplayUtils.getScreenHeight(getContext())).setDuration(300)
                        .setInterpolator(new AccelerateInterpolator()).setListener(new ViewPropertyAnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(View view) {
                        // This chain uses its own callbacks, so the background switch in onAnimationEnd below
                        // does not run for it.
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animating = false;
                        if (headerChangeListener != null) {
                            headerChangeListener.onFinish();
                        }
                    }
                }).withLayer().start();

                return;
            }
            // 往下滑动,但是没移动到指定位置,直接回到最初始
            ViewCompat.animate(this).translationY(expandedTranslationY).scaleX(0.8f).scaleY(0.8f).setDuration(300).setInterpolator(new
                    AccelerateInterpolator(0.7f)).setListener((ViewPropertyAnimatorListener) this).setUpdateListener((ViewPropertyAnimatorUpdateListener) this).withLayer().start();
        } else {
            // After an upward move, a card still below its starting offset returns there; a card
            // at or above it continues to the top at full size.
            if (gap > 0) {// 往上滑动
                ViewCompat.animate(this).translationY(expandedTranslationY).scaleX(0.8f).scaleY(0.8f).setDuration(300).setInterpolator(new
                        AccelerateInterpolator(0.7f)).setListener((ViewPropertyAnimatorListener) this).setUpdateListener((ViewPropertyAnimatorUpdateListener) this).withLayer().start();
            } else {
                ViewCompat.animate(this).translationY(0).scaleX(1).scaleY(1).setDuration(300).setInterpolator(new
                        AccelerateInterpolator(0.7f)).setListener((ViewPropertyAnimatorListener) this).setUpdateListener((ViewPropertyAnimatorUpdateListener) this).withLayer().start();
            }
        }
    }

    public void setHeaderChangeListener(HeaderChangeListener headerChangeListener) {
        this.headerChangeListener = headerChangeListener;
    }

    @Override
    public void onAnimationStart(View view) {
        // Blocks onTouchEvent until onAnimationEnd or onAnimationCancel clears it.
        animating = true;
    }

    @Override
    public void onAnimationEnd(View view) {
        animating = false;
        // The background follows where the animation stopped: white at the top, dialog style
        // anywhere else.
        if (getTranslationY() == 0) {
            setBackgroundResource(R.drawable.background_white);
        } else {
            setBackgroundResource(R.drawable.background_dialog);
        }
    }

    @Override
    public void onAnimationCancel(View view) {
        animating = false;
    }

    @Override
    public void onAnimationUpdate(View view) {
        if (headerChangeListener != null) {
            headerChangeListener.onTranslationChanged(getTranslationY(), expandedTranslationY);
        }
    }

    /**
     * Stops the animation that ViewCompat is running on this view, if any.
     */
    public void cancelAnimation() {
        ViewCompat.animate(this).cancel();
    }
}
