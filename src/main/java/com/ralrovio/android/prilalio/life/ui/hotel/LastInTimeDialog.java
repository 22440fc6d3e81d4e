/*
 * Bottom-anchored dialog listing GuaranteeTime options, each as its label plus the guarantee price
 * in red when the price is above zero. The constructor sets up the content, title, close button
 * and the list adapter, and onCreate then stretches the window to full width at the bottom of the
 * screen. A tap on a different item stores it as the selection and reports it through the choice
 * listener; any tap closes the dialog. The adapter marks the selected row with a check icon.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.listener.OnItemChoiceListener;
import com.ralrovio.android.prilalio.life.model.hotel.GuaranteeTime;
import com.ralrovio.android.prilalio.life.util.StringUtils;
import com.ralrovio.android.prilalio.life.util.ViewUtils;

import java.util.List;

/**
 * 房间保留时间 弹出框
 */

public class LastInTimeDialog extends AppCompatDialog implements AdapterView.OnItemClickListener {

    /**
     * Holds both the list items and the selected position, so the click handler asks it whether
     * the choice changed.
     */
    private LastInTimeAdapter mAdapter;
    private OnItemChoiceListener mOnItemChoiceListener;

    public LastInTimeDialog(Context context, List<GuaranteeTime> guaranteeTimes) {
        super(context, R.style.Dialog_Bottom);
        // The title feature has to be requested before setContentView, as Android rejects window
        // features once content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choice_item);
        final TextView title =ButterKnife.findById(this, R.id.tv_dialog_title);
        title.setText("房间保留时间");
        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final ListView listView = ButterKnife.findById(this, R.id.lv_dialog_item);
        mAdapter = new LastInTimeAdapter(context, guaranteeTimes);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //noinspection ConstantConditions
        window.setBackgroundDrawableResource(R.drawable.background_white);
        WindowManager.LayoutParams p = window.getAttributes();
        // Full width, content height and bottom gravity make the dialog a sheet along the bottom
        // edge.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row already selected does not call the listener; only a new position is
        // reported.
        if (mAdapter.getCurrentSelected() != position) {
            mAdapter.setCurrentSelected(position);
            if (mOnItemChoiceListener != null) {
                mOnItemChoiceListener.onChoice(position, mAdapter.getItem(position));
            }
        }
        // The dialog closes on every tap, whether or not the selection changed.
        dismiss();
    }

    public void setOnItemChoiceListener(OnItemChoiceListener l) {
        mOnItemChoiceListener = l;
    }

    private static class LastInTimeAdapter extends BaseAdapter {


        private List<GuaranteeTime> items;
        /**
         * Starts at 1, so the second item shows as checked when the dialog opens and a first tap
         * on it sends no callback.
         */
        private int currentSelected = 1;
        private LayoutInflater mInflater;

        public LastInTimeAdapter(Context context, List<GuaranteeTime> items) {
            this.items = items;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public GuaranteeTime getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is its position, as the adapter keeps no other key.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder saved as the view's tag, so every field of
            // a reused row must be set again below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_simple_choice, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GuaranteeTime guaranteeTime = items.get(position);
            // A price above zero adds the guarantee note with the formatted price in red through
            // Html.fromHtml; a zero or negative price shows the label alone.
            if(guaranteeTime.price>0){
                holder.tvTitle.setText(Html.fromHtml(guaranteeTime.label+"  (需担保<font color=\"#FF6666\">"+ StringUtils.formatPrice(guaranteeTime.price)+"</font>)"));
            }else {
                holder.tvTitle.setText(guaranteeTime.label);
            }
            // The else branch clears the icon, which a recycled row could otherwise carry over
            // from a checked row.
            if (position == currentSelected) {
                holder.view.setBackgroundResource(R.mipmap.ic_check_done);
            } else {
                ViewUtils.setDrawable(holder.view, null);
            }
            return convertView;
        }

        public int getCurrentSelected() {
            return currentSelected;
        }

        public void setCurrentSelected(int currentSelected) {
            this.currentSelected = currentSelected;
        }

        private class ViewHolder {
            TextView tvTitle;
            View view;

            public ViewHolder(View itemView) {
                tvTitle = (TextView) itemView.findViewById(R.id.choice_title);
                view = itemView.findViewById(R.id.view_choiced_done);
            }
        }
    }
}
