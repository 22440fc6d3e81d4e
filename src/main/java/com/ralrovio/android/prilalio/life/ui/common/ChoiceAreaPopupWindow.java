/*
 * A drop-down as wide as the screen that lists District names in a grid and reports the picked
 * position to an OnItemClickListener. The popup keeps its own selected index alongside the grid's
 * checked item, and both start at position 0. Choosing a new item checks it, records it, notifies
 * the listener and closes the popup, while choosing the current item only closes it. clear empties
 * the adapter and resets the selection, and setItems adds districts and checks the first one
 * again.
 */
package com.ralrovio.android.prilalio.life.ui.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.listener.OnItemClickListener;
import com.ralrovio.android.prilalio.life.model.District;
import prilalio.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择区域 PopupWindow
 */
public class ChoiceAreaPopupWindow extends PopupWindow implements android.widget.AdapterView.OnItemClickListener {

    private AreaAdapter mAdapter;
    private GridView mGridView;

    /**
     * Index of the last chosen district; onItemClick compares against it to tell a new choice from
     * a repeat.
     */
    private int currentSelectedPosition = 0;

    private OnItemClickListener onItemClickListener;

    public ChoiceAreaPopupWindow(Context context, List<District> datas) {
        // Styles the popup from the theme's listPopupWindowStyle attribute.
        super(context, null, R.attr.listPopupWindowStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_movie_area, null);
        this.setWidth(DisplayUtils.getScreenWidth(context));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        mGridView = (GridView) view.findViewById(R.id.mGridView);
        mAdapter = new AreaAdapter(context, datas);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        this.setContentView(view);

        // Marks the first district as checked so that it shows as selected before any tap.
        mGridView.setItemChecked(0, true);
    }

    /**
     * Acts as a toggle: a call while the popup is showing closes it instead of opening it again.
     */
    public void show(View anchor) {
        if (isShowing()) {
            this.dismiss();
        } else {
            this.showAsDropDown(anchor);
        }
    }

    /**
     * Resets both the adapter and the selection state, so the next setItems starts again from
     * position 0.
     */
    public void clear() {
        mAdapter.clear();
        currentSelectedPosition = 0;
        mGridView.clearChoices();
    }

    public District getItem(int position) {
        return mAdapter.getItem(position);
    }

    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    /**
     * Adds to the districts already held rather than replacing them, so call clear first to swap
     * the list.
     */
    public void setItems(List<District> items) {
        mAdapter.setItems(items);
        mGridView.setItemChecked(0, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the already selected position closes the popup without calling the listener.
        if (currentSelectedPosition == position) {
            this.dismiss();
        } else {
            mGridView.setItemChecked(position, true);
            currentSelectedPosition = position;
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, position);
            }
            this.dismiss();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private static class AreaAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<District> items;
        private ColorStateList colorStateList;

        private int padding_8, padding_12;

        /**
         * Copies the given list, so later changes to the caller's list do not reach the grid.
         */
        AreaAdapter(Context context, List<District> items) {
            this.context = context;
            this.items = new ArrayList<District>(items);
            // Pixel paddings are read once here and reused by every cell.
            padding_8 = context.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            padding_12 = context.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            colorStateList = ContextCompat.getColorStateList(context, R.color.menu_item_color);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                holder.textView = new TextView(context);
                holder.textView.setGravity(Gravity.CENTER);
                holder.textView.setPadding(padding_12, padding_8, padding_12, padding_8);
                holder.textView.setTextColor(colorStateList);
                holder.textView.setSingleLine(true);
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holder.textView.setBackgroundResource(R.drawable.selector_white_orange_bg);
                convertView = holder.textView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.textView.setText(items.get(position).getName());

            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public District getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        /**
         * Appends and refreshes, keeping any items already present.
         */
        public void setItems(List<District> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        private static class ViewHolder {
            TextView textView;
        }

    }

}
