/*
 * Draws a zoomable, scrollable seat map from rows of SeatInfo.Seat and lets the user tap to pick
 * up to MAX_SEATS free seats. setSeatsList must run first: it sizes the content, centres it when
 * it overflows, and creates the gesture detectors that onTouchEvent feeds. Scrolling and pinching
 * change the shared offsets dx/dy and dLeft/dTop and the seat size, and onDraw and the tap hit
 * test both place seats from these same values. Selected seats and their row indexes are kept in
 * two parallel lists; lockSelect turns them into locked seats, and clearSelect drops them and
 * resets the zoom.
 */
package com.ralrovio.android.prilalio.life.widget.seat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.util.UiHelper;
import prilalio.common.util.image.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 自定义座位 View
 *
 */
public class SeatView extends View {
    /**
     * Selection cap; onSingleTapUp refuses a fifth seat and shows a toast.
     */
    private static final int MAX_SEATS = 4;//限制可选座位数

    private GestureDetectorCompat mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    /**
     * 是否可移动
     */
    private boolean canMove = true;

    /**
     * Set by any multi-pointer event; the next single-pointer event clears it and blocks scrolling
     * for that one event.
     */
    private boolean canScale = false;

    /**
     * The outer index is the row index stored in selectRows, and every row must hold at least one
     * seat because onDraw reads get(0) for its label.
     */
    private List<List<SeatInfo.Seat>> seatsList;
    /**
     * Matched with contains and remove; Seat defines no equals, so matching is by object identity.
     */
    private ArrayList<SeatInfo.Seat> selectedSeats;
    /**
     * Outer list index of each selected seat, one entry per seat, so a row repeats once for each
     * seat picked in it.
     */
    private ArrayList<Integer> selectRows;

    private Bitmap seatBitmapNormal, seatBitmapSelected, seatBitmapLocked;

    private Paint rowPaint;
    private Paint linePaint;
    private Path linePath;

    /**
     * 行、列、间隔、x、y 的偏移量
     */
    private int rowMax, rowSize, colMax, distance, dLeft, dTop;

    /**
     * dx and dy are half the on-screen shift: onDraw translates the canvas by them and also adds
     * them to each seat rect. textSize is in pixels, as Paint.setTextSize expects.
     */
    private float textSize, dx, dy;

    /**
     * Size of the whole seat content at the current zoom, not the size of the view.
     */
    private int viewWidth, viewHeight;

    //未压缩过的尺寸
    private int normalDistance, normalWidth, normalHeight;

    //当前座位尺寸及缩放上下限
    private int seatWidth, seatHeight, seatMaxWidth, seatMaxHeight, seatMinWidth, seatMinHeight;

    public SeatView(Context context) {
        this(context, null);
    }

    public SeatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Seat rows stay empty until setSeatsList, so until then onDraw returns without drawing.
     */
    public SeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedSeats = new ArrayList<>(MAX_SEATS);
        selectRows = new ArrayList<>(MAX_SEATS);

        textSize = 28;

        dx = 0;
        dy = 0;
        dLeft = 0;
        dTop = 0;
        linePath = new Path();

        final Resources mResources = getResources();
        seatBitmapNormal = BitmapFactory.decodeResource(mResources, R.mipmap.movie_ic_seat_white);
        seatBitmapSelected = BitmapFactory.decodeResource(mResources, R.mipmap.movie_ic_seat_orange);
        seatBitmapLocked = BitmapFactory.decodeResource(mResources, R.mipmap.movie_ic_seat_dis);

        // Seats start square at the normal size, which clearSelect restores after zooming.
        normalHeight = normalWidth = seatHeight = seatWidth = mResources.getDimensionPixelSize(R.dimen.normal_seat_width);

        seatMinHeight = seatMinWidth = mResources.getDimensionPixelSize(R.dimen.min_seat_width);
        seatMaxHeight = seatMaxWidth = mResources.getDimensionPixelSize(R.dimen.max_seat_width);

        normalDistance = distance = mResources.getDimensionPixelSize(R.dimen.seat_distance);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.GRAY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        float[] lineColors = new float[4];
        lineColors[0] = 5;
        lineColors[1] = 5;
        lineColors[2] = 5;
        lineColors[3] = 5;
        // Dashes of 5 px on and 5 px off for the centre line.
        linePaint.setPathEffect(new DashPathEffect(lineColors, 1));

        rowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rowPaint.setColor(Color.GRAY);
        rowPaint.setTextAlign(Paint.Align.CENTER);
        rowPaint.setTextSize(textSize);
    }

    /**
     * Call after layout: the offsets compare content size with getMeasuredWidth/Height, which are
     * 0 before measuring. rowMax and colMax size the content, while seatsList.size() sets how many
     * rows are drawn.
     */
    public void setSeatsList(List<List<SeatInfo.Seat>> seatsList, int rowMax, int colMax) {
        this.seatsList = seatsList;
        this.rowSize = seatsList.size();
        this.rowMax = rowMax;
        this.colMax = colMax;

        //内容总大小
        viewWidth = seatWidth * (colMax + 1) + distance * (colMax + 1);
        // Height counts rowMax+1 seat heights and rowMax gaps; the width above counts colMax+1
        // seats and gaps, the extra one leaving room for row labels, e.g. seatWidth 40, distance
        // 10, colMax 10 gives 550.
        viewHeight = seatHeight * (rowMax + 1) + distance * rowMax;

        int measuredWidth = getMeasuredWidth();
        // Overflowing content starts centred: content 1200 in a 1000 view gives dx = -50, doubled
        // by onDraw to a 100 px shift, and dLeft = 100 records that shift.
        if (viewWidth > measuredWidth) {
            dx = (measuredWidth - viewWidth) / 4;
            dLeft = (viewWidth - measuredWidth) / 2;
        }

        int measuredHeight = getMeasuredHeight();
        if (viewHeight > measuredHeight) {
            dy = (measuredHeight - viewHeight) / 4;
            dTop = (viewHeight - measuredHeight) / 2;
        }
        invalidate();

        // Touches are ignored until these exist; each call replaces them.
        mGestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    public List<List<SeatInfo.Seat>> getSeats() {
        return seatsList;
    }

    public List<SeatInfo.Seat> getSelectedSeats() {
        return selectedSeats;
    }

    public List<Integer> getSelectedRows() {
        return selectRows;
    }

    /**
     * Clears the selection without callbacks, undoes zoom and scrolling, and recomputes the
     * starting offsets the same way setSeatsList does.
     */
    public void clearSelect() {
        selectedSeats.clear();
        selectRows.clear();
        seatWidth = normalWidth;
        seatHeight = normalHeight;
        distance = normalDistance;
        dx = 0;
        dy = 0;
        dLeft = 0;
        dTop = 0;
        viewWidth = seatWidth * (colMax + 1) + distance * (colMax + 1);
        viewHeight = seatHeight * (rowMax + 1) + distance * rowMax;
        int measuredWidth = getMeasuredWidth();
        if (viewWidth > measuredWidth) {
            dx = (measuredWidth - viewWidth) / 4;
            dLeft = (viewWidth - measuredWidth) / 2;
        }

        int measuredHeight = getMeasuredHeight();
        if (viewHeight > measuredHeight) {
            dy = (measuredHeight - viewHeight) / 4;
            dTop = (viewHeight - measuredHeight) / 2;
        }
        invalidate();
    }

    /**
     * 把已经选好的座位置为已选座位
     */
    public void lockSelect() {
        // Scans only the rows holding selected seats; each selected seat found leaves the
        // selection and gets status 1, which onDraw shows as locked and taps can no longer select.
        int rowCount = selectRows.size();
        for (int i = 0; i < rowCount; i++) {
            List<SeatInfo.Seat> seats = seatsList.get(selectRows.get(i));
            for (SeatInfo.Seat seat : seats) {
                if (selectedSeats.contains(seat)) {
                    selectedSeats.remove(seat);
                    seat.status = 1;
                }
                // Stops scanning once nothing is left to lock, so repeated row entries find
                // nothing.
                if (selectedSeats.isEmpty()) {
                    break;
                }
            }
        }
        selectRows.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Also covers the state before setSeatsList, when rowSize is still 0.
        if (rowSize == 0) {
            return;
        }

        //按偏移量平移画布
        canvas.translate(dx, dy);
        canvas.save();
        for (int i = 0; i < rowSize; i++) {
            List<SeatInfo.Seat> seatsItems = seatsList.get(i);
            int colSize = seatsItems.size();
            for (int j = 0; j < colSize; j++) {
                SeatInfo.Seat item = seatsItems.get(j);

                // Row and col are 1-based: col 1 starts one seat width in, behind the label
                // column, e.g. col 3 with seatWidth 40, distance 10 and dx 0 gives left 140.
                // Adding dx on top of the canvas translation shifts seats by 2*dx.
                int left = (item.col - 1) * distance + item.col * seatWidth + (int) dx;
                int top = (item.row) * distance + (item.row - 1) * seatHeight + (int) dy;

                Rect rect = new Rect(left, top, seatWidth + left, seatHeight + top);

                // Only seats with status 0 and type other than 1 are selectable; the rest get the
                // locked bitmap, scaled whole into the rect.
                if (item.status == 0 && item.type != 1) {
                    if (selectedSeats.contains(item)) {
                        canvas.drawBitmap(seatBitmapSelected, null, rect, null);
                    } else {
                        canvas.drawBitmap(seatBitmapNormal, null, rect, null);
                    }
                } else {
                    canvas.drawBitmap(seatBitmapLocked, null, rect, null);
                }
            }
        }

        //画虚线
        float pathX = (viewWidth + distance) / 2 + dx;
        // Vertical dashed line at the content's horizontal centre, from the top of row 1 to the
        // bottom of row rowMax.
        linePath.reset();
        linePath.moveTo(pathX, distance + dy);
        linePath.lineTo(pathX, rowMax * (seatHeight + distance) + dy);
        canvas.drawPath(linePath, linePaint);
        linePath.close();

        for (int i = 0; i < rowSize; i++) {
            // Subtracting dx cancels the canvas translation, so labels stay at normalDistance from
            // the left edge while seats scroll sideways, yet they follow vertical scrolling and
            // sit at the vertical centre of their row.
            SeatInfo.Seat seat = seatsList.get(i).get(0);
            canvas.drawText(seat.seatRow,
                    normalDistance - dx,
                    seat.row * distance + (seatHeight / 2) + (seat.row - 1) * seatHeight + dy, rowPaint);
        }
        canvas.restore();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A single pointer goes to the scroll and tap detector, and more than one pointer to the
        // pinch detector.
        if (event.getPointerCount() == 1) {
            if (canScale) {
                canScale = false;
                canMove = false;
            } else {
                canMove = true;
            }
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
        } else {
            canScale = true;
            if (mScaleGestureDetector != null) {
                mScaleGestureDetector.onTouchEvent(event);
            }
        }
        // Consumes every event so the detectors receive the whole gesture.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Resources mResources = getResources();
        // Re-decodes any bitmap released in onDetachedFromWindow, so a detached view can be
        // attached and drawn again.
        if (seatBitmapNormal == null || seatBitmapNormal.isRecycled()) {
            seatBitmapNormal = BitmapFactory.decodeResource(mResources, R.mipmap.movie_ic_seat_white);
        }
        if (seatBitmapSelected == null || seatBitmapSelected.isRecycled()) {
            seatBitmapSelected = BitmapFactory.decodeResource(mResources, R.mipmap.movie_ic_seat_orange);
        }
        if (seatBitmapLocked == null || seatBitmapLocked.isRecycled()) {
            seatBitmapLocked = BitmapFactory.decodeResource(mResources, R.mipmap.movie_ic_seat_dis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BitmapHelper.recycle(seatBitmapNormal);
        BitmapHelper.recycle(seatBitmapSelected);
        BitmapHelper.recycle(seatBitmapLocked);
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // The gesture must be accepted here for onScale to be called.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A step that would push seatWidth outside the min/max limits is dropped whole, and
            // returning false keeps the detector measuring from the last accepted event. Height is
            // not checked because it scales by the same factor.
            float mScaleFactor = detector.getScaleFactor();//缩放因子
            if (seatWidth * mScaleFactor > seatMaxWidth
                    || seatWidth * mScaleFactor < seatMinWidth) {
                return false;
            }
            // Seat, gap and offsets share one factor, so the view's top-left stays on the same
            // content point: factor 1.1 turns seatWidth 40 into 44 and distance 10 into 11. Each
            // value is rounded on its own.
            seatWidth = Math.round(seatWidth * mScaleFactor);
            seatHeight = Math.round(seatHeight * mScaleFactor);
            distance = Math.round(distance * mScaleFactor);

            dx = dx * mScaleFactor;
            dy = dy * mScaleFactor;
            dLeft = Math.round(dLeft * mScaleFactor);
            dTop = Math.round(dTop * mScaleFactor);
            viewWidth = seatWidth * (colMax + 1) + distance * (colMax + 1);
            viewHeight = seatHeight * (rowMax + 1) + distance * rowMax;

            // Once content fits on an axis, its offset returns to 0 so the content sits at that
            // edge.
            if (viewWidth <= getMeasuredWidth()) {
                dx = 0;
                dLeft = 0;
            }
            if (viewHeight <= getMeasuredHeight()) {
                dy = 0;
                dTop = 0;
            }
            invalidate();
            // Returning true makes the detector measure from this event, so each step applies
            // only the change since the previous one.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // These locals shadow the fields: here they are the view's measured size, while
            // SeatView.this.viewWidth and viewHeight are the content size.
            int viewWidth = getMeasuredWidth();
            int viewHeight = getMeasuredHeight();

            if (canMove) {
                boolean mx = true;
                boolean my = true;
                // An axis stays still when content fits and no offset is left on it.
                if (SeatView.this.viewWidth < viewWidth) {
                    if (dx == 0) {
                        mx = false;
                    }
                }
                if (SeatView.this.viewHeight < viewHeight) {
                    if (dy == 0) {
                        my = false;
                    }
                }
                if (mx) {
                    // distanceX is positive when the finger moves left; dx falls by half of it and
                    // dLeft grows by all of it, which keeps dLeft about -2*dx.
                    int dX = Math.round(distanceX);
                    setDistanceX(dX);
                    setDistanceLeft(dX);
                    if (dLeft <= 0) {
                        dLeft = 0;
                        dx = 0;
                    }
                    // Right-edge clamp: content 1200 in a 1000 view gives dLeft 200 and dx -100, a
                    // 200 px shift after doubling.
                    if (dLeft + viewWidth >= SeatView.this.viewWidth) {
                        dLeft = SeatView.this.viewWidth - viewWidth;
                        dx = (viewWidth - SeatView.this.viewWidth) / 2;
                    }
                }
                if (my) {
                    int dY = Math.round(distanceY);
                    setDistanceY(dY);
                    setDistanceTop(dY);
                    if (dTop <= 0) {
                        dTop = 0;
                        dy = 0;
                    }
                    if (dTop + getMeasuredHeight() >= SeatView.this.viewHeight) {
                        dTop = SeatView.this.viewHeight - viewHeight;
                        dy = (viewHeight - SeatView.this.viewHeight) / 2;
                    }
                }
                invalidate();
            }
            // The result is unused, as onTouchEvent returns true regardless.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Uses the same rects as onDraw, and subtracting dx from the touch point covers the
            // canvas translation: base left 200 and dx -50 give a rect at 150, drawn at 100, so a
            // tap at x 110 tests 160 and hits.
            int rowCount = rowSize;
            for (int i = 0; i < rowCount; i++) {
                List<SeatInfo.Seat> seatsItems = seatsList.get(i);
                int colSize = seatsItems.size();
                for (int j = 0; j < colSize; j++) {
                    SeatInfo.Seat item = seatsItems.get(j);

                    int left = (item.col - 1) * distance + item.col * seatWidth + (int) dx;
                    int top = (item.row) * distance + (item.row - 1) * seatHeight + (int) dy;

                    Rect rect = new Rect(left, top, seatWidth + left, seatHeight + top);
                    if (rect.contains((int) e.getX() - (int) dx, (int) e.getY() - (int) dy)) {
                        // Taps on locked or unselectable seats end the search with no change.
                        if (item.status == 0 && item.type != 1) {
                            if (selectedSeats.contains(item)) {
                                selectedSeats.remove(item);
                                // The Integer cast calls remove(Object), dropping one entry equal
                                // to row i instead of the entry at position i.
                                selectRows.remove((Integer) i);
                                if (mOnSeatItemClickListener != null) {
                                    mOnSeatItemClickListener.onCancel(item.row, item.col, item);
                                }
                                invalidate();
                                return false;
                            }
                            // A full selection refuses the tap with a toast and no callback.
                            if (selectedSeats.size() == MAX_SEATS) {
                                UiHelper.showToast("每次最多可选" + MAX_SEATS + "个座位~");
                                return false;
                            }
                            selectedSeats.add(item);
                            // Stores the outer list index, which lockSelect later passes to
                            // seatsList.get.
                            selectRows.add(i);
                            if (mOnSeatItemClickListener != null) {
                                mOnSeatItemClickListener.onSelected(item.row, item.col, item);
                            }
                            invalidate();
                        }
                        return false;
                    }
                }
            }
            return false;
        }
    }

    private void setDistanceX(int dx) {
        // Halved because onDraw applies dx twice. Float division keeps odd pixels, so a scroll
        // of 1 moves half a pixel.
        this.dx -= (dx / 2f);
    }

    private void setDistanceY(int dy) {
        this.dy -= (dy / 2f);
    }

    /**
     * dLeft and dTop take the full scroll distance, in content pixels.
     */
    private void setDistanceLeft(int dLeft) {
        this.dLeft += dLeft;
    }

    private void setDistanceTop(int dTop) {
        this.dTop += dTop;
    }

    /**
     * While null, taps still change the selection but nothing is notified.
     */
    private OnSeatItemClickListener mOnSeatItemClickListener;

    public void setOnSeatItemClickListener(OnSeatItemClickListener onSeatItemClickListener) {
        this.mOnSeatItemClickListener = onSeatItemClickListener;
    }

    /**
     * Row and col passed here come from the tapped Seat's fields, not the list indexes.
     */
    public interface OnSeatItemClickListener {

        void onSelected(int row, int col, SeatInfo.Seat item);

        void onCancel(int row, int col, SeatInfo.Seat item);
    }

}
