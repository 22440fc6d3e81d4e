/*
 * Shows a grid of SubCategory names in a full-width popup and reports taps on a cell to the
 * AdapterView.OnItemClickListener given to the constructor. showSubCategories fills the grid and
 * marks one cell as checked, and tapping the down arrow closes the popup.
 */
package com.prilalio.fresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.util.DisplayUtils;

import com.prilalio.fresh.model.FreshCategory.SubCategory;

import java.util.List;

class SubCategoryPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private GridView mGridView;
    private BaseListAdapter<SubCategory> subCategoryAdapter;

    SubCategoryPopup(Context context, AdapterView.OnItemClickListener itemClickListener) {
        super(context, null, android.support.v7.appcompat.R.attr.listPopupWindowStyle);
        this.setWidth(DisplayUtils.getScreenWidth(context));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);//获取焦点后，外面的View不在有触摸的响应事件
        this.setOutsideTouchable(true);
        this.context = context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_fresh_subcategory, null);
        contentView.findViewById(R.id.iv_arrow_down).setOnClickListener(this);
        mGridView = (GridView) contentView.findViewById(R.id.mGridView);
        mGridView.setOnItemClickListener(itemClickListener);
        this.setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * The adapter is created on the first call with the given list; later calls clear it and add
     * the new items, so the grid keeps one adapter. In both cases the cell at position is marked
     * checked.
     */
    void showSubCategories(List<SubCategory> subCategories, int position) {
        if (subCategoryAdapter == null) {
            subCategoryAdapter = new BaseListAdapter<SubCategory>(context, R.layout.item_fresh_text, subCategories) {
                // The row layout's root view is the TextView itself, so the name is set on it
                // directly.
                @Override
                protected void bindView(ItemViewHolder holder, SubCategory item, int position) {
                    ((TextView) holder.getRootView()).setText(item.name);
                }
            };
            mGridView.setAdapter(subCategoryAdapter);
            mGridView.setItemChecked(position, true);
        } else {
            subCategoryAdapter.clear();
            subCategoryAdapter.addAll(subCategories);
            mGridView.setItemChecked(position, true);
        }
    }
}
