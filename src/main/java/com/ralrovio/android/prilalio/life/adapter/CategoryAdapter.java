/*
 * Lists restaurant categories as single-choice rows showing each name. The row whose position
 * equals the stored selection gets a check mark and selected text.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import com.ralrovio.android.prilalio.life.model.food.Restaurant;
import prilalio.common.util.DisplayUtils;

import java.util.List;

public class CategoryAdapter extends BaseListAdapter<Restaurant.Category> {

    /**
     * -1 matches no position, so no row is checked until setCurrentSelected is called.
     */
    private int currentSelected = -1;

    public CategoryAdapter(Context context, List<Restaurant.Category> items) {
        super(context, R.layout.item_simple_choice, items);
    }

    @Override
    protected void bindView(ItemViewHolder holder, Restaurant.Category item, int position) {
        TextView title = holder.getTextView(R.id.choice_title);
        title.setText(item.name);
        if (position == currentSelected) {
            holder.getView(R.id.view_choiced_done).setBackgroundResource(R.mipmap.ic_check_done);
            title.setSelected(true);
        } else {
            // The background is cleared because rows are recycled and may still show an earlier
            // check mark.
            DisplayUtils.setBackgroundCompat(holder.getView(R.id.view_choiced_done), null);
            title.setSelected(false);
        }
    }

    /**
     * Only stores the position; rows change on their next bind, so the list must be redrawn for
     * the new check to show.
     */
    public void setCurrentSelected(int position) {
        currentSelected = position;
    }
}
