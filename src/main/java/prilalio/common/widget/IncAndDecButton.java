/*
 * A quantity stepper: a decrement button, a count label and an increment button inflated from a
 * layout into a row. A click goes through onClick, which asks the listener's canIncrement or
 * canDecrement gate and, on true, steps the count by one through increase or decrease. Leaving
 * zero slides the decrement button and label in with a spin via animateShow; reaching zero slides
 * them out via animateHide and leaves them INVISIBLE. setCount changes the count and visibility at
 * once, without animation, and shares the views' translation and visibility with both animations.
 */
package prilalio.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalio.common.R;

public class IncAndDecButton extends LinearLayout implements View.OnClickListener {

    private AppCompatImageButton btnIncrement;
    private AppCompatImageButton btnDecrement;
    private TextView tvCount;
    /**
     * Every path that changes it also rewrites the label text.
     */
    private int count = 0;
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;
    private IncOrDecListener listener;

    public IncAndDecButton(Context context) {
        this(context, null);
    }

    public IncAndDecButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IncAndDecButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_incanddec_button, this, true);
        btnDecrement = (AppCompatImageButton) findViewById(R.id.btn_decrement);
        btnIncrement = (AppCompatImageButton) findViewById(R.id.btn_increment);
        tvCount = (TextView) findViewById(R.id.tv_count_num);

        btnIncrement.setActivated(true);
        btnDecrement.setActivated(true);

        btnDecrement.setOnClickListener(this);
        btnIncrement.setOnClickListener(this);


        // Both sets decelerate and run for 300 ms; each show or hide builds a fresh one alike.
        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(3);
        showAnimatorSet = new AnimatorSet().setDuration(300);
        showAnimatorSet.setInterpolator(decelerateInterpolator);

        hideAnimatorSet = new AnimatorSet().setDuration(300);
        hideAnimatorSet.setInterpolator(decelerateInterpolator);
    }

    /**
     * Writes the label's left and right margins into its existing params in place; no layout is
     * requested here.
     */
    public void setMargin(int margin) {
        LayoutParams lp = (LayoutParams) tvCount.getLayoutParams();
        lp.leftMargin = lp.rightMargin = margin;
    }

    /**
     * 设置购买了多少件商品
     */
    public void setCount(int count) {
        // A positive count shows the hidden views at once. A finished hide leaves them shifted
        // right by their widths, so that offset is cleared first: a 40 px label left at
        // translationX 40 goes back to 0.
        if (count > 0 && btnDecrement.getVisibility() == INVISIBLE) {
            if (tvCount.getTranslationX() == 0) {
                tvCount.setVisibility(VISIBLE);
                btnDecrement.setVisibility(VISIBLE);
            } else {
                tvCount.setTranslationX(0);
                btnDecrement.setTranslationX(0);
                tvCount.setVisibility(VISIBLE);
                btnDecrement.setVisibility(VISIBLE);
            }
        } else if (count == 0 && btnDecrement.getVisibility() == VISIBLE) {
            tvCount.setVisibility(INVISIBLE);
            btnDecrement.setVisibility(INVISIBLE);
        }
        this.count = count;
        tvCount.setText(String.valueOf(count));
    }

    public int getCount() {
        return this.count;
    }

    public void increase(int delta) {
        // Only the step from zero starts the show animation; increase(3) from 0 gives 3 with one
        // animation.
        if (count == 0) {
            animateShow();
        }

        count += delta;
        tvCount.setText(String.valueOf(count));
    }

    public void decrease(int delta) {
        // The result is clamped at zero: count 2 with decrease(5) gives 0, which starts the hide
        // animation.
        if (count != 0) {
            count -= delta;
            if (count < 0) {
                count = 0;
            }
            tvCount.setText(String.valueOf(count));
            if (count == 0) {
                animateHide();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The decrement path is skipped at zero before the listener is asked; without a listener
        // neither click changes the count, and the gate sees the count before the step.
        if (v.getId() == R.id.btn_increment) {
            if (listener != null && listener.canIncrement(v, count)) {
                increase(1);
            }
        } else if (v.getId() == R.id.btn_decrement && count != 0) {
            if (listener != null && listener.canDecrement(v, count)) {
                decrease(1);
            }
        }
    }

    private void animateShow() {
        // A running hide is stopped first; its end callback hides the views so the show below runs.
        hideAnimatorSet.cancel();
        if (btnDecrement.getVisibility() != VISIBLE) {

            // At translationX 0 the views are at rest, so they are first pushed right, the label
            // by its width and the button by both widths: a 40 px label and 30 px button start at
            // 40 and 70. A nonzero offset means a cancelled hide left them partway, and the slide
            // starts from there.
            if (btnDecrement.getTranslationX() == 0) {
                tvCount.setTranslationX(tvCount.getMeasuredWidth());
                btnDecrement.setTranslationX(btnDecrement.getMeasuredWidth() + tvCount.getMeasuredWidth());
            }
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(tvCount, "translationX", 0);
            ObjectAnimator oa2 = ObjectAnimator.ofFloat(btnDecrement, "translationX", 0);
            // With one value each animator starts from the current property, so after a finished
            // hide the spin runs from -360 to 360, while the first show runs from 0 to 360.
            ObjectAnimator oa3 = ObjectAnimator.ofFloat(btnDecrement, "rotation", 360);

            // A fresh set each time, so earlier animators and visibility callbacks do not play again.
            showAnimatorSet = new AnimatorSet().setDuration(300);
            showAnimatorSet.setInterpolator(new DecelerateInterpolator(3));
            showAnimatorSet.playTogether(oa1, oa2, oa3);
            showAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    tvCount.setVisibility(VISIBLE);
                    btnDecrement.setVisibility(VISIBLE);
                }
            });
            showAnimatorSet.start();
        }
    }

    public void setIncrementEnabled(boolean enabled) {
        btnIncrement.setEnabled(enabled);
    }

    public void setDecrementEnabled(boolean enabled) {
        btnDecrement.setEnabled(enabled);
    }

    /**
     * This and the two aliases below forward to setIncrementEnabled, so setIncClickable also sets
     * the enabled state, not clickability.
     */
    public void setIncreaseEnabled(boolean enabled) {
        setIncrementEnabled(enabled);
    }

    public void setIncEnabled(boolean enabled) {
        setIncrementEnabled(enabled);
    }

    public void setIncClickable(boolean enabled) {
        setIncrementEnabled(enabled);
    }

    /**
     * The decrement aliases likewise set the enabled state.
     */
    public void setDecreaseEnabled(boolean enabled) {
        setDecrementEnabled(enabled);
    }

    public void setDecEnabled(boolean enabled) {
        setDecrementEnabled(enabled);
    }

    public void setDecClickable(boolean enabled) {
        setDecrementEnabled(enabled);
    }

    public void setIncrementActivated(boolean activated) {
        btnIncrement.setActivated(activated);
    }

    public void setDecrementActivated(boolean activated) {
        btnDecrement.setActivated(activated);
    }

    private void animateHide() {
        if (btnDecrement.getVisibility() != INVISIBLE) {
            ObjectAnimator oa1 = ObjectAnimator.ofFloat(tvCount, "translationX", tvCount.getMeasuredWidth());
            ObjectAnimator oa2 = ObjectAnimator.ofFloat(btnDecrement, "translationX", btnDecrement.getMeasuredWidth() + tvCount.getMeasuredWidth());
            ObjectAnimator oa3 = ObjectAnimator.ofFloat(btnDecrement, "rotation", -360);

            // Replaced on each hide so that animateShow cancels the set that is actually running.
            hideAnimatorSet = new AnimatorSet().setDuration(300);
            hideAnimatorSet.setInterpolator(new DecelerateInterpolator(3));
            hideAnimatorSet.playTogether(oa1, oa2, oa3);
            hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    tvCount.setVisibility(INVISIBLE);
                    btnDecrement.setVisibility(INVISIBLE);
                }
            });
            hideAnimatorSet.start();
        }
    }


    public void setOnIncOrDecChangeListener(IncOrDecListener listener) {
        this.listener = listener;
    }

    /**
     * Return true to let the click change the count; v is the clicked button.
     */
    public interface IncOrDecListener {
        boolean canIncrement(View v, int count);

        boolean canDecrement(View v, int count);
    }

    /**
     * The same gate under the names onIncrease and onDecrease.
     */
    public interface OnIncOrDecChangeListener extends IncOrDecListener {
        boolean onIncrease(View v, int count);

        boolean onDecrease(View v, int count);

        @Override
        default boolean canIncrement(View v, int count) {
            return onIncrease(v, count);
        }

        @Override
        default boolean canDecrement(View v, int count) {
            return onDecrease(v, count);
        }
    }
}
