/*
 * Shows Category.Brand items in a sticky-header list with fast-scroll sections. Sections are runs
 * of equal headerName in list order, so items must already be grouped by header for each group to
 * form one section. The constructor and setItems both build sectionIndices first and then
 * sectionHeaders from it, and getSections, getPositionForSection and getSectionForPosition read
 * those two arrays. Sticky headers group rows by headerId, while the section index follows
 * headerName.
 */
package com.ralrovio.android.prilalio.life.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.base.Adapter;
import com.ralrovio.android.prilalio.life.adapter.base.ViewHolder;
import prilalio.common.model.Category;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AllAdapter extends Adapter<Category.Brand> implements StickyListHeadersAdapter, SectionIndexer {

    private int[] sectionIndices;
    private String[] sectionHeaders;

    public AllAdapter(Context context, List<Category.Brand> launchers) {
        super(context, R.layout.item_all, launchers);
        sectionIndices = getSectionIndices(launchers);
        sectionHeaders = getSectionHeaders(launchers);
        // Runs after the field initializers, so mOptions is already read from AppContext, which
        // must be set up before any adapter is built.
        this.colorOrange = ContextCompat.getColor(context, R.color.a1_orange);
    }

    /**
     * Records the first position of each run of equal headerName. Example: headers A,A,B,B,B,C
     * give {0,2,5}. An empty list gives no sections, and a null headerName past the first item
     * throws on equals.
     */
    private int[] getSectionIndices(List<Category.Brand> launchers) {
        if (launchers.isEmpty()) {
            return new int[0];
        }
        ArrayList<Integer> sectionIndices = new ArrayList<>();
        String lastFirstType = launchers.get(0).headerName;
        sectionIndices.add(0);
        for (int i = 1, size = launchers.size(); i < size; i++) {
            String type = launchers.get(i).headerName;
            if (!type.equals(lastFirstType)) {
                lastFirstType = type;
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0, length = sections.length; i < length; i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Reads sectionIndices, so it must run after getSectionIndices has been stored. With indices
     * {0,2,5} it takes the headerName of items 0, 2 and 5.
     */
    private String[] getSectionHeaders(List<Category.Brand> launchers) {
        String[] headers = new String[sectionIndices.length];
        for (int i = 0, length = headers.length; i < length; i++) {
            headers[i] = launchers.get(sectionIndices[i]).headerName;
        }
        return headers;
    }

    private DisplayImageOptions mOptions = AppContext.getInstance().getLauncherOptions();

    private int colorOrange;

    @Override
    protected void bindData(final ViewHolder holder, final Category.Brand launcher, final int position) {
        // The icon loads asynchronously into the recycled ImageView, using the shared launcher
        // display options.
        ImageLoader.getInstance().displayImage(launcher.icon, holder.getImage(R.id.iv_all_item), mOptions);
        holder.getText(R.id.tv_all_name).setText(launcher.name);
        TextView tvBadge = (TextView) holder.getView(R.id.tv_badge);
        // An empty or null angle hides the badge with INVISIBLE, which keeps its layout space so
        // the rows stay aligned.
        if (TextUtils.isEmpty(launcher.angle)) {
            tvBadge.setVisibility(View.INVISIBLE);
        } else {
            tvBadge.setText(launcher.angle);
            tvBadge.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Reuses a recycled header view through its tag holder and inflates a new one only when
        // none is given.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.header, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        Category.Brand launcher = getItem(position);
        holder.tvHeader.setText(launcher.headerName);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        Category.Brand launcher = getItem(position);
        // The sticky list starts a new header whenever this id changes between neighbouring
        // positions.
        return launcher.headerId;
    }

    @Override
    public Object[] getSections() {
        return sectionHeaders;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range section numbers are clamped to the ends. With indices {0,2,5}, section 7
        // becomes 2 and gives position 5, section -1 becomes 0 and gives position 0. With no
        // sections the result is 0.
        int position;
        int length = sectionIndices.length;
        if (length == 0) {
            position = 0;
        } else {
            if (sectionIndex >= length) {
                sectionIndex = length - 1;
            } else if (sectionIndex < 0) {
                sectionIndex = 0;
            }
            position = sectionIndices[sectionIndex];
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first start index that lies past the position. With
        // {0,2,5}, position 3 stops at index 2 and gives 1, position 0 gives 0, and position 9
        // falls through to 2. An empty index gives -1, as does a negative position.
        for (int i = 0, length = sectionIndices.length; i < length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    private static class HeaderViewHolder {
        TextView tvHeader;

        public HeaderViewHolder(View headerView) {
            // The typeface is set once here, so every reuse of the holder keeps the default face.
            tvHeader = (TextView) headerView.findViewById(R.id.header);
            tvHeader.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Sections are rebuilt before the data is swapped so the index matches the new items; an empty
     * list gives no sections here just as in the constructor.
     */
    public void setItems(List<Category.Brand> items) {
        sectionIndices = getSectionIndices(items);
        sectionHeaders = getSectionHeaders(items);

        clear();
        addAll(items);
    }
}
