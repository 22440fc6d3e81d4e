/*
 * Event object carrying a single update flag, set at construction.
 */
package com.ralrovio.android.prilalio.life.model.order;

public class UpdateEvent {
    public boolean update;

    public UpdateEvent(boolean update) {
        this.update = update;
    }
}
