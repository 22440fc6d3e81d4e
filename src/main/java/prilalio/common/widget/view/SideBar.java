/*
 * Vertical index strip that draws each string in letters centred across its width, with rows
 * evenly spaced down its height. A touch maps its y position to an index; when that index changes
 * and is in range, the listener gets it and the tip view shows the string. Up or cancel clears the
 * background, the index and the tip. With letters set it draws and reacts to touch, and it
 * consumes every touch event either way.
 */
package prilalio.common.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prilalio.common.R;

import prilalio.common.util.DisplayUtils;

public class SideBar extends View {
    private String[] letters;
    private OnLetterChangedListener touchingLetterListener;
    private Paint paint;

    /**
     * -1 means no row is selected, so the first in-range touch always notifies.
     */
    private int currentIndex = -1;

    private TextView letterTipView;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        paint.setTypeface(Typeface.DEFAULT);
        // 13 times scaledDensity makes the text 13sp, so it follows the user's font scale.
        paint.setTextSize(scaledDensity * 13);
    }

    /**
     * Either argument may be null; null letters turns off drawing and index handling.
     */
    public void setLetters(TextView letterTipView, String[] letters) {
        this.letterTipView = letterTipView;
        this.letters = letters;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (letters != null) {
            final int width = getWidth();
            final int height = getHeight(); // 获取对应高度
            final int singleHeight = letters.length;
            // Slot height is (height − height/n/2)/n. E.g. height 540 and n 27 gives (540 − 10)/27
            // ≈ 19.63, and row i's baseline is at (i + 1) × 19.63, so the last one sits at 530.
            final float eachHeight = (height * 1.0f - (height * 1.0f / singleHeight / 2f)) / singleHeight;
            for (int i = 0; i < singleHeight; i++) {
                // width/2 is integer division; half the string's measured width is then subtracted
                // to centre it.
                float xPos = width / 2 - paint.measureText(letters[i]) / 2;
                canvas.drawText(letters[i], xPos,
                        (i * eachHeight + eachHeight), paint);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters != null) {
            float y = event.getY();// 点击y坐标
            int oldIndex = currentIndex;
            // Scales y against the full height, e.g. y 100 of 540 with 27 letters gives (int)5.0 =
            // 5.
            int index = (int) (y / getHeight() * letters.length);
            switch (event.getAction()) {
                // Down, move and any other action that is not up or cancel land here and set the
                // translucent background.
                default:
                    DisplayUtils.setBackgroundCompat(this, new ColorDrawable(0x13161316));
                    if (oldIndex != index) {
                        // A touch above or below the strip gives an out-of-range index, which is
                        // ignored and leaves currentIndex as it was.
                        if (index >= 0 && index < letters.length) {
                            if (touchingLetterListener != null)
                                touchingLetterListener.onLetterChanged(index);

                            if (letterTipView != null) {
                                String tip = letters[index];
                                letterTipView.setText(tip);

                                // Labels longer than one character get 32sp; single characters get
                                // 45sp.
                                if (tip.length() > 1) {
                                    letterTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                                } else {
                                    letterTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                                }

                                letterTipView.setVisibility(VISIBLE);
                            }
                            currentIndex = index;
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Resetting currentIndex to -1 lets the next gesture notify again, even on the
                    // same row.
                    DisplayUtils.setBackgroundCompat(this, new ColorDrawable(Color.TRANSPARENT));
                    currentIndex = -1;
                    if (letterTipView != null) {
                        letterTipView.setVisibility(INVISIBLE);
                    }
                    break;
            }
        }
        // Always true, so this view receives the whole gesture.
        return true;
    }

    public void setup(TextView letterTipView, String[] letters) {
        setLetters(letterTipView, letters);
    }

    public void setOnTouchingLetterChangedListener(
            OnLetterChangedListener onTouchingLetterChangedListener) {
        this.touchingLetterListener = onTouchingLetterChangedListener;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(int index);
    }

    /**
     * The same listener with its method named onTouchingLetterChanged.
     */
    public interface OnTouchingLetterChangedListener extends OnLetterChangedListener {
        void onTouchingLetterChanged(int index);

        /**
         * Forwards to onTouchingLetterChanged, so an implementation of this subinterface can be
         * passed to setOnTouchingLetterChangedListener.
         */
        @Override
        default void onLetterChanged(int index) {
            onTouchingLetterChanged(index);
        }
    }
}
