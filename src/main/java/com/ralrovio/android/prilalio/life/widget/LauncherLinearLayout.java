/*
 * Provides a LinearLayout that centres its children and sets its height from the width it is
 * offered, keeping a fixed 1 to 1.3 shape.
 */
package com.ralrovio.android.prilalio.life.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class LauncherLinearLayout extends LinearLayout {

    public LauncherLinearLayout(Context context) {
        this(context, null);
    }

    public LauncherLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER);
    }

    /**
     * The height is 1.3 times the offered width: 200 px wide gives 260 px tall. The children were
     * measured by super before the height is replaced.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * 1.3);
        setMeasuredDimension(widthMeasureSpec, newHeight);
    }
}
