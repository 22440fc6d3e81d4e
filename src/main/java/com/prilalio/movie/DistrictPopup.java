/*
 * Shows a full-screen-width dropdown grid of District names and reports which one the user picks.
 * The popup owns an AreaAdapter that holds its own copy of the districts. The grid's checked item
 * and checkedPosition track the current choice, which starts at index 0. Callers fill the popup
 * through the constructor or setDistricts, open and close it with toggle, and get picks through
 * the listener set by setOnAreaSelectedListener, which fires only when the choice changes. clear
 * empties the data and resets the choice to 0, so it goes before setDistricts when the list is
 * replaced.
 */
package com.prilalio.movie;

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

import prilalio.common.listener.ItemClickListener;
import com.ralrovio.android.prilalio.life.model.District;
import prilalio.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市行政区域
 */

class DistrictPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private GridView mGridView;
    private AreaAdapter adapter;

    /**
     * 当前选中的position 第一次默认为0
     */
    private int checkedPosition = 0;
    private ItemClickListener listener;

    /**
     * Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss it.
     * The first item is checked here to match checkedPosition's starting value of 0.
     */
    DistrictPopup(Context context, List<District> districts) {
        super(context, null, android.support.v7.appcompat.R.attr.listPopupWindowStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_movie_area, null);

        setWidth(DisplayUtils.getScreenWidth(context));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);

        mGridView = (GridView) view.findViewById(R.id.mGridView);
        adapter = new AreaAdapter(context, districts);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);

        setContentView(view);
        mGridView.setItemChecked(0, true);
    }

    /**
     * Opens the popup below anchor when it is hidden and dismisses it when it is showing, so one
     * button can drive both.
     */
    public void toggle(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }

    /**
     * Resets checkedPosition to 0 and clears the grid's checked state, so the next setDistricts
     * starts again from the first item.
     */
    public void clear() {
        adapter.clear();
        checkedPosition = 0;
        mGridView.clearChoices();
    }

    public District getDistrict(int position) {
        return adapter.getDistrict(position);
    }

    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    /**
     * Grid adapter over a private ArrayList copy of the districts, so later changes to the
     * caller's list do not reach it. Item ids are simply positions.
     */
    private static class AreaAdapter extends BaseAdapter {
        private ArrayList<District> districts;
        private Context context;

        private int itemPaddingV;
        private int itemPaddingH;
        private ColorStateList textColor;

        @Override
        public Object getItem(int position) {
            return getDistrict(position);
        }

        AreaAdapter(Context context, List<District> districts) {
            this.context = context;
            this.districts = new ArrayList<>(districts);
            itemPaddingV = context.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            itemPaddingH = context.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            textColor = ContextCompat.getColorStateList(context, R.color.color_gray_orange);
        }


        /**
         * The styled TextView is built only when no recycled view is given. A recycled view keeps
         * its padding, colour and background, and only its text is replaced for the new position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(itemPaddingH, itemPaddingV,
                    itemPaddingH, itemPaddingV);
                textView.setTextColor(textColor);
                textView.setSingleLine(true);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                textView.setBackgroundResource(R.drawable.selector_stroke_gray_orange);
                convertView = textView;
            } else {
                textView = (TextView) convertView;
            }
            textView.setText(districts.get(position).getName());

            return convertView;
        }

        @Override
        public int getCount() {
            return districts.size();
        }

        public District getDistrict(int position) {
            return districts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void clear() {
            districts.clear();
            notifyDataSetChanged();
        }

        /**
         * Appends rather than replaces, so callers clear first to swap in a new list.
         */
        public void addDistricts(List<District> districts) {
            this.districts.addAll(districts);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the districts to whatever the adapter already holds and re-checks the first item. It
     * does not touch checkedPosition, which clear has already reset to 0.
     */
    public void setDistricts(List<District> districts) {
        adapter.addDistricts(districts);
        mGridView.setItemChecked(0, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (checkedPosition == position) {
            dismiss();
        } else {
            mGridView.setItemChecked(position, true);
            checkedPosition = position;
            if (listener != null) {
                listener.onItemClick(view, position);
            }
            dismiss();
        }
    }

    public void setOnAreaSelectedListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the choice without calling the listener, for example to restore an earlier pick. The
     * index is not range-checked here.
     */
    public void setSelectedPosition(int selectedPosition) {
        checkedPosition = selectedPosition;
        mGridView.setItemChecked(selectedPosition, true);
    }
}
