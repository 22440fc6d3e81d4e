/*
 * A counter control made of a minus button, a count label and a plus button, all inflated from one
 * layout. A click on plus adds one and notifies the listener; a click on minus subtracts one only
 * while the count is non-zero. At zero the minus button and label are hidden. setCount toggles
 * their visibility at once, while showDecButton and hideDecButton slide them sideways by their
 * measured widths with rotation and fade. The count, the translations and the visibilities are
 * shared by these paths, so the instant path undoes any offset a collapse left behind.
 */
package com.ralrovio.android.prilalio.life.widget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;

/**
 * 减加按钮，由减加按钮和数量组成
 */

public class IncAndDecButton extends LinearLayout implements View.OnClickListener {

    private ImageButton btnDecrement;
    private ImageButton btnIncrement;

    /**
     * Milliseconds; used by both the expand and the collapse sets.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * Rebuilt on each show or hide, so earlier animators and listeners do not play again.
     */
    private AnimatorSet mExpandAnimation;
    private AnimatorSet mCollapseAnimation;

    private TextView tvCount;

    /**
     * Kept in step with tvCount's text by every method that changes it.
     */
    private int count;
    private OnIncOrDecChangeListener mOnIncOrDecChangeListener;

    public IncAndDecButton(Context context) {
        this(context, null);
    }

    public IncAndDecButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attach set to true makes the layout's children children of this LinearLayout,
     * so findViewById finds them here.
     */
    public IncAndDecButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_incanddec_button, this, true);
        btnDecrement = (ImageButton) findViewById(R.id.btn_decrement);
        btnIncrement = (ImageButton) findViewById(R.id.btn_increment);

        tvCount = (TextView) findViewById(R.id.tv_count_num);

        btnDecrement.setOnClickListener(this);
        btnIncrement.setOnClickListener(this);

        // Set up animations
        final DecelerateInterpolator mInterpolator = new DecelerateInterpolator(3.f);
        mExpandAnimation = new AnimatorSet().setDuration(ANIMATION_DURATION);
        mExpandAnimation.setInterpolator(mInterpolator);

        // Empty sets at first, so showDecButton can call cancel before any hide has run.
        mCollapseAnimation = new AnimatorSet().setDuration(ANIMATION_DURATION);
        mCollapseAnimation.setInterpolator(mInterpolator);
    }

    /**
     * Changes the count without animation: hidden views become visible once the count goes
     * positive, and visible ones are hidden when it is exactly zero; a negative count leaves
     * visibility as it is.
     */
    public void setCount(int count) {
        if (count > 0 && btnDecrement.getVisibility() == View.INVISIBLE) {
            // A non-zero offset means a finished collapse left the views shifted and faded; they
            // are moved back and made opaque before showing.
            if (tvCount.getTranslationX() == 0) {
                tvCount.setVisibility(View.VISIBLE);
                btnDecrement.setVisibility(View.VISIBLE);
            } else {
                tvCount.setTranslationX(0);
                btnDecrement.setTranslationX(0);
                btnDecrement.setAlpha(1.0F);
                tvCount.setVisibility(View.VISIBLE);
                btnDecrement.setVisibility(View.VISIBLE);
            }
        } else if (count == 0 && btnDecrement.getVisibility() == View.VISIBLE) {
            tvCount.setVisibility(View.INVISIBLE);
            btnDecrement.setVisibility(View.INVISIBLE);
        }
        this.count = count;
        tvCount.setText(String.valueOf(count));
    }

    public int getCount() {
        return count;
    }

    /**
     * Adds step with no upper bound and leaves visibility as it is.
     */
    public void increment(int step) {
        count = count + step;
        tvCount.setText(String.valueOf(count));
    }

    /**
     * Does nothing at zero; like increment, it leaves visibility unchanged.
     */
    public void decrement(int step) {
        if (count != 0) {
            count = count - step;
            tvCount.setText(String.valueOf(count));
        }
    }

    /**
     * Dispatches by view id, and the listener receives the count after it has changed. The count
     * check on minus means a click at zero neither changes the count nor calls the listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_increment) {
            increment(1);
            if (null != mOnIncOrDecChangeListener) {
                mOnIncOrDecChangeListener.onIncrement(v, count);
            }
        } else if (v.getId() == R.id.btn_decrement && count != 0) {
            decrement(1);
            if (null != mOnIncOrDecChangeListener) {
                mOnIncOrDecChangeListener.onDecrement(count);
            }
        }
    }

    /**
     * 如果减号按钮没有显示，以动画显示减号按钮和数量
     */
    public void showDecButton() {
        // A running hide is stopped first; its end callback hides the views so the show below runs.
        mCollapseAnimation.cancel();
        // Runs only while the minus button is not visible, so repeated calls do not restart the
        // slide.
        if (btnDecrement.getVisibility() != View.VISIBLE) {
            float tvTranslationX = 0;
            // A zero offset means the views sit in place, for example after setCount hid them, so
            // they are first pushed out. The label moves by its own width and the minus button by
            // its width plus the label's; with widths 30 and 40 that gives 30 and 70.
            if (btnDecrement.getTranslationX() == 0) {
                tvTranslationX = tvCount.getMeasuredWidth();

                tvCount.setTranslationX(tvTranslationX);
                btnDecrement.setTranslationX(btnDecrement.getMeasuredWidth() + tvTranslationX);
            }
            Animator translationX = ObjectAnimator.ofFloat(tvCount, "translationX", 0);
            Animator translationX1 = ObjectAnimator.ofFloat(btnDecrement, "translationX", 0);
            Animator alpha = ObjectAnimator.ofFloat(btnDecrement, "alpha", 0.3F, 1.0F);
            // A single value makes each animator start from the current value, so rotation runs
            // from 0, or from the -360 a hide left, up to 360.
            Animator rotation = ObjectAnimator.ofFloat(btnDecrement, "rotation", 360F);

            mExpandAnimation = new AnimatorSet().setDuration(ANIMATION_DURATION);
            mExpandAnimation.setInterpolator(new DecelerateInterpolator(3.f));
            mExpandAnimation.playTogether(translationX, translationX1, rotation, alpha);
            mExpandAnimation.addListener(new AnimatorListenerAdapter() {
                // Views become visible on start, not on end, so they are seen while sliding in.
                @Override
                public void onAnimationStart(Animator animation) {
                    tvCount.setVisibility(VISIBLE);
                    btnDecrement.setVisibility(VISIBLE);
                }
            });
            mExpandAnimation.start();
        }
    }

    public void incEnable(boolean enable) {
        btnIncrement.setEnabled(enable);
    }

    public void decEnable(boolean enable) {
        btnDecrement.setEnabled(enable);
    }

    /**
     * 如果减号按钮显示，以动画隐藏减号按钮和数量
     */
    public void hideDecButton() {
        if (btnDecrement.getVisibility() != View.INVISIBLE) {
            // These offsets equal the ones showDecButton starts from, so a show and a hide mirror
            // each other.
            Animator translationX = ObjectAnimator.ofFloat(tvCount, "translationX", tvCount.getMeasuredWidth());
            Animator translationX1 = ObjectAnimator.ofFloat(btnDecrement, "translationX", btnDecrement.getMeasuredWidth() + tvCount.getMeasuredWidth());
            Animator alpha = ObjectAnimator.ofFloat(btnDecrement, "alpha", 1.0F, 0.3F);
            Animator rotation = ObjectAnimator.ofFloat(btnDecrement, "rotation", -360F);

            mCollapseAnimation = new AnimatorSet().setDuration(ANIMATION_DURATION);
            mCollapseAnimation.setInterpolator(new DecelerateInterpolator(3.f));
            mCollapseAnimation.playTogether(translationX, translationX1, rotation, alpha);
            mCollapseAnimation.addListener(new AnimatorListenerAdapter() {
                // Views are hidden only after sliding out; cancel also reaches this callback.
                @Override
                public void onAnimationEnd(Animator animation) {
                    tvCount.setVisibility(INVISIBLE);
                    btnDecrement.setVisibility(INVISIBLE);
                }
            });
            mCollapseAnimation.start();
        }
    }

    /**
     * Holds one listener; passing null stops the callbacks.
     */
    public void setOnIncOrDecChangeListener(OnIncOrDecChangeListener mOnIncOrDecChangeListener) {
        this.mOnIncOrDecChangeListener = mOnIncOrDecChangeListener;
    }

    /**
     * Called after a click changed the count; onIncrement also receives the clicked button.
     */
    public interface OnIncOrDecChangeListener {
        void onIncrement(View view, int count);

        void onDecrement(int count);
    }
}
