/*
 * Single-method callback receiving a chosen position and its associated object.
 */
package com.ralrovio.android.prilalio.life.listener;

public interface OnItemChoiceListener {
    void onChoice(int postion, Object obj);
}
