/*
 * One bookable date with its display labels and the start and end time slots offered on it.
 */
package com.prilalio.daojia.model;

import java.util.List;

public class BookTime {

    public String date;
    public String shortDate;
    public String dateDesc;
    public List<TimePoint> timeVoList;

    public static class TimePoint {
        public String startTime;
        public String endTime;
    }

}
