/*
 * Single-method callback for a dismiss event that passes along an untyped object.
 */
package com.ralrovio.android.prilalio.life.widget.pickerview;

/**
 * 关闭监听器
 *
 */
public interface OnDismissListener {

    void onDismiss(Object o);
}
