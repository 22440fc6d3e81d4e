/*
 * List adapter for plain strings where at most one position is marked chosen: the row whose index
 * equals currentSelected gets a check mark and a selected title, and every other row has both
 * cleared.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.util.DisplayUtils;

import java.util.Arrays;
import java.util.List;

public class SingleChoiceAdapter extends BaseListAdapter<String> {
    /**
     * -1 marks no choice, because no row index equals it.
     */
    private int currentSelected = -1;

    public SingleChoiceAdapter(Context context, List<String> datas) {
        super(context, R.layout.item_simple_choice, datas);
    }

    public SingleChoiceAdapter(Context context, String[] datas) {
        // Arrays.asList gives a fixed-size list backed by the array.
        super(context, R.layout.item_simple_choice, Arrays.asList(datas));
    }

    @Override
    protected void bindView(ItemViewHolder holder, String s, int position) {
        TextView title = holder.getTextView(R.id.choice_title);
        title.setText(s);
        if (position == currentSelected) {
            holder.getView(R.id.view_choiced_done).setBackgroundResource(R.mipmap.ic_check_done);
            title.setSelected(true);
        } else {
            DisplayUtils.setBackgroundCompat(holder.getView(R.id.view_choiced_done), null);
            title.setSelected(false);
        }
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

    /**
     * Only stores the index; rows change only when bindView next runs for them.
     */
    public void setCurrentSelected(int currentSelected) {
        this.currentSelected = currentSelected;
    }
}
