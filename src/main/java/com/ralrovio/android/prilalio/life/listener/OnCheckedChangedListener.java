/*
 * Single-method callback passing an int position and a boolean checked flag.
 */
package com.ralrovio.android.prilalio.life.listener;

public interface OnCheckedChangedListener {
    void onCheckedChanged(int pos, boolean ischecked);
}
