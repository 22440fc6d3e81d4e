/*
 * Turns a list of CarBrandSeries into list rows with a logo and a name, and also serves a
 * sticky-header list and a fast-scroll section index. When sections are enabled, the constructor
 * scans the list once to find where brandFl changes and records each run's start index. It then
 * reads each section's title from those starts, and the two SectionIndexer lookups answer from
 * these arrays. Headers are plain TextViews built in code and grouped by each item's headerId.
 * Rows are inflated from the supplied layout. Both kinds of view reuse holder objects kept in the
 * view tags.
 */
package com.prilalio.daojia.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prilalio.daojia.R;
import com.squareup.picasso.Picasso;
import com.prilalio.daojia.model.CarBrandSeries;

import java.util.ArrayList;
import java.util.List;

import prilalio.common.support.ImageLoaderUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The list passed to the constructor is kept by reference, so getBrands and the adapter share the
 * same list object.
 */
public class BrandListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * Layout inflated for each row; it must contain the iv_car_brand_logo and tv_car_brand views
     * that CarBrandHolder looks up.
     */
    private int layoutResId;
    /**
     * Ascending start index of each run of equal brandFl values, with 0 first; stays null when
     * useSections is false.
     */
    private int[] sectionPositions;
    /**
     * Parallel to sectionPositions: entry i is the brandFl of the item at sectionPositions[i].
     */
    private String[] sectionTitles;

    private Context mContext;
    private LayoutInflater inflater;
    private List<CarBrandSeries> brands;

    @Override
    public Object getItem(int position) {
        return getBrand(position);
    }

    /**
     * Section arrays are built once here from the list as given and are not recomputed when the
     * list changes later.
     */
    public BrandListAdapter(Context context, List<CarBrandSeries> brands, int layoutResId, boolean useSections) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.brands = brands;
        this.layoutResId = layoutResId;
        if (useSections) {
            // Positions must be computed before titles, because computeSectionTitles sizes and
            // indexes its array from sectionPositions.
            this.sectionPositions = computeSectionPositions();
            this.sectionTitles = computeSectionTitles();
        }
    }

    /**
     * 计算出每个分段A-Z的开始位置
     *
     * @return 数组
     */
    private int[] computeSectionPositions() {
        // Boundaries come from comparing each item's brandFl with the previous one, so the list
        // must already be grouped by brandFl; a letter in two separate runs yields two sections.
        // Example: brandFl A,A,B,C,C gives positions [0,2,3].
        String firstFl = brands.get(0).brandFl;
        final List<Integer> positions = new ArrayList<>();
        // Index 0 always opens the first section.
        positions.add(0);
        for (int i = 1, size = brands.size(); i < size; i++) {
            final String brandFl = brands.get(i).brandFl;
            // equals is called on the current item's value, so every brandFl from index 1 onward
            // must be non-null.
            if (!brandFl.equals(firstFl)) {
                positions.add(i);
            }
            // Despite its name, firstFl carries the previous item's value into the next
            // comparison.
            firstFl = brandFl;
        }

        int[] sections = new int[positions.size()];
        for (int i = 0, size = positions.size(); i < size; i++) {
            sections[i] = positions.get(i);
        }
        return sections;
    }

    /**
     * 将A-Z转换为字符串数组
     *
     * @return string数组
     */
    private String[] computeSectionTitles() {
        // With positions [0,2,3] over A,A,B,C,C this yields titles [A,B,C].
        String[] sectionTitles = new String[sectionPositions.length];
        for (int i = 0; i < sectionTitles.length; i++) {
            sectionTitles[i] = brands.get(sectionPositions[i]).brandFl;
        }
        return sectionTitles;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderHolder headerHolder;
        if (convertView == null) {
            headerHolder = new HeaderHolder();
            // Styling is applied only when the header is first created; a recycled header keeps it
            // and only its text changes below.
            headerHolder.headerText = new TextView(mContext);
            convertView = headerHolder.headerText;
            convertView.setBackgroundResource(R.color.windowBackground);
            headerHolder.headerText.setTextColor(ContextCompat.getColor(mContext, R.color.a1_orange));
            headerHolder.headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Padding comes from dimension resources converted to pixels: 12dp left and right, 8dp
            // top and bottom.
            int padLR = parent.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            int padTB = parent.getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
            headerHolder.headerText.setPadding(padLR, padTB, padLR, padTB);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        // The header shows brandFl, while grouping uses getHeaderId, so headerId and brandFl must
        // change together for headers to read correctly.
        headerHolder.headerText.setText(brands.get(position).brandFl);
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CarBrandHolder carBrandHolder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            carBrandHolder = new CarBrandHolder(convertView);
            convertView.setTag(carBrandHolder);
        } else {
            carBrandHolder = (CarBrandHolder) convertView.getTag();
        }
        final CarBrandSeries model = brands.get(position);

        // Only network URLs are fetched and resized to 40dp, with the default image as placeholder
        // and on error; any other icon value shows the default image. Both branches target the
        // recycled ImageView, so the new request replaces the one left from the row's previous
        // position.
        if (ImageLoaderUtils.isNetworkUrl(model.brandIcon)) {
            Picasso.with(mContext)
                    .load(model.brandIcon)
                    .placeholder(R.mipmap.ic_default_load)
                    .error(R.mipmap.ic_default_load)
                    .resizeDimen(R.dimen.dimen_40dp, R.dimen.dimen_40dp)
                    .centerCrop()
                    .into(carBrandHolder.brandLogo);
        } else {
            Picasso.with(mContext)
                    .load(R.mipmap.ic_default_load)
                    .into(carBrandHolder.brandLogo);
        }

        carBrandHolder.tvBrandName.setText(model.brandName);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky-header list puts adjacent items that share a headerId under one header.
        return brands.get(position).headerId;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    public CarBrandSeries getBrand(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is reordered.
        return position;
    }

    /**
     * Remember that these fields are the sections by first character
     *
     * @return the array of sections
     */
    @Override
    public Object[] getSections() {
        // Null when sections are disabled.
        return sectionTitles;
    }

    /**
     * @param section the section of the list we're looking at
     * @return the position of that section's first occurrence in the ListView
     */
    @Override
    public int getPositionForSection(int section) {
        // With sections disabled or empty, every section maps to the top of the list.
        if (sectionPositions == null || sectionPositions.length == 0) {
            return 0;
        }
        // Out-of-range sections are clamped. With positions [0,2,3], section 5 becomes 2 and
        // returns 3, and section -1 becomes 0 and returns 0.
        if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    /**
     * @param position which we're looking at in the ListView
     * @return the section of the items at that position
     */
    @Override
    public int getSectionForPosition(int position) {
        if (sectionPositions == null) {
            return 0;
        }
        // Returns the last section whose start is at or before position. With positions [0,2,3],
        // position 1 stops at i=1 and gives 0, position 2 stops at i=2 and gives 1, and position 4
        // falls through and gives 2.
        for (int i = 0, len = sectionPositions.length; i < len; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    /**
     * The live list is returned, and edits to it are not reflected in the section arrays.
     */
    public List<CarBrandSeries> getBrands() {
        return brands;
    }

    private static class HeaderHolder {
        TextView headerText;
    }

    private static class CarBrandHolder {
        ImageView brandLogo;   //品牌Logo
        TextView tvBrandName;  //品牌名称

        /**
         * Lookups run once per inflated row, and recycled rows reuse them through the tag.
         */
        CarBrandHolder(View view) {
            brandLogo = (ImageView) view.findViewById(R.id.iv_car_brand_logo);
            tvBrandName = (TextView) view.findViewById(R.id.tv_car_brand);
        }
    }
}
