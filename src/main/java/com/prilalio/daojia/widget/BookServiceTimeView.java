/*
 * Draws a booking timetable: a header axis with hour labels and tick marks, then one row per day
 * with a gray track and green bars for that day's bookable slots. setBookTimes must be called
 * before anything is drawn. It parses the axis start and end, derives the segment count and hour
 * labels, stores the day list and requests a layout. onMeasure then fixes the view width and the
 * pixel width of a segment, and onDraw paints the axis first and the rows after it. Every
 * horizontal position maps minutes to pixels through computeScale, applied to the width left
 * between leftMargin and rightMargin.
 */
package com.prilalio.daojia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;

import com.prilalio.daojia.R;
import com.prilalio.daojia.model.BookTime;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BookServiceTimeView extends View {

    /**
     * Stroke width given to the title paint only.
     */
    private float strokeWidth = 3.0f;

    private Paint timePaint;

    private Paint titlePaint;

    private int leftMargin;
    private int rightMargin;

    private String title;

    private Paint dividerPaint;

    private int titleHeight;

    private int headerHeight;

    /**
     * Number of segmentMinutes steps between axis start and end; zero until setBookTimes runs, and
     * while zero neither the axis nor segmentWidth is computed.
     */
    private int segmentCount;

    private int viewWidth;

    /**
     * Axis start in minutes after midnight, e.g. "08:00" gives 480.
     */
    private int startMinute;

    private List<String> timeLabels;

    private List<BookTime> bookTimes;

    /**
     * Pixel width of one segment, rounded to two decimals by computeScale.
     */
    private float segmentWidth;

    private Paint availablePaint;

    private int smallMargin;
    private int titleMargin;
    private int titleWidth;
    /**
     * Absolute minutes between axis start and end; a zero span leaves every slot width and offset
     * at 0.
     */
    private int spanMinutes;
    private int doubleSmallMargin;
    /**
     * Rows up to this index show dateDesc and later ones shortDate; it also caps the measured size
     * under AT_MOST at three header heights.
     */
    private int visibleDayCount = 3;

    public BookServiceTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    private void init(Context context) {
        title = "时段";

        smallMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_3dp);
        doubleSmallMargin = smallMargin * 2;
        headerHeight = context.getResources().getDimensionPixelOffset(R.dimen.dimen_32dp);
        titleMargin = context.getResources().getDimensionPixelOffset(R.dimen.dimen_12dp);
        // Left gutter for the row date labels, four title margins plus two small margins, so the
        // axis and tracks start to the right of that text.
        leftMargin = titleMargin * 4 + smallMargin * 2;
        rightMargin = titleMargin * 2;

        titlePaint = new Paint();
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));
        // Text size is set first so the measured bounds match the size the title is drawn at; its
        // height later sets row spacing and bar thickness.
        Rect bounds = new Rect();
        titlePaint.getTextBounds(title, 0, title.length(), bounds);
        titleHeight = bounds.height();
        titleWidth = bounds.width();

        titlePaint.setAntiAlias(true);
        titlePaint.setStrokeWidth(strokeWidth);
        titlePaint.setColor(ContextCompat.getColor(context, R.color.a1_gray));

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setColor(Color.GRAY);
        timePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, context.getResources().getDisplayMetrics()));
        timePaint.setTextAlign(Paint.Align.CENTER);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dividerPaint.setColor(ContextCompat.getColor(getContext(), R.color.divider_line));

        availablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        availablePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        availablePaint.setColor(ContextCompat.getColor(getContext(), R.color.a1_green));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both axes use the same rule in measureDimension, so an AT_MOST width is also capped at
        // headerHeight times visibleDayCount.
        setMeasuredDimension(
                measureDimension(widthMeasureSpec),
                measureDimension(heightMeasureSpec)
        );

        viewWidth = getMeasuredWidth();

        // segmentWidth needs the final width, so it is computed here rather than in setBookTimes;
        // the requestLayout call there brings the view back here.
        if (segmentCount != 0) {
            segmentWidth = computeScale(viewWidth - leftMargin - rightMargin, segmentCount);
        }
    }

    private int measureDimension(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // UNSPECIFIED matches neither branch and measures as 0.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(specSize, headerHeight * visibleDayCount);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTimeAxis(canvas);
        drawBookTimes(canvas);
    }

    private void drawTimeAxis(Canvas canvas) {
        if (segmentCount != 0) {
            // Index 1 draws the title; indexes 2 to segmentCount + 2 draw segmentCount + 1 ticks,
            // tick k = i - 2 at leftMargin + k * segmentWidth, e.g. segmentCount 4 gives ticks at
            // 0 to 4 segment widths.
            for (int i = 1; i < segmentCount + 3; i++) {
                if (i >= 2) {
                    // Even indexes, every other tick starting at the axis start, get a tall tick
                    // and an hour label; label index i / 2 - 1 runs from 0 to segmentCount / 2,
                    // the range buildTimeLabels fills.
                    if (i % 2 == 0) {
                        canvas.drawLine(
                                leftMargin + (i - 2) * segmentWidth,
                                headerHeight,
                                leftMargin + (i - 2) * segmentWidth,
                                headerHeight - doubleSmallMargin,
                                timePaint
                        );
                        canvas.drawText(
                                timeLabels.get((i / 2) - 1),
                                leftMargin + (i - 2) * segmentWidth,
                                headerHeight - doubleSmallMargin - 10,
                                timePaint
                        );
                    } else {
                        canvas.drawLine(
                                leftMargin + (i - 2) * segmentWidth,
                                headerHeight,
                                leftMargin + (i - 2) * segmentWidth,
                                headerHeight - smallMargin,
                                timePaint
                        );
                    }
                } else {
                    canvas.drawText(
                            title,
                            titleMargin,
                            headerHeight - smallMargin - 5,
                            titlePaint
                    );
                }
            }

            // Baseline across the whole view width, margins included.
            canvas.drawLine(0, headerHeight, viewWidth, headerHeight, timePaint);
        }
    }

    private void drawBookTimes(Canvas canvas) {

        if (!ListUtils.isNullOrEmpty(bookTimes)) {
            // A stroke two title heights thick turns each horizontal line into a bar centered on
            // the row's y.
            dividerPaint.setStrokeWidth(titleHeight * 2);
            availablePaint.setStrokeWidth(titleHeight * 2);

            // Rows are numbered from 1, so the first row sits one titleMargin plus one titleHeight
            // below the header.
            int index = 1;

            for (BookTime bookTime : bookTimes) {
                // The date baseline sits one titleHeight below the center line of the same row's
                // bar.
                canvas.drawText(
                        index <= visibleDayCount ? bookTime.dateDesc : bookTime.shortDate,
                        titleMargin,
                        headerHeight + titleMargin * index + titleHeight * (index + 1),
                        titlePaint
                );
                // The gray track spans the full scaled width and the green slot bars are drawn
                // over it afterwards, so this order keeps the slots visible.
                canvas.drawLine(
                        leftMargin,
                        headerHeight + titleMargin * index + titleHeight * index,
                        viewWidth - rightMargin,
                        headerHeight + titleMargin * index + titleHeight * index,
                        dividerPaint
                );

                if (!ListUtils.isNullOrEmpty(bookTime.timeVoList)) {
                    for (BookTime.TimePoint timeVO : bookTime.timeVoList) {

                        float width = computeWidth(timeVO);

                        float offset = computeOffset(timeVO);

                        // Example with a 720 px track over a 720 minute span (scale 1.00): a slot
                        // from 10:00 to 11:30 on an 08:00 axis starts 120 px right of leftMargin
                        // and is 90 px wide.
                        canvas.drawLine(
                                leftMargin + offset,
                                headerHeight + titleMargin * index + titleHeight * index,
                                leftMargin + offset + width,
                                headerHeight + titleMargin * index + titleHeight * index,
                                availablePaint
                        );
                    }
                }

                index += 1;
            }
        }
    }

    public void setBookTimes(int segmentMinutes, BookTime.TimePoint timesVO, List<BookTime> times) {
        // timesVO must not be null; its startTime and endTime set the axis, and an end before the
        // start still gives a positive span through Math.abs.
        startMinute = parseMinutes(timesVO.startTime);
        spanMinutes = Math.abs(parseMinutes(timesVO.endTime) - startMinute);
        // Integer division drops a partial last segment, e.g. 700 minutes at 60 gives 11, and
        // segmentMinutes of 0 throws ArithmeticException; this must run before buildTimeLabels,
        // which reads segmentCount.
        segmentCount = spanMinutes / segmentMinutes;

        timeLabels = buildTimeLabels(startMinute, segmentMinutes);
        bookTimes = times;

        requestLayout();
    }

    /**
     * Converts "HH:MM" to minutes after midnight, e.g. "09:30" to 570; empty text or text without
     * a colon gives 0, and each part falls back to 0 through parseIntOrDefault.
     */
    private int parseMinutes(String time) {
        int minutes = 0;
        if (!TextUtils.isEmpty(time)) {
            if (time.contains(":")) {
                String[] timesArr = time.split(":");
                minutes += FormatUtils.parseIntOrDefault(timesArr[0], 0) * 60;
                minutes += FormatUtils.parseIntOrDefault(timesArr[1], 0);
            }
        }
        return minutes;
    }

    private List<String> buildTimeLabels(int startMinute, int segmentMinutes) {
        List<String> labels = new ArrayList<>();

        int halfSegmentCount = segmentCount / 2;

        for (int i = 0; i < halfSegmentCount + 1; ++i) {
            // Integer division keeps only the hour, e.g. a start of 510 (08:30) with 30 minute
            // segments gives 8, 9, 10 and so on.
            labels.add(String.valueOf((startMinute + i * segmentMinutes * 2) / 60));
        }
        return labels;
    }

    private float computeWidth(BookTime.TimePoint timesVO) {
        float width = 0;

        if (timesVO != null && spanMinutes != 0) {
            int startMinutes = parseMinutes(timesVO.startTime);

            // Slot length in minutes times pixels per minute; a null or zero-length slot stays 0
            // wide.
            int minutes = Math.abs(parseMinutes(timesVO.endTime) - startMinutes);

            if (minutes != 0) {
                width = minutes * computeScale(viewWidth - leftMargin - rightMargin, spanMinutes);
            }
        }

        return width;
    }

    private float computeOffset(BookTime.TimePoint timesVO) {
        float offset = 0;

        if (spanMinutes != 0) {
            float scale = computeScale(viewWidth - leftMargin - rightMargin, spanMinutes);
            int startMinutes = parseMinutes(timesVO.startTime);

            // A slot starting before the axis start is drawn from the left edge of the track,
            // offset 0.
            if (startMinute >= 0 && startMinutes >= startMinute) {
                offset = Math.abs(startMinutes - startMinute) * scale;
            }
        }

        return offset;
    }

    private float computeScale(int fullDisplayWidth, int spanMinutes) {
        // Pixels per minute rounded to two decimals through a text round trip, e.g. 700 / 720 =
        // 0.9722 becomes 0.97.
        return FormatUtils.parseFloat(new DecimalFormat("0.00").format(fullDisplayWidth / (float) spanMinutes));
    }
}
