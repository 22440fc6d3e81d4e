/*
 * Draws a ticket-shaped outline, a rectangle with a semicircular notch cut into the middle of each
 * side, with text centred inside. Nothing is drawn while the text is empty. Styled attributes
 * supply the text size, the three colours and the initial text. The outline path is rebuilt
 * whenever the size changes. setSelected switches the outline and text to the focus colour, and
 * setEnabled puts both back to their normal colours whenever the state changes.
 */
package com.prilalio.piaowu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.prilalio.piaowu.R;

public class TicketCountView extends View {

    @SuppressWarnings("FieldCanBeLocal")
    private Paint textPaint, edgePaint;

    private int textColor, edgeColor, focusColor;

    private String text;

    private Path path;


    public TicketCountView(Context context) {
        this(context, null);
    }

    public TicketCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize;
        // Recycled in finally so the array is released even if reading an attribute throws.
        TypedArray TypedArray = context.obtainStyledAttributes(attrs, R.styleable.TicketCountView);
        try {
            textSize = TypedArray.getDimensionPixelSize(R.styleable.TicketCountView_cv_textSize,
                    getResources().getDimensionPixelSize(R.dimen.font_13sp));
            textColor = TypedArray.getColor(R.styleable.TicketCountView_cv_textColor,
                    ContextCompat.getColor(context, R.color.a2_black));
            edgeColor = TypedArray.getColor(R.styleable.TicketCountView_cv_edgeColor,
                    ContextCompat.getColor(context, R.color.a1_gray));
            focusColor = TypedArray.getColor(R.styleable.TicketCountView_cv_focusColor,
                    ContextCompat.getColor(context, R.color.a1_orange));
            text = TypedArray.getString(R.styleable.TicketCountView_cv_text);
        } finally {
            TypedArray.recycle();
        }
        // The stroke width is 4 raw pixels, not scaled for screen density.
        edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setAntiAlias(true);
        edgePaint.setColor(edgeColor);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(4);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        // Centre alignment makes the x passed to drawText the middle of the text, so width/2
        // centres it horizontally.
        textPaint.setTextAlign(Paint.Align.CENTER);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (path == null) {
            path = new Path();
        } else {
            path.reset();
        }
        int width = getWidth();
        int height = getHeight();

        // The path starts at (0,0), so this draws the top part of the left edge, down to one third
        // of the height.
        path.lineTo(0, height / 3);

        // Integer math: for height 90, the circle spans y 30 to 60 with radius 15 and its centre
        // on the left edge.
        RectF bounds1 = new RectF(-height / 6, height / 3, height / 6, height * 2 / 3);
        // Sweeping 180 degrees from -90 runs from top to bottom through the right side, so the
        // half-circle bulges into the view as a notch. addArc starts a new contour at (0, h/3).
        path.addArc(bounds1, -90, 180);

        // Relative to the arc's end at (0, 2h/3), this reaches the bottom-left corner, and the
        // next step draws the bottom edge.
        path.rLineTo(0, height / 3);
        path.rLineTo(width, 0);

        path.moveTo(width, height);

        path.lineTo(width, height * 2 / 3);

        RectF bounds2 = new RectF(width - height / 6, height / 3, width + height / 6, height * 2 / 3);
        // Sweeping from 90 through 180 to 270 bulges leftward into the view, giving the matching
        // notch on the right edge.
        path.addArc(bounds2, 90, 180);

        path.moveTo(width, height / 3);
        path.lineTo(width, 0);
        path.moveTo(width, 0);
        path.lineTo(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(text)) {
            canvas.drawPath(path, edgePaint);
            // The baseline is placed at (height + textSize)/2, for example (90 + 30)/2 = 60, which
            // roughly centres the glyphs vertically.
            canvas.drawText(text, getWidth() / 2, (getHeight() + textPaint.getTextSize()) / 2.0f, textPaint);
        }
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Any change in enabled state resets both paints to the normal colours, which also drops
        // the focus colour from a selected view.
        if (isEnabled() != enabled) {
            edgePaint.setColor(edgeColor);
            textPaint.setColor(textColor);
        }

        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        // Recolours only when the selected state actually changes, choosing the focus colour for
        // both outline and text when selected.
        if (isSelected() != selected) {
            edgePaint.setColor(selected ? focusColor : edgeColor);
            textPaint.setColor(selected ? focusColor : textColor);
        }
        super.setSelected(selected);
    }
}
