/* Stand-in for the Baidu Map SDK: a planned driving route (its length in metres and time in seconds). */
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {
    final int distance;
    final int duration;

    DrivingRouteLine(int distance, int duration) {
        this.distance = distance;
        this.duration = duration;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
