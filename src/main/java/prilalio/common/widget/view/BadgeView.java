/*
 * Round counter label with white 9sp text centred on an oval background, at least 14dp in each
 * direction. The count exists only as the displayed text: increment parses it, adds, and writes
 * the sum back, and subtractCount, increase and decrease all route through increment. show and
 * hide fade alpha over 200 ms, and isShowing reads alpha, not the visibility flag.
 */
package prilalio.common.widget.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.prilalio.common.R;

import prilalio.common.util.DisplayUtils;

/**
 * badge
 */
public class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundResource(R.drawable.badge_oval);
        setGravity(Gravity.CENTER);

        setTextColor(ContextCompat.getColor(context, android.R.color.white));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);

        setMinWidth(DisplayUtils.dpToPx(14));
        setMinHeight(DisplayUtils.dpToPx(14));
    }

    /**
     * Height is replaced by the measured width, so a badge whose text makes it wider than 14dp
     * grows equally tall and keeps the oval round.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        setMeasuredDimension(measuredWidth, measuredWidth);
    }

    /**
     * Adds count to the number currently shown and returns the total. Text that does not parse as
     * an integer, such as empty text, counts as 0; for example, text "3" with increment(2) shows
     * "5".
     */
    public int increment(int count) {
        int newCount = count;
        final CharSequence text = getText();
        if (text != null) {
            try {
                newCount += Integer.parseInt(text.toString());
            } catch (NumberFormatException ignored) {
                // do nothing
            }
        }

        setText(String.valueOf(newCount));
        return newCount;
    }

    public int subtractCount(int count) {
        // Subtracts by adding the negated count, e.g. text "5" with subtractCount(2) shows "3".
        // Nothing clamps the result, so it can go below zero.
        return increment(-count);
    }

    public int increase(int count) {
        return increment(count);
    }

    public int decrease(int count) {
        return subtractCount(count);
    }

    public void show() {
        // Fades in only when alpha is not above zero, so a badge caught mid fade-out is left as it
        // is.
        if (!(getAlpha() > 0.0f)) {
            ViewCompat.animate(this).alpha(1.0f).setDuration(200).start();
        }
    }

    public void hide() {
        // Starts a fade-out whenever alpha is not exactly 0, including partway through a fade-in.
        if (getAlpha() != 0.0f) {
            ViewCompat.animate(this).alpha(0.0f).setDuration(200).start();
        }
    }

    public boolean isShowing() {
        // True as soon as alpha rises above zero, so it is true during either fade.
        return getAlpha() > 0.0f;
    }

    public boolean isVisible() {
        return isShowing();
    }
}
