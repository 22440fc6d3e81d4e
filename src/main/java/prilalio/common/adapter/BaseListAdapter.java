/*
 * Base for ListView adapters that inflate one layout per row from the adapter's own copy of the
 * data and leave binding to subclasses. getView inflates or recycles a row, keeps an
 * ItemViewHolder in the row's tag, and passes it with the item to bindView. The add, remove and
 * clear methods change the copy and then call notifyDataSetChanged.
 */
package prilalio.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * {@link android.widget.ListAdapter} for common situation.
 *
 * @param <T> data type
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    private final int layoutRes;

    private ArrayList<T> items;

    public BaseListAdapter(Context context, int layoutRes) {
        this(context, layoutRes, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, int layoutRes, List<T> items) {
        // The caller's list is copied, so later changes to it do not reach the adapter.
        this.items = new ArrayList<>(items);
        this.layoutRes = layoutRes;
        inflater = LayoutInflater.from(context);
    }

    public BaseListAdapter(Context context, int layoutRes, T[] items) {
        this.items = new ArrayList<>(items.length);
        Collections.addAll(this.items, items);
        this.layoutRes = layoutRes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemViewHolder viewHolder;
        // A new row is inflated without attaching it to parent and stores its holder as the tag. A
        // recycled row must have been inflated here, since its tag is cast straight back to
        // ItemViewHolder.
        if (null == convertView) {
            convertView = inflater.inflate(layoutRes, parent, false);
            viewHolder = new ItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        bindView(viewHolder, items.get(position), position);
        return convertView;
    }

    protected abstract void bindView(ItemViewHolder holder, T item, int position);

    public void addAll(Collection<T> itemsCollection) {
        items.addAll(itemsCollection);
        notifyDataSetChanged();
    }

    public void addAll(T[] itemsArray) {
        Collections.addAll(items, itemsArray);
        notifyDataSetChanged();
    }

    public void remove(T object) {
        items.remove(object);
        notifyDataSetChanged();
    }

    public void remove(int index) {
        items.remove(index);
        notifyDataSetChanged();
    }

    /**
     * On an empty list nothing changes and no notification is sent.
     */
    public void clear() {
        if (!items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, not a copy. Edits made through it are not announced, so
     * notifyDataSetChanged must follow them.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Ids are positions, so an item's id shifts after removals before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
