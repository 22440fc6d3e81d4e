/*
 * Shows a full-screen-width popup with a four-column grid of businesses and hands each cell tap to
 * the caller's listener. The first cell always shows a fixed "all businesses" icon instead of a
 * loaded logo, while later cells load each item's big logo. setBusinesses swaps in a new list
 * through the same adapter.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;

import com.prilalio.daojia.model.BusinessModel;

import java.util.List;

/**
 * 选择商家
 */
class BusinessPopup extends PopupWindow {
	private BaseListAdapter<BusinessModel> adapter;

	BusinessPopup(final Context context, List<BusinessModel> data, AdapterView.OnItemClickListener listener) {
		super(context, null, android.support.v7.appcompat.R.attr.listPopupWindowStyle);

		setWidth(DisplayUtils.getScreenWidth(context));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);

		GridView gridView = new GridView(context);
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setNumColumns(4);
		adapter = new BaseListAdapter<BusinessModel>(context, R.layout.item_chose_buisness, data) {
			@Override
			protected void bindView(ItemViewHolder holder, BusinessModel data, int position) {
				// Position 0 is treated as the "all" entry and its bigLogoImg is ignored, so
				// callers must put that entry first in the list.
				if (position == 0) {
					holder.findImageView(R.id.image).setImageResource(R.drawable.ic_daojia_all_business);
				} else {
					ImageLoaderUtils.loadImage(context, data.bigLogoImg, holder.findImageView(R.id.image));
				}
				holder.findTextView(R.id.text).setText(data.brandName);
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(listener);
		setContentView(gridView);
	}

	void setBusinesses(List<BusinessModel> brands) {
		// Clearing first means a null or empty list leaves the grid empty rather than keeping the
		// previous businesses.
		adapter.clear();
		if (!ListUtils.isNullOrEmpty(brands)) {
			adapter.addAll(brands);
		}
	}
}
