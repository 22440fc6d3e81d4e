/*
 * Base RecyclerView adapter that inflates one layout for every item, wraps it in an ItemHolder,
 * and hands the holder with its item to the subclass's bindItem. An optional ItemClickListener is
 * wired to a holder's root view when the holder is created and reports the adapter position at tap
 * time. add, addAll and both remove methods change the owned list and send the matching insert or
 * remove notification, while clear falls back to notifyDataSetChanged.
 */
package prilalio.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import prilalio.common.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A {@link android.support.v7.widget.RecyclerView.Adapter} which set an {@link View.OnClickListener} to
 * each item.
 *
 * @param <T> Data type
 */
public abstract class RecyclerAdapterBase<T> extends RecyclerView.Adapter {

    private final ArrayList<T> items;
    private final int layoutRes;
    private LayoutInflater inflater;

    private ItemClickListener itemClickListener;

    public RecyclerAdapterBase(Context context, int layoutRes) {
        this(context, layoutRes, new ArrayList<T>());
    }

    public RecyclerAdapterBase(Context context, int layoutRes, List<T> items) {
        // The caller's list is copied into the adapter's own final list.
        this.items = new ArrayList<>(items);
        this.layoutRes = layoutRes;
        inflater = LayoutInflater.from(context);
    }

    public RecyclerAdapterBase(Context context, int layoutRes, T[] items) {
        this.items = new ArrayList<>(items.length);
        Collections.addAll(this.items, items);
        this.layoutRes = layoutRes;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns this for chaining. Call it before holders are created: onCreateViewHolder reads the
     * field only at creation, so holders made earlier never get a listener.
     */
    public RecyclerAdapterBase setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemHolder holder = new ItemHolder(inflater.inflate(layoutRes, parent, false));
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read on each click rather than captured at creation,
                    // so the reported index stays current after inserts and removals shift the
                    // item.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come from onCreateViewHolder, so the cast to ItemHolder holds.
        ItemHolder viewHolder = (ItemHolder) holder;
        onBindViewHolder(viewHolder, position);
    }

    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItem(holder, items.get(position), position);
    }

    protected abstract void bindItem(ItemHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void add(T data) {
        // The old size is the new item's index: with 3 items, the insert is reported at position
        // 3.
        int position = items.size();
        items.add(data);
        notifyItemInserted(position);
    }

    public void addAll(Collection<T> c) {
        int firstPosition = items.size();
        items.addAll(c);
        // The range starts at the old end and spans the collection's size: adding 2 items to a
        // list of 5 reports positions 5 and 6.
        notifyItemRangeInserted(firstPosition, c.size());
    }

    public void remove(T data) {
        // The index is found before removing, so the notification names where the item was. An
        // absent item gives -1 and changes nothing.
        int position = items.indexOf(data);
        if (-1 != position) {
            items.remove(data);
            notifyItemRemoved(position);
        }
    }

    /**
     * An index outside the list makes ArrayList.remove throw before any notification is sent.
     */
    public void remove(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Does the same as refreshItem: both only notify, and the data itself is unchanged.
     */
    public void notifyItem(int position) {
        notifyItemChanged(position);
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void clear() {
        if (!items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the live list. Direct edits to it are not announced to the RecyclerView.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
