/*
 * Single-method callback receiving the clicked View and its int position.
 */
package com.ralrovio.android.prilalio.life.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int postion);
}
