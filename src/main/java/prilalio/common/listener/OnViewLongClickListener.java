package prilalio.common.listener;

import android.view.View;

/**
 * Long click on an item of a list; returning true consumes it.
 */
public interface OnViewLongClickListener {

    /**
     * position is the item's index in the adapter.
     */
    boolean onViewLongClick(View view, int position);
}
