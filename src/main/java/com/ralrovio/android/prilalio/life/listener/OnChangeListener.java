/*
 * Single-method callback reporting a change by its int position.
 */
package com.ralrovio.android.prilalio.life.listener;

public interface OnChangeListener {
    void onChange(int pos);
}
