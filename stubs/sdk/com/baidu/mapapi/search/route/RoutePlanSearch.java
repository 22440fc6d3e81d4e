/* Stand-in for the Baidu Map SDK: driving route planning without road data: one route along the great circle at city driving speed; results come on the main looper. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {
    /** Metres per second: 30 km/h. */
    private static final double CITY_SPEED = 30000.0 / 3600;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        if (option.from == null || option.to == null || option.from.location == null || option.to.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            double distance = DistanceUtil.getDistance(option.from.location, option.to.location);
            result.routeLines = Collections.singletonList(new DrivingRouteLine((int) Math.round(distance), (int) Math.round(distance / CITY_SPEED)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        // Always true in this stub, even when an end is missing; that RESULT_NOT_FOUND comes only
        // through the listener. The Baidu SDK's return tells whether the search request was sent.
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
