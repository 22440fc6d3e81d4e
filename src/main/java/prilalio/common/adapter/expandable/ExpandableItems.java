/*
 * Builds the flat display list for an expandable list. Each parent is wrapped, and a parent that
 * starts expanded is followed directly by its children. For example, parent A with children a1 and
 * a2 starting expanded, then collapsed parent B, gives [wrapper A, a1, a2, wrapper B].
 */
package prilalio.common.adapter.expandable;

import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;
import prilalio.common.adapter.expandable.model.ParentWrapper;

import java.util.ArrayList;
import java.util.List;

public class ExpandableItems {
    /**
     * Wraps every parent and appends the children of parents that start expanded.
     */
    public static List<Object> flattenItems(List<? extends ParentListItem> parentList) {
        List<Object> mItems = new ArrayList<>();
        int parentCount = parentList.size();
        for (int i = 0; i < parentCount; ++i) {
            ParentListItem parent = parentList.get(i);
            ParentWrapper wrapper = new ParentWrapper(parent);
            mItems.add(wrapper);
            if (wrapper.isInitiallyExpanded()) {
                // Marks the wrapper expanded so its state matches the children just put after it.
                wrapper.setExpanded(true);
                int childCount = wrapper.getChildItemList().size();
                for (int j = 0; j < childCount; ++j) {
                    mItems.add(wrapper.getChildItemList().get(j));
                }
            }
        }
        return mItems;
    }
}
