/*
 * Lists search keywords as single TextView rows, newest first. The adapter copies the initial
 * array into its own list. add puts a keyword on top and clear empties the list, each followed by
 * notifyDataSetChanged.
 */
package prilalio.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import prilalio.common.util.ListUtils;

import com.prilalio.common.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<String> items;

    public SearchResultAdapter(Context context, String[] items) {
        this.items = new ArrayList<>(items.length);
        Collections.addAll(this.items, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Typed accessor that getItem delegates to.
     */
    public String getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvh;
        // The root of R.layout.item_search_result must itself be a TextView, since both new and
        // recycled rows are cast to one.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_result, parent, false);
            tvh = (TextView) convertView;
        } else {
            tvh = (TextView) convertView;
        }
        tvh.setText(items.get(position));
        return convertView;
    }

    public void add(String keyword) {
        // Both branches put the keyword first: on an empty list, appending and inserting at 0 give
        // the same one-item list. Duplicates are not filtered, so adding "a" twice shows it twice.
        if (items.isEmpty()) {
            items.add(keyword);
        } else {
            items.add(0, keyword);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (!ListUtils.isEmpty(items)) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns all items.
     *
     * @return an items {@link List}
     */
    public List<String> getItems() {
        // This is the live list, so edits made through it need notifyDataSetChanged.
        return items;
    }
}
