/*
 * Feeds a list with sticky headers and section indexing, where orderType decides how items are
 * read: "huoche" as Station, "jipiao" as Airport, anything else as City. The constructor walks the
 * list once to record where each header name changes and which name each section has.
 * getSectionForPosition and getPositionForSection map between rows and those sections. Rows 1 and
 * 2 can instead show grids of history and hot places, built once and cached. Each grid cell
 * carries its place as a tag for the shared click listener.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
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
import com.ralrovio.android.prilalio.life.R;
import prilalio.common.model.City;
import prilalio.common.util.ListUtils;
import prilalio.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityAdapter<T> extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private View.OnClickListener mOnClickListener;

    /**
     * sectionIndices[i] is the first position of section i, ascending from 0; sectionHeaders[i] is
     * the header name at that position.
     */
    private int[] sectionIndices;
    private String[] sectionHeaders;
    /**
     * Decides the cast for every item, so it must match the element type of all three lists or a
     * ClassCastException follows.
     */
    private String orderType;
    private List<T> items;
    private List<T> historyCityList, hotCityList;
    private Context context;

    /**
     * Resolved once in the constructor and reused by every row, header and grid cell.
     */
    private int mainColor, colorPrimary, padding_12, padding_16, multiViewWidth;

    /**
     * Cached grids: createView fills each only on first use, so later changes to the history or
     * hot lists are not shown.
     */
    private GridLayout historyGridLayout, hotGridLayout;

    /**
     * View type for rows 1 and 2 when they show a grid instead of a single name.
     */
    private static final int VIEW_TYPE_MULTI = 1;

    public CityAdapter(Context context, List<T> cityList, List<T> history, List<T> hot, String orderType, View.OnClickListener listener) {
        this.context = context;
        this.items = cityList;
        this.historyCityList = history;
        this.hotCityList = hot;
        this.orderType = orderType;
        this.mOnClickListener = listener;
        // sectionIndices must be assigned before getSectionHeaders runs, because it reads that
        // array. cityList must be non-empty, since both methods read its first item.
        sectionIndices = getSectionIndices(cityList);
        sectionHeaders = getSectionHeaders(cityList);
        mainColor = ContextCompat.getColor(context, R.color.main_color);
        colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);

        Resources resources = context.getResources();
        padding_12 = resources.getDimensionPixelOffset(R.dimen.dimen_12dp);
        padding_16 = resources.getDimensionPixelOffset(R.dimen.dimen_16dp);

        // Width of one of three grid cells: screen width minus 80dp, split three ways. On a 1080px
        // screen at density 3 that is (1080 - 240) / 3 = 280px.
        multiViewWidth = (DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(80)) / 3;
    }

    /**
     * Records where each run of equal header names starts; headers A, A, B, C, C give [0, 2, 3].
     * Only a change from the previous item opens a section, so the list must be grouped by header
     * for each name to get a single section.
     */
    private int[] getSectionIndices(List<T> cityList) {
        ArrayList<Integer> sectionIndices = new ArrayList<>();
        String lastFirstName;
        if (TextUtils.equals("huoche", orderType)) {
            lastFirstName = ((Station) cityList.get(0)).getHeaderName();
        } else if (TextUtils.equals("jipiao", orderType)) {
            lastFirstName = ((Airport) cityList.get(0)).getHeaderName();
        } else {
            lastFirstName = ((City) cityList.get(0)).headerName;
        }

        sectionIndices.add(0);
        for (int i = 1, size = cityList.size(); i < size; i++) {
            final String headerName;
            if (TextUtils.equals("huoche", orderType)) {
                headerName = ((Station) cityList.get(i)).getHeaderName();
            } else if (TextUtils.equals("jipiao", orderType)) {
                headerName = ((Airport) cityList.get(i)).getHeaderName();
            } else {
                headerName = ((City) cityList.get(i)).headerName;
            }
            if (!headerName.equals(lastFirstName)) {
                lastFirstName = headerName;
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0, size = sectionIndices.size(); i < size; i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Takes the header of each section's first item, so starts [0, 2, 3] over A, A, B, C, C give
     * A, B, C.
     */
    private String[] getSectionHeaders(List<T> cityList) {
        String[] sectionHeaders = new String[sectionIndices.length];
        for (int i = 0, length = sectionIndices.length; i < length; i++) {
            if (TextUtils.equals("huoche", orderType)) {
                sectionHeaders[i] = ((Station) cityList.get(sectionIndices[i])).getHeaderName();
            } else if (TextUtils.equals("jipiao", orderType)) {
                sectionHeaders[i] = ((Airport) cityList.get(sectionIndices[i])).getHeaderName();
            } else {
                sectionHeaders[i] = ((City) cityList.get(sectionIndices[i])).headerName;
            }
        }
        return sectionHeaders;
    }

    /**
     * Reuses the tagged TextView when possible and sets its text from the item's header name;
     * which rows share a header is decided by getHeaderId.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = holder.textView = new TextView(context);
            holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            holder.textView.setTextColor(colorPrimary);
            holder.textView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.textView.setPadding(padding_16, padding_12, padding_16, padding_16);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        if ("huoche".equals(orderType)) {
            holder.textView.setText(((Station) getItem(position)).getHeaderName());
        } else if ("jipiao".equals(orderType)) {
            holder.textView.setText(((Airport) getItem(position)).getHeaderName());
        } else {
            holder.textView.setText(((City) getItem(position)).headerName);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (VIEW_TYPE_MULTI == getItemViewType(position)) {
            // Row 1 shows history if there is any, otherwise hot; row 2 is a grid only when both
            // lists have places, and then it shows hot, matching getItemViewType.
            if (position == 1) {
                if (!ListUtils.isEmpty(historyCityList)) {
                    convertView = historyGridLayout = createView(historyCityList, historyGridLayout);
                } else if (!ListUtils.isEmpty(hotCityList)) {
                    convertView = hotGridLayout = createView(hotCityList, hotGridLayout);
                }
            } else if (position == 2) {
                if (!ListUtils.isEmpty(hotCityList)) {
                    convertView = hotGridLayout = createView(hotCityList, hotGridLayout);
                }
            }

            // Clears any listener on the grid itself; clicks on places go through the listener set
            // on each cell.
            convertView.setOnClickListener(null);

        } else {
            ViewHolder viewHolder;
            // A recycled grid has no tag, so it is not reused as a name row and a fresh TextView
            // is built instead.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = viewHolder.city = new TextView(context);
                viewHolder.city.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                viewHolder.city.setTextColor(mainColor);
                viewHolder.city.setPadding(padding_16, padding_16, padding_16, padding_16);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if ("huoche".equals(orderType)) {
                viewHolder.city.setText(((Station) items.get(position)).getCity());
            } else if ("jipiao".equals(orderType)) {
                viewHolder.city.setText(((Airport) items.get(position)).getCity());
            } else {
                viewHolder.city.setText(((City) items.get(position)).name);
            }
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        boolean flag = false;
        if (position == 1) {
            flag = !ListUtils.isEmpty(historyCityList) || !ListUtils.isEmpty(hotCityList);
        } else if (position == 2 && !ListUtils.isEmpty(historyCityList)
                && !ListUtils.isEmpty(hotCityList)) {
            flag = true;
        }
        return flag ? VIEW_TYPE_MULTI : super.getItemViewType(position);
    }

    /**
     * Builds the grid only when layout is null and otherwise returns the same instance unchanged.
     * Each cell shows a place and holds it as a tag so the click listener can read which place was
     * chosen.
     */
    private GridLayout createView(List<T> items, GridLayout layout) {
        int size;
        if (layout == null) {
            size = items.size();
            layout = new GridLayout(context);
            layout.setColumnCount(3);
            layout.setPadding(padding_16, 0, 0, padding_16);

            for (int i = 0; i < size; i++) {
                TextView textView = new TextView(context);
                textView.setTextColor(mainColor);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setBackgroundResource(R.drawable.tv_stroke_background);
                textView.setPadding(padding_12, padding_12 / 4, padding_12, padding_12 / 4);
                if ("huoche".equals(orderType)) {
                    Station station = (Station) items.get(i);
                    textView.setText(station.getCity());
                    textView.setTag(station);
                } else if ("jipiao".equals(orderType)) {
                    Airport airport = (Airport) items.get(i);
                    textView.setText(airport.getCity());
                    textView.setTag(airport);
                } else {
                    City city = (City) items.get(i);
                    textView.setText(city.name);
                    textView.setTag(city);
                }
                // set onClick
                if (null != mOnClickListener) {
                    textView.setOnClickListener(mOnClickListener);
                }

                // Params are read after addView, because adding the cell to the GridLayout gives
                // it GridLayout.LayoutParams to cast and adjust.
                layout.addView(textView);
                GridLayout.LayoutParams params = (GridLayout.LayoutParams) textView.getLayoutParams();
                // Each cell takes the three-column width, with half of padding_12 above and below
                // and a full padding_12 on the right.
                params.width = multiViewWidth;
                params.topMargin = padding_12 / 2;
                params.bottomMargin = padding_12 / 2;
                params.rightMargin = padding_12;
            }
        }
        return layout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getAll() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        if ("huoche".equals(orderType)) {
            return ((Station) getItem(position)).getHeaderId();
        } else if ("jipiao".equals(orderType)) {
            return ((Airport) getItem(position)).getHeaderId();
        } else {
            return ((City) getItem(position)).headerId;
        }
    }

    @Override
    public Object[] getSections() {
        return sectionHeaders;
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0, size = sectionIndices.length; i < size; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    @Override
    public int getPositionForSection(int section) {
        if (sectionIndices.length == 0) {
            return 0;
        }

        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionIndices[section];
    }

    /**
     * Tag on each name row so getView can reuse its TextView.
     */
    private static class ViewHolder {
        TextView city;
    }

    /**
     * Tag on each header view so getHeaderView can reuse its TextView.
     */
    private static class HeaderViewHolder {
        TextView textView;
    }
}
