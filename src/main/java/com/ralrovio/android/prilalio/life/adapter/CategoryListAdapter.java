package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.Adapter;
import com.ralrovio.android.prilalio.life.adapter.base.ViewHolder;
import com.ralrovio.android.prilalio.life.model.fresh.FreshCategory;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.List;

/**
 * Single-choice list of fresh-food categories. The first item is selected at the start.
 */
public class CategoryListAdapter extends Adapter<FreshCategory> {

    private int currentSelected = 0;

    public CategoryListAdapter(Context context, List<FreshCategory> items) {
        super(context, R.layout.item_category_simple_choice, items);
    }

    @Override
    protected void bindData(ViewHolder holder, FreshCategory freshCategory, int position) {
        TextView title = holder.getText(R.id.choice_title);
        title.setText(freshCategory.name);
        if (position == currentSelected) {
            holder.getView(R.id.view_choiced_done).setBackgroundResource(R.mipmap.ic_check_done);
            title.setSelected(true);
        } else {
            // The check mark is cleared on rows that are not selected, because views are recycled.
            ViewUtils.setDrawable(holder.getView(R.id.view_choiced_done), null);
            title.setSelected(false);
        }

    }

    /**
     * Only stores the index. The caller must notify the adapter for the change to show.
     */
    public void setCurrentSelected(int position) {
        currentSelected = position;
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

}
