/*
 * Defines a single callback that receives a root view to reload.
 */
package com.ralrovio.android.prilalio.life.listener;

import android.view.View;

public interface OnReloadListener {

    void reload(final View rootView);

}
