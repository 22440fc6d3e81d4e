/* Stand-in for the material range bar: a plain View that keeps its ticks and pins and tells its listener. */
package com.appyvet.rangebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing. The ticks come from the layout's tickStart / tickEnd / tickInterval attributes (float attrs of the app
 * package, found by name); the listener hears every setting of the pins.
 */
public class RangeBar extends View {
    /**
     * Draws nothing and handles no touches, unlike the real RangeBar, which draws the bar and pins
     * and moves them when dragged. The pins change only through the setters below.
     */
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    private float tickStart = 0;
    private float tickEnd = 5;
    private float tickInterval = 1;
    private boolean drawTicks = true;
    private int leftIndex;
    private int rightIndex;
    private IRangeBarFormatter formatter;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            int start = attrId(context, "tickStart"), end = attrId(context, "tickEnd");
            int interval = attrId(context, "tickInterval");
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                int id = attrs.getAttributeNameResource(i);
                if (id == 0) {
                    continue;
                }
                if (id == start) {
                    tickStart = attrs.getAttributeFloatValue(i, tickStart);
                } else if (id == end) {
                    tickEnd = attrs.getAttributeFloatValue(i, tickEnd);
                } else if (id == interval) {
                    tickInterval = attrs.getAttributeFloatValue(i, tickInterval);
                }
            }
        }
        rightIndex = getTickCount() - 1;
    }

    private static int attrId(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public int getTickCount() {
        return (int) ((tickEnd - tickStart) / tickInterval) + 1;
    }

    /**
     * drawTicks is stored but never read in this stub. The real RangeBar uses it to decide whether
     * ticks are drawn.
     */
    public void setDrawTicks(boolean drawTicks) {
        this.drawTicks = drawTicks;
    }

    public void setFormatter(IRangeBarFormatter formatter) {
        this.formatter = formatter;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (leftPinIndex < 0 || leftPinIndex > rightPinIndex || rightPinIndex >= getTickCount()) {
            throw new IllegalArgumentException("Pin index left " + leftPinIndex + ", or right " + rightPinIndex
                    + " is out of bounds. Check that it is greater than the minimum (0) and less than the maximum index ("
                    + (getTickCount() - 1) + ")");
        }
        leftIndex = leftPinIndex;
        rightIndex = rightPinIndex;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getPinValue(leftIndex), getPinValue(rightIndex));
        }
    }

    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        setRangePinsByIndices(Math.round((leftPinValue - tickStart) / tickInterval), Math.round((rightPinValue - tickStart) / tickInterval));
    }

    public void setSeekPinByIndex(int pinIndex) {
        setRangePinsByIndices(0, pinIndex);
    }

    private String getPinValue(int index) {
        float value = index == getTickCount() - 1 ? tickEnd : tickStart + index * tickInterval;
        String text = value == Math.ceil(value) ? String.valueOf((int) value) : String.valueOf(value);
        return formatter != null ? formatter.format(text) : text;
    }
}
