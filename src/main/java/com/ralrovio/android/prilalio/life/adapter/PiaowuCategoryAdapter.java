/*
 * Single-choice list adapter over a JSON array of categories, with one extra leading row meaning
 * all categories. Position 0 is that built-in row, and position n maps to array index n-1, which
 * is why getCount returns the array size plus one. The chosen row is kept as a list position in
 * currentSelected and shown with a check-mark background and the selected state. The setter only
 * stores the value, so the mark changes only when rows are drawn again.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.R;
import prilalio.common.util.DisplayUtils;

public class PiaowuCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so no row shows the check mark until a selection is set.
     */
    private int currentSelected = -1;
    private JsonArray items;

    public PiaowuCategoryAdapter(Context context, JsonArray items) {
        this.items = items;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The inflated row and its looked-up child views are cached in a tag so that recycled rows
        // skip inflate and findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_simple_choice, parent, false);
            holder = new ViewHolder();
            holder.choice_title = (TextView) convertView.findViewById(R.id.choice_title);
            holder.view_choiced_done = convertView.findViewById(R.id.view_choiced_done);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            holder.choice_title.setText("全部分类");
        } else {
            // Example: position 3 reads array index 2. Each element is expected to be an object
            // with a string "categoryName".
            JsonObject item = items.get(position - 1).getAsJsonObject();
            holder.choice_title.setText(item.get("categoryName").getAsString());
        }

        if (position == currentSelected) {
            holder.view_choiced_done.setBackgroundResource(R.mipmap.ic_check_done);
            holder.choice_title.setSelected(true);
        } else {
            // A recycled row may still carry the check mark from an earlier position, so
            // unselected rows must clear it explicitly.
            DisplayUtils.setBackgroundCompat(holder.view_choiced_done, null);
            holder.choice_title.setSelected(false);
        }
        return convertView;
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

    public void setCurrentSelected(int currentSelected) {
        this.currentSelected = currentSelected;
    }

    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public JsonObject getItem(int position) {
        // Uses the same one-row offset as getView, so position 1 returns the first array element.
        return items.get(position - 1).getAsJsonObject();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView choice_title;
        View view_choiced_done;
    }
}
