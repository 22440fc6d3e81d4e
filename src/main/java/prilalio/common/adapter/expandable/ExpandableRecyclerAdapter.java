/*
 * A RecyclerView adapter for parents that can expand to show their children in place. It keeps a
 * flat displayItems list built by ExpandableItems, where each ParentWrapper is followed directly
 * by its children whenever it is expanded. Parent holders send expand and collapse requests back
 * here, and children are then inserted or removed right after the parent, with range notices.
 * Expanded state can be saved to a Bundle as a map from parent index to flag, and later rebuilt
 * from dataList.
 */
package prilalio.common.adapter.expandable;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.Model.ParentListItem;
import prilalio.common.adapter.expandable.model.ParentWrapper;
import com.ralrovio.android.prilalio.life.adapter.expandablerecyclerview.ViewHolder.ChildViewHolder;
import prilalio.common.adapter.expandable.viewholder.ParentViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ParentViewHolder.ExpandCollapseListener {

    /**
     * Bundle key for the saved map from parent index to expanded flag.
     */
    private static final String EXPANDED_STATE_MAP = "ExpandableRecyclerAdapter.ExpandedStateMap";

    /**
     * Flat rows in adapter order: ParentWrapper entries, each followed by its children while
     * expanded.
     */
    protected List<Object> displayItems;

    private List<? extends ParentListItem> dataList;

    private List<RecyclerView> recyclerViews;

    private ExpandListener expandListener;

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> dataList) {
        this.dataList = dataList;
        this.displayItems = ExpandableItems.flattenItems(dataList);
        this.recyclerViews = new ArrayList<>();
    }

    public abstract PVH createParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH createChildViewHolder(ViewGroup childViewGroup);

    public abstract void bindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentObject);

    public abstract void bindChildViewHolder(CVH childViewHolder, int position, Object childObject);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        // View type 0 means a parent row and 1 a child row, matching getItemViewType. A parent
        // holder gets this adapter as its listener, so its clicks reach expandItem and
        // collapseItem.
        if (viewType == 0) {
            PVH pvh = createParentViewHolder(viewGroup);
            pvh.setExpandCollapseListener(this);
            vh = pvh;
        } else if (viewType == 1) {
            vh = createChildViewHolder(viewGroup);
        } else {
            throw new IllegalStateException("Incorrect ViewType found");
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemAt returns null for an out-of-range position, which ends in the exception below.
        Object listItem = getItemAt(position);

        if (listItem instanceof ParentWrapper) {
            ParentViewHolder pvh = (ParentViewHolder) holder;
            if (pvh.shouldItemViewClickToggleExpansion()) {
                pvh.setMainItemClickToExpand();
            }
            ParentWrapper parentWrapper = (ParentWrapper) listItem;
            // Copies the wrapper's state onto the holder, because a recycled holder may carry
            // another parent's state.
            pvh.setExpanded(parentWrapper.isExpanded());
            bindParentViewHolder((PVH) pvh, position, parentWrapper.getParentListItem());
        } else if (listItem == null) {
            throw new IllegalStateException("Incorrect ViewHolder found");
        } else {
            bindChildViewHolder((CVH) holder, position, listItem);
        }
    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object listItem = getItemAt(position);
        // An out-of-range position falls back to the default type, which onCreateViewHolder
        // rejects.
        return listItem == null
                ? super.getItemViewType(position)
                : listItem instanceof ParentWrapper
                ? 0
                : 1;
    }

    public List<? extends ParentListItem> getDataList() {
        return dataList;
    }

    public interface ExpandListener {
        void onItemExpanded(int position);

        void onItemCollapsed(int position);
    }

    /**
     * position is the parent's index in displayItems, and a child row at that position is ignored.
     */
    @Override
    public void expandItem(int position) {
        Object listItem = getItemAt(position);
        if (listItem instanceof ParentWrapper) {
            expandChildren((ParentWrapper) listItem, position, true);
        }
    }

    @Override
    public void collapseItem(int position) {
        Object listItem = getItemAt(position);
        if (listItem instanceof ParentWrapper) {
            collapseChildren((ParentWrapper) listItem, position, true);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerViews.add(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerViews.remove(recyclerView);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The map keys are parent indices, so they do not change as other parents expand or
        // collapse.
        savedInstanceState.putSerializable(EXPANDED_STATE_MAP, getExpandedStateMap());
    }

    /**
     * Rebuilds displayItems from dataList with fresh wrappers. A parent gets its children only if
     * the map holds true for its index, so dataList must list the parents in the same order as
     * when the state was saved.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        if (savedInstanceState.containsKey(EXPANDED_STATE_MAP)) {
            HashMap<Integer, Boolean> expandedStateMap = (HashMap<Integer, Boolean>) savedInstanceState.getSerializable(EXPANDED_STATE_MAP);
            if (expandedStateMap != null) {
                List<Object> savedDisplayItems = new ArrayList<>();

                int totalNumberOfParents = dataList.size();
                for (int parentPos = 0; parentPos < totalNumberOfParents; parentPos++) {

                    // Always put a parent into the new list
                    ParentListItem parentListItem = dataList.get(parentPos);
                    ParentWrapper parentWrapper =
                            new ParentWrapper(parentListItem);
                    savedDisplayItems.add(parentWrapper);

                    if (expandedStateMap.containsKey(parentPos)) {
                        // We have an expanded state saved for this parent - check it out
                        boolean expanded = expandedStateMap.get(parentPos);
                        if (expanded) {
                            // We were expanded - put the children in as well and set it as expanded
                            parentWrapper.setExpanded(true);

                            int totalNumberOfChildren = parentWrapper.getChildItemList().size();
                            for (int childPos = 0; childPos < totalNumberOfChildren; childPos++) {
                                savedDisplayItems.add(parentWrapper.getChildItemList().get(childPos));
                            }
                        }
                    }
                }

                displayItems = savedDisplayItems;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null for any position outside displayItems instead of throwing.
     */
    protected Object getItemAt(int position) {
        return (position >= 0 && position < displayItems.size()) ? displayItems.get(position) : null;
    }

    /**
     * childCount holds the parent's index in displayItems. Children go in just after it, so a
     * parent at 4 with 3 children fills 5, 6 and 7 and reports 3 insertions from 5. A parent that
     * is already expanded returns early, so children are never added twice.
     */
    private void expandChildren(ParentWrapper expandedListItem, int childCount, boolean viaClick) {
        if (expandedListItem.isExpanded()) {
            return;
        }

        // Expand via the array
        expandedListItem.setExpanded(true);

        // Insert the children right after the parent and notify the insertion
        List children = expandedListItem.getChildItemList();
        if (null != children) {
            int numInsertedItems = children.size();
            for (int i = 0; i < numInsertedItems; ++i) {
                displayItems.add(childCount + i + 1, children.get(i));
            }
            notifyItemRangeInserted(childCount + 1, children.size());
        }

        if (viaClick && expandListener != null) {
            // Subtracts the child rows above the parent to turn its display index into its index
            // in dataList. For example, [P0, c, c, P1] gives 3 - 2 = 1 for P1.
            int listPos = countChildrenBefore(childCount);
            expandListener.onItemExpanded(childCount - listPos);
        }
    }

    /**
     * childCount holds the parent's index in displayItems. A parent that is already collapsed
     * returns early, so no rows are removed twice.
     */
    private void collapseChildren(ParentWrapper expandedListItem, int childCount, boolean viaClick) {
        if (!expandedListItem.isExpanded()) {
            return;
        }

        // Collapse via the array
        expandedListItem.setExpanded(false);

        // Remove the children after the parent and notify the removal
        List children = expandedListItem.getChildItemList();
        if (null != children) {
            int numObsoleteItems = children.size();
            // Removes from the last child backwards, so each remaining index still points at a
            // child of this parent. A parent at 4 with 3 children removes 7, 6 and 5.
            for (int i = numObsoleteItems - 1; i >= 0; --i) {
                displayItems.remove(childCount + i + 1);
            }
            notifyItemRangeRemoved(childCount + 1, children.size());
        }

        if (viaClick && expandListener != null) {
            int listPos = countChildrenBefore(childCount);
            expandListener.onItemCollapsed(childCount - listPos);
        }
    }

    /**
     * Counts the non-parent rows, which are the visible children, at indices below position.
     */
    private int countChildrenBefore(int position) {
        if (position == 0) {
            return 0;
        } else {
            int count = 0;
            for (int pos = 0; pos < position; ++pos) {
                if (!(getItemAt(pos) instanceof ParentWrapper)) {
                    ++count;
                }
            }
            return count;
        }
    }

    /**
     * Turns each parent's display index into its parent index by subtracting the children seen so
     * far. For example, [P0, c, c, P1] maps P0 to 0 and P1 to 3 - 2 = 1.
     */
    private HashMap<Integer, Boolean> getExpandedStateMap() {
        HashMap<Integer, Boolean> itemExpandMap = new HashMap<>();
        int childCount = 0;
        int itemCount = displayItems.size();
        for (int i = 0; i < itemCount; i++) {
            if (displayItems.get(i) == null) {
                continue;
            }
            Object object = getItemAt(i);
            if (object instanceof ParentWrapper) {
                ParentWrapper parent = (ParentWrapper) object;
                itemExpandMap.put(i - childCount, parent.isExpanded());
            } else {
                childCount++;
            }
        }
        return itemExpandMap;
    }

    /**
     * The new list is kept by reference, and its parents are re-wrapped with their initial
     * expanded state.
     */
    public void updateItems(List<? extends ParentListItem> dataList) {
        if (displayItems != null) {
            displayItems.clear();
        }
        this.dataList = dataList;
        this.displayItems = ExpandableItems.flattenItems(dataList);
        notifyDataSetChanged();
    }

    public void clear() {
        // dataList is the caller's own list, kept by reference, so this also empties that list.
        dataList.clear();
        displayItems.clear();
        notifyDataSetChanged();
    }

}
