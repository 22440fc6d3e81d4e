/*
 * Draws a centered row of dots, one per page of a ViewPager's adapter, and marks the selected page
 * by swapping dot backgrounds and running animators. XML attributes are read first, then
 * initDefaults replaces any size left at -1 or resource id left at 0. Only two Animator instances
 * exist, and they are retargeted from dot to dot: selectedAnimator plays on the newly selected dot
 * and unselectedAnimator on the dot being left. When no reverse animator resource is given, the
 * unselected one is the same animation played backwards. Dots are built only in setViewPager, from
 * the adapter count at that moment; after that the indicator follows the pager through its
 * page-change callbacks.
 */
package prilalio.common.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import prilalio.common.util.DisplayUtils;

import com.prilalio.app.R;

/**
 * Page indicator for ViewPager.
 */
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Set only by setViewPager; onPageSelected dereferences it, so that call must happen first.
     */
    private ViewPager viewPager;

    /**
     * One shared instance per role; a running animation is ended before the animator is
     * retargeted, so at most one dot per role animates at a time.
     */
    private Animator unselectedAnimator;
    private Animator selectedAnimator;
    /**
     * -1 marks a size as unset; initDefaults replaces it.
     */
    private int dotMargin = -1;
    private int dotWidth = -1;
    private int dotHeight = -1;
    private int animatorResId = R.animator.scale_with_alpha;
    /**
     * 0 means no reverse animator was given, so the unselected animation is derived from
     * animatorResId.
     */
    private int reverseAnimatorResId = 0;
    private int selectedDrawableResId = R.drawable.oval_white;
    /**
     * By default the unselected drawable equals the selected one, so the dots differ only through
     * the animations.
     */
    private int unselectedDrawableResId = R.drawable.oval_white;
    /**
     * Index of the dot now shown as selected; onPageSelected uses it to find the dot to deselect.
     */
    private int currentPosition = 0;

    public CircleIndicator(Context context) {
        super(context);
        init(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Order matters: initDefaults fills only the values that readAttributes left unset.
        readAttributes(context, attrs);
        initDefaults(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
            try {
                dotWidth = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_width, -1);
                dotHeight = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_height, -1);
                dotMargin = typedArray.getDimensionPixelSize(R.styleable.CircleIndicator_ci_margin, -1);
                animatorResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator, R.animator.scale_with_alpha);
                reverseAnimatorResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_animator_reverse, 0);
                selectedDrawableResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable, R.drawable.oval_white);
                // The unselected drawable falls back to whatever the selected drawable resolved
                // to.
                unselectedDrawableResId = typedArray.getResourceId(R.styleable.CircleIndicator_ci_drawable_unselected, selectedDrawableResId);
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void initDefaults(Context context) {
        // Width, height and margin each default to 8dp; the margin goes on both sides, so adjacent
        // dots sit 16dp apart by default.
        int defaultDotSize = DisplayUtils.dpToPx(8.0F);
        dotWidth = dotWidth < 0 ? defaultDotSize : dotWidth;
        dotHeight = dotHeight < 0 ? defaultDotSize : dotHeight;
        dotMargin = dotMargin < 0 ? defaultDotSize : dotMargin;
        animatorResId = (animatorResId == 0) ? R.animator.scale_with_alpha : animatorResId;
        selectedAnimator = AnimatorInflater.loadAnimator(context, animatorResId);
        if (reverseAnimatorResId == 0) {
            // A second instance is loaded rather than reusing selectedAnimator, because one
            // animator can target only one dot at a time.
            unselectedAnimator = AnimatorInflater.loadAnimator(context, animatorResId);
            // Plays the same animation from its end back to its start.
            unselectedAnimator.setInterpolator(new ReverseInterpolator());
        } else {
            unselectedAnimator = AnimatorInflater.loadAnimator(context, reverseAnimatorResId);
        }
        selectedDrawableResId = (selectedDrawableResId == 0) ? R.drawable.oval_white : selectedDrawableResId;
        unselectedDrawableResId = (unselectedDrawableResId == 0) ? selectedDrawableResId : unselectedDrawableResId;
    }

    /**
     * Associates this indicator with the given ViewPager and adds one dot per page.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Reset because addDots rebuilds dot 0 as the selected one.
        currentPosition = 0;
        addDots(viewPager);
        // Removed before adding, so repeated setViewPager calls never register this listener
        // twice.
        this.viewPager.removeOnPageChangeListener(this);
        this.viewPager.addOnPageChangeListener(this);
        // Syncs with the pager's current page. If that page is 0, dot 0 is deselected and then
        // reselected, and it ends with the selected drawable.
        onPageSelected(this.viewPager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        // With no adapter or no pages there are no dots, and getChildAt below would return null.
        if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) return;

        // Ending jumps a running animation to its final values before the animator is moved to
        // another dot.
        if (unselectedAnimator.isRunning()) {
            unselectedAnimator.end();
        }
        if (selectedAnimator.isRunning()) {
            selectedAnimator.end();
        }

        // The old dot is handled first, so when position equals currentPosition the selected
        // background set afterwards wins.
        View currentDot = getChildAt(currentPosition);
        currentDot.setBackgroundResource(unselectedDrawableResId);
        unselectedAnimator.setTarget(currentDot);
        unselectedAnimator.start();

        View selectedDot = getChildAt(position);
        selectedDot.setBackgroundResource(selectedDrawableResId);
        selectedAnimator.setTarget(selectedDot);
        selectedAnimator.start();

        currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void addDots(ViewPager viewPager) {
        // Existing dots are dropped each time, so the dot count always matches the latest adapter
        // count.
        removeAllViews();
        if (viewPager.getAdapter() == null) return;

        int count = viewPager.getAdapter().getCount();
        if (count <= 0) return;

        // Dot 0 starts selected; every later dot starts unselected.
        addDot(selectedDrawableResId, selectedAnimator);

        for (int i = 1; i < count; i++) {
            addDot(unselectedDrawableResId, unselectedAnimator);
        }
    }

    /**
     * Each new dot briefly becomes the shared animator's target; the next addDot ends that
     * animation before retargeting.
     */
    private void addDot(int backgroundDrawableId, Animator animator) {
        if (animator.isRunning()) {
            animator.end();
        }
        View dot = new View(getContext());
        dot.setBackgroundResource(backgroundDrawableId);
        // Added with the dot size first; the margins are then set on the LinearLayout params that
        // addView created.
        addView(dot, dotWidth, dotHeight);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dot.getLayoutParams();
        params.leftMargin = dotMargin;
        params.rightMargin = dotMargin;
        dot.setLayoutParams(params);
        animator.setTarget(dot);
        animator.start();
    }

    private static class ReverseInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float value) {
            // Maps 0 to 1 and 1 to 0, so the animator runs backwards; abs keeps the result
            // non-negative for inputs above 1.
            return Math.abs(1.0f - value);
        }
    }
}
