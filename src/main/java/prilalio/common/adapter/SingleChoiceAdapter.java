/*
 * A single-choice list of strings that marks at most one row as checked. The row at
 * checkedPosition shows a check image and a selected title, and every other row has both cleared.
 * The position only changes through the setters, which do not redraw the list themselves.
 */
package prilalio.common.adapter;

import android.content.Context;
import android.widget.TextView;

import com.prilalio.common.R;

/**
 * 单选列表适配器
 */
public class SingleChoiceAdapter extends BaseListAdapter<String> {

    /**
     * -1 means no row is checked, because no bound position equals it.
     */
    private int checkedPosition = -1;

    public SingleChoiceAdapter(Context context) {
        super(context, R.layout.item_simple_choice);
    }

    public SingleChoiceAdapter(Context context, String[] selects) {
        super(context, R.layout.item_simple_choice, selects);
    }

    @Override
    protected void bindView(ItemViewHolder holder, String value, int position) {
        TextView textView = holder.findTextView(R.id.tv_chose_title);
        textView.setText(value);

        // Both branches set the image and the selected state, because a recycled row may still
        // show the check from an earlier position.
        if (position == checkedPosition) {
            holder.findImageView(R.id.iv_check_state).setImageResource(R.drawable.ic_check_done);
            textView.setSelected(true);
        } else {
            holder.findImageView(R.id.iv_check_state).setImageDrawable(null);
            textView.setSelected(false);
        }
    }

    public int getSelectedPosition() {
        return checkedPosition;
    }

    /**
     * Same as setCheckedPosition. Neither setter triggers a redraw.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.checkedPosition = selectedPosition;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

}
