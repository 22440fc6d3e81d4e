/*
 * Shows a short message in a popup bubble: one line of white text drawn over the given background
 * and placed on screen just above an anchor view. Each show method first measures the text at its
 * natural size, so its width is known before the popup is placed, and then places it either near
 * five-eighths of the screen width or near the right edge. It then schedules its own dismissal six
 * seconds later. However the popup closes, the dismiss listener cancels the pending hide, so a
 * later timer never acts on an already closed bubble.
 */
package com.ralrovio.android.prilalio.life.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import prilalio.common.util.DisplayUtils;

public class BubblePopView extends PopupWindow {

    /**
     * The no-argument Handler uses the looper of the thread that builds the popup, so the delayed
     * hide runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mDelayedHide = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public BubblePopView(Context context, Drawable bgDrawable, String msg) {
        super(context, null, R.attr.listPopupWindowStyle);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Together with focus and a background drawable, this lets a touch outside the bubble
        // close it.
        setOutsideTouchable(true);
        setBackgroundDrawable(bgDrawable);

        TextView textView = new TextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.a1_white));
        textView.setSingleLine(true);
        textView.setMaxEms(10);
        textView.setText(msg);
        setContentView(textView);

        // Covers every way of closing, whether an outside touch, a back press or the timer, so no
        // hide stays queued after dismissal.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mHandler.removeCallbacks(mDelayedHide);
            }
        });
    }

    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        View v = getContentView();
        // UNSPECIFIED specs give the text its unconstrained size, so getMeasuredWidth is valid
        // before the popup is first shown.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);

        // Multiplies before dividing to keep integer precision: on a 1080px-wide screen at density
        // 3 with 300px of text, 5400/8=675, minus 150, minus 36 gives x=489, which puts the
        // bubble's centre 12dp left of the five-eighths line.
        int offsetW = DisplayUtils.getScreenWidth(AppContext.getInstance()) * 5
                / 8 - v.getMeasuredWidth() / 2 - DisplayUtils.dpToPx(12);
        showAtLocation(anchor, Gravity.NO_GRAVITY, offsetW,
                location[1] - DisplayUtils.dpToPx(40));
        // Clearing first makes a repeated show restart the six-second countdown instead of leaving
        // an earlier hide queued.
        mHandler.removeCallbacks(mDelayedHide);
        mHandler.postDelayed(mDelayedHide, 6000);
    }

    public void showRight(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        View v = getContentView();
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);

        // For the same 1080px screen and 300px of text at density 3: 1080-300-108 gives x=672,
        // leaving the bubble's right edge 36dp from the screen edge.
        int offsetW = DisplayUtils.getScreenWidth(AppContext.getInstance())
                - v.getMeasuredWidth() - DisplayUtils.dpToPx(36);
        showAtLocation(anchor, Gravity.NO_GRAVITY, offsetW,
                location[1] - DisplayUtils.dpToPx(40));
        mHandler.removeCallbacks(mDelayedHide);
        mHandler.postDelayed(mDelayedHide, 6000);
    }
}
