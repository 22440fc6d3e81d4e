/*
 * Reserves a strip of size pixels to the right of and below every child, then paints the theme's
 * list divider into those strips. The constructor reads the drawable and its thickness once,
 * getItemOffsets makes the room, and onDraw fills it from each child's edges.
 */
package prilalio.common.widget.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider to the right of and below every cell of a grid.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int size;

    public GridDividerDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        // Thickness is the drawable's intrinsic height: a height of 2 gives 2-pixel strips, while
        // no drawable or a height of 0 or less gives 1.
        size = divider != null && divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, size, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no divider the offsets are still reserved, so cells keep their gaps but nothing is
        // painted.
        if (divider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = child.getLeft();
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();
            // The right strip runs down to bottom + size, so it also fills the corner where the
            // two strips meet.
            divider.setBounds(right, top, right + size, bottom + size);
            divider.draw(c);
            divider.setBounds(left, bottom, right, bottom + size);
            divider.draw(c);
        }
    }
}
