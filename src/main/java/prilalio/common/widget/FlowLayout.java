/*
 * Places children left to right and starts a new row when the next child, margins included, would
 * pass the container width. onMeasure measures each child, tracks the widest row and sums the row
 * heights, where each row is as tall as its tallest child plus vertical margins. onLayout repeats
 * the same wrapping against the final width, stores the rows in lines and lineHeights, and then
 * positions each row below the previous one. Children must carry MarginLayoutParams, which the
 * generateLayoutParams overrides supply and both passes cast to.
 */
package prilalio.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动实现标签流式布局
 */

public class FlowLayout extends ViewGroup {
    /**
     * The only constructor takes an AttributeSet, as layout inflation does.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 一行的View队列
     */
    private List<List<View>> lines = new ArrayList<>();
    /**
     * 每一行的行高
     */
    private List<Integer> lineHeights = new ArrayList<>();

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Gives inflated children MarginLayoutParams, so the casts in onMeasure and onLayout
        // succeed.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Used for children added without params; wrap-content with zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super is provisional; setMeasuredDimension at the end replaces it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Wrapping width is the spec size whatever its mode.
        int selfWidth = MeasureSpec.getSize(widthMeasureSpec);

        //存放当前行的宽度
        int lineWidth = 0;
        //存放最终的宽高
        int width = 0, height = 0;

        //存放当前行的view高度和全部行view高度
        int lineHeight = 0, totalHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // Children are measured against the parent spec minus padding; margins are added to
            // their sizes below.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // If adding the child exceeds the view's width, start a new line
            if (lineWidth + childWidth > selfWidth) {
                width = Math.max(width, lineWidth);
                totalHeight += lineHeight;

                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // The last row has no following child to trigger a wrap, so it is closed here; with no
            // children totalHeight stays 0.
            if (i == childCount - 1) {
                width = Math.max(lineWidth, width);
                totalHeight += lineHeight;
            }
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Under EXACTLY the given width is used; otherwise the widest row is used, 240 in the
        // example above.
        width = widthMode == MeasureSpec.EXACTLY ? selfWidth : width;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Under EXACTLY the given height is used; otherwise the sum of the row heights.
        height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : totalHeight;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lines.clear();
        lineHeights.clear();
        // The final laid-out width, which can differ from the measure-pass spec size.
        int selfWidth = getWidth();

        int lineHeight = 0;
        int lineWidth = 0;

        //一行的View队列
        List<View> lineViews = new ArrayList<>();

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            // Margins are added separately here, but the sum equals childWidth in onMeasure, so
            // rows break at the same children when the widths agree.
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Wrap line if needed
            if (childWidth + lineWidth + lp.rightMargin + lp.leftMargin > selfWidth) {
                // Closes the current row and starts a new one holding this child.
                lineHeights.add(lineHeight);
                lines.add(lineViews);

                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<>();
            }

            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);

            lineViews.add(child);
        }
        // The last row is stored after the loop; with no children this stores one empty row of
        // height 0.
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        int left = 0;
        int top = 0;

        int lineNum = lines.size();
        for (int i = 0; i < lineNum; i++) {
            lineViews = lines.get(i);
            lineHeight = lineHeights.get(i);

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);

                // GONE children are not positioned, although the wrapping pass above still counted
                // their measured size.
                if (child.getVisibility() == GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                //计算childView的left,top,right,bottom
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.rightMargin + lp.leftMargin;
            }

            // Each row starts again at x 0 and moves down by the previous row's height; padding is
            // not added to either coordinate.
            left = 0;
            top += lineHeight;
        }
    }
}
