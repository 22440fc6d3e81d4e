/*
 * Single-method callback notified with the int position to delete.
 */
package com.ralrovio.android.prilalio.life.listener;

public interface OnDeleteListener {
    void onDelete(int position);
}
