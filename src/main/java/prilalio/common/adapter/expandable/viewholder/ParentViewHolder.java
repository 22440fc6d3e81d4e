package prilalio.common.adapter.expandable.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a parent row; a click on the row expands or collapses the parent's children.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ExpandCollapseListener expandCollapseListener;
    /**
     * This is the holder's own copy of the state. setExpanded notifies nobody; only expand and
     * collapse reach the listener.
     */
    private boolean expanded;

    public interface ExpandCollapseListener {
        void expandItem(int position);

        void collapseItem(int position);
    }

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public void setExpandCollapseListener(ExpandCollapseListener expandCollapseListener) {
        this.expandCollapseListener = expandCollapseListener;
    }

    public void setMainItemClickToExpand() {
        // A click on the row toggles the children only after this has been called.
        itemView.setOnClickListener(this);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Called when the row is clicked; expanded is the state before the click.
     */
    public void onExpansionToggled(boolean expanded) {
    }

    /**
     * Whether a click on the whole row toggles the children.
     */
    public boolean shouldItemViewClickToggleExpansion() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Shows the parent's children, as a click on a collapsed row does.
     */
    public void expand() {
        setExpanded(true);
        // The state flips before the hook and the listener run, so both already see isExpanded()
        // as true.
        onExpansionToggled(false);
        if (expandCollapseListener != null) {
            // getAdapterPosition() is NO_POSITION (-1) while the adapter is laying out changes,
            // and the listener receives it as is.
            expandCollapseListener.expandItem(getAdapterPosition());
        }
    }

    /**
     * Hides the parent's children, as a click on an expanded row does.
     */
    public void collapse() {
        setExpanded(false);
        // Mirrors expand: the state flips first, so the hook and the listener see isExpanded() as
        // false.
        onExpansionToggled(true);
        if (expandCollapseListener != null) {
            expandCollapseListener.collapseItem(getAdapterPosition());
        }
    }
}
