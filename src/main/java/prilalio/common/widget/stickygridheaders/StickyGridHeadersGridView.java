/*
 * Puts a StickyGridHeadersSimpleAdapter behind HeadersAdapter, which flattens it into a list of
 * cells: a header row for each run of equal header ids, then that run's items, with hidden fillers
 * padding each row to the column count. The grid only ever sees the flattened cells. Click
 * positions are turned back into the wrapped adapter's positions. onMeasure rebuilds the cells
 * whenever the grid settles on a different column count. Any other adapter is passed straight
 * through.
 */
package prilalio.common.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ralrovio.android.prilalio.life.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that groups the items of a {@link StickyGridHeadersSimpleAdapter} by header id and
 * starts each group on a new row under its header. Item clicks report the adapter's own
 * positions; taps on headers are ignored.
 */
public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapter headersAdapter;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            // Before layout getNumColumns can be below 1, for example with auto-fit columns.
            // Clamping it to 1 keeps fillRow's modulo loop well defined.
            headersAdapter = new HeadersAdapter((StickyGridHeadersSimpleAdapter) adapter, Math.max(1, getNumColumns()));
            super.setAdapter(headersAdapter);
        } else {
            headersAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions count headers and fillers, so they are mapped back; header and
                // filler cells give -1 and the tap is dropped. The id passed on is the grid's,
                // which getItemId takes from the wrapped adapter for item cells.
                int itemPosition = headersAdapter == null ? position : headersAdapter.itemPosition(position);
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only after super.onMeasure is the column count resolved. When it differs from the one
        // the cells were built for, they are rebuilt so that rows still line up.
        if (headersAdapter != null && getNumColumns() > 0 && headersAdapter.columns != getNumColumns()) {
            headersAdapter.columns = getNumColumns();
            headersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Lays the items out in rows: a header row opens each group and fillers close its last row.
     * Fillers are hidden copies of the header or of an item, so each row is as tall as its cells.
     */
    private static class HeadersAdapter extends BaseAdapter {
        /**
         * Each cell stores one of these kinds. Filler kinds are numbered right after HEADER
         * because getItemViewType maps them with cell[0] - 1.
         */
        private static final int ITEM = 0;
        private static final int HEADER = 1;
        private static final int HEADER_FILLER = 2;
        private static final int ITEM_FILLER = 3;

        private final StickyGridHeadersSimpleAdapter adapter;
        private int columns;
        /* each cell is {kind, adapter position} */
        private final List<int[]> cells = new ArrayList<>();

        HeadersAdapter(StickyGridHeadersSimpleAdapter adapter, int columns) {
            this.adapter = adapter;
            this.columns = columns;
            // Changes in the wrapped adapter reach the grid through this adapter's
            // notifyDataSetChanged, which rebuilds the cells first.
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
            build();
        }

        /**
         * Worked example with 3 columns and header ids A, A, A, A, B: header A and two header
         * fillers, items 0 to 2, then item 3 and two item fillers. Next come header B and two
         * header fillers, then item 4 and two item fillers. That is 15 cells in five full rows.
         */
        private void build() {
            cells.clear();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                    // At i == 0 the list is empty, so no filler with position -1 is ever stored.
                    // An empty adapter also adds no cells at the final fillRow.
                    fillRow(ITEM_FILLER, i - 1);
                    cells.add(new int[]{HEADER, i});
                    fillRow(HEADER_FILLER, i);
                }
                cells.add(new int[]{ITEM, i});
            }
            fillRow(ITEM_FILLER, count - 1);
        }

        private void fillRow(int kind, int position) {
            // The loop needs columns of at least 1 and stops once the cell count is a multiple of
            // it.
            while (cells.size() % columns != 0) {
                cells.add(new int[]{kind, position});
            }
        }

        int itemPosition(int position) {
            int[] cell = cells.get(position);
            return cell[0] == ITEM ? cell[1] : -1;
        }

        @Override
        public void notifyDataSetChanged() {
            // The cells are rebuilt before the grid is told, so it reads the new count.
            build();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int[] cell = cells.get(position);
            return cell[0] == ITEM ? adapter.getItem(cell[1]) : null;
        }

        @Override
        public long getItemId(int position) {
            int[] cell = cells.get(position);
            return cell[0] == ITEM ? adapter.getItemId(cell[1]) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the grid consult isEnabled, so headers and fillers cannot be
            // clicked or selected.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position)[0] == ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // There are three extra types after the wrapped adapter's n types. Giving fillers
            // their own types means an invisible recycled view is only ever handed back to a
            // filler, never to a real header or item.
            return adapter.getViewTypeCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            int[] cell = cells.get(position);
            // Example with n = 1: items use the wrapped type 0, while HEADER (1) maps to 1,
            // HEADER_FILLER (2) to 2 and ITEM_FILLER (3) to 3.
            return cell[0] == ITEM ? adapter.getItemViewType(cell[1]) : adapter.getViewTypeCount() + cell[0] - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] cell = cells.get(position);
            switch (cell[0]) {
                case HEADER:
                    return adapter.getHeaderView(cell[1], convertView, parent);
                case HEADER_FILLER:
                    View header = adapter.getHeaderView(cell[1], convertView, parent);
                    // INVISIBLE rather than GONE keeps the view's size, so the filler makes its
                    // row as tall as a real header or item.
                    header.setVisibility(INVISIBLE);
                    return header;
                case ITEM_FILLER:
                    View item = adapter.getView(cell[1], convertView, parent);
                    item.setVisibility(INVISIBLE);
                    return item;
                default:
                    return adapter.getView(cell[1], convertView, parent);
            }
        }
    }
}
