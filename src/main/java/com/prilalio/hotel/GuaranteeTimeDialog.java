/*
 * Shows a list of GuaranteeTime options in a dialog pinned to the bottom of the screen and reports
 * which one the user picks. The inner adapter owns the selected index and draws a check icon on
 * that row. On each row click the dialog reads and updates that index, passes a new choice to the
 * listener set through setChoiceListener, and closes. Rows with a positive price also show the
 * guarantee amount in red.
 */
package com.prilalio.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.listener.OnItemDataListener;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;

import com.prilalio.hotel.model.GuaranteeTime;

import java.util.List;

class GuaranteeTimeDialog extends AppCompatDialog implements AdapterView.OnItemClickListener {
    private GuaranteeTimeAdapter adapter;
    /**
     * Optional. When it is null, a click still moves the check mark and closes the dialog, but
     * nothing is notified.
     */
    private OnItemDataListener choiceListener;

    GuaranteeTimeDialog(Context context, List<GuaranteeTime> times) {
        super(context, R.style.Dialog_Bottom);
        // Called before setContentView because window features must be requested before the
        // content view is set.
        supportRequestWindowFeature(1);
        setContentView(R.layout.dialog_hotel_choice_item);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText("房间保留时间");
        findViewById(R.id.btn_close_dialog).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );

        ListView dialogList = (ListView) findViewById(R.id.lv_dialog_item);

        adapter = new GuaranteeTimeAdapter(context, times);
        dialogList.setAdapter(adapter);
        dialogList.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate, once the window exists, to stretch the dialog across the full
        // width, size it to its content and anchor it to the bottom edge.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already checked only closes the dialog, because the listener
        // fires only for a different row. Selection starts at 0, so tapping the first row on first
        // open reports nothing.
        final int preSelected = adapter.getSelectedPosition();
        if (preSelected != position) {
            adapter.setSelectedPosition(position);
            if (choiceListener != null) {
                choiceListener.onItemData(position, adapter.getTime(position));
            }
        }
        dismiss();
    }

    void setChoiceListener(OnItemDataListener choiceListener) {
        this.choiceListener = choiceListener;
    }

    private static class GuaranteeTimeAdapter extends BaseAdapter {

        private List<GuaranteeTime> times;
        private LayoutInflater inflater;

        /**
         * Starts at 0, so the first row is drawn checked before any click. Only
         * setSelectedPosition changes it, and that setter does not redraw the list.
         */
        private int selectedPosition = 0;

        GuaranteeTimeAdapter(Context context, List<GuaranteeTime> times) {
            this.times = times;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return times.size();
        }

        @Override
        public Object getItem(int position) {
            return getTime(position);
        }

        public GuaranteeTime getTime(int position) {
            return times.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Recycles row views. A new row is inflated and its ItemHolder is stored in the tag,
            // while a reused row gets its holder back from the tag instead of looking up the child
            // views again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_simple_choice, parent, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            GuaranteeTime time = times.get(position);
            // A price of 0 or less shows the bare label. A positive price appends the amount from
            // FormatUtils.formatYuan inside a red font tag, which DisplayUtils.fromHtml renders.
            if (time.price > 0) {
                holder.tvTitle.setText(DisplayUtils.fromHtml(time.label +
                        "  (需担保<font color=\"#FF6666\">" + FormatUtils.formatYuan(time.price) + "</font>)"));
            } else {
                holder.tvTitle.setText(time.label);
            }

            if (position == selectedPosition) {
                holder.checkIcon.setImageResource(R.mipmap.ic_check_done);
            } else {
                // The icon is cleared explicitly, otherwise a recycled view that once held the
                // checked row would keep its check mark.
                holder.checkIcon.setImageDrawable(null);
            }
            return convertView;
        }

        private class ItemHolder {
            TextView tvTitle;
            ImageView checkIcon;

            public ItemHolder(View view) {
                tvTitle = (TextView) view.findViewById(R.id.tv_chose_title);
                checkIcon = (ImageView) view.findViewById(R.id.iv_check_state);
            }
        }

        int getSelectedPosition() {
            return selectedPosition;
        }

        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }
}
