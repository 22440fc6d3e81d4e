package prilalio.common.listener;

import android.view.View;

/**
 * Click on an item of a list; position is the item's index in the adapter.
 */
public interface ItemClickListener {

    /**
     * Implemented by BaseRecyclerFragment, whose subclasses handle the clicks.
     */
    void onItemClick(View view, int position);
}
