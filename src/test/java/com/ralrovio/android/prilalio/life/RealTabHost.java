package com.ralrovio.android.prilalio.life;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: Robolectric's own TabHost shadow keeps the tabs in a list and hangs their indicators on the TabHost
 * itself. With these two empty shadows in its place the real TabHost and TabSpec run, so the tabs sit in their
 * TabWidget as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Empty on purpose: with no methods shadowed, the real TabSpec runs.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
