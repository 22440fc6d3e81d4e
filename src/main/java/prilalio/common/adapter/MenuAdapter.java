/*
 * Base adapter for menu rows. Every row is inflated from R.layout.item_menu, carries an
 * ItemViewHolder in its tag, and is filled by the subclass's bindView with the item at that
 * position. The adapter owns a copied ArrayList, which clear and replaceAll change before
 * notifying. setBadgeCount updates a row's BadgeView separately from the data.
 */
package prilalio.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import prilalio.common.widget.view.BadgeView;

import com.prilalio.common.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An abstract {@link BaseAdapter} for {@link android.widget.ListAdapter}.
 *
 * @param <T> data type
 */
public abstract class MenuAdapter<T> extends BaseAdapter {

    private ArrayList<T> items;
    private LayoutInflater inflater;

    protected MenuAdapter(Context context, List<T> items) {
        // Copies the given list, so the caller's list and the adapter's stay separate.
        this.items = new ArrayList<>(items);
        inflater = LayoutInflater.from(context);
    }

    protected MenuAdapter(Context context, T[] items) {
        this.items = new ArrayList<>(items.length);
        Collections.addAll(this.items, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;
        // Recycled rows are expected to carry the holder set when they were inflated here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_menu, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        bindView(holder, items.get(position), position);
        return convertView;
    }

    protected abstract void bindView(ItemViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    public void clear() {
        if (items.size() != 0) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    /**
     * Clears, then appends, with one notification for both steps. An empty collection leaves the
     * menu empty.
     */
    public void replaceAll(Collection<T> newItems) {
        if (items.size() > 0) {
            items.clear();
        }
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Looks up the badge by R.id.mBadgeView inside view, so view must be a row that contains it.
     * The count is written as text in every case, but the badge is shown only for positive counts:
     * 3 shows "3", while 0 or -1 sets the text and hides the badge. A null view is ignored.
     */
    public void setBadgeCount(View view, int count) {
        if (null != view) {
            BadgeView badgeView = (BadgeView) view.findViewById(R.id.mBadgeView);
            badgeView.setText(String.valueOf(count));
            if (count > 0) {
                badgeView.show();
            } else {
                badgeView.hide();
            }
        }
    }
}
