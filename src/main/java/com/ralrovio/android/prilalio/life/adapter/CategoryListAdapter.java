/*
 * Lists fresh-food categories as single-choice rows showing each name. The row at the stored
 * selection gets a check mark and selected text, and that selection can be read back.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import com.ralrovio.android.prilalio.life.model.fresh.FreshCategory;
import prilalio.common.util.DisplayUtils;

import java.util.List;

public class CategoryListAdapter extends BaseListAdapter<FreshCategory> {

    /**
     * Starts at 0, so the first row is checked before any call to setCurrentSelected.
     */
    private int currentSelected = 0;

    public CategoryListAdapter(Context context, List<FreshCategory> items) {
        super(context, R.layout.item_category_simple_choice, items);
    }

    @Override
    protected void bindView(ItemViewHolder holder, FreshCategory freshCategory, int position) {
        TextView title = holder.getTextView(R.id.choice_title);
        title.setText(freshCategory.name);
        if (position == currentSelected) {
            holder.getView(R.id.view_choiced_done).setBackgroundResource(R.mipmap.ic_check_done);
            title.setSelected(true);
        } else {
            // Clearing matters because a recycled row may still carry the check mark from an
            // earlier position.
            DisplayUtils.setBackgroundCompat(holder.getView(R.id.view_choiced_done), null);
            title.setSelected(false);
        }

    }

    /**
     * Only stores the index; the list must be rebound before the new check appears.
     */
    public void setCurrentSelected(int position) {
        currentSelected = position;
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

}
