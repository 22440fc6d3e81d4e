/*
 * A SwipeRefreshLayout that decides whether a pull may start a refresh by checking several listed
 * child views instead of one. canChildScrollUp blocks the refresh only when every shown listed
 * view can still scroll up, so the refresh is allowed as soon as one shown view is at its top;
 * with no views listed, or none shown, it stays blocked.
 */
package prilalio.common.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * A {@link SwipeRefreshLayout} with multiple swipeable children.
 * */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private View[] swipeableViews;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resolves the ids once, through findViewById, so call it after the children exist; an id not
     * found leaves a null entry that canChildScrollUp skips.
     */
    public void setSwipeableChildren(int... resIds) {
        assert resIds != null;

        swipeableViews = new View[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            swipeableViews[i] = findViewById(resIds[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {

        if (swipeableViews != null && swipeableViews.length > 0) {

            for (View v : swipeableViews) {
                if (v != null && v.isShown()) {
                    if (!isViewScrollable(v)) {
                        return false;
                    }
                }
            }

            return true;

        } else {
            //检测到View不存在
            return true;
        }
    }

    private static boolean isViewScrollable(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return ViewCompat.canScrollVertically(view, -1);
        } else if (view instanceof AbsListView) { // Pre-ICS
            final AbsListView absListView = (AbsListView) view;
            return absListView.getChildCount() > 0
                    && (absListView.getFirstVisiblePosition() > 0
                    || absListView.getChildAt(0).getTop() < absListView.getPaddingTop());
        } else {
            return view.getScrollY() > 0;
        }
    }
}
