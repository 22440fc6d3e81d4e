/*
 * Single-method callback that reports the index of the selected item.
 */
package com.ralrovio.android.prilalio.life.widget.pickerview;

/**
 * item 被选中
 *
 */

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
