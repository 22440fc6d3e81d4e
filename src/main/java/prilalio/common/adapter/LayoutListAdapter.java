/*
 * A vlayout delegate adapter that inflates one layout for each item of a private list and hands
 * the row to a subclass to fill. Rows are created as ItemHolder and bound by item position, and an
 * optional click listener reports the clicked position. Adding or clearing items sends the
 * matching RecyclerView change notices.
 */
package prilalio.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prilalio.common.listener.ItemClickListener;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 用于使用 layoutResId 展示列表的适配器
 */
public abstract class LayoutListAdapter<T> extends DelegateAdapter.Adapter {

    private final LayoutInflater inflater;
    private final int layoutResId;
    private final ArrayList<T> items;

    private final LayoutHelper layoutHelper;
    private ItemClickListener clickListener;

    public LayoutListAdapter(Context context, LayoutHelper layoutHelper, int layoutResId) {
        this(context, layoutHelper, layoutResId, new ArrayList<>());
    }

    public LayoutListAdapter(Context context, LayoutHelper layoutHelper, int layoutResId, List<T> list) {
        this.layoutHelper = layoutHelper;
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList<>(list);
        this.layoutResId = layoutResId;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder, which builds an ItemHolder.
        bindItem((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public LayoutListAdapter setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public LayoutListAdapter setItemClickListener(ItemClickListener clickListener) {
        return setClickListener(clickListener);
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    protected abstract void onBindItem(ItemHolder holder, T item, int position);

    public ItemHolder createHolder(ViewGroup parent, int type) {
        // Inflates without attaching to parent, so RecyclerView adds the row and the parent's
        // layout params still apply.
        return new ItemHolder(inflater.inflate(layoutResId, parent, false));
    }

    /**
     * The click handler captures the position given at bind time, so it reports the position the
     * row had when last bound.
     */
    public void bindItem(final ItemHolder holder, final int position) {
        onBindItem(holder, items.get(position), position);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * posStart is read before the add, so it is the index of the first new item. For example, 3
     * items plus a collection of 2 reports 2 insertions starting at index 3.
     */
    public void addAll(Collection<T> collection) {
        final int posStart = items.size();
        final int incr = collection.size();
        items.addAll(collection);
        notifyItemRangeInserted(posStart, incr);
    }

    public void clear() {
        // An empty list skips the redraw notice.
        if (!items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public T getItem(int pos) {
        return items.get(pos);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

}
