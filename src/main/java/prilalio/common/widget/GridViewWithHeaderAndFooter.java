/*
 * Lets full-width footer views follow the grid's items. setAdapter wraps the caller's adapter in a
 * FooterAdapter, which pads the items to whole rows and then adds one row of blank cells per
 * footer, each cell as tall as its footer. onMeasure measures the footers at the grid's inner
 * width and refreshes the wrapper when a footer height or the column count changes. dispatchDraw
 * then paints each footer over its reserved row. Footers are never added as children, so they are
 * only drawn and receive no touch events.
 */
package prilalio.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with views below its items that span the whole width. Each footer takes a row of
 * empty cells as tall as the footer, and is drawn over that row.
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * The list order is the row order: footers.get(n) occupies footer row n.
     */
    private final List<View> footers = new ArrayList<>();
    private FooterAdapter footerAdapter;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addFooterView(View footer) {
        // The width set here is overridden, because onMeasure measures every footer with an
        // EXACTLY spec at the grid's inner width.
        footer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footers.add(footer);
        // Before setAdapter there is no wrapper, so the footer's row appears once an adapter is
        // set.
        if (footerAdapter != null) {
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter drops the wrapper, and onMeasure and dispatchDraw then skip all footer
        // work.
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Footers span the width inside the left and right padding, which matches the
        // getPaddingLeft translate in dispatchDraw.
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        boolean changed = false;
        for (View footer : footers) {
            int oldHeight = footer.getMeasuredHeight();
            footer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The footers have no parent, so nothing else lays them out, and draw relies on the
            // size set here.
            footer.layout(0, 0, footer.getMeasuredWidth(), footer.getMeasuredHeight());
            // A footer's height sets its blank cells' height in getView, so any change means the
            // rows must be rebuilt.
            changed |= oldHeight != footer.getMeasuredHeight();
        }
        // Refreshing only when something changed keeps notifyDataSetChanged from re-triggering
        // measurement on every pass. Math.max(1, …) keeps columns positive for FooterAdapter's
        // divisions even when getNumColumns reports zero or less.
        if (footerAdapter != null && (changed || footerAdapter.columns != Math.max(1, getNumColumns()))) {
            footerAdapter.columns = Math.max(1, getNumColumns());
            footerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (footerAdapter == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            // Of each footer row's cells, only the first one (offset a multiple of columns)
            // matches. The footer is drawn at that cell's top and spans the whole row.
            int footerIndex = footerAdapter.footerStartingAt(getFirstVisiblePosition() + i);
            if (footerIndex >= 0) {
                // save and restore keep the translate from leaking into the next footer or any
                // later drawing.
                canvas.save();
                canvas.translate(getPaddingLeft(), getChildAt(i).getTop());
                footers.get(footerIndex).draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * The items, hidden copies of the last item to end its row, then a row of cells per footer.
     */
    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        /**
         * Set by onMeasure from the grid's column count, and 1 until then.
         */
        private int columns = 1;

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Relays the wrapped adapter's changes so the grid, which only observes the wrapper,
            // refreshes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /**
         * Rounds the item count up to whole rows. With 7 items in 3 columns, (7+2)/3*3 = 9 cells,
         * the last 2 being fillers; 0 items give 0.
         */
        private int itemCells() {
            int count = adapter.getCount();
            return (count + columns - 1) / columns * columns;
        }

        /**
         * The index of the footer whose row starts at this position, or -1.
         */
        int footerStartingAt(int position) {
            // Example with 9 item cells, 3 columns and 2 footers: position 9 gives 0, 12 gives 1,
            // 10 gives -1 (not a row start) and 15 gives -1 (past the last footer).
            int offset = position - itemCells();
            return offset >= 0 && offset % columns == 0 && offset / columns < footers.size() ? offset / columns : -1;
        }

        @Override
        public int getCount() {
            // Each footer takes one full row of columns cells.
            return itemCells() + footers.size() * columns;
        }

        @Override
        public Object getItem(int position) {
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Filler and footer cells are disabled by isEnabled, so not every position is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // One more type is counted than the wrapped adapter declares.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < adapter.getCount()) return adapter.getItemViewType(position);
            // A filler shares the last item's view type, so a recycled view passed in fits that
            // item's getView. Footer cells use IGNORE_ITEM_VIEW_TYPE and are not recycled.
            if (position < itemCells()) return adapter.getItemViewType(adapter.getCount() - 1);
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < adapter.getCount()) {
                View view = adapter.getView(position, convertView, parent);
                // A recycled view may have been hidden as a filler earlier, so its visibility is
                // reset.
                view.setVisibility(VISIBLE);
                return view;
            }
            if (position < itemCells()) {
                // The filler is a real view of the last item, so it has that item's size, but it
                // is invisible and keeps the last row evenly laid out.
                View filler = adapter.getView(adapter.getCount() - 1, convertView, parent);
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            // A new blank cell whose height (at least 1 px) reserves the row where dispatchDraw
            // paints the footer.
            View cell = new View(parent.getContext());
            int footer = (position - itemCells()) / columns;
            cell.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    Math.max(1, footers.get(footer).getMeasuredHeight())));
            return cell;
        }
    }
}
