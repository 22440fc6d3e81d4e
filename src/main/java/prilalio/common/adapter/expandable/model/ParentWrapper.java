/*
 * Pairs a parent item with its current expansion state. The children and the initial expansion are
 * read from the wrapped item, while expanded lives here and changes only through setExpanded.
 */
package prilalio.common.adapter.expandable.model;

import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

/**
 * A parent of the expandable list together with whether it is expanded now.
 */
public class ParentWrapper {

    private final ParentListItem parentListItem;
    /**
     * Starts false whatever isInitiallyExpanded returns, so the initial state must be applied by
     * the caller.
     */
    private boolean expanded;

    public ParentWrapper(ParentListItem parentListItem) {
        this.parentListItem = parentListItem;
    }

    public ParentListItem getParentListItem() {
        return parentListItem;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isInitiallyExpanded() {
        return parentListItem.isInitiallyExpanded();
    }

    public List<?> getChildItemList() {
        return parentListItem.getChildItemList();
    }
}
