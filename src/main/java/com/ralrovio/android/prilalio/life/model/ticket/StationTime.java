/*
 * One stop on a route, with a name and arrival, start and stop time strings.
 */
package com.ralrovio.android.prilalio.life.model.ticket;

public class StationTime {
    public String name;
    public String arriveTime;
    public String startTime;
    public String stopTime;

}
