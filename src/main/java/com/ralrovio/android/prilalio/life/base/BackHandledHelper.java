/*
 * Lets a host activity know which fragment is the current one.
 */
package com.ralrovio.android.prilalio.life.base;

public interface BackHandledHelper {
    /**
     * 使后退键指向当前的Fragment
     */
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
