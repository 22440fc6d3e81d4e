/*
 * Draws a zoomable, scrollable cinema seat grid and lets the user pick up to four available seats
 * by tapping. setSeats supplies the rows and grid size, computes the content size and creates the
 * gesture detectors; until it is called, drawing and touch do nothing. onTouchEvent sends
 * one-pointer events to GestureListener for taps and drags, and multi-pointer events to
 * ScaleListener for pinch zoom. Both change the shared size, offset and scroll fields and call
 * invalidate, and onDraw and the tap hit test compute every seat rectangle from those same fields.
 * Selected seats are kept with their row indices in two parallel lists, which confirmSelection
 * turns into unavailable seats.
 */
package com.prilalio.movie.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import prilalio.common.util.UiHelper;
import prilalio.common.util.image.BitmapHelper;

import com.prilalio.movie.R;

import java.util.ArrayList;
import java.util.List;

// 座位view
public class SeatView extends View {

    /**
     * Grid bounds from setSeats; the content size uses colMax + 1 column slots and rowMax rows.
     */
    private int colMax;
    private int rowMax;
    /**
     * Number of row lists in seats; zero until setSeats runs, which makes onDraw draw nothing.
     */
    private int rowCount;

    private ScaleGestureDetector scaleDetector;

    private GestureDetectorCompat gestureDetector;
    // 能否滑动
    private boolean canScroll = true;

    /**
     * Set during a pinch so that the first one-pointer event afterwards can suppress scrolling.
     */
    private boolean multiTouch = false;

    private Bitmap seatBitmap;
    private Bitmap selectedSeatBitmap;
    private Bitmap disabledSeatBitmap;
    private Paint dashPaint;
    private Paint textPaint;

    /**
     * Offsets are added to every seat coordinate and also applied by canvas.translate, so the
     * content moves on screen by twice their value; scrolling changes them by half the drag
     * distance, keeping offsetX near -scrollX / 2.
     */
    private float offsetX = 0;
    private float offsetY = 0;

    // 正常情况下的座位宽度
    private int normalSeatWidth;

    // 正常情况下座位的size
    private int normalSeatSize;

    // 最小座位宽度
    private int minSeatWidth;

    // 最小宽度缩放的限定宽度
    private int minWidthLimit;

    // 最大座位的宽度
    private int maxSeatWidth;

    private int seatHeight;

    // 座位之间的距离
    private int seatDistance;

    // 最大宽度缩放的限定宽度
    private int maxWidthLimit;

    /**
     * Current, zoomed seat width; pinch zoom rescales it with seatHeight and distance, and
     * clearSelection restores the normal values.
     */
    private int seatWidth;

    /**
     * Current, zoomed gap between seats, starting at seatDistance.
     */
    private int distance;
    /**
     * Content size: the extra column slot is the empty band left of column 1, and the height is
     * rowMax rows plus one more seat height.
     */
    private int totalWidth;
    private int totalHeight;
    /**
     * Scroll from the content's left or top edge in pixels; onScroll clamps it to 0 .. total -
     * measured.
     */
    private int scrollX = 0;
    private int scrollY = 0;

    /**
     * Reused for the centre line on each draw instead of allocating a new Path.
     */
    private Path seatLinePath = new Path();

    /**
     * The caller's list, held directly; confirmSelection changes seat status inside it.
     */
    private List<List<SeatInfo.Seat>> seats;

    private OnSeatItemClickListener seatItemClickListener;

    private float textSize = 28f;// 默认的画笔大小
    /**
     * Parallel lists: at the same index selectedRows holds the index in seats of the row list each
     * selected seat came from, so every add or remove must touch both at that index. Capacity 4
     * matches the selection limit in onSingleTapUp.
     */
    private ArrayList<SeatInfo.Seat> selectedSeats = new ArrayList<>(4);
    private ArrayList<Integer> selectedRows = new ArrayList<>(4);

    public SeatView(Context context) {
        this(context, null);
    }

    public SeatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Decodes the three seat images and reads the normal, minimum and maximum seat widths and the
     * seat gap; the min and max become the zoom limits in onScale. Height starts equal to width,
     * so seats begin square.
     */
    public SeatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources as = getResources();

        seatBitmap = BitmapFactory.decodeResource(as, R.drawable.movie_ic_seat_white);
        selectedSeatBitmap = BitmapFactory.decodeResource(as, R.drawable.movie_ic_seat_orange);
        disabledSeatBitmap = BitmapFactory.decodeResource(as, R.drawable.movie_ic_seat_dis);
        normalSeatSize = as.getDimensionPixelSize(R.dimen.normal_seat_width);
        normalSeatWidth = normalSeatSize;
        seatWidth = seatHeight = normalSeatWidth;
        minSeatWidth = as.getDimensionPixelSize(R.dimen.min_seat_width);
        minWidthLimit = minSeatWidth;
        maxSeatWidth = as.getDimensionPixelSize(R.dimen.max_seat_width);
        maxWidthLimit = maxSeatWidth;

        seatDistance = as.getDimensionPixelSize(R.dimen.seat_distance);
        distance = seatDistance;

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setColor(Color.GRAY);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(2f);
        // Dash pattern of 5 on and 5 off, used for the centre line.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        dashPaint.setPathEffect(effects);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
    }

    /**
     * Centres content larger than the view using the measured size at call time; for example
     * totalWidth 1200 in a 1000 wide view gives offsetX -50 and scrollX 100, and since offsets
     * count twice on screen the content sits 100 px left, centred.
     */
    public void setSeats(List<List<SeatInfo.Seat>> seats, int rowMax, int colMax) {
        this.seats = seats;
        rowCount = seats.size();

        this.rowMax = rowMax;
        this.colMax = colMax;

        totalWidth = (distance + seatWidth) * (colMax + 1);
        totalHeight = (distance + seatHeight) * rowMax + seatHeight;

        int measuredWidth = getMeasuredWidth();
        if (totalWidth > measuredWidth) {
            offsetX = (measuredWidth - totalWidth) / 4;
            scrollX = (totalWidth - measuredWidth) / 2;
        }

        int measuredHeight = getMeasuredHeight();
        if (totalHeight > measuredHeight) {
            offsetY = (measuredHeight - totalHeight) / 4;
            scrollY = (totalHeight - measuredHeight) / 2;
        }
        invalidate();
        // The detectors are created here, so touches before the first setSeats are dropped by the
        // null checks in onTouchEvent.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    public List<List<SeatInfo.Seat>> getSeats() {
        return seats;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller change the view's
     * selection; getSelectedRows does the same.
     */
    public List<SeatInfo.Seat> getSelectedSeats() {
        return selectedSeats;
    }

    public List<Integer> getSelectedRows() {
        return selectedRows;
    }

    /**
     * Does nothing, and never calls the listener, when the seat is not selected.
     */
    public void deselectSeat(SeatInfo.Seat seat) {
        if (selectedSeats.contains(seat)) {
            // indexOf gives an int, so this removes by position; it must run before the seat is
            // removed or the index would be lost.
            selectedRows.remove(selectedSeats.indexOf(seat));
            selectedSeats.remove(seat);
            invalidate();
        }
    }

    /**
     * Drops the selection and also resets zoom and scroll to what setSeats produces, recentring
     * with the same rule.
     */
    public void clearSelection() {
        selectedSeats.clear();
        selectedRows.clear();
        seatWidth = normalSeatWidth;
        // normalSeatSize holds the same dimension as normalSeatWidth, so seats become square
        // again.
        seatHeight = normalSeatSize;
        distance = seatDistance;
        offsetX = 0;
        offsetY = 0;
        scrollX = 0;
        scrollY = 0;
        totalWidth = (distance + seatWidth) * (colMax + 1);
        totalHeight = (distance + seatHeight) * rowMax + seatHeight;
        int measuredWidth = getMeasuredWidth();
        if (totalWidth > measuredWidth) {
            offsetX = (measuredWidth - totalWidth) / 4;
            scrollX = (totalWidth - measuredWidth) / 2;
        }

        int measuredHeight = getMeasuredHeight();
        if (totalHeight > measuredHeight) {
            offsetY = (measuredHeight - totalHeight) / 4;
            scrollY = (totalHeight - measuredHeight) / 2;
        }
        invalidate();
    }

    /**
     * Marks each selected seat found in its recorded row as taken, which makes onDraw show it
     * disabled and onSingleTapUp ignore it, then clears selectedRows. Recorded rows are scanned in
     * order; a row recorded twice is simply rescanned.
     */
    public void confirmSelection() {
        int i = 0;
        int length = selectedRows.size();
        outer:
        while (i < length) {
            int row = selectedRows.get(i);
            List<SeatInfo.Seat> seats1 = seats.get(row);
            for (SeatInfo.Seat seat1 : seats1) {
                if (selectedSeats.contains(seat1)) {
                    selectedSeats.remove(seat1);
                    // 状态置为1，不再可选
                    seat1.status = 1;
                }
                // Checked after each seat so both loops end as soon as the last selected seat is
                // handled.
                if (selectedSeats.isEmpty()) {
                    break outer;
                }
            }
            i++;
        }
        selectedRows.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw before setSeats has supplied rows.
        if (rowCount == 0) {
            return;
        }
        // This translate plus the offsets added to each coordinate below shift the content by
        // twice the offsets; the tap hit test matches this by subtracting the offsets from the
        // touch point.
        canvas.translate(offsetX, offsetY);
        canvas.save();
        for (int i = 0; i < rowCount; i++) {
            List<SeatInfo.Seat> seats1 = seats.get(i);
            int seatCount = seats1.size();
            for (int j = 0; j < seatCount; j++) {
                SeatInfo.Seat seatItem = seats1.get(j);
                // Column c starts at c seat widths plus c - 1 gaps, so column 1 starts one seat
                // width in; with seatWidth 60 and distance 10, column 3 spans 200 to 260. Rows put
                // the gap first: row r starts at r gaps plus r - 1 seat heights.
                int left = seatItem.col * seatWidth + (seatItem.col - 1) * distance + (int) offsetX;
                int top = seatItem.row * distance + (seatItem.row - 1) * seatHeight + (int) offsetY;
                int right = left + seatWidth;
                int bottom = top + seatHeight;
                Rect seatRect = new Rect(left, top, right, bottom);
                // A seat is selectable only with status 0 and a type other than 1; anything else
                // is drawn disabled.
                if ((seatItem.status == 0) && seatItem.type != 1) {
                    if (selectedSeats.contains(seatItem)) {
                        canvas.drawBitmap(selectedSeatBitmap, null, seatRect, null);
                    } else {
                        canvas.drawBitmap(seatBitmap, null, seatRect, null);
                    }
                } else {
                    canvas.drawBitmap(disabledSeatBitmap, null, seatRect, null);
                }
            }
        }
        // Dashed vertical line through the middle of the content, from the top of row 1 to the
        // bottom of row rowMax; (totalWidth + distance) / 2 uses integer division.
        float centerX = (totalWidth + distance) / 2 + offsetX;
        seatLinePath.reset();
        seatLinePath.moveTo(centerX, distance + offsetY);
        seatLinePath.lineTo(centerX, (distance + seatHeight) * rowMax + offsetY);
        canvas.drawPath(seatLinePath, dashPaint);
        seatLinePath.close();

        // Labels read the first seat of each row list, so every row list must be non-empty.
        for (int i = 0; i < rowCount; i++) {
            List<SeatInfo.Seat> seats1 = seats.get(i);
            SeatInfo.Seat seatItem = seats1.get(0);
            String row = seatItem.seatRow;
            // Subtracting offsetX cancels the translate, so labels stay at x = seatDistance while
            // seats scroll sideways; vertically they still move with their rows.
            float rowTextX = seatDistance - offsetX;
            // Adds half a seat height to the row's top edge, putting the label at the row's
            // vertical middle.
            float rowTextY = seatItem.row * distance + seatHeight / 2 + (seatItem.row - 1) * seatHeight + offsetY;
            canvas.drawText(row, rowTextX, rowTextY, textPaint);
        }
        canvas.restore();
    }


    /**
     * Returns true for every event so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        // One pointer goes to taps and drags, more than one only to the pinch detector. The first
        // one-pointer event after a pinch turns scrolling off for that event, so the finger still
        // down does not jerk the content; the next one turns it back on.
        if (pointerCount == 1) {
            if (multiTouch) {
                multiTouch = false;
                canScroll = false;
            } else {
                canScroll = true;
            }
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
        } else {
            multiTouch = true;
            if (scaleDetector != null) {
                scaleDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * The null or recycled checks keep the bitmaps decoded by the constructor, so the first attach
     * decodes nothing.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Resources as = getResources();
        if (seatBitmap == null || seatBitmap.isRecycled()) {
            seatBitmap = BitmapFactory.decodeResource(as, R.drawable.movie_ic_seat_white);
        }
        if (selectedSeatBitmap == null || selectedSeatBitmap.isRecycled()) {
            selectedSeatBitmap = BitmapFactory.decodeResource(as, R.drawable.movie_ic_seat_orange);
        }
        if (disabledSeatBitmap == null || disabledSeatBitmap.isRecycled()) {
            disabledSeatBitmap = BitmapFactory.decodeResource(as, R.drawable.movie_ic_seat_dis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onAttachedToWindow decodes the bitmaps again if the view is attached once more.
        BitmapHelper.recycle(seatBitmap);
        BitmapHelper.recycle(selectedSeatBitmap);
        BitmapHelper.recycle(disabledSeatBitmap);
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * A step applies only if the new width stays within the zoom limits, otherwise it is
         * dropped whole, so the width can stop short of a limit: with seatWidth 60, max 80 and
         * factor 1.2, 72 is taken, but a further 1.2 gives 86.4 and is refused. Gaps, offsets and
         * scroll scale by the same factor, keeping the relative position.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            if (!(seatWidth * scaleFactor > maxWidthLimit || seatWidth * scaleFactor < minWidthLimit)) {
                seatWidth = Math.round(seatWidth * scaleFactor);
                seatHeight = Math.round(seatHeight * scaleFactor);
                distance = Math.round(distance * scaleFactor);
                offsetX = offsetX * scaleFactor;
                offsetY = offsetY * scaleFactor;
                scrollX = Math.round(scrollX * scaleFactor);
                scrollY = Math.round(scrollY * scaleFactor);
                totalWidth = (distance + seatWidth) * (colMax + 1);
                totalHeight = (distance + seatHeight) * rowMax + seatHeight;
                // Once content fits the view it is pinned to the top-left corner with no scroll.
                if (totalWidth <= getMeasuredWidth()) {
                    offsetX = 0;
                    scrollX = 0;
                }
                if (totalHeight <= getMeasuredHeight()) {
                    offsetY = 0;
                    scrollY = 0;
                }
                invalidate();
            }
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

        /**
         * Hit-tests seats in row order and acts on the first rectangle containing the tap: an
         * available seat toggles, any other seat ends the search unchanged. Adding is refused with
         * a toast once four seats are selected. The listener is called after the lists change, and
         * the result is false in every case.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            int i = 0;
            while (i < rowCount) {
                List<SeatInfo.Seat> seats1 = seats.get(i);
                int seatCount = seats1.size();
                int j = 0;
                while (j < seatCount) {
                    SeatInfo.Seat seatItem = seats1.get(j);
                    int left = seatItem.col * seatWidth + (seatItem.col - 1) * distance + (int) offsetX;
                    int top = seatItem.row * distance + (seatItem.row - 1) * seatHeight + (int) offsetY;
                    int right = left + seatWidth;
                    int bottom = top + seatHeight;
                    Rect seatRect = new Rect(left, top, right, bottom);
                    // Both rectangle and touch point carry the offsets, so a hit means the seat as
                    // drawn, shifted twice by the offsets, lies under the finger.
                    if (seatRect.contains((int) event.getX() - (int) offsetX, (int) event.getY() - (int) offsetY)) {
                        if ((seatItem.status == 0) && seatItem.type != 1) {
                            if (selectedSeats.contains(seatItem)) {
                                // This removes the row entry at the seat's position, keeping
                                // selectedRows aligned with selectedSeats.
                                selectedRows.remove(selectedSeats.indexOf(seatItem));
                                selectedSeats.remove(seatItem);
                                if (seatItemClickListener != null) {
                                    seatItemClickListener.onCancel(seatItem.row, seatItem.col, seatItem);
                                }
                                invalidate();
                                return false;
                            } else {
                                if (selectedSeats.size() == 4) {
                                    UiHelper.showToast("每次最多可选4个座位~");
                                    return false;
                                }
                                selectedSeats.add(seatItem);
                                // Stores the row list index i, not seatItem.row, because
                                // confirmSelection looks the row up with seats.get.
                                selectedRows.add(i);
                                if (seatItemClickListener != null) {
                                    seatItemClickListener.onSeatSelected(seatItem.row, seatItem.col, seatItem);
                                }
                                invalidate();
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        j++;
                    }
                }
                i++;
            }
            return false;
        }

        /**
         * Moves an axis only when the content is at least as big as the view or already offset.
         * scrollX grows by the full distance and offsetX falls by half, which on screen is the
         * full distance. The clamps pin one edge at scroll 0 and the other at total - measured:
         * with totalWidth 1200 in a 1000 wide view, scrollX stops at 200 with offsetX -100,
         * putting the right edge on the view's edge.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            if (canScroll) {
                boolean validateX = totalWidth >= measuredWidth || offsetX != 0;
                boolean validateY = totalHeight >= measuredHeight || offsetY != 0;
                if (validateX) {
                    distanceX = Math.round(distanceX);
                    setDistanceX((int) distanceX);
                    setDistanceLeft((int) distanceX);
                    if (scrollX <= 0) {
                        scrollX = 0;
                        offsetX = 0;
                    }
                    if (scrollX + measuredWidth >= totalWidth) {
                        scrollX = totalWidth - measuredWidth;
                        offsetX = (measuredWidth - totalWidth) / 2;
                    }
                }
                if (validateY) {
                    distanceY = Math.round(distanceY);
                    setDistanceY((int) distanceY);
                    setDistanceTop((int) distanceY);
                    if (scrollY <= 0) {
                        scrollY = 0;
                        offsetY = 0;
                    }
                    if (scrollY + getMeasuredHeight() >= totalHeight) {
                        scrollY = totalHeight - measuredHeight;
                        offsetY = (measuredHeight - totalHeight) / 2;
                    }
                }
                invalidate();
            }
            return false;
        }
    }

    public void setOnSeatItemClickListener(OnSeatItemClickListener listener) {
        this.seatItemClickListener = listener;
    }

    private void setDistanceX(int distX) {
        // Float halving keeps odd distances whole.
        offsetX -= distX / 2f;
    }

    /**
     * Vertical counterpart of setDistanceX.
     */
    private void setDistanceY(int distY) {
        offsetY -= distY / 2f;
    }

    /**
     * Scroll values take the full distance while offsets take half; the clamps in onScroll rely on
     * this ratio.
     */
    private void setDistanceLeft(int scroll) {
        scrollX += scroll;
    }

    private void setDistanceTop(int scroll) {
        scrollY += scroll;
    }

    /**
     * Called after a tap selects or deselects a seat; deselectSeat, clearSelection and
     * confirmSelection change the selection without calling it.
     */
    public interface OnSeatItemClickListener {
        void onSeatSelected(int row, int col, SeatInfo.Seat seat);

        void onCancel(int row, int col, SeatInfo.Seat seat);
    }
}
