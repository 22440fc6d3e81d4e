/* Stand-in for the Baidu Location SDK: the location client (the device's location fix). */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * start() and requestLocation() deliver one fix to the listeners on the main looper. The fix is the one set by setFix,
 * else the place named by the system property "baidu.location.place" in com.baidu.mapapi.Places, else its Shanghai
 * centre (人民广场).
 */
public final class LocationClient {
    private static BDLocation fix;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    /** Test hook: the fix every client delivers from now on (null: back to the place setting). */
    public static void setFix(BDLocation location) {
        fix = location;
    }

    /** Test hook: a network fix at a place of com.baidu.mapapi.Places, by name. */
    public static BDLocation fixAt(String placeName) {
        Places.Place place = Places.byName(placeName);
        if (place == null) {
            throw new IllegalArgumentException("no such place: " + placeName);
        }
        BDLocation location = new BDLocation();
        location.setLocType(BDLocation.TypeNetWorkLocation);
        location.setLatitude(place.location.latitude);
        location.setLongitude(place.location.longitude);
        location.setAddr(place.province, place.city, place.cityCode, place.district, place.street, place.address);
        return location;
    }

    private static BDLocation currentFix() {
        return fix != null ? new BDLocation(fix) : fixAt(System.getProperty("baidu.location.place", Places.ALL.get(0).name));
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivers only one fix and ignores the option's scan span, unlike the Baidu SDK, which keeps
     * locating at that span.
     */
    public void start() {
        deliver();
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public int requestLocation() {
        deliver();
        return 0;
    }

    private void deliver() {
        final BDLocation location = currentFix();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
