package com.prilalio.fresh.adapter;

import android.content.Context;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;

import com.prilalio.fresh.R;
import com.prilalio.fresh.model.FreshCategory;

import java.util.List;

/**
 * Single-choice list of the fresh top categories; the checked one carries the check mark. Setting
 * the checked position redraws the list.
 */
public class CategoryMenuAdapter extends BaseListAdapter<FreshCategory> {

    /**
     * The first row starts checked.
     */
    private int checkedPosition = 0;

    public CategoryMenuAdapter(Context context, List<FreshCategory> categories) {
        super(context, R.layout.item_simple_choice, categories);
    }

    @Override
    protected void bindView(ItemViewHolder holder, FreshCategory category, int position) {
        TextView title = holder.findTextView(R.id.tv_chose_title);
        title.setText(category.name);
        // Rows are reused, so the mark is cleared on every row that is not checked.
        if (position == checkedPosition) {
            holder.findImageView(R.id.iv_check_state).setImageResource(R.drawable.ic_check_done);
            title.setSelected(true);
        } else {
            holder.findImageView(R.id.iv_check_state).setImageDrawable(null);
            title.setSelected(false);
        }
    }

    public void setCheckedPosition(int position) {
        checkedPosition = position;
        // Every row is redrawn, so the row checked before loses its mark too.
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }
}
