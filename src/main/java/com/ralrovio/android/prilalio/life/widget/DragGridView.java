/*
 * Extends GridView so a long press lifts a cell into a floating window image that follows the
 * finger, reorders the adapter as the finger crosses other cells, and can be dropped on an
 * optional trash view. dispatchTouchEvent records the down point and schedules longPressRunnable,
 * which snapshots the cell and calls startDrag. onTouchEvent then consumes each move, calling
 * moveDrag, updateDragTarget and checkTrashHover, until an up or cancel calls stopDrag. The
 * adapter must implement DragGridAdapter to receive swaps and the hidden position. An
 * OnMoveListener hears drag start, trash enter and leave, and drops to trash, and hears drag end
 * through the handler.
 */
package com.ralrovio.android.prilalio.life.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.nineoldandroids.animation.ObjectAnimator;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.util.DisplayUtils;
import com.ralrovio.android.prilalio.life.util.image.BitmapUtils;

import java.util.LinkedList;
import java.util.List;

public class DragGridView extends GridView {

    /**
     * setAdapter enforces this contract. swapItems gets the old and new positions each time the
     * finger enters another cell. setHiddenPosition gets the cell to keep hidden during a drag, or
     * AdapterView.INVALID_POSITION when the drag ends.
     */
    public interface DragGridAdapter {
        void swapItems(int i, int j);
        void setHiddenPosition(int w);
    }

    /**
     * onDragStart fires when the long press fires. onDragEnter and onDragLeave fire as the image
     * shrinks onto the trash or grows off it. onDropToTrash gets the final position on a release
     * over the trash. onDragEnd comes later, posted through the handler.
     */
    public interface OnMoveListener{
        void onDragEnter();
        void onDragLeave();
        void onDragStart();
        void onDragEnd();
        void onDropToTrash(int mSourcePosition);
    }

    /**
     * Half the side of the square around the down point: 25 gives a 50 px box the finger may
     * wander in before the pending long press is cancelled.
     */
    private static final int CELL_HALF_SIZE = 25;
    private static final int SCROLL_MARGIN = 20;

    /**
     * These are the what codes for the handler below. Only MSG_MOVED and MSG_DELETE lead to a
     * listener call (onDragEnd); MSG_DRAG_START and MSG_DROP are received and ignored.
     */
    public static final int MSG_DRAG_START = 13702;
    public static final int MSG_DROP = 13703;
    public static final int MSG_DELETE = 13704;
    public static final int MSG_MOVED = 13705;

    /** 长按响应的多长时间 */
    private long dragDelay = 700;

    private int moveX;

    int touchX;
    int touchY;
    int moveY;

    /** 原始位置, 移动后又归位时使用 */
    private int originalPosition;
    /**
     * Adapter position the dragged item occupies now. It starts at the down position and is set to
     * the new position in the pre-draw pass that follows each swap.
     */
    int dragPosition;

    /**
     * Floating copy of the cell, added to the WindowManager rather than to this grid so it can
     * move anywhere on screen; null whenever no drag is shown.
     */
    ImageView dragView;
    /**
     * Bitmap shown by dragView, taken from the cell's drawing cache; releaseDragView recycles it
     * and sets it to null.
     */
    Bitmap dragBitmap;

    /**
     * Optional drop target. Its first child must be an ImageView, since every icon change casts
     * getChildAt(0).
     */
    LinearLayout trashView;

    /** 拖动开始时震动一下 */
    final Vibrator vibrator;

    private final WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Subtracted from the raw screen Y in startDrag and moveDrag to get the window y of dragView.
     */
    private final int statusBarHeight;

    /**
     * Distance from the touched cell's left edge to the down point, so the image keeps the same
     * grip point under the finger.
     */
    private int touchOffsetX;
    /** Drag Item Y offset */
    private int touchOffsetY;
    /** Drag Item Raw Y offset is touchY + rawOffsetY = rawY */
    private int rawOffsetY;
    /**
     * Drag Item X offset;
     * touchX + dragOffsetX = rawX
     */
    private int dragOffsetX;

    /**
     * Set when longPressRunnable runs and cleared after stopDrag; onTouchEvent takes over events
     * only while it is true.
     */
    boolean dragging = false;
    /** 是否允许拖动 */
    boolean dragEnabled = true;
    /** 是否允许拖动到放手的间隔中交换位置 */
    boolean dropEnabled = true;
    /**
     * Child under the last down that hit a cell. longPressRunnable reads it, so it must be
     * non-null by the time that runs.
     */
    View dragChild = null;
    /** 是否删除选中的child */
    boolean removeOnDrop = false;

    /** 长按判定范围 */
    private final TouchBounds touchBounds = new TouchBounds();

    private static class TouchBounds {
        int left;
        int right;
        int bottom;
        int top;
    }

    /**
     * The scroll zones are the top and bottom fifths of the view: for a height of 1000, Y limits
     * of 200 and 800.
     */
    int scrollTopZone;
    int scrollBottomZone;

    private DragGridAdapter dragAdapter;
    /**
     * Becomes true once setNumColumns runs; until then numColumns may be -1, which onMeasure
     * replaces with a derived count.
     */
    private boolean columnsFixed;
    private int numColumns;
    private int columnWidth;
    private int horizontalSpacing;

    OnMoveListener moveListener;

    /**
     * Created on the thread that builds the view, so its messages and posted runnables run on that
     * thread's looper, in posting order.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DRAG_START:
                    break;
                case MSG_DROP:
                    break;
                case MSG_MOVED:
                    if (moveListener != null) {
                        moveListener.onDragEnd();
                    }
                    break;
                case MSG_DELETE:
                    if (moveListener != null) {
                        moveListener.onDragEnd();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs dragDelay ms after a down on a cell unless something removes it first: a move out of
     * touchBounds, an up, a cancel or setDragEnable. It turns the drawing cache on just long
     * enough to take a bitmap, vibrates for 50 ms, then shows the floating image at the down
     * point.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            dragging = true;
            if (moveListener != null) {
                moveListener.onDragStart();
            }
            handler.sendEmptyMessage(MSG_DRAG_START);
            vibrator.vibrate(50);
            dragChild.setDrawingCacheEnabled(true);
            dragBitmap = Bitmap.createBitmap(dragChild.getDrawingCache());
            dragChild.setDrawingCacheEnabled(false);
            startDrag(dragBitmap, touchX, touchY);
        }
    };

    /**
     * Posted on every drag move. It keeps ancestors from intercepting. While the finger sits above
     * scrollTopZone or below scrollBottomZone, it reposts itself after a delay.
     */
    final Runnable dragRunnable = new Runnable() {
        @Override
        public void run() {
            requestParentNoIntercept(true);
            if (moveY > scrollTopZone && moveY < scrollBottomZone) {
                return;
            }
            // The delay starts at 150 ms above the band. Below the band dt comes out negative, so
            // the delay becomes 450 ms and dt is measured from the bottom edge instead.
            int duration = 150;
            int dt = scrollTopZone - moveY;
            if (dt < 0) {
                duration = 450;
                dt = moveY - scrollBottomZone;
            }
            // The clamp keeps the delay between the starting value and 450. Example: moveY 10 with
            // scrollTopZone 200 gives dt 190 and height 1000 - 210*100 = -20000, below 150, so the
            // delay stays 150 ms.
            int height = 1000 - (dt + SCROLL_MARGIN) * 100;
            duration = height < duration ? duration
                    : (height > 450 ? 450 : height);

            // direction is 0 inside the band, -1 above it and 1 otherwise. A repost needs a
            // nonzero direction and dt above SCROLL_MARGIN, so dt of 21 or more.
            int direction = moveY > scrollTopZone && moveY < scrollBottomZone ? 0
                    : moveY < scrollTopZone ? -1 : 1;

            if (dt > SCROLL_MARGIN && direction != 0) {
                handler.postDelayed(this, duration);
            }
        }
    };
    /**
     * Whether the image counts as over the trash. It is set from checkTrashHover on each move and
     * read on release.
     */
    private boolean overTrash;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The drag window is translucent at 55% opacity, anchored top-left, not focusable and not
     * touchable. So layoutParams.x and y are plain offsets, and touches keep reaching this grid
     * rather than the image.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        statusBarHeight = DisplayUtils.getStatusBarHeight(context);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.alpha = 0.55f;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        // Keeps any count already set through setNumColumns; otherwise -1 asks onMeasure to derive
        // one.
        if (!columnsFixed) {
            numColumns = -1;
        }
    }

    /**
     * When numColumns is -1, derives it from as many columnWidth columns as fit in the padded
     * width, then lowers it while the spacing overflows. Example: width 1000, no padding,
     * columnWidth 300 and spacing 60 give 3; 3*300+2*60 = 1020 > 1000, so it drops to 2. With no
     * column width it assumes 2. Once positive, the count is not recomputed. super still lays out
     * with its own settings; this count feeds only animateReorder.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (numColumns == -1) {
            if (columnWidth > 0) {
                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int availableSpace = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight());
                numColumns = availableSpace / columnWidth;
                if (numColumns > 0) {
                    while (numColumns != 1 && (columnWidth * numColumns + horizontalSpacing * (numColumns - 1) > availableSpace)) {
                        numColumns--;
                    }
                } else {
                    // Too narrow for one column yet; compute it again on the next measure.
                    numColumns = -1;
                }
            } else {
                numColumns = 2;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Throws IllegalStateException for any adapter not implementing DragGridAdapter, null
     * included. super.setAdapter has already installed that adapter before the check.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DragGridAdapter) {
            dragAdapter = (DragGridAdapter) adapter;
        } else {
            throw new IllegalStateException("the adapter must be implements DragGridAdapter");
        }
    }

    /**
     * Any count other than -1 stays fixed, since onMeasure only derives a count while it is -1.
     */
    @Override
    public void setNumColumns(int columns) {
        super.setNumColumns(columns);
        columnsFixed = true;
        numColumns = columns;
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        this.columnWidth = columnWidth;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    /**
     * Sets how long a press must stay inside touchBounds before the drag starts; it applies from
     * the next down.
     */
    public void setDragResponseMS(long dragDelay) {
        this.dragDelay = dragDelay;
    }

    /**
     * Without a trash view, the hover checks and trash animations are skipped.
     */
    public void setTrashView(LinearLayout trashView) {
        this.trashView = trashView;
    }

    /**
     * Disabling mid-drag removes the floating image and resets the drag state without calling any
     * listener.
     */
    public void setDragEnable(boolean enable) {
        dragEnabled = enable;
        // Both enabling and disabling drag clear the pending long press.
        handler.removeCallbacks(longPressRunnable);
        if (!dragEnabled) {
            handler.removeCallbacks(dragRunnable);
            if (dragging) {
                stopDrag();
                dragging = false;
                overTrash = false;
            }
        }
    }

    /**
     * Runs on every event before the grid's own handling, so the long-press timer and offsets are
     * updated even when a child takes the touch. Every path ends by passing the event to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();

                    touchBounds.left = touchX - CELL_HALF_SIZE;
                    touchBounds.right = touchX + CELL_HALF_SIZE;
                    touchBounds.top = touchY - CELL_HALF_SIZE;
                    touchBounds.bottom = touchY + CELL_HALF_SIZE;

                    // A down between cells or past the last cell gives INVALID_POSITION. Then
                    // nothing is scheduled and dragChild keeps its previous value.
                    dragPosition = pointToPosition(touchX, touchY);
                    originalPosition = dragPosition;
                    if (dragPosition == AdapterView.INVALID_POSITION) {
                        return super.dispatchTouchEvent(event);
                    }

                    handler.postDelayed(longPressRunnable, dragDelay);

                    // 实际拖动的view, 应该与dragPosition对应
                    dragChild = getChildAt(dragPosition - getFirstVisiblePosition());
                    // init Y offset = touch Y - item Top
                    touchOffsetY = touchY - dragChild.getTop();
                    touchOffsetX = touchX - dragChild.getLeft();

                    // dragY = rawY - touchOffsetY - statusBarHeight
                    // rawY = touchY + rawOffsetY
                    rawOffsetY = (int) (event.getRawY() - touchY);
                    // Worked example: a down at touchY 130 on a cell whose top is 100 gives
                    // touchOffsetY 30. With rawY 430, rawOffsetY is 300, so the window y becomes
                    // 130 - 30 + 300 - statusBarHeight: the cell's screen top less the status bar.
                    dragOffsetX = (int) (event.getRawX() - touchX);

                    scrollTopZone = getHeight() / 5;
                    scrollBottomZone = getHeight() * 4 / 5;
                    break;
                case MotionEvent.ACTION_UP:
                    // 取消长按和滚动
                    handler.removeCallbacks(dragRunnable);
                    handler.removeCallbacks(longPressRunnable);
                    // 需要删除时发送删除消息
                    if (removeOnDrop && getAdapter().getCount() > 0) {
                        handler.sendEmptyMessage(MSG_DELETE);
                    } else {
                        handler.sendEmptyMessage(MSG_DROP);
                    }
                    // 交换过位置
                    if (originalPosition != dragPosition) {
                        handler.sendEmptyMessage(MSG_MOVED);
                    }
                    removeOnDrop = false;
                    // 结束拖动
                    requestParentNoIntercept(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Leaving the 50 px box before the delay ends leaves the gesture as an
                    // ordinary scroll or tap. After the drag has started there is nothing left to
                    // cancel.
                    if (!inBounds(touchBounds, event.getX(), event.getY())) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(dragRunnable);
                    handler.removeCallbacks(longPressRunnable);
                    removeOnDrop = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * While a drag is shown, every event is consumed by returning true, so the grid neither
     * scrolls nor fires clicks. Otherwise GridView handles the touch as usual.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging && dragEnabled && dragView != null) {
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    stopDrag();
                    dragging = false;
                    // overTrash reflects the last move, so a release after the image grew back off
                    // the trash drops nothing.
                    if (moveListener != null && overTrash) {
                        moveListener.onDropToTrash(dragPosition);
                    }
                    overTrash = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 拖放
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    // moveDrag runs before the trash check, so the move that reaches the trash can
                    // still swap cells.
                    moveDrag(moveX, moveY);
                    // 拖放到trashView
                    if (trashView != null) {
                        overTrash = checkTrashHover(moveY);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        stopDrag();
                        dragging = false;
                    }
                    overTrash = false;
                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Lets the grid keep the gesture from scrolling ancestors, or hand it back; it does nothing
     * when there is no parent.
     */
    private void requestParentNoIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * The comparisons are strict, so a point exactly CELL_HALF_SIZE from the down point already
     * counts as outside.
     */
    private boolean inBounds(TouchBounds bounds, float x, float y) {
        return x < bounds.right && x > bounds.left && y < bounds.bottom
                && y > bounds.top;
    }

    /**
     * 开始拖动, 在窗口中显示拖动的view
     *
     * @param x 按下时的 X 坐标
     * @param y 按下时的 Y 坐标
     */
    private void startDrag(Bitmap bitmap, int x, int y) {
        layoutParams.x = x - touchOffsetX + dragOffsetX;
        layoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;

        // The image lives in its own window above the app, so releaseDragView has to remove it
        // from the WindowManager.
        dragView = new ImageView(getContext());
        windowManager.addView(dragView, layoutParams);
        dragView.setImageBitmap(bitmap);

        // The source cell is hidden when the grow animation starts, so the image looks lifted out
        // of the grid rather than duplicated.
        dragView.animate().scaleX(1.20f).scaleY(1.20f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                View child = getChildAt(dragPosition - getFirstVisiblePosition());
                if (child != null) {
                    child.setVisibility(INVISIBLE);
                }
                if (trashView != null) {
                    ((ImageView) trashView.getChildAt(0)).setImageResource(R.mipmap.ic_action_discard);
                }
            }
        });

        if (trashView != null) {
            // Raises the trash by its own height while fading it in; stopDrag animates it back to
            // 0 and transparent.
            ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(trashView, "translationY", new float[]{-trashView.getHeight()});
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(trashView, "alpha", new float[]{0.0F, 1.0F});
            com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
            animatorSet.playTogether(transYAnimator, alphaAnimator);
            animatorSet.setDuration(300L);
            animatorSet.start();
        }
    }

    /**
     * 移动拖动的view
     */
    private void moveDrag(int x, int y) {
        layoutParams.x = x - touchOffsetX + dragOffsetX;
        layoutParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragView, layoutParams);
        updateDragTarget(x, y);
        // Posting dragRunnable on each move keeps ancestors from intercepting and restarts the
        // edge-zone check.
        handler.post(dragRunnable);
    }

    /**
     * Tests whether the finger's grid-local y plus half the image height has passed the trash
     * view's top. The caller stores the result in overTrash, so the enter and leave animations run
     * only on a change of state. While the test holds, pending dragRunnable posts are cancelled.
     */
    private boolean checkTrashHover(float y) {
        if (dragView.getHeight() / 2 + y > trashView.getTop()) {
            if (handler != null && dragRunnable != null) {
                handler.removeCallbacks(dragRunnable);
            }
            if (!overTrash && dragView != null) {
                trashView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // Shrinks to half size. When the 300 ms animation ends, the image is hidden and
                // onDragEnter fires.
                dragView.animate().scaleX(0.5f).scaleY(0.5f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dragView.setVisibility(GONE);
                        ((ImageView) trashView.getChildAt(0)).setImageResource(R.mipmap.ic_action_discard_light);
                        if (moveListener != null)
                            moveListener.onDragEnter();
                    }
                });
            }
            return true;
        } else {
            if (overTrash && dragView != null) {
                trashView.setBackgroundColor(getResources().getColor(R.color.color_gray));
                // Growing back shows the image and calls onDragLeave as the animation starts.
                dragView.animate().scaleX(1f).scaleY(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dragView.setVisibility(VISIBLE);
                        ((ImageView) trashView.getChildAt(0)).setImageResource(R.mipmap.ic_action_discard);
                        if (moveListener != null)
                            moveListener.onDragLeave();
                    }
                });

            }
            return false;
        }
    }

    /**
     * When the finger is over a different cell and drops are enabled, the adapter swaps at once
     * and the new position is hidden. The reorder animation and the dragPosition update wait for
     * the next pre-draw, so the animation starts from the new layout. The listener removes itself
     * so it runs only once.
     */
    private void updateDragTarget(int currentX, int currentY) {
        final int tempPosition = pointToPosition(currentX, currentY);
        if (tempPosition != dragPosition
                && tempPosition != AdapterView.INVALID_POSITION && dropEnabled) {
            dragAdapter.swapItems(dragPosition, tempPosition);
            dragAdapter.setHiddenPosition(tempPosition);
            final ViewTreeObserver tvo = getViewTreeObserver();
            tvo.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    tvo.removeOnPreDrawListener(this);
                    animateReorder(dragPosition, tempPosition);
                    dragPosition = tempPosition;
                    return true;
                }
            });
        }
    }

    private com.nineoldandroids.animation.AnimatorSet createTranslateAnimator(View view,
                                              float fromX, float toX, float fromY, float toY) {
        ObjectAnimator translateX = ObjectAnimator.ofFloat(view, "translationX", new float[]{fromX, toX});
        ObjectAnimator translateY = ObjectAnimator.ofFloat(view, "translationY", new float[]{fromY, toY});
        com.nineoldandroids.animation.AnimatorSet animator = new com.nineoldandroids.animation.AnimatorSet();
        animator.playTogether(translateX, translateY);
        return animator;
    }

    /**
     * Slides each cell between the two positions from where it sat before the shift. Going forward
     * the cells shifted back one slot: most start one width to the right, while a last-column cell
     * starts numColumns-1 widths left and one row down. Example with 4 columns, 1 to 5: cell 3
     * starts 3 widths left and a row lower, cells 1, 2 and 4 one width right. numColumns must be
     * positive by now.
     */
    final void animateReorder(final int oldPosition, final int newPosition) {
        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
        boolean isForward = newPosition > oldPosition;
        List<com.nineoldandroids.animation.Animator> resultList = new LinkedList<>();
        if (isForward) {
            for (int pos = oldPosition; pos < newPosition; pos++) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if (view != null) {
                    if ((pos + 1) % numColumns == 0) {
                        resultList.add(
                                createTranslateAnimator(view, -view.getWidth() * (numColumns - 1), 0, view.getHeight(), 0));
                    } else {
                        resultList.add(createTranslateAnimator(view, view.getWidth(), 0, 0, 0));
                    }
                }
            }
        } else {
            // Going backward is the mirror case. A first-column cell starts numColumns-1 widths
            // right and one row up, and the others start one width left. Adding numColumns before
            // the modulo leaves pos % numColumns unchanged for these non-negative positions.
            for (int pos = oldPosition; pos > newPosition; pos--) {
                View view = getChildAt(pos - getFirstVisiblePosition());
                if ((pos + numColumns) % numColumns == 0) {
                    resultList.add(
                            createTranslateAnimator(view, view.getWidth() * (numColumns - 1), 0, -view.getHeight(), 0));
                } else {
                    resultList.add(createTranslateAnimator(view, -view.getWidth(), 0, 0, 0));
                }
            }
        }
        set.playTogether(resultList);
        set.setDuration(300L);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new ReorderAnimatorListener(this, resultList));
        set.start();
    }

    /**
     * Shows the cell at the current dragPosition, clears the hidden position, sends the trash view
     * back, and only then removes the floating image. Callers reset dragging and overTrash
     * themselves.
     */
    private void stopDrag() {
        View view = getChildAt(dragPosition - getFirstVisiblePosition());
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        dragAdapter.setHiddenPosition(AdapterView.INVALID_POSITION);

        if (trashView != null) {
            ((ImageView) trashView.getChildAt(0)).setImageResource(R.mipmap.ic_action_discard_light);
            ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(trashView, "translationY", new float[]{0.0F});
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(trashView, "alpha", new float[]{0.0F});
            com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
            animatorSet.playTogether(transYAnimator, alphaAnimator);
            animatorSet.setDuration(300L);
            animatorSet.start();
        }
        releaseDragView();
    }

    /**
     * Because dragView is nulled, a second call skips the window removal.
     */
    private void releaseDragView() {
        BitmapUtils.recycle(dragBitmap);
        dragBitmap = null;
        if (dragView != null) {
            dragView.animate().cancel();
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    public void setOnMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }
}
