package com.ralrovio.android.prilalio.life;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part: Robolectric's clock stands still while the main looper runs, so a view that reposts itself until its
 * Scroller ends (the pull-to-refresh layout of the home feed) would never end. Here each reading of the animation
 * clock takes a millisecond, as time passes on a device.
 */
@Implements(AnimationUtils.class)
public class MovingAnimationClock {
    private static long passed;

    @Implementation
    protected static long currentAnimationTimeMillis() {
        // Each reading moves the offset on 1 ms; it only grows, across tests as well, so no two
        // readings are equal.
        return SystemClock.uptimeMillis() + passed++;
    }
}
