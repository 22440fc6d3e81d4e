/*
 * Long-click callback taking the View and position; it returns a boolean.
 */
package com.ralrovio.android.prilalio.life.listener;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View v, int postion);
}
