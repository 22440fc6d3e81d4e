/*
 * Contract for an adapter whose grid items are grouped into sections, each with a header view and
 * an item count.
 */
package com.ralrovio.android.prilalio.life.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {

	abstract View getHeaderView(int section, View convertView, ViewGroup parent);

	abstract int getNumHeaders();

	abstract int getCountForHeader(int header);

}
