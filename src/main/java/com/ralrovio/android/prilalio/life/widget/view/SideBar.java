/*
 * Draws a vertical index bar that lists labels from top to bottom and reports which label the
 * finger is over. setTextView supplies both the labels and an optional overlay TextView; until it
 * is called, drawing is skipped and touches are consumed without effect. onDraw spaces the labels
 * evenly. onTouchEvent maps the touch's y position to a label index, tints the bar, shows the
 * chosen label in the overlay and notifies the listener. Everything resets when the finger lifts
 * or the gesture is cancelled.
 */
package com.ralrovio.android.prilalio.life.widget.view;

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

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.util.DisplayUtils;

public class SideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 侧边栏显示的索引项
    private String[] letters;
    /**
     * Index of the label currently under the finger, or -1 when no touch is active; compared
     * against each new index so the listener fires only on changes.
     */
    private int choose = -1;
    private Paint paint;

    private TextView mTextDialog;

    /**
     * 为SideBar设置显示字母的TextView
     *
     * @param mTextDialog
     */
    public void setTextView(TextView mTextDialog, String[] letters) {
        // Replacing the labels redraws the bar, but choose is left unchanged.
        this.mTextDialog = mTextDialog;
        this.letters = letters;
        invalidate();
    }

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float mScaledDensity = getResources().getDisplayMetrics().scaledDensity;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        paint.setTypeface(Typeface.DEFAULT);
        // 13 times scaledDensity is 13sp in pixels, so the label size follows the user's font
        // scale.
        paint.setTextSize(13 * mScaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null)
            return;
        int width = getWidth(); // 获取对应宽度
        int height = getHeight(); // 获取对应高度
        int length = letters.length;
        float singleHeight = height * 1.0f / length; // 获取每一个字母的高度,每个字母高度
        // Example: height 260 with 26 labels first gives 10, then (260 - 5) / 26 ≈ 9.81, so
        // baselines fall at about 9.81, 19.62 … 255, leaving half a row below the last label.
        singleHeight = (height * 1.0f - singleHeight / 2) / length; // 留出半个字母高度后重新均分
        for (int i = 0; i < length; i++) {
            // x坐标等于中间-字符串宽度的一半.
            float posX = width / 2 - paint.measureText(letters[i]) / 2;
            // posY is a text baseline, so label i sits with its bottom at the end of row i + 1.
            float posY = i * singleHeight + singleHeight;
            canvas.drawText(letters[i], posX, posY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters == null) return true;
        float y = event.getY();// 点击y坐标
        int oldChoose = choose;
        // Maps y proportionally onto the full height: with height 260 and 26 labels, y = 130 gives
        // 13. A drag far enough above or below the bar gives an index outside 0..length-1, which
        // the range check below ignores.
        final int c = (int) (y / getHeight() * letters.length);// 点击y坐标所占高度的比例*字母数量-就是点击的位置在哪一个字母
        switch (event.getAction()) {
            // Up and cancel both reset choose to -1, so pressing the same label again fires the
            // listener anew.
            case MotionEvent.ACTION_UP:
                DisplayUtils.setBackgroundCompat(this, new ColorDrawable(Color.TRANSPARENT));
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                DisplayUtils.setBackgroundCompat(this, new ColorDrawable(Color.TRANSPARENT));
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            // Down and move both land here: the bar is tinted on every event, but the listener and
            // overlay update only when the index changes and is in range.
            default:
                DisplayUtils.setBackgroundCompat(this, new ColorDrawable(0x13161316));
                if (oldChoose != c) {
                    if (c >= 0 && c < letters.length) {

                        if (onTouchingLetterChangedListener != null) {
                            onTouchingLetterChangedListener.onTouchingLetterChanged(c);
                        }
                        if (mTextDialog != null) {
                            String string = letters[c];
                            mTextDialog.setText(string);
                            // Labels longer than one character are shown at 32sp; single
                            // characters use 45sp.
                            if (string.length() > 1) {
                                mTextDialog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                            } else {
                                mTextDialog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
                            }
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        choose = c;
                    }
                }
                break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps the following move, up and
        // cancel events coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {

        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {

        /**
         * Receives the index into the letters array, not the label text.
         */
        void onTouchingLetterChanged(int s);
    }
}
