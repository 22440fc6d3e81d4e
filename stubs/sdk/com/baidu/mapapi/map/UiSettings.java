/* Stand-in for the Baidu Map SDK: the map's gesture switches (kept, nothing to act on). */
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
