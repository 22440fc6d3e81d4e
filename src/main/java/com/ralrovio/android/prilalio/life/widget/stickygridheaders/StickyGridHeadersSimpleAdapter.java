/*
 * Contract for an adapter that maps each item position to a header id and to a header view.
 */
package com.ralrovio.android.prilalio.life.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {
	long getHeaderId(int position);
	View getHeaderView(int position, View convertView, ViewGroup parent);
}
