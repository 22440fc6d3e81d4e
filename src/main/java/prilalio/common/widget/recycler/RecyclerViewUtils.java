package prilalio.common.widget.recycler;

import android.support.v7.widget.RecyclerView;

public final class RecyclerViewUtils {

    /**
     * How far the list has scrolled from its top, in pixels.
     */
    public static int getScrollY(RecyclerView recyclerView) {
        return recyclerView.computeVerticalScrollOffset();
    }

    /**
     * The adapter position of the last item on screen, or {@link RecyclerView#NO_POSITION}.
     */
    public static int getLastVisiblePosition(RecyclerView recyclerView) {
        // The last child in layout order, so the bottom item only for a top-to-bottom layout. A
        // child whose item was removed or awaits a layout gives NO_POSITION.
        int count = recyclerView.getChildCount();
        return count == 0 ? RecyclerView.NO_POSITION
                : recyclerView.getChildAdapterPosition(recyclerView.getChildAt(count - 1));
    }

    public static int getPosition(RecyclerView recyclerView) {
        return getLastVisiblePosition(recyclerView);
    }
}
