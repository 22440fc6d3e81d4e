/*
 * Plain holder for one stop's station name and arrival, departure and stop times.
 */
package com.prilalio.ticket.train.model;

public class StationTime {
    public String name;
    public String arriveTime;
    public String startTime;
    public String stopTime;
}
