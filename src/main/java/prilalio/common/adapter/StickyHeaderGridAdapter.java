/*
 * Drives a sticky-header list of places where orderType picks the element type: "huoche" means
 * Station, "jipiao" means Airport, and anything else means City. The constructor scans items once
 * to find where each header group starts and what it is titled; these back the SectionIndexer
 * methods. getHeaderView and getHeaderId read the same header data for each row. Positions 1 and 2
 * can be replaced by three-column grids built from the two extra section lists, while the other
 * rows are plain text labels showing the item's city or name.
 */
package prilalio.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.prilalio.greendao.Airport;
import com.prilalio.greendao.Station;
import prilalio.common.model.City;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;

import com.prilalio.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BaseAdapter} with sticky section headers.
 */
public class StickyHeaderGridAdapter<T> extends BaseAdapter implements SectionIndexer, se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {

    private Context context;
    private List<T> items;
    private List<T> firstSectionItems;
    private List<T> secondSectionItems;
    /**
     * Index of the first item in each header group, in ascending order. sectionTitles holds the
     * matching header names at the same indexes.
     */
    private int[] sectionPositions;
    private String[] sectionTitles;
    private String orderType;
    private int textColor;
    private int colorPrimary;
    /**
     * Grids are built on first use and reused afterwards, so each section's cells are created
     * once.
     */
    private GridLayout firstGrid;
    private GridLayout secondGrid;
    private int smallPadding;
    private int largePadding;
    private int gridItemWidth;
    private View.OnClickListener clickListener;

    public StickyHeaderGridAdapter(Context context, List<T> items, List<T> firstSectionItems, List<T> secondSectionItems, String orderType, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.firstSectionItems = firstSectionItems;
        this.secondSectionItems = secondSectionItems;
        this.orderType = orderType;
        this.clickListener = clickListener;
        // Order matters: both computations read orderType, and computeSectionTitles reads
        // sectionPositions, so those fields must be set before these calls.
        sectionPositions = computeSectionPositions(items);
        sectionTitles = computeSectionTitles(items);
        textColor = android.support.v4.content.ContextCompat.getColor(context, R.color.main_color);
        colorPrimary = android.support.v4.content.ContextCompat.getColor(context, R.color.colorPrimary);
        Resources resources = context.getResources();
        smallPadding = resources.getDimensionPixelOffset(R.dimen.dimen_12dp);
        largePadding = resources.getDimensionPixelOffset(R.dimen.dimen_16dp);
        // Three cells share the screen width minus 80dp. For example, a 1080px screen where 80dp
        // converts to 240px gives (1080 - 240) / 3 = 280px per cell.
        gridItemWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(80.0F)) / 3;
    }

    /**
     * Walks items once, compares each header name with the one before it, and records every index
     * where the name changes. Headers A, A, B, B, B, C give [0, 2, 5]. The first item is read
     * without a size check, so items must hold at least one element.
     */
    private int[] computeSectionPositions(List<T> items) {
        List<Integer> tempList = new ArrayList<>();
        String previousItem;
        if (TextUtils.equals("huoche", orderType)) {
            previousItem = ((Station) items.get(0)).getHeaderName();
        } else if (TextUtils.equals("jipiao", orderType)) {
            previousItem = ((Airport) items.get(0)).getHeaderName();
        } else {
            previousItem = ((City) items.get(0)).headerName;
        }
        tempList.add(0);
        int size = items.size();
        for (int i = 1; i < size; i++) {
            final String headerName;
            if (TextUtils.equals("huoche", orderType)) {
                headerName = ((Station) items.get(i)).getHeaderName();
            } else if (TextUtils.equals("jipiao", orderType)) {
                headerName = ((Airport) items.get(i)).getHeaderName();
            } else {
                headerName = ((City) items.get(i)).headerName;
            }
            // Only neighbouring names are compared, so items must already be grouped by header. A
            // name that reappears later starts a new section.
            if (!headerName.equals(previousItem)) {
                tempList.add(i);
            }
            previousItem = headerName;
        }
        int sectionCount = tempList.size();
        int[] sections = new int[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            sections[i] = tempList.get(i);
        }
        return sections;
    }

    /**
     * Takes the header name of each section's first item: positions [0, 2, 5] over A, A, B, B, B,
     * C give A, B, C.
     */
    private String[] computeSectionTitles(List<T> items) {
        int sectionCount = sectionPositions.length;
        String[] sectionTitles = new String[sectionCount];
        for (int i = 0; i < sectionCount; i++) {
            if (TextUtils.equals("huoche", orderType)) {
                sectionTitles[i] = ((Station) items.get(sectionPositions[i])).getHeaderName();
            } else if (TextUtils.equals("jipiao", orderType)) {
                sectionTitles[i] = ((Airport) items.get(sectionPositions[i])).getHeaderName();
            } else {
                sectionTitles[i] = ((City) items.get(sectionPositions[i])).headerName;
            }
        }
        return sectionTitles;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final TextView sectionHeaderView;
        // Header views are styled only when created. Recycled ones just get new text.
        if (convertView == null) {
            sectionHeaderView = new TextView(context);
            sectionHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
            sectionHeaderView.setTextColor(colorPrimary);
            sectionHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
            sectionHeaderView.setPadding(largePadding, smallPadding, largePadding, largePadding);
            convertView = sectionHeaderView;
        } else {
            sectionHeaderView = (TextView) convertView;
        }
        if ("huoche".equals(orderType)) {
            sectionHeaderView.setText(((Station) getItem(position)).getHeaderName());
        } else if ("jipiao".equals(orderType)) {
            sectionHeaderView.setText(((Airport) getItem(position)).getHeaderName());
        } else {
            sectionHeaderView.setText(((City) getItem(position)).headerName);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        // This is a grid row. Position 1 shows the first section's grid, or the second's when the
        // first is empty. Position 2 shows the second section's grid, which getItemViewType
        // reports only when both lists are non-empty.
        if (1 == itemViewType) {
            if (position == 1) {
                if (!ListUtils.isEmpty(firstSectionItems)) {
                    convertView = firstGrid = createGridLayout(firstSectionItems, firstGrid);
                } else if (!ListUtils.isEmpty(secondSectionItems)) {
                    convertView = secondGrid = createGridLayout(secondSectionItems, secondGrid);
                }
            } else if (position == 2 && !ListUtils.isEmpty(secondSectionItems)) {
                convertView = secondGrid = createGridLayout(secondSectionItems, secondGrid);
            }
            convertView.setOnClickListener(null);
        } else {
            TextView tv;
            // A recycled view may be a grid from position 1 or 2, so anything that is not a
            // TextView is replaced with a new label.
            if (convertView == null || !(convertView instanceof TextView)) {
                tv = new TextView(context);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                tv.setTextColor(textColor);
                tv.setPadding(largePadding, largePadding, largePadding, largePadding);
                convertView = tv;
            } else {
                tv = (TextView) convertView;
            }
            if ("huoche".equals(orderType)) {
                tv.setText(((Station) items.get(position)).getCity());
            } else if ("jipiao".equals(orderType)) {
                tv.setText(((Airport) items.get(position)).getCity());
            } else {
                tv.setText(((City) items.get(position)).name);
            }
        }
        return convertView;
    }

    /**
     * Position 1 is a grid when either section list has items, and position 2 only when both do,
     * so with one non-empty list there is a single grid at position 1. Grid rows get type 1, and
     * other rows use BaseAdapter's default type.
     */
    @Override
    public int getItemViewType(int position) {
        boolean isCommonCity = position == 1 ? !ListUtils.isEmpty(firstSectionItems) || !ListUtils.isEmpty(secondSectionItems) :
                position == 2 && !ListUtils.isEmpty(firstSectionItems) && !ListUtils.isEmpty(secondSectionItems);
        return isCommonCity ? 1 : super.getItemViewType(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows with equal header ids are grouped under one sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        if ("huoche".equals(orderType)) {
            return ((Station) getItem(position)).getHeaderId();
        }
        if ("jipiao".equals(orderType)) {
            return ((Airport) getItem(position)).getHeaderId();
        }
        return ((City) getItem(position)).headerId;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * Returns the index of the last section starting at or before position. With starts [0, 2, 5],
     * position 0 gives 0, position 3 gives 1 because 3 is below 5, and position 7 passes every
     * start and gives 2.
     */
    @Override
    public int getSectionForPosition(int position) {
        int sectionCount = sectionPositions.length;
        for (int i = 0; i < sectionCount; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionCount - 1;
    }

    /**
     * Out-of-range sections are clamped. With starts [0, 2, 5], section 9 maps to position 5 and
     * section -1 maps to position 0. With no sections, the result is 0.
     */
    @Override
    public int getPositionForSection(int section) {
        int sectionCount = sectionPositions.length;
        if (sectionCount == 0) {
            return 0;
        }
        if (section >= sectionCount) {
            section = sectionCount - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionPositions[section];
    }

    private GridLayout createGridLayout(List<T> list, GridLayout gridLayout) {
        // A grid is built only when none is passed in. An existing grid is returned unchanged, so
        // later changes to list do not appear in it.
        if (gridLayout == null) {
            gridLayout = new GridLayout(context);
            gridLayout.setColumnCount(3);
            gridLayout.setPadding(largePadding, 0, 0, largePadding);

            for (int i = 0, size = list.size(); i < size; i++) {
                TextView tv = new TextView(context);
                tv.setTextColor(textColor);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                tv.setGravity(Gravity.CENTER);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setBackgroundResource(R.drawable.selector_round_stroke_gray);
                tv.setPadding(smallPadding, smallPadding / 4, smallPadding, smallPadding / 4);
                if ("huoche".equals(orderType)) {
                    Station station = (Station) list.get(i);
                    tv.setText(station.getCity());
                    // The tag holds the source object, so the shared clickListener can read from
                    // the tapped view which place was picked.
                    tv.setTag(station);
                } else if ("jipiao".equals(orderType)) {
                    Airport airport = (Airport) list.get(i);
                    tv.setText(airport.getCity());
                    tv.setTag(airport);
                } else {
                    City city = (City) list.get(i);
                    tv.setText(city.name);
                    tv.setTag(city);
                }
                if (clickListener != null) {
                    tv.setOnClickListener(clickListener);
                }

                gridLayout.addView(tv);
                // Layout params are read after addView, because that is when the grid assigns its
                // GridLayout.LayoutParams to the child.
                GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) tv.getLayoutParams();
                layoutParams.width = gridItemWidth;
                layoutParams.topMargin = smallPadding / 2;
                layoutParams.bottomMargin = smallPadding / 2;
                layoutParams.rightMargin = smallPadding;
            }
        }
        return gridLayout;
    }

    /**
     * The constructor kept the caller's list by reference, and the section data is not recomputed
     * if that list changes.
     */
    public List<T> getItems() {
        return items;
    }
}
